/*
 * Lists the presets held by PresetManager in pages of seven rows, each row with buttons to apply,
 * edit or delete one preset. init reloads the list from disk before laying out, so coming back
 * from the editor shows its changes. rebuildButtons clears and recreates every widget after each
 * page change or delete. Loading applies the preset to the shared mods list and returns to the
 * parent, while New and Edit open PresetEditorScreen with this screen as its parent. Messages
 * stand in for the page-info text until tick() restores it.
 */
package com.example.modtogglemenu.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Dedicated paged screen for managing mod presets.
 * Shows a list of saved presets with New, Load, Edit, and Delete options.
 */
public class SavesScreen extends Screen {
	private static final int PANEL_WIDTH  = 280;
	private static final int BUTTON_HEIGHT = 20;
	/**
	 * Each row is 24 pixels: a 20-pixel button and a 4-pixel gap.
	 */
	private static final int VISIBLE_ROWS = 7;
	private static final int MESSAGE_TICKS = 60;

	private final Screen parent;
	private final List<ToggleableMod> mods;
	/**
	 * Saved presets in file order, refreshed only by reloadPresets.
	 */
	private final List<PresetData> presets = new ArrayList<>();

	private int page = 0;
	private Button pageInfoWidget;
	private int messageTicks = 0;

	private int panelX1, panelY1, panelX2, panelY2;

	public SavesScreen(Screen parent, List<ToggleableMod> mods) {
		super(Component.literal("Mod Presets"));
		this.parent = parent;
		this.mods = mods;
	}

	@Override
	protected void init() {
		// Reloading before layout makes the rows match the file after the editor saves.
		reloadPresets();
		rebuildButtons();
	}

	@Override
	public void tick() {
		super.tick();
		if (messageTicks > 0) {
			messageTicks--;
			// Page text returns when a message's countdown runs out.
			if (messageTicks == 0) refreshPageInfo();
		}
	}

	private void rebuildButtons() {
		clearWidgets();
		// Any running message is dropped because the page-info button is replaced below.
		messageTicks = 0;

		if (width <= 0 || height <= 0) return;

		int cx = (width - PANEL_WIDTH) / 2;
		// New button, gap, page info, gap, rows, gap, nav row: 20+6+20+6+168+6+20 = 246 pixels.
		int totalH = BUTTON_HEIGHT + 6 + BUTTON_HEIGHT + 6 + (VISIBLE_ROWS * 24) + 6 + BUTTON_HEIGHT;
		int startY = Math.max(10, (height - totalH) / 2);

		// "New Preset" button at top
		int createY = startY;
		// page info / message line
		int infoY = startY + BUTTON_HEIGHT + 6;
		// preset rows start after the page info line
		int listY = infoY + BUTTON_HEIGHT + 6;
		// Back/close at bottom
		int navY = listY + (VISIBLE_ROWS * 24) + 6;

		// Panel background
		panelX1 = cx - 8;
		panelX2 = cx + PANEL_WIDTH + 8;
		panelY1 = startY - 16;
		panelY2 = navY + BUTTON_HEIGHT + 8;
		final int px1 = panelX1, py1 = panelY1, px2 = panelX2, py2 = panelY2;
		addRenderableOnly((g, mx, my, pt) -> {
			g.fill(px1 + 4, py1 + 4, px2 + 4, py2 + 4, 0x66000000);
			g.fill(px1, py1, px2, py2, 0xEA0C0C11);
			g.fill(px1, py1, px2, py1 + 2, 0xFF3355AA);
			g.fill(px1, py2 - 2, px2, py2, 0xFF3355AA);
		});

		// ── "New Preset" button ─────────────────────────────────────
		addRenderableWidget(Button.builder(Component.literal("+ New Preset"), btn -> {
			if (minecraft != null) {
				// A null preset makes the editor start a new one.
				minecraft.gui.setScreen(new PresetEditorScreen(this, mods, null));
			}
		}).bounds(cx, createY, PANEL_WIDTH, BUTTON_HEIGHT).build());

		// ── Page info ───────────────────────────────────────────────
		pageInfoWidget = addRenderableWidget(Button.builder(
			Component.literal(buildPageInfoText()), btn -> {})
			.bounds(cx, infoY, PANEL_WIDTH, BUTTON_HEIGHT).build());
		pageInfoWidget.active = false;

		// ── Preset rows ─────────────────────────────────────────────
		int maxPage = presets.isEmpty() ? 0 : Math.max(0, (presets.size() - 1) / VISIBLE_ROWS);
		// Clamps after a reload: 8 presets give maxPage (8-1)/7 = 1, so a page index of 3 becomes
		// 1.
		if (page > maxPage) page = maxPage;
		int startIndex = page * VISIBLE_ROWS;

		int editW   = 46;
		int deleteW = 55;
		// 280 - 46 - 55 - 4 = 175 pixels, leaving 2-pixel gaps before Edit and Delete.
		int loadW   = PANEL_WIDTH - editW - deleteW - 4;  // remaining after Edit + Delete

		for (int row = 0; row < VISIBLE_ROWS; row++) {
			int index = startIndex + row;
			int y = listY + row * 24;

			if (index < presets.size()) {
				PresetData preset = presets.get(index);

				// Load button
				addRenderableWidget(Button.builder(Component.literal("▶  " + preset.name), btn -> {
					// Sets each mod's desired state from the preset, keeping the current one for
					// mods it lacks, then shows the parent screen.
					PresetManager.applyPreset(preset, mods);
					if (minecraft != null) minecraft.gui.setScreen(parent);
				}).bounds(cx, y, loadW, BUTTON_HEIGHT).build());

				// Edit button
				addRenderableWidget(Button.builder(Component.literal("Edit"), btn -> {
					if (minecraft != null) minecraft.gui.setScreen(new PresetEditorScreen(this, mods, preset));
				}).bounds(cx + loadW + 2, y, editW, BUTTON_HEIGHT).build());

				// Delete button
				addRenderableWidget(Button.builder(Component.literal("Delete"), btn -> {
					try {
						String name = preset.name;
						PresetManager.deletePreset(name);
						reloadPresets();
						// Pulls the page back when the deleted preset was the only one on the last
						// page: 7 left gives (7-1)/7 = 0.
						page = Math.max(0, Math.min(page, presets.isEmpty() ? 0 : (presets.size() - 1) / VISIBLE_ROWS));
						rebuildButtons();
						// Shown after the rebuild, because rebuilding resets messageTicks and
						// replaces the page-info button.
						showMessage("Deleted: \"" + name + "\"");
					} catch (Exception e) {
						// On failure the list is not reloaded; the widgets are rebuilt from it and
						// the error is shown.
						rebuildButtons();
						showMessage("Error: " + e.getMessage());
					}
				}).bounds(cx + loadW + 2 + editW + 2, y, deleteW, BUTTON_HEIGHT).build());

			} else {
				// Disabled blank buttons fill the unused rows so every page keeps the same shape.
				Button placeholder = addRenderableWidget(Button.builder(Component.literal(""), btn -> {})
					.bounds(cx, y, PANEL_WIDTH, BUTTON_HEIGHT).build());
				placeholder.active = false;
			}
		}

		// ── Pagination with Back button in the middle ───────────────
		int arrowW = 28;
		// 280 - 2 * 28 - 4 = 220 pixels between the arrows.
		int backW = PANEL_WIDTH - arrowW * 2 - 4;

		// Left arrow
		addRenderableWidget(Button.builder(Component.literal("<"), btn -> {
			if (page > 0) { page--; rebuildButtons(); }
		}).bounds(cx, navY, arrowW, BUTTON_HEIGHT).build());

		// Back (center)
		addRenderableWidget(Button.builder(Component.literal("Back"), btn -> onClose())
			.bounds(cx + arrowW + 2, navY, backW, BUTTON_HEIGHT).build());

		// Right arrow
		addRenderableWidget(Button.builder(Component.literal(">"), btn -> {
			// Advances only while a preset lies beyond this page.
			if ((page + 1) * VISIBLE_ROWS < presets.size()) { page++; rebuildButtons(); }
		}).bounds(cx + arrowW + 2 + backW + 2, navY, arrowW, BUTTON_HEIGHT).build());

		// ── Title ───────────────────────────────────────────────────
		int titleY = py1 + 5;
		addRenderableOnly((g, mx, my, pt) ->
			g.centeredText(this.font, this.title, this.width / 2, titleY, 0xFFBBCCFF));
	}

	private void reloadPresets() {
		presets.clear();
		// loadAllPresets gives an empty list on any read or parse failure, so a damaged file shows
		// as no presets.
		presets.addAll(PresetManager.loadAllPresets());
	}

	private void showMessage(String msg) {
		messageTicks = MESSAGE_TICKS;
		if (pageInfoWidget != null) pageInfoWidget.setMessage(Component.literal(msg));
	}

	private void refreshPageInfo() {
		if (pageInfoWidget != null) pageInfoWidget.setMessage(Component.literal(buildPageInfoText()));
	}

	private String buildPageInfoText() {
		// Ceiling division with at least one page: 15 presets give (15+6)/7 = 3.
		int pageCount = Math.max(1, (presets.size() + VISIBLE_ROWS - 1) / VISIBLE_ROWS);
		return "Page " + (page + 1) + "/" + pageCount + "  |  Presets: " + presets.size();
	}

	@Override
	public void onClose() {
		// The Back button also ends here.
		if (minecraft != null) minecraft.gui.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() { return false; }
}
