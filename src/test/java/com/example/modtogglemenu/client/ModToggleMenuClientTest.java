/*
 * Drives TestGame with text commands to check the ways into the toggle menu. These are right shift
 * (key 344, InputConstants.KEY_RSHIFT) while playing, the title screen's Mods button at 510,6, and
 * a Mods label overlaid on another main menu. Each test also checks which screen closing the menu
 * or key 256 returns to.
 */
package com.example.modtogglemenu.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Main;

class ModToggleMenuClientTest {
    @TempDir
    Path gameDir;

    @Test
    void rightShiftOpensTheMenuInAWorldAndCloseReturnsToIt() throws Exception {
        try (TestGame game = new TestGame(gameDir)) {
            game.run("play");
            game.run("key 344");
            assertInstanceOf(ToggleMenuScreen.class, game.screen());
            // With a world open, closing the menu leaves no screen at all.
            game.run("click 440 300");
            assertNull(game.screen());
        }
    }

    @Test
    void titleScreenButtonOpensTheMenuAndEscapeReturns() throws Exception {
        try (TestGame game = new TestGame(gameDir)) {
            assertTrue(game.run("show").contains("widget \"Mods\" at 510,6 124x20"));
            game.run("click 520 10");
            assertInstanceOf(ToggleMenuScreen.class, game.screen());
            game.run("key 256");
            assertInstanceOf(TitleScreen.class, game.screen());
        }
    }

    @Test
    void otherMainMenuGetsTheButtonAsAnOverlay() throws Exception {
        try (TestGame game = new TestGame(gameDir)) {
            String frame = game.run("custommenu");
            assertTrue(frame.contains("text \"Mods\" at 560,12"), frame);
            // A click away from the label leaves the custom menu open, so only the label's area
            // opens the menu.
            game.run("click 100 100");
            assertInstanceOf(Main.CustomMainMenuScreen.class, game.screen());
            game.run("click 520 10");
            assertInstanceOf(ToggleMenuScreen.class, game.screen());
            game.run("key 256");
            assertInstanceOf(Main.CustomMainMenuScreen.class, game.screen());
            // Right shift opens the menu from the custom menu as well.
            game.run("key 344");
            assertInstanceOf(ToggleMenuScreen.class, game.screen());
        }
    }
}
