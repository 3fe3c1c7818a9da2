/*
 * Draws one row of a mod list and passes clicks on. The row stores no on/off or pending state; it
 * asks its two suppliers each time it is drawn, so the next frame shows whatever onToggle changed
 * without the row being rebuilt. The name and id sit on the left, one above the other, and the
 * pending mark and ON/OFF sit at fixed distances from the right edge.
 */
package com.example.modtogglemenu.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/** One mod row: its name and id, ON or OFF, and a mark while its change is pending; a click runs {@code onToggle}. */
public class ModToggleButton extends AbstractButton {
	private final String id;
	private final BooleanSupplier enabled;
	private final BooleanSupplier pending;
	private final Runnable onToggle;

	public ModToggleButton(int x, int y, int width, int height, String name, String id,
			BooleanSupplier enabled, BooleanSupplier pending, Runnable onToggle) {
		super(x, y, width, height, Component.literal(name));
		this.id = id;
		this.enabled = enabled;
		this.pending = pending;
		this.onToggle = onToggle;
	}

	@Override
	public void onPress(InputWithModifiers input) {
		this.onToggle.run();
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		Font font = Minecraft.getInstance().font;
		boolean on = this.enabled.getAsBoolean();
		// The status sits 26 pixels in from this edge and the pending mark 80 pixels in, so a
		// 200-wide row at x = 10 puts them at x = 184 and x = 130.
		int right = getX() + getWidth();
		g.text(font, getMessage().getString(), getX() + 6, getY() + 3, 0xFFDDDDDD, false);
		g.text(font, this.id, getX() + 6, getY() + 13, 0xFF777788, false);
		if (this.pending.getAsBoolean()) g.text(font, "pending", right - 80, getY() + 7, 0xFFFFCC55, false);
		g.text(font, on ? "ON" : "OFF", right - 26, getY() + 7, on ? 0xFF55FF55 : 0xFFFF5555, false);
	}
}
