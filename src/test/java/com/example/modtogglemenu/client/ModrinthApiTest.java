/*
 * Runs ModrinthApi against a local ModrinthServer that is started once for the class. Before any
 * test, its URL is put in the modtogglemenu.modrinth.api property. The test searches and checks
 * how results are flagged for Fabric and this game version. It then picks the primary Fabric file,
 * downloads it and checks two ways a download must fail.
 */
package com.example.modtogglemenu.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipFile;

import modrinth.ModrinthServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModrinthApiTest {
    private static ModrinthServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = ModrinthServer.start(0);
        System.setProperty("modtogglemenu.modrinth.api", server.baseUrl());
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void searchChecksForAFabricBuildAndDownloadsIt(@TempDir Path dir) throws Exception {
        List<ModrinthSearchResult> results = ModrinthApi.search("better").get();
        // Fabric mods only: the Forge mod and the resource pack are left out
        assertEquals(9, results.size());
        assertFalse(results.stream().anyMatch(r -> r.title.equals("Better Ores") || r.title.equals("Better Leaves Pack")));
        ModrinthSearchResult clouds = results.get(0);
        assertEquals("Qendolin", clouds.author);
        // The first result lists this game version but its files have not been checked yet.
        assertTrue(clouds.mcListed && !clouds.checked);
        // The second result was checked and found to have no build for this version.
        assertTrue(results.get(1).checked && !results.get(1).compatible);  // Better Sprinting: 25.1 only

        // Better Foliage lists 26.2, but for NeoForge; its Fabric build is for 26.1
        assertNull(ModrinthApi.findFabricFile(results.get(2).projectId).get());

        // The sources jar is listed first but is not the primary file
        ModrinthApi.FabricFile file = ModrinthApi.findFabricFile(clouds.projectId).get();
        assertEquals("better-clouds-2.0.jar", file.filename());
        // download saves under the file's name inside dir and returns that path.
        Path jar = ModrinthApi.download(file, dir).get();
        assertEquals(dir.resolve("better-clouds-2.0.jar"), jar);
        // Opening it as a zip shows that the saved body is the jar itself, with its
        // fabric.mod.json.
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            String meta = new String(zip.getInputStream(zip.getEntry("fabric.mod.json")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(meta.contains("\"id\":\"better-clouds\""), meta);
        }

        // A file the server doesn't have (404) fails, and its error body isn't saved as the jar
        String missing = file.url().replaceFirst("/[^/]+/[^/]+$", "/no-such-version/gone.jar");
        // The regex swaps the last two path segments of the real URL, e.g. .../v1/file.jar becomes
        // .../no-such-version/gone.jar, so only the path differs.
        assertThrows(ExecutionException.class, () -> ModrinthApi.download(new ModrinthApi.FabricFile(missing, "gone.jar"), dir).get());
        assertFalse(Files.exists(dir.resolve("gone.jar")));

        // A file name with .. that would land outside dir is refused; get wraps the
        // IllegalArgumentException in an ExecutionException, so the cause is what gets checked.
        ExecutionException outside = assertThrows(ExecutionException.class,
                () -> ModrinthApi.download(new ModrinthApi.FabricFile(file.url(), "../escape.jar"), dir).get());
        assertTrue(outside.getCause() instanceof IllegalArgumentException);
    }
}
