/*
 * Lists the installed toggleable mods and lets the user mark each for enabling or disabling,
 * filter by state or search text, then apply the choices and restart the game. The mod list is
 * loaded once, while the layout is rebuilt on every init call. Every filter, search, scroll or
 * toggle change goes through refreshList, which recreates only the visible row buttons, clamps the
 * scroll and updates the info line and the restart button. Cancel resets each mod's desired state
 * to its current enabled state. Disabling is refused while another mod marked enabled lists the
 * target as a dependency.
 */
package com.example.modtogglemenu.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ToggleMenuScreen extends Screen {
	private enum FilterMode {
		ALL,
		ENABLED,
		DISABLED
	}

	private static final int PANEL_WIDTH = 320;
	private static final int BUTTON_HEIGHT = 20;
	private static final int ROW_HEIGHT = 22;
	private static final int ROW_GAP = 4;
	/**
	 * Distance between the tops of consecutive rows: 22 + 4 = 26 pixels.
	 */
	private static final int ROW_STEP = ROW_HEIGHT + ROW_GAP;
	private static final int VISIBLE_ROWS = 8;
	private static final int SCROLLBAR_W = 6;
	/**
	 * A blocked message stays up for this many ticks, about four seconds at the usual 20 ticks per
	 * second.
	 */
	private static final int MESSAGE_TICKS = 80;

	private final Screen parent;
	private final List<ToggleableMod> mods = new ArrayList<>();
	/**
	 * init runs again whenever the screen is resized. Without this guard the list would be
	 * reloaded and the user's pending choices lost.
	 */
	private boolean modsLoaded = false;

	private FilterMode filterMode = FilterMode.ALL;
	private String searchText = "";
	/**
	 * Index in the filtered list of the first row shown. refreshList keeps it within
	 * 0..maxScroll().
	 */
	private int scrollRow = 0;
	/**
	 * Size of the latest filtered list. refreshList must set it before calling maxScroll(), and
	 * the scrollbar reads it.
	 */
	private int filteredCount = 0;

	private EditBox searchBox;
	private Button filterButton;
	private Button restartButton;

	private final List<ModToggleButton> rowButtons = new ArrayList<>();

	private String infoText = "";
	private int infoColor = 0xFF8899BB;
	/**
	 * While this is above zero, the info line holds a blocked message and refreshList leaves the
	 * text alone.
	 */
	private int messageTicksLeft = 0;

	/**
	 * Layout coordinates set by buildLayout and read later by refreshList and the render lambdas.
	 */
	private int cx;
	private int listX, listW;
	private int listStartY, listBottomY;
	private int scrollbarX;
	private int infoLineY;
	private int bottomRowY;

	private int panelX1, panelY1, panelX2, panelY2;

	public ToggleMenuScreen(Screen parent) {
		super(Component.translatable("screen.modtogglemenu.title"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		if (!this.modsLoaded) {
			this.mods.clear();
			this.mods.addAll(InstalledModsManager.loadToggleableMods());
			this.modsLoaded = true;
		}
		buildLayout();
	}

	@Override
	public void tick() {
		super.tick();
		if (this.messageTicksLeft > 0) {
			this.messageTicksLeft--;
			// When the countdown reaches zero, the summary line replaces the blocked message.
			if (this.messageTicksLeft == 0) refreshInfo();
		}
	}

	private void buildLayout() {
		clearWidgets();
		rowButtons.clear();
		// A rebuild drops any blocked message, so the summary is shown again.
		messageTicksLeft = 0;

		// The size can still be unset here. Without this check the coordinates below would be
		// computed from a zero size.
		if (this.width <= 0 || this.height <= 0) return;

		cx = (this.width - PANEL_WIDTH) / 2;
		int contentH = 308;
		// The fixed content height is centred, but the panel top is never higher than 20 px. With
		// height 400: (400 - 308) / 2 = 46.
		int panelTop = Math.max(20, (this.height - contentH) / 2);

		int titleY = panelTop + 6;
		int topRowY = titleY + 16;
		listStartY = topRowY + BUTTON_HEIGHT + 8;

		// 8 rows of 22 px plus 7 gaps of 4 px: 176 + 28 = 204 px.
		int listH = (ROW_HEIGHT * VISIBLE_ROWS) + ROW_GAP * (VISIBLE_ROWS - 1);
		listBottomY = listStartY + listH;

		infoLineY = listBottomY + 4;
		bottomRowY = infoLineY + 12;

		listX = cx;
		listW = PANEL_WIDTH - SCROLLBAR_W - 4;
		scrollbarX = cx + listW + 4;

		int pad = 8;
		panelX1 = cx - pad;
		panelX2 = cx + PANEL_WIDTH + pad;
		panelY1 = panelTop;
		panelY2 = bottomRowY + BUTTON_HEIGHT + pad;

		// Copies of the current fields for the background lambda to capture.
		final int px1 = panelX1, py1 = panelY1, px2 = panelX2, py2 = panelY2;
		final int lsy = listStartY, lby = listBottomY;

		addRenderableOnly((g, mx, my, pt) -> {
			g.fill(px1 + 4, py1 + 4, px2 + 4, py2 + 4, 0x66000000);
			g.fill(px1, py1, px2, py2, 0xEA0C0C11);
			g.fill(px1, py1, px2, py1 + 2, 0xFF3355AA);
			g.fill(px1, py2 - 2, px2, py2, 0xFF3355AA);
			g.fill(px1 + pad, lsy - 3, px2 - pad, lsy - 2, 0x33AAAAAA);
			g.fill(px1 + pad, lby + 2, px2 - pad, lby + 3, 0x33AAAAAA);
			g.centeredText(this.font, this.title, this.width / 2, titleY, 0xFFBBCCFF);
		});

		int filterW = 96;
		this.filterButton = addRenderableWidget(Button.builder(buildFilterButtonText(), button -> {
			// Each click cycles ALL, then ENABLED, then DISABLED, then back to ALL. The list is
			// then shown again from the top.
			this.filterMode = switch (this.filterMode) {
				case ALL -> FilterMode.ENABLED;
				case ENABLED -> FilterMode.DISABLED;
				case DISABLED -> FilterMode.ALL;
			};
			this.filterButton.setMessage(buildFilterButtonText());
			this.scrollRow = 0;
			refreshList();
		}).bounds(cx, topRowY, filterW, BUTTON_HEIGHT).build());

		this.searchBox = new EditBox(this.font, cx + filterW + 4, topRowY, PANEL_WIDTH - filterW - 4, BUTTON_HEIGHT,
				Component.translatable("screen.modtogglemenu.search_hint"));
		this.searchBox.setMaxLength(60);
		this.searchBox.setHint(Component.translatable("screen.modtogglemenu.search_hint"));
		// Restores the typed text after a resize rebuild.
		this.searchBox.setValue(this.searchText);
		this.searchBox.setResponder(newValue -> {
			this.searchText = newValue;
			this.scrollRow = 0;
			refreshList();
		});
		addRenderableWidget(this.searchBox);

		addRenderableOnly((g, mx, my, pt) -> {
			int y1 = listStartY;
			int y2 = listBottomY;
			int trackH = y2 - y1;
			g.fill(scrollbarX, y1, scrollbarX + SCROLLBAR_W, y2, 0x33101018);
			int maxScroll = maxScroll();
			if (maxScroll <= 0) {
				g.fill(scrollbarX, y1, scrollbarX + SCROLLBAR_W, y2, 0x22557799);
				return;
			}
			// Thumb height grows with the share of rows visible. With a 204 px track and 20 mods:
			// 204 * 8 / 20 = 81, never below 20 px.
			int thumbH = Math.max(20, (int) ((long) trackH * VISIBLE_ROWS / Math.max(1, filteredCount)));
			if (thumbH > trackH) thumbH = trackH;
			// Thumb position grows with scrollRow. With scrollRow 6 of maxScroll 12: y1 + (204 -
			// 81) * 6 / 12 = y1 + 61.
			int thumbY = y1 + (int) ((long) (trackH - thumbH) * this.scrollRow / maxScroll);
			g.fill(scrollbarX, thumbY, scrollbarX + SCROLLBAR_W, thumbY + thumbH, 0xFF3F7BFF);
			g.fill(scrollbarX, thumbY, scrollbarX + SCROLLBAR_W, thumbY + 2, 0xFF7CE0FF);
		});

		addRenderableOnly((g, mx, my, pt) -> {
			if (!infoText.isEmpty()) {
				g.centeredText(this.font, Component.literal(infoText), this.width / 2, infoLineY, infoColor);
			}
		});

		addRenderableWidget(Button.builder(Component.literal("Modrinth"), button -> {
			if (this.minecraft != null)
				this.minecraft.gui.setScreen(new ModrinthBrowserScreen(this));
		}).bounds(cx, bottomRowY, 66, BUTTON_HEIGHT).build());

		addRenderableWidget(Button.builder(Component.literal("Saves"), button -> {
			if (this.minecraft != null)
				this.minecraft.gui.setScreen(new SavesScreen(this, this.mods));
		}).bounds(cx + 68, bottomRowY, 52, BUTTON_HEIGHT).build());

		addRenderableWidget(Button.builder(Component.translatable("screen.modtogglemenu.cancel_button"), button -> {
			// Discards every pending choice by setting the desired state back to the actual one.
			for (ToggleableMod mod : this.mods) mod.setDesiredEnabled(mod.enabled());
			refreshList();
		}).bounds(cx + 122, bottomRowY, 56, BUTTON_HEIGHT).build());

		this.restartButton = addRenderableWidget(Button.builder(buildRestartButtonText(), button -> {
			try {
				// The game stops only when scheduling reports true. If it throws, a chat message
				// appears, but only when a player is in a world.
				if (InstalledModsManager.scheduleApplyAndRestart(this.mods) && this.minecraft != null) {
					this.minecraft.stop();
				}
			} catch (Exception ignored) {
				if (this.minecraft != null && this.minecraft.player != null) {
					this.minecraft.player.sendSystemMessage(Component.translatable("screen.modtogglemenu.toggle_failed"));
				}
			}
		}).bounds(cx + 180, bottomRowY, 84, BUTTON_HEIGHT).build());

		addRenderableWidget(Button.builder(Component.translatable("screen.modtogglemenu.close_button"), button -> onClose())
				.bounds(cx + 266, bottomRowY, 54, BUTTON_HEIGHT).build());

		setInitialFocus(this.searchBox);
		refreshList();
	}

	private void refreshList() {
		// Old row widgets must be removed first, or rows from the previous view would stay on
		// screen.
		for (ModToggleButton b : this.rowButtons) removeWidget(b);
		this.rowButtons.clear();

		List<ToggleableMod> visible = getVisibleMods();
		this.filteredCount = visible.size();

		int maxScroll = maxScroll();
		// Keeps the scroll valid when filtering shrinks the list. With 20 mods at scrollRow 12,
		// filtering down to 10 sets scrollRow to 2.
		if (this.scrollRow > maxScroll) this.scrollRow = maxScroll;
		if (this.scrollRow < 0) this.scrollRow = 0;

		for (int row = 0; row < VISIBLE_ROWS; row++) {
			int index = this.scrollRow + row;
			// Stops early when fewer than 8 mods remain.
			if (index >= this.filteredCount) break;

			ToggleableMod mod = visible.get(index);
			int y = listStartY + row * ROW_STEP;

			// The button gets suppliers rather than values, so it reads the mod's current desired
			// and pending state.
			ModToggleButton rowButton = addRenderableWidget(new ModToggleButton(
					listX,
					y,
					listW,
					ROW_HEIGHT,
					mod.name(),
					mod.id(),
					mod::desiredEnabled,
					mod::hasPendingChange,
					() -> onToggle(mod)
			));
			this.rowButtons.add(rowButton);
		}

		if (this.messageTicksLeft == 0) refreshInfo();
		refreshRestartButton();
	}

	private void onToggle(ToggleableMod mod) {
		// Enabling is always allowed. Disabling is checked against the mods that depend on this
		// one.
		if (!mod.desiredEnabled()) {
			mod.setDesiredEnabled(true);
			// Resetting the countdown lets refreshList replace any blocked message with the
			// summary.
			this.messageTicksLeft = 0;
		} else {
			List<String> blockers = getRequiredBy(mod);
			if (blockers.isEmpty()) {
				mod.setDesiredEnabled(false);
				this.messageTicksLeft = 0;
			} else {
				showBlockedMessage("Can't disable \"" + mod.name() + "\": required by " + String.join(", ", blockers));
			}
		}
		refreshList();
	}

	private int maxScroll() {
		// With 12 filtered mods the limit is 4. With 8 or fewer it is 0.
		return Math.max(0, this.filteredCount - VISIBLE_ROWS);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		int maxScroll = maxScroll();
		if (maxScroll > 0 && scrollY != 0) {
			// Each wheel event moves exactly one row, whatever its size. Positive scrollY scrolls
			// toward the top. The event counts as handled even when already at an end.
			int target = this.scrollRow - (int) Math.signum(scrollY);
			if (target < 0) target = 0;
			if (target > maxScroll) target = maxScroll;
			if (target != this.scrollRow) {
				this.scrollRow = target;
				refreshList();
			}
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	private void showBlockedMessage(String message) {
		this.infoText = message;
		this.infoColor = 0xFFEE7777;
		this.messageTicksLeft = MESSAGE_TICKS;
	}

	private void refreshInfo() {
		this.infoColor = 0xFF8899BB;
		long pending = this.mods.stream().filter(ToggleableMod::hasPendingChange).count();
		String base = this.filteredCount + (this.filteredCount == 1 ? " mod" : " mods");
		// Adds "shown" when a search or state filter narrows the list.
		if (!this.searchText.isBlank() || this.filterMode != FilterMode.ALL) base += " shown";
		if (pending > 0) base += "   •   " + pending + " pending";
		this.infoText = base;
	}

	private List<String> getRequiredBy(ToggleableMod target) {
		List<String> dependents = new ArrayList<>();
		for (ToggleableMod other : this.mods) {
			if (other == target) continue;
			// Only mods that will stay enabled block disabling. The target's id must appear
			// exactly in their dependency ids.
			if (!other.desiredEnabled()) continue;
			if (other.dependencyIds().contains(target.id())) dependents.add(other.name());
		}
		return dependents;
	}

	private List<ToggleableMod> getVisibleMods() {
		// Case-insensitive substring match on either name or id. A blank search matches every mod.
		final String q = this.searchText == null ? "" : this.searchText.trim().toLowerCase(Locale.ROOT);
		return this.mods.stream()
				.filter(mod -> switch (this.filterMode) {
					case ALL -> true;
					case ENABLED -> mod.desiredEnabled();
					case DISABLED -> !mod.desiredEnabled();
				})
				.filter(mod -> q.isEmpty()
						|| mod.name().toLowerCase(Locale.ROOT).contains(q)
						|| mod.id().toLowerCase(Locale.ROOT).contains(q))
				.collect(Collectors.toList());
	}

	private Component buildFilterButtonText() {
		String key = switch (this.filterMode) {
			case ALL -> "screen.modtogglemenu.filter.all";
			case ENABLED -> "screen.modtogglemenu.filter.enabled";
			case DISABLED -> "screen.modtogglemenu.filter.disabled";
		};
		return Component.translatable(key);
	}

	private Component buildRestartButtonText() {
		long pending = this.mods.stream().filter(ToggleableMod::hasPendingChange).count();
		return Component.translatable("screen.modtogglemenu.restart_button")
				.append(Component.literal(" (" + pending + ")"));
	}

	private void refreshRestartButton() {
		if (this.restartButton == null) return;
		// The restart button is clickable only while at least one mod has a pending change.
		this.restartButton.active = this.mods.stream().anyMatch(ToggleableMod::hasPendingChange);
		this.restartButton.setMessage(buildRestartButtonText());
	}

	@Override
	public void onClose() {
		// Returns to the screen that opened this one, without applying anything.
		if (this.minecraft != null)
			this.minecraft.gui.setScreen(this.parent);
	}
}
