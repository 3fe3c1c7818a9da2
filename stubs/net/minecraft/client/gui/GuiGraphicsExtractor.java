package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for the 26.2 GUI render-state extractor: fills draw nothing, texts are kept for the frame's printout. */
public class GuiGraphicsExtractor {
    private final List<String> texts = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // Empty strings are not recorded, and the colour prints without its alpha byte.
        if (!text.isEmpty()) texts.add(String.format("text \"%s\" at %d,%d #%06X", text, x, y, color & 0xFFFFFF));
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        text(font, string, x - font.width(string) / 2, y, color, true);
    }

    public List<String> texts() {
        return texts;
    }
}
