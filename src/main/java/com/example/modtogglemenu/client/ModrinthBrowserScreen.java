/*
 * Searches Modrinth, shows hits seven per page with a Get button on each row, and downloads
 * compatible mods into InstalledModsManager's disabled-mods directory. Every ModrinthApi
 * completion only enqueues a Runnable on the pending queue, and tick drains that queue, so
 * results, counters and row state change on the client thread alone. A search generation number
 * makes callbacks from superseded searches return without effect. Each state change ends with
 * rebuildButtons, which discards and re-creates every widget from the current fields instead of
 * updating widgets in place.
 */
package com.example.modtogglemenu.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * Browse and download Fabric mods from Modrinth for
 * the running Minecraft version.  Downloads go into the disabled-mods directory.
 */
public class ModrinthBrowserScreen extends Screen
{
   private static final int PANEL_WIDTH = 340;
   private static final int BUTTON_HEIGHT = 20;
   private static final int ROW_HEIGHT = 22;
   /**
    * This value sets both the rows drawn per page and the page arithmetic in getPageResults, the
    * navigation row and the page count.
    */
   private static final int VISIBLE_ROWS = 7;

   private final Screen parent;

   private EditBox searchBox;
   /**
    * The render lambda copies this message when rebuildButtons runs, so a new message appears only
    * after the next rebuild.
    */
   private String statusMessage = "Type a mod name and press Search or Enter.";
   private boolean searching = false;

   private final List<ModrinthSearchResult> results = new ArrayList<>();
   /**
    * This zero-based page index is reset to 0 by every new search.
    */
   private int page = 0;
   /**
    * Each search increments this counter, and its callbacks capture the value they started with; a
    * callback returns early when the two no longer match.
    */
   private int searchGen = 0;
   /**
    * Counts the findFabricFile lookups still outstanding for the current search; the summary
    * status is written when it drops to zero.
    */
   private int pendingChecks = 0;

   // Ops queued from async CompletableFutures to be processed on the client thread
   private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();

   /** Project IDs downloaded earlier — loaded once at open. */
   private Set<String> installedProjectIds = null;

   // Panel geometry
   private int panelX1, panelY1, panelX2, panelY2;

   /**
    * onClose restores the parent screen.
    */
   public ModrinthBrowserScreen(Screen parent) {
      super(Component.literal("Modrinth Mod Browser"));
      this.parent = parent;
   }

   /**
    * init runs on open and on every resize. Loading the IDs only while the set is null keeps IDs
    * that startDownload added this session.
    */
   @Override
   protected void init() {
      // Load installed project IDs once (not on every resize)
      if (this.installedProjectIds == null)
         this.installedProjectIds = InstalledModsManager.getDownloadedProjectIds();
      rebuildButtons();
   }

   @Override
   public void tick() {
      // Every queued operation runs in this tick, in the order the futures completed.
      super.tick();
      // Process async results on the client thread
      Runnable r;
      while ((r = this.pending.poll()) != null) r.run();
   }

   // =========================================================================
   //  Layout
   // =========================================================================

   private void rebuildButtons()
   {
      // Preserve current search text across rebuilds
      String prevSearch = (this.searchBox != null) ? this.searchBox.getValue() : "";

      // All widgets and render-only layers are removed first. A screen with zero size returns with
      // nothing added.
      clearWidgets();
      if (this.width <= 0 || this.height <= 0)
         return;

      // The left edge of the centred panel; for example, a width of 480 gives (480 - 340) / 2 =
      // 70.
      final int cx = (this.width - PANEL_WIDTH) / 2;

      // Vertical layout — centered by a fixed content height
      final int PAD_V = 8;
      final int TITLE_H = 20;    // space above the search row for the title
      final int SEARCH_H = 20;   // search row height
      final int GAP = 6;         // gap below the search row
      final int STATUS_H = 14;   // status line including its spacing
      final int ROW_PITCH = ROW_HEIGHT + 4; // row height plus spacing between rows
      final int NAV_H = 20;
      // Layout is traced from a fixed content height. For a height of 360: searchRowY = 46,
      // statusLineY = 72, listStartY = 86, navY = 86 + 7 * 26 = 268, backY = 292, panelY1 = 26 and
      // panelY2 = 320.
      final int CONTENT_H = 268;

      // The search row never sits above y = 16, even on short windows where centring would push it
      // higher.
      final int searchRowY = Math.max(16, (this.height - CONTENT_H) / 2);
      final int statusLineY = searchRowY + SEARCH_H + GAP;
      final int listStartY = statusLineY + STATUS_H;
      final int navY = listStartY + VISIBLE_ROWS * ROW_PITCH;
      final int backY = navY + NAV_H + 4;

      panelX1 = cx - 8;
      panelX2 = cx + PANEL_WIDTH + 8;
      panelY1 = searchRowY - TITLE_H;
      panelY2 = backY + BUTTON_HEIGHT + PAD_V;

      // Background panel with shadow + border
      final int px1 = panelX1, py1 = panelY1, px2 = panelX2, py2 = panelY2;
      // Render-only layers draw in the order they are added, so the panel, added first, sits
      // behind every later row and widget.
      addRenderableOnly((graphics, mouseX, mouseY, pt) ->
      {
         graphics.fill(px1 + 4, py1 + 4, px2 + 4, py2 + 4, 0x66000000); // shadow
         graphics.fill(px1, py1, px2, py2, 0xEA0C0C11);
         graphics.fill(px1, py1, px2, py1 + 2, 0xFF3355AA);
         graphics.fill(px1, py2 - 2, px2, py2, 0xFF3355AA);
      });

      // ── Search box + Search button ────────────────────────────
      this.searchBox = new EditBox(this.font, cx, searchRowY, PANEL_WIDTH - 88, SEARCH_H,
            Component.literal("mod search"));
      this.searchBox.setMaxLength(100);
      // The previous text is restored because the old search box was discarded by clearWidgets.
      this.searchBox.setValue(prevSearch);
      addRenderableWidget(this.searchBox);

      // The button label and its click guard both use this snapshot, which is why doSearch
      // rebuilds the screen both before and after the request.
      final boolean searchingSnap = this.searching;
      addRenderableWidget(Button.builder(
            Component.literal(searchingSnap ? "..." : "Search"),
            btn -> { if (!searchingSnap) doSearch(); }
      ).bounds(cx + PANEL_WIDTH - 84, searchRowY, 84, SEARCH_H).build());

      // ── Status line (render-only) ─────────────────────────────
      final String statusSnap = this.statusMessage;
      addRenderableOnly((graphics, mouseX, mouseY, pt) ->
            graphics.centeredText(this.font, Component.literal(statusSnap),
                  this.width / 2, statusLineY,
                  searchingSnap ? 0xFFAAAAFF : 0xFF888888));

      // ── Result rows (7 per page) — render-only backgrounds + real Get buttons ──
      List<ModrinthSearchResult> pageItems = getPageResults();
      // All seven slots are always filled, with placeholder strips for empty ones, so the panel
      // looks the same size whatever the number of hits.
      for (int row = 0; row < VISIBLE_ROWS; row++)
      {
         int ry = listStartY + row * ROW_PITCH;

         if (row < pageItems.size())
         {
            ModrinthSearchResult r = pageItems.get(row);

            addRenderableOnly((graphics, mouseX, mouseY, pt) ->
            {
               // Hover highlighting applies only to compatible rows and only over the area left of
               // the Get button.
               boolean hov = r.compatible
                     && mouseX >= cx && mouseX < cx + PANEL_WIDTH - 70
                     && mouseY >= ry && mouseY < ry + ROW_HEIGHT;

               // Row background
               graphics.fill(cx, ry, cx + PANEL_WIDTH, ry + ROW_HEIGHT,
                     r.compatible ? (hov ? 0xFF1A1A2E : 0xFF111118) : 0xFF0D0D14);
               graphics.fill(cx, ry, cx + 2, ry + ROW_HEIGHT,
                     r.compatible ? 0xFF334488 : 0xFF1A1A33);

               // Mod name
               String t = r.title;
               int maxW = PANEL_WIDTH - 74;
               // Characters are dropped one at a time until the title plus an ellipsis fits in
               // maxW (266 px); if nothing fits, only the ellipsis remains.
               if (this.font.width(t) > maxW)
               {
                  while (t.length() > 0 && this.font.width(t + "\u2026") > maxW)
                     t = t.substring(0, t.length() - 1);
                  t += "\u2026";
               }
               graphics.text(this.font, t, cx + 6, ry + 3,
                     r.compatible ? 0xFFDDDDDD : 0xFF555566, false);

               // Author / downloads
               String sub = "by " + r.author + "  \u2193" + fmt(r.downloads);
               graphics.text(this.font, sub, cx + 6, ry + 13,
                     r.compatible ? 0xFF555577 : 0xFF333344, false);
            });

            // "Get" button; its label and active state reflect the row's status
            String btnLabel;
            boolean btnActive;
            // Row status takes precedence in this order: unchecked, incompatible, already
            // installed, then the download state.
            if (!r.checked)
            {
               btnLabel = "...";
               btnActive = false;
            }
            else if (!r.compatible)
            {
               btnLabel = "No " + ModrinthApi.getMcVersion();
               btnActive = false;
            }
            else if (r.alreadyInstalled)
            {
               btnLabel = "Installed";
               btnActive = false;
            }
            else
            {
               // An empty status shows "Get" and any "err…" status shows "Retry". Of these states,
               // only "fetching" disables the button.
               btnLabel = switch (r.downloadStatus) {
                  case "fetching" -> "\u2026";
                  case "done" -> "\u2713 Got";
                  default -> r.downloadStatus.startsWith("err") ? "Retry" : "Get";
               };
               btnActive = !r.downloadStatus.equals("fetching");
            }

            // The handler checks compatible again, and startDownload also returns early when the
            // row has no file.
            var getBtn = addRenderableWidget(Button.builder(
                  Component.literal(btnLabel),
                  btn -> { if (r.compatible) startDownload(r); }
            ).bounds(cx + PANEL_WIDTH - 66, ry + 1, 62, BUTTON_HEIGHT).build());
            getBtn.active = btnActive;
         }
         else
         {
            // Empty placeholder row (dark strip using render-only)
            addRenderableOnly((graphics, mouseX, mouseY, pt) ->
                  graphics.fill(cx, ry, cx + PANEL_WIDTH, ry + ROW_HEIGHT, 0xFF0C0C10));
         }
      }

      // ── Navigation row ────────────────────────────────────────
      int totalPages = Math.max(1, (results.size() + VISIBLE_ROWS - 1) / VISIBLE_ROWS);

      addRenderableWidget(Button.builder(Component.literal("<"), btn -> {
            if (page > 0) { page--; rebuildButtons(); }
      }).bounds(cx, navY, 24, NAV_H).build());

      // The page count rounds up and is at least 1; for example, 15 results gives (15 + 6) / 7 = 3
      // pages, and 0 results gives 1.
      Button pageInfo = addRenderableWidget(Button.builder(
            Component.literal("Page " + (page + 1) + "/" + totalPages
                  + "  |  " + results.size() + " results"),
            btn -> {}
      ).bounds(cx + 28, navY, PANEL_WIDTH - 56, NAV_H).build());
      // This button is disabled so it only displays text.
      pageInfo.active = false;

      addRenderableWidget(Button.builder(Component.literal(">"), btn -> {
            // The page advances only when another item exists; on page index 1 with 15 results, 2
            // * 7 = 14 < 15, so it moves to index 2.
            if ((page + 1) * VISIBLE_ROWS < results.size()) { page++; rebuildButtons(); }
      }).bounds(cx + PANEL_WIDTH - 24, navY, 24, NAV_H).build());

      // ── Back ──────────────────────────────────────────────────
      addRenderableWidget(Button.builder(
            Component.literal("\u2190 Back"), btn -> onClose())
            .bounds(cx, backY, PANEL_WIDTH, BUTTON_HEIGHT).build());

      // Title text (render-only, at the top of the panel)
      addRenderableOnly((graphics, mouseX, mouseY, pt) ->
            graphics.centeredText(this.font, this.title, this.width / 2, py1 + 5, 0xFFBBCCFF));
   }

   // =========================================================================
   //  Actions
   // =========================================================================

   private void doSearch()
   {
      String q = this.searchBox.getValue().trim();
      // An empty or whitespace-only query starts no request and changes no state.
      if (q.isEmpty()) return;

      this.searching = true;
      this.statusMessage = "Searching...";
      this.results.clear();
      this.page = 0;
      this.pendingChecks = 0;
      final int gen = ++this.searchGen;
      // This rebuild shows the empty list and the "..." Search button while the request is in
      // flight.
      rebuildButtons();

      // The callback may run on a network thread, so all of its work is queued for tick.
      ModrinthApi.search(q).whenComplete((res, err) -> pending.add(() -> {
         if (gen != this.searchGen) return; // outdated
         this.searching = false;
         if (err != null)
         {
            this.statusMessage = "Error: " + rootCauseMessage(err);
         }
         else
         {
            // Mark already-installed before adding to list
            res.forEach(r -> r.alreadyInstalled = installedProjectIds.contains(r.projectId));
            // Installed flags are set before the rows are added, so the first rebuild already
            // shows "Installed".
            this.results.addAll(res);
            if (res.isEmpty())
            {
               this.statusMessage = "No mods found.";
            }
            else
            {
               // Kick off compatibility checks for unresolved results
               verifyFabricBuilds(gen);
               this.statusMessage = this.pendingChecks > 0
                     ? "Found " + res.size() + " mods  \u2014  checking Fabric builds..."
                     : "Found " + res.size() + " mods  \u2014  none for MC "
                       + ModrinthApi.getMcVersion() + ".";
            }
         }
         rebuildButtons();
      }));
   }

   /**
    * Starts one file lookup for each result not yet checked, which are the hits whose versions
    * list includes the running version.
    */
   private void verifyFabricBuilds(int gen)
   {
      for (ModrinthSearchResult r : this.results)
      {
         if (r.checked) continue;   // already resolved from the versions hint
         this.pendingChecks++;

         ModrinthApi.findFabricFile(r.projectId).whenComplete((file, err) -> pending.add(() -> {
            if (gen != this.searchGen) return;
            // A failed lookup is treated the same as finding no file, so the row becomes checked
            // and incompatible.
            r.file      = (err == null) ? file : null;
            r.compatible = r.file != null;
            r.checked   = true;
            // Only the last outstanding lookup writes the summary, which counts the compatible
            // rows.
            if (--this.pendingChecks == 0)
            {
               long compat = this.results.stream().filter(m -> m.compatible).count();
               this.statusMessage = "Found " + this.results.size() + " mods  \u2014  "
                     + compat + " with a Fabric build for MC "
                     + ModrinthApi.getMcVersion() + ".";
            }
            // The screen is rebuilt after each individual lookup, so rows update one by one.
            rebuildButtons();
         }));
      }
   }

   private void startDownload(ModrinthSearchResult r)
   {
      if (r.file == null) return;
      // The row is marked before the directory lookup so its button is disabled at once.
      r.downloadStatus = "fetching";
      rebuildButtons();

      Path destDir;
      try { destDir = InstalledModsManager.getDisabledModsDir(); }
      catch (Exception e)
      {
         r.downloadStatus = "err: can't find mods dir";
         rebuildButtons();
         return;
      }

      // This callback has no generation check because it writes to the row object it was started
      // for.
      ModrinthApi.download(r.file, destDir).whenComplete((path, err) -> pending.add(() -> {
         if (err != null)
         {
            // Keep error string short so it fits in the button
            String msg = rootCauseMessage(err);
            // The root cause is cut to 18 characters so the label fits the 62-pixel button.
            r.downloadStatus = "err: " + (msg.length() > 18 ? msg.substring(0, 18) : msg);
         }
         else
         {
            r.downloadStatus  = "done";
            // Track the ID so rebuilds and future searches show this mod as installed
            this.installedProjectIds.add(r.projectId);
            // Persisting the ID lets init mark this mod as installed the next time the screen
            // opens.
            InstalledModsManager.saveDownloadedProjectId(r.projectId);
         }
         rebuildButtons();
      }));
   }

   // =========================================================================
   //  Helpers
   // =========================================================================

   private List<ModrinthSearchResult> getPageResults()
   {
      // Returns a subList view; for example, page index 2 with 15 results gives indices 14 to 15,
      // a single item, and a page past the end gives an empty list.
      int from = page * VISIBLE_ROWS;
      int to   = Math.min(from + VISIBLE_ROWS, results.size());
      return from < results.size() ? results.subList(from, to) : List.of();
   }

   private static String fmt(long n)
   {
      // Integer division truncates, so 1,999,999 shows as "1M" and 12,345 shows as "12k".
      if (n >= 1_000_000) return (n / 1_000_000) + "M";
      if (n >= 1_000)     return (n / 1_000) + "k";
      return String.valueOf(n);
   }

   private static String rootCauseMessage(Throwable t)
   {
      // Walks down to the innermost cause so that future wrappers such as CompletionException are
      // skipped, and falls back to the class's simple name when there is no message.
      Throwable c = t;
      while (c.getCause() != null) c = c.getCause();
      String m = c.getMessage();
      return (m != null) ? m : c.getClass().getSimpleName();
   }

   // =========================================================================
   //  Misc
   // =========================================================================

   @Override
   public boolean keyPressed(KeyEvent event) {
      // Enter searches only while the search box has focus and no search is running, and returning
      // true keeps the key from reaching other handlers.
      if (event.key() == InputConstants.KEY_RETURN && this.searchBox.isFocused() && !this.searching) { doSearch(); return true; }
      return super.keyPressed(event);
   }

   @Override
   public void onClose() {
      // Closing returns to the screen this one was opened from instead of closing all screens.
      if (this.minecraft != null)
         this.minecraft.gui.setScreen(this.parent);
   }

   @Override
   public boolean isPauseScreen() { return false; }
}
