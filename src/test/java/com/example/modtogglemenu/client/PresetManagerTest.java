/*
 * Tests PresetManager on a TestGame folder, looking names up regardless of case. The first test
 * saves a preset and renames it the way the editor does, by deleting the old name and saving a
 * copy. It then applies the preset to three mods and deletes it. The second test checks that a
 * presets file that isn't valid UTF-8 lists as empty, makes save and delete throw, and keeps its
 * bytes. It also checks that a file with a non-object entry lists as empty.
 */
package com.example.modtogglemenu.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PresetManagerTest {
    @TempDir
    Path gameDir;

    @Test
    void presetsAreSavedRenamedAppliedAndDeleted() throws Exception {
        try (TestGame game = new TestGame(gameDir)) {
            // No jars are written; the test only checks the wanted states that applyPreset sets on
            // these objects.
            ToggleableMod sodium = new ToggleableMod("sodium", "Sodium", gameDir.resolve("mods/sodium.jar"), true, Set.of());
            ToggleableMod iris = new ToggleableMod("iris", "Iris Shaders", gameDir.resolve("mods/iris.jar"), true, Set.of());
            ToggleableMod lithium = new ToggleableMod("lithium", "Lithium", gameDir.resolve("mods/lithium.jar"), true, Set.of());
            List<ToggleableMod> mods = List.of(sodium, iris, lithium);

            PresetData alpha = new PresetData("Alpha");
            // Alpha turns sodium and iris off and says nothing about lithium.
            alpha.setModState("sodium", false);
            alpha.setModState("iris", false);
            PresetManager.savePreset(alpha);
            assertEquals(List.of("Alpha"), names());

            // Renamed in the editor: the old name is deleted and the preset saved under the new one
            PresetData beta = new PresetData("Beta");
            // findPreset matches "alpha" to Alpha, ignoring case.
            beta.modStates.putAll(PresetManager.findPreset("alpha").modStates);
            PresetManager.deletePreset("Alpha");
            PresetManager.savePreset(beta);
            assertEquals(List.of("Beta"), names());

            // BETA finds Beta in the same way.
            PresetManager.applyPreset(PresetManager.findPreset("BETA"), mods);
            assertFalse(sodium.desiredEnabled());
            assertFalse(iris.desiredEnabled());
            // Lithium, which the preset leaves out, keeps its state and shows no pending change.
            assertTrue(sodium.hasPendingChange() && iris.hasPendingChange() && !lithium.hasPendingChange());

            // Deleting by the lower-case name removes Beta as well.
            PresetManager.deletePreset("beta");
            assertEquals(List.of(), names());
        }
    }

    @Test
    void aPresetsFileThatCantBeReadIsNotOverwritten() throws Exception {
        try (TestGame game = new TestGame(gameDir)) {
            Path file = gameDir.resolve("modtogglemenu-presets.json");
            // Saved by hand in Latin-1: not UTF-8, so it can't be read
            byte[] latin1 = "[{\"name\":\"Caf\u00e9\",\"mods\":{}}]".getBytes(StandardCharsets.ISO_8859_1);
            // In Latin-1, é is the single byte 0xE9, which is not valid UTF-8 on its own.
            Files.write(file, latin1);
            assertEquals(List.of(), names());
            // Save and delete throw rather than replace a file they could not read.
            assertThrows(IOException.class, () -> PresetManager.savePreset(new PresetData("New")));
            assertThrows(IOException.class, () -> PresetManager.deletePreset("Café"));
            // After both failed calls, the bytes on disk are unchanged.
            assertArrayEquals(latin1, Files.readAllBytes(file));

            // A malformed file is listed as empty rather than throwing
            Files.writeString(file, "[{\"name\":\"Good\",\"mods\":{}}, 5]");
            // One bad entry, the number 5, empties the whole list, so Good is not found either.
            assertEquals(List.of(), names());
            assertNull(PresetManager.findPreset("Good"));
        }
    }

    private static List<String> names() {
        return PresetManager.loadAllPresets().stream().map(p -> p.name).toList();
    }
}
