/*
 * Tests InstalledModsManager with a TestGame on a temporary game folder. The first test toggles
 * two of three jars and checks the helper JVM's arguments and the relaunch file. It then kills
 * that helper and runs RestartHelper.main in this JVM with the pid of a process that has already
 * ended, so the moves happen at once. The second test saves two Modrinth ids, reads them back and
 * checks that a truncated file reads as empty.
 */
package com.example.modtogglemenu.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstalledModsManagerTest {
    @TempDir
    Path gameDir;

    @Test
    void restartQueuesTheMovesThatTheHelperApplies() throws Exception {
        // One enabled mod is turned off and one disabled mod on, while Iris stays put to show that
        // untouched jars don't move.
        TestGame.jar(gameDir.resolve("mods/sodium.jar"), "sodium", "Sodium");
        TestGame.jar(gameDir.resolve("disabled-mods/lithium.jar"), "lithium", "Lithium");
        TestGame.jar(gameDir.resolve("mods/iris.jar"), "iris", "Iris Shaders");
        try (TestGame game = new TestGame(gameDir)) {
            // Sorted by name: 0 Iris Shaders, 1 Lithium, 2 Sodium.
            List<ToggleableMod> mods = InstalledModsManager.loadToggleableMods();
            // Nothing is toggled yet, so no helper starts and the loop below can only find the one
            // from the next call.
            assertFalse(InstalledModsManager.scheduleApplyAndRestart(mods));
            mods.get(1).setDesiredEnabled(true);   // Lithium
            mods.get(2).setDesiredEnabled(false);  // Sodium
            assertTrue(InstalledModsManager.scheduleApplyAndRestart(mods));

            // The helper waits for this JVM to end; stop it, then run it as if the game had ended
            ProcessHandle helper = null;
            // Polls at most 100 times at 50 ms, about five seconds.
            for (int tries = 0; helper == null && tries < 100; tries++) {
                Thread.sleep(50);  // until the helper's JVM shows its arguments
                helper = ProcessHandle.current().children()
                        .filter(p -> List.of(p.info().arguments().orElse(new String[0])).contains(RestartHelper.class.getName()))
                        .findFirst().orElse(null);
            }
            String[] args = helper.info().arguments().orElseThrow();
            helper.destroy();
            // The pid and the three files are the last four arguments, read from the end so the
            // java options before the class name don't shift them.
            Path ops = Path.of(args[args.length - 3]), log = Path.of(args[args.length - 2]);
            assertEquals(String.valueOf(ProcessHandle.current().pid()), args[args.length - 4]);

            List<String> relaunch = Files.readAllLines(Path.of(args[args.length - 1]));
            assertEquals(Paths.get("").toAbsolutePath().toString(), decode(relaunch.get(0)));
            assertEquals(ProcessHandle.current().info().command().orElseThrow(), decode(relaunch.get(1)));
            assertEquals(List.of(ProcessHandle.current().info().arguments().orElseThrow()),
                    relaunch.subList(2, relaunch.size()).stream().map(InstalledModsManagerTest::decode).toList());

            // true exits at once; waiting for it gives RestartHelper a pid that has already ended.
            Process ended = new ProcessBuilder("true").start();
            ended.waitFor();
            // The relaunch file is given as "-", and the log is then expected to report that no
            // relaunch was requested.
            RestartHelper.main(new String[] {String.valueOf(ended.pid()), ops.toString(), log.toString(), "-"});
            assertTrue(Files.exists(gameDir.resolve("mods/lithium.jar")));
            assertTrue(Files.exists(gameDir.resolve("disabled-mods/sodium.jar")));
            assertTrue(Files.exists(gameDir.resolve("mods/iris.jar")));
            // The ops file is expected to be gone once its moves are applied.
            assertFalse(Files.exists(ops));
            assertTrue(Files.readString(log).contains("applying 2 move(s).\nNo relaunch requested."));
        }
    }

    @Test
    void downloadedProjectIdsAreRemembered() throws Exception {
        try (TestGame game = new TestGame(gameDir)) {
            assertEquals(Set.of(), InstalledModsManager.getDownloadedProjectIds());
            InstalledModsManager.saveDownloadedProjectId("AANobbMI");
            InstalledModsManager.saveDownloadedProjectId("P7dR8mSH");
            assertEquals(Set.of("AANobbMI", "P7dR8mSH"), InstalledModsManager.getDownloadedProjectIds());

            // A truncated file reads as none, and doesn't stop the Modrinth screen opening
            Files.writeString(gameDir.resolve("modtogglemenu-downloads.json"), "[\"AANobbMI\",");
            assertEquals(Set.of(), InstalledModsManager.getDownloadedProjectIds());
        }
    }

    private static String decode(String line) {
        return new String(Base64.getDecoder().decode(line), StandardCharsets.UTF_8);
    }
}
