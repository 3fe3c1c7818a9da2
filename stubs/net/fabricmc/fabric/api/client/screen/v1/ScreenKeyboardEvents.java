package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

/** Stand-in for Fabric API's screen keyboard events: after the screen took a key press. */
public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {}

    public static Event<AfterKeyPress> afterKeyPress(Screen screen) {
        return screen.fabricAfterKeyPress;
    }

    @FunctionalInterface
    public interface AfterKeyPress {
        void afterKeyPress(Screen screen, KeyEvent event);
    }
}
