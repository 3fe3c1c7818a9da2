package net.minecraft.client.gui.components;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's widget: bounds, label, active and focused; a left click on it calls {@link #onClick}. */
public abstract class AbstractWidget implements Renderable {
    private int x;
    private int y;
    /**
     * Width and height are fixed here, while the game's widget has setters for them.
     */
    private final int width;
    private final int height;
    private Component message;
    private boolean focused;
    public boolean active = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Unlike the game's widget, there is no visible flag to check and no click sound is
        // played.
        if (!active || event.button() != 0 || event.x() < x || event.y() < y
                || event.x() >= x + width || event.y() >= y + height) return false;
        onClick(event);
        return true;
    }

    protected void onClick(MouseButtonEvent event) {
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    /** The widget's line in the stand-in game's printout. */
    public String describe() {
        return "widget \"" + message.getString() + "\" at " + x + "," + y + " " + width + "x" + height
                + (active ? "" : " inactive") + (focused ? " focused" : "");
    }
}
