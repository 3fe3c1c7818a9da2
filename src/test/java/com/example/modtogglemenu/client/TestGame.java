package com.example.modtogglemenu.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;

/** The stand-in game with this mod, started on a game folder, and the mod jars that tests put in it. */
final class TestGame implements AutoCloseable {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Main main;

    TestGame(Path gameDir) throws Exception {
        // Auto-flushing, so everything printed is in the buffer when the command returns.
        main = new Main(gameDir, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    /** Runs one of the game's commands and returns what it printed. */
    String run(String command) throws InterruptedException {
        // Cleared so each run returns only what its own command printed.
        out.reset();
        main.execute(command);
        return out.toString(StandardCharsets.UTF_8);
    }

    Screen screen() {
        return main.minecraft().gui.screen();
    }

    @Override
    public void close() {
        // Tests open this with try-with-resources so the game is stopped even when an assertion
        // fails.
        main.minecraft().stop();
    }

    /** Writes a mod jar whose fabric.mod.json holds the id, the name and the ids it depends on. */
    static void jar(Path file, String id, String name, String... dependencies) throws IOException {
        Files.createDirectories(file.getParent());
        StringBuilder depends = new StringBuilder();
        for (String dependency : dependencies) {
            // For "sodium" and "fabric-api" this builds "sodium":"*","fabric-api":"*".
            depends.append(depends.length() == 0 ? "\"" : ",\"").append(dependency).append("\":\"*\"");
        }
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("fabric.mod.json"));
            // Id and name are inserted as they are, so they must not contain quotes or
            // backslashes.
            zip.write(("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"depends\":{" + depends + "}}").getBytes(StandardCharsets.UTF_8));
        }
    }
}
