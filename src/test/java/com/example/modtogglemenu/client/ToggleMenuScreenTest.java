/*
 * Tests the toggle menu screen through the frames TestGame prints, which rows() reduces to a name,
 * id and state per row. The first test covers the dependency check on disabling, the pending
 * count, the Restart button and cancelling. The second covers scrolling over ten mods, typing a
 * search, and a filter button that cycles through enabled and disabled mods.
 */
package com.example.modtogglemenu.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToggleMenuScreenTest {
    // Rows start at y 76, one every 26 pixels
    private static final String ROW_2 = "click 200 106", ROW_3 = "click 200 132", ROW_4 = "click 200 158";

    @TempDir
    Path gameDir;

    @Test
    void listsTheModsAndRefusesToDisableOneThatAnEnabledModNeeds() throws Exception {
        // Iris depends on Sodium and Fabric API, Sodium depends on minecraft, which has no jar,
        // and Lithium starts disabled.
        TestGame.jar(gameDir.resolve("mods/fabric-api.jar"), "fabric-api", "Fabric API");
        TestGame.jar(gameDir.resolve("mods/sodium.jar"), "sodium", "Sodium", "minecraft");
        TestGame.jar(gameDir.resolve("mods/iris.jar"), "iris", "Iris Shaders", "sodium", "fabric-api");
        TestGame.jar(gameDir.resolve("disabled-mods/lithium.jar"), "lithium", "Lithium");
        try (TestGame game = new TestGame(gameDir)) {
            // The title screen's Mods button opens the menu; rows are sorted by name and include
            // the disabled Lithium.
            String menu = game.run("click 520 10");
            assertEquals("Fabric API fabric-api ON|Iris Shaders iris ON|Lithium lithium OFF|Sodium sodium ON", rows(menu));
            assertTrue(menu.contains("text \"4 mods\""));

            // Sodium is refused because Iris is on and depends on it; the red message names Iris,
            // and nothing becomes pending.
            String refused = game.run(ROW_4);
            assertTrue(refused.contains("Can't disable \"Sodium\": required by Iris Shaders\" at 176,284 #EE7777"), refused);
            assertTrue(refused.contains("widget \"Restart (0)\" at 340,296 84x20 inactive"));

            // Row 2 turns Iris off and row 3 turns Lithium on, giving two pending changes.
            game.run(ROW_2);
            String twoPending = game.run(ROW_3);
            assertTrue(twoPending.contains("4 mods   •   2 pending"), twoPending);
            assertTrue(twoPending.contains("widget \"Restart (2)\" at 340,296 84x20\n"));
            // Once Iris is to be off, nothing enabled needs Sodium
            assertTrue(game.run(ROW_4).contains("Restart (3)"));

            // The click at 300,300 drops every pending change, and all rows show their starting
            // states again.
            String cancelled = game.run("click 300 300");
            assertEquals("Fabric API fabric-api ON|Iris Shaders iris ON|Lithium lithium OFF|Sodium sodium ON", rows(cancelled));
            assertFalse(cancelled.contains("pending"));
        }
    }

    @Test
    void searchFilterAndScrollNarrowTheList() throws Exception {
        // mod0 to mod6 go in mods, and mod7 to mod9 in disabled-mods.
        for (int i = 0; i < 10; i++) {
            TestGame.jar(gameDir.resolve((i < 7 ? "mods/" : "disabled-mods/") + "mod" + i + ".jar"), "mod" + i, "Mod " + i);
        }
        try (TestGame game = new TestGame(gameDir)) {
            String menu = game.run("click 520 10");
            assertTrue(menu.contains("text \"10 mods\""));
            // Eight rows fit, so Mod 0 through Mod 7 show first.
            assertTrue(rows(menu).startsWith("Mod 0 ") && rows(menu).endsWith("Mod 7 mod7 OFF"));
            // One notch down moves the list by one row.
            assertTrue(rows(game.run("scroll 300 150 -1")).startsWith("Mod 1 "));
            // Eight rows show, so the list scrolls no further than Mod 2
            assertTrue(rows(game.run("scroll 300 150 -5")).startsWith("Mod 2 "));
            assertTrue(rows(game.run("scroll 300 150 1")).startsWith("Mod 1 "));

            // Typing 9 leaves only Mod 9.
            assertEquals("Mod 9 mod9 OFF", rows(game.run("type 9")));
            game.run("key 259");
            // After key 259, the first click on the filter at 200,56 shows only the seven enabled
            // mods, and the second click only the three disabled ones.
            String enabled = game.run("click 200 56");
            assertTrue(enabled.contains("7 mods shown") && !rows(enabled).contains("OFF"), enabled);
            assertEquals("Mod 7 mod7 OFF|Mod 8 mod8 OFF|Mod 9 mod9 OFF", rows(game.run("click 200 56")));
        }
    }

    /** The rows of the list as "name id state", from the texts each row draws. */
    private static String rows(String frame) {
        StringBuilder rows = new StringBuilder();
        // Each row is matched as its name text in #DDDDDD and its id in #777788, both at x 166,
        // then an optional pending label, then ON or OFF; matches are joined with |.
        Matcher row = Pattern.compile("text \"([^\"]*)\" at 166,\\d+ #DDDDDD\n  text \"([^\"]*)\" at 166,\\d+ #777788\n"
                + "(?:  text \"pending\"[^\n]*\n)?  text \"(ON|OFF)\"").matcher(frame);
        while (row.find()) rows.append(rows.length() == 0 ? "" : "|").append(row.group(1)).append(' ').append(row.group(2)).append(' ').append(row.group(3));
        return rows.toString();
    }
}
