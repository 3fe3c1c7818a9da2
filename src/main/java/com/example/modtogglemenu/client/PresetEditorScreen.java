/*
 * Lets the user build a preset as a map from mod id to an enabled flag, and stores it through
 * PresetManager. The constructor fills editorStates once for every mod. rebuildButtons then clears
 * and recreates every widget, both from init and after each page change, so the map, the page
 * index and the typed name are the state that lasts across rebuilds. Each row's toggle reads and
 * flips editorStates directly, and Save copies the whole map, not just the visible page. Status
 * messages borrow the disabled page-info button, and tick() puts the page text back after
 * MESSAGE_TICKS ticks.
 */
package com.example.modtogglemenu.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Screen for creating or editing a single mod preset.
 * Allows the user to name the preset and select which mods are enabled/disabled.
 */
public class PresetEditorScreen extends Screen {
    private static final int PANEL_WIDTH  = 320;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ROW_HEIGHT   = 22;
    /**
     * Mod rows per page; each row takes ROW_HEIGHT plus a 4-pixel gap, so the list block is 8 * 26
     * = 208 pixels tall.
     */
    private static final int VISIBLE_ROWS = 8;
    private static final int MESSAGE_TICKS = 60;

    private final Screen parent;
    private final List<ToggleableMod> allMods;

    /** Working copy of mod → enabled state for the editor. */
    private final Map<String, Boolean> editorStates = new LinkedHashMap<>();

    /**
     * Also gives the name box its starting text and decides on save whether an old entry must be
     * deleted.
     */
    private final String originalName; // null for new presets
    /**
     * Zero-based page index; rebuildButtons clamps it to the last page before laying out rows.
     */
    private int page = 0;

    private EditBox nameInput;
    private Button pageInfoWidget;
    /**
     * Ticks left on a status message; nonzero means pageInfoWidget is showing a message instead of
     * page text.
     */
    private int messageTicks = 0;

    private int panelX1, panelY1, panelX2, panelY2;

    public PresetEditorScreen(Screen parent, List<ToggleableMod> mods, PresetData existing) {
        super(Component.literal(existing == null ? "New Preset" : "Edit: " + existing.name));
        this.parent = parent;
        this.allMods = mods;
        this.originalName = existing == null ? null : existing.name;

        // Seed editor states from the existing preset, or default to current mod states
        for (ToggleableMod mod : mods) {
            boolean state;
            if (existing == null) {
                state = mod.desiredEnabled();
            } else {
                // The mod's current desired state is passed as the fallback for mods the preset
                // has no entry for.
                state = existing.getModState(mod.id(), mod.desiredEnabled());
            }
            // editorStates is a LinkedHashMap, so entries follow the mod list order; a duplicate
            // id keeps the later mod's state.
            editorStates.put(mod.id(), state);
        }
    }

    @Override
    protected void init() {
        // All layout lives in rebuildButtons so that opening the screen and changing the page
        // share one path.
        rebuildButtons();
    }

    @Override
    public void tick() {
        super.tick();
        if (messageTicks > 0) {
            messageTicks--;
            // The page text is restored only when the countdown reaches exactly zero; a newer
            // message restarts it at MESSAGE_TICKS.
            if (messageTicks == 0) {
                refreshPageInfo();
            }
        }
    }

    private void rebuildButtons() {
        // Removing every widget first keeps repeated rebuilds from stacking duplicate buttons.
        clearWidgets();
        // A pending message is dropped because the page-info button is about to be replaced.
        messageTicks = 0;

        // Before the screen has a size there is nothing to lay out, and the widget list stays
        // empty.
        if (width <= 0 || height <= 0) return;

        int cx = (width - PANEL_WIDTH) / 2;
        // Name row, gap, nav row, gap, list, gap, Cancel: 20+6+20+6+208+6+20 = 286 pixels.
        int totalH = BUTTON_HEIGHT + 6 + BUTTON_HEIGHT + 6 + (VISIBLE_ROWS * (ROW_HEIGHT + 4)) + 6 + BUTTON_HEIGHT;
        // Centers the stack but never above y=10; with height 240, (240-286)/2 = -23, so startY
        // becomes 10.
        int startY = Math.max(10, (height - totalH) / 2);

        // Pagination row below the name input
        int navY = startY + BUTTON_HEIGHT + 6;
        // Mod list below the pagination row
        int listY = navY + BUTTON_HEIGHT + 6;
        // Cancel below the mod list
        int cancelY = listY + (VISIBLE_ROWS * (ROW_HEIGHT + 4)) + 6;

        // Panel background
        panelX1 = cx - 8;
        panelX2 = cx + PANEL_WIDTH + 8;
        panelY1 = startY - 16;
        panelY2 = cancelY + BUTTON_HEIGHT + 8;
        // Final copies let the render lambda keep this rebuild's bounds.
        final int px1 = panelX1, py1 = panelY1, px2 = panelX2, py2 = panelY2;
        addRenderableOnly((g, mx, my, pt) -> {
            // A fill offset 4 pixels down and right is drawn first as a shadow, then the panel
            // body, then 2-pixel bars along the top and bottom edges.
            g.fill(px1 + 4, py1 + 4, px2 + 4, py2 + 4, 0x66000000);
            g.fill(px1, py1, px2, py2, 0xEA0C0C11);
            g.fill(px1, py1, px2, py1 + 2, 0xFF3355AA);
            g.fill(px1, py2 - 2, px2, py2, 0xFF3355AA);
        });

        // ── Preset name input ─────────────────────────────────────────
        int inputW = PANEL_WIDTH - 80;
        // Keep the text typed so far when the widgets are rebuilt
        String currentName = nameInput != null ? nameInput.getValue() : originalName;
        // On the first build nameInput is still null, so the box starts with originalName, or
        // stays empty for a new preset.
        nameInput = new EditBox(this.font, cx, startY, inputW, BUTTON_HEIGHT,
            Component.literal("Preset name"));
        nameInput.setMaxLength(40);
        if (currentName != null) {
            nameInput.setValue(currentName);
        }
        addRenderableWidget(nameInput);

        // Save button (right of input)
        addRenderableWidget(Button.builder(Component.literal("Save Preset"), btn -> {
            // Trimming makes an all-space name count as empty and keeps outer spaces out of the
            // saved name.
            String name = nameInput.getValue().trim();
            if (name.isEmpty()) {
                showMessage("Enter a name first!");
                return;
            }
            try {
                // Built from the full map, so mods toggled on other pages are saved too.
                PresetData preset = new PresetData(name);
                for (var entry : editorStates.entrySet()) {
                    preset.setModState(entry.getKey(), entry.getValue());
                }
                // If name changed, delete the old preset with the old name
                if (originalName != null && !originalName.equalsIgnoreCase(name)) {
                    // A rename that only changes case skips this, because savePreset already
                    // replaces entries whose names match ignoring case.
                    PresetManager.deletePreset(originalName);
                }
                PresetManager.savePreset(preset);
                // On success the parent screen is shown; on failure the editor stays open with its
                // state intact.
                if (minecraft != null) minecraft.gui.setScreen(parent);
            } catch (Exception e) {
                // Any exception, including an IOException from PresetManager, becomes a status
                // message.
                showMessage("Save failed: " + e.getMessage());
            }
        }).bounds(cx + inputW + 4, startY, PANEL_WIDTH - inputW - 4, BUTTON_HEIGHT).build());

        // ── Pagination ────────────────────────────────────────────────
        int prevW = 24, nextW = 24;
        // Fills the row between the two 24-pixel arrows with 2-pixel gaps: 320 - 24 - 24 - 4 =
        // 268.
        int infoW = PANEL_WIDTH - prevW - nextW - 4;

        addRenderableWidget(Button.builder(Component.literal("<"), btn -> {
            if (page > 0) { page--; rebuildButtons(); }
        }).bounds(cx, navY, prevW, BUTTON_HEIGHT).build());

        pageInfoWidget = addRenderableWidget(Button.builder(
            Component.literal(buildPageInfoText()), btn -> {})
            .bounds(cx + prevW + 2, navY, infoW, BUTTON_HEIGHT).build());
        // Disabled so it acts as a label showing page info or a temporary message.
        pageInfoWidget.active = false;

        addRenderableWidget(Button.builder(Component.literal(">"), btn -> {
            // Advances only if a mod exists beyond this page: with 17 mods on the second page,
            // (1+1)*8 = 16 < 17 allows a third page.
            if ((page + 1) * VISIBLE_ROWS < allMods.size()) { page++; rebuildButtons(); }
        }).bounds(cx + prevW + 2 + infoW + 2, navY, nextW, BUTTON_HEIGHT).build());

        // ── Mod list (toggle buttons) ─────────────────────────────────
        int maxPage = Math.max(0, (allMods.size() - 1) / VISIBLE_ROWS);
        // With no mods, (0-1)/8 truncates to 0, so maxPage stays 0 and page falls back to 0.
        if (page > maxPage) page = maxPage;
        int startIndex = page * VISIBLE_ROWS;

        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = startIndex + row;
            // The last page may hold fewer than 8 rows; the rest are left empty.
            if (index >= allMods.size()) break;

            ToggleableMod mod = allMods.get(index);
            int y = listY + row * (ROW_HEIGHT + 4);

            // The callbacks read and flip editorStates by mod id, and treat an id missing from the
            // map as true.
            addRenderableWidget(new ModToggleButton(
                cx, y, PANEL_WIDTH, ROW_HEIGHT,
                mod.name(), mod.id(),
                () -> editorStates.getOrDefault(mod.id(), true),
                () -> false,
                () -> {
                    boolean cur = editorStates.getOrDefault(mod.id(), true);
                    editorStates.put(mod.id(), !cur);
                }
            ));
        }

        // ── Cancel ────────────────────────────────────────────────────
        addRenderableWidget(Button.builder(Component.literal("Cancel"), btn -> onClose())
            .bounds(cx, cancelY, PANEL_WIDTH, BUTTON_HEIGHT).build());

        // ── Title ─────────────────────────────────────────────────────
        int titleY = py1 + 5;
        // Added last so it draws over the panel, 5 pixels below its top edge, in the 16-pixel
        // margin above the name box.
        addRenderableOnly((g, mx, my, pt) ->
            g.centeredText(this.font, this.title, this.width / 2, titleY, 0xFFBBCCFF));
    }

    private String buildPageInfoText() {
        // Ceiling division with at least one page: 17 mods give (17+7)/8 = 3, and 0 mods still
        // give 1.
        int totalPages = Math.max(1, (allMods.size() + VISIBLE_ROWS - 1) / VISIBLE_ROWS);
        return "Page " + (page + 1) + "/" + totalPages + "  |  Mods: " + allMods.size();
    }

    private void showMessage(String msg) {
        messageTicks = MESSAGE_TICKS;
        // Null only before the first layout, when there is no button to write to.
        if (pageInfoWidget != null) pageInfoWidget.setMessage(Component.literal(msg));
    }

    private void refreshPageInfo() {
        if (pageInfoWidget != null) pageInfoWidget.setMessage(Component.literal(buildPageInfoText()));
    }

    @Override
    public void onClose() {
        // Cancel ends here too, so unsaved changes in editorStates are dropped.
        if (minecraft != null) minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
