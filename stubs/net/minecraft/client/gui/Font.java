package net.minecraft.client.gui;

/** Stand-in for the game's font: every character is 6 pixels wide. */
public class Font {
    public int width(String text) {
        // Always 6 per character here; the game's font measures each glyph, so widths vary.
        return text.length() * 6;
    }
}
