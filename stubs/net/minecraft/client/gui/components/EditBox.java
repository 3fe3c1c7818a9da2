package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's text box: typed text goes to its end, backspace (259) takes the last character. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) responder.accept(this.value);
    }

    /**
     * Text is appended and the whole value is then cut to the limit, while the game inserts at the
     * cursor.
     */
    public void insertText(String text) {
        setValue(value + text);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only backspace is handled here, with no cursor keys or Delete.
        if (event.key() != 259 || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
        if (!value.isEmpty()) graphics.text(font, value, getX() + 4, getY() + 6, 0xFFE0E0E0, true);
        else if (hint != null) graphics.text(font, hint.getString(), getX() + 4, getY() + 6, 0xFF707070, false);
    }
}
