/*
 * Finds mod jars in the game folder's mods and disabled-mods folders and reads each jar's
 * fabric.mod.json for its id, name and dependency ids. To apply toggles, scheduleApplyAndRestart
 * writes two line files of Base64 text, one move per pending mod and one relaunch command. It then
 * starts RestartHelper in a new JVM and passes it this process's pid and the file paths. A
 * separate JSON array in the game folder records downloaded Modrinth project ids, and each save
 * re-reads it first. Every path is built from the absolute, normalized game folder.
 */
package com.example.modtogglemenu.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The mod jars in {@code <gameDir>/mods} (enabled) and {@code <gameDir>/disabled-mods} (disabled), the
 * queued moves between them that {@link RestartHelper} applies once the game has exited, and the Modrinth
 * projects downloaded so far.
 */
public final class InstalledModsManager {
    /**
     * Pretty printing only shapes the downloads file written below; reading parses the same either
     * way.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DISABLED_MODS_DIRNAME = "disabled-mods";
    private static final String DOWNLOADS_FILENAME = "modtogglemenu-downloads.json";
    private static final String OPS_FILENAME = "modtogglemenu-ops.txt";
    private static final String RELAUNCH_FILENAME = "modtogglemenu-relaunch.txt";
    private static final String LOG_FILENAME = "modtogglemenu-restart.log";

    private InstalledModsManager() {}

    /**
     * Absolute and normalized, so every path built from it, including those handed to the helper
     * process, has no relative or dot parts.
     */
    private static Path getGameDir() {
        return FabricLoader.getInstance().getGameDir().toAbsolutePath().normalize();
    }

    private static Path getModsDir() {
        return getGameDir().resolve("mods");
    }

    /** Returns the folder that disabled and downloaded mods are kept in, creating it when missing. */
    public static Path getDisabledModsDir() throws IOException {
        // createDirectories returns the path and does nothing when the folder already exists, so
        // repeated calls are harmless.
        return Files.createDirectories(getGameDir().resolve(DISABLED_MODS_DIRNAME));
    }

    /** Lists every mod jar, enabled and disabled, sorted by name. */
    public static List<ToggleableMod> loadToggleableMods() {
        List<ToggleableMod> mods = new ArrayList<>();
        addJars(mods, getModsDir(), true);
        // The disabled folder is resolved by path rather than through getDisabledModsDir, so
        // listing mods never creates it.
        addJars(mods, getGameDir().resolve(DISABLED_MODS_DIRNAME), false);
        // Sorting by display name ignores case, e.g. Iris Shaders, Lithium, Sodium; callers may
        // index into this order.
        mods.sort(Comparator.comparing(ToggleableMod::name, String.CASE_INSENSITIVE_ORDER));
        return mods;
    }

    private static void addJars(List<ToggleableMod> mods, Path dir, boolean enabled) {
        // A missing folder adds nothing; an error while listing silently drops the rest of that
        // folder but keeps the jars already added.
        if (!Files.isDirectory(dir)) return;
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(dir, "*.jar")) {
            for (Path jar : jars) mods.add(readMod(jar, enabled));
        } catch (IOException ignored) {
        }
    }

    /** Reads id, name and the ids in {@code depends} from the jar's fabric.mod.json; the file name stands in without one. */
    private static ToggleableMod readMod(Path jar, boolean enabled) {
        String fileName = jar.getFileName().toString();
        // The default id cuts the four characters of .jar, so sodium.jar gives sodium.
        String id = fileName.substring(0, fileName.length() - ".jar".length());
        String name = id;
        Set<String> dependencyIds = new HashSet<>();
        // Any failure here (not a zip, bad JSON, no id, depends not an object) is swallowed;
        // fields already read from the metadata stay, and the rest keep their file-name defaults.
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            ZipEntry entry = zip.getEntry("fabric.mod.json");
            if (entry != null) {
                try (Reader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                    JsonObject meta = GSON.fromJson(reader, JsonObject.class);
                    id = meta.get("id").getAsString();
                    // With no name, the metadata id is used, not the file name.
                    name = meta.has("name") ? meta.get("name").getAsString() : id;
                    // Only the keys of depends are kept and their version ranges are dropped; a
                    // key may name something with no jar, such as minecraft.
                    if (meta.has("depends")) dependencyIds.addAll(meta.getAsJsonObject("depends").keySet());
                }
            }
        } catch (Exception ignored) {
        }
        return new ToggleableMod(id, name, jar, enabled, dependencyIds);
    }

    /**
     * Queues a move for each mod with a pending change, writes how to relaunch this game, and starts
     * {@link RestartHelper} in a JVM of its own. Returns false when nothing is pending.
     */
    public static boolean scheduleApplyAndRestart(List<ToggleableMod> mods) throws IOException, URISyntaxException {
        Path modsDir = getModsDir();
        Path disabledModsDir = getDisabledModsDir();
        List<String> ops = new ArrayList<>();
        for (ToggleableMod mod : mods) {
            // Only mods whose wanted state differs from their current one produce a move.
            if (!mod.hasPendingChange()) continue;
            Path targetDir = mod.desiredEnabled() ? modsDir : disabledModsDir;
            // Each line is source, a tab, then target, both Base64 of UTF-8 so a tab or newline
            // inside a path cannot split the line; the target keeps the file name, e.g.
            // mods/iris.jar to disabled-mods/iris.jar.
            ops.add(encode(mod.jarPath().toAbsolutePath().toString()) + "\t"
                    + encode(targetDir.resolve(mod.jarPath().getFileName()).toString()));
        }
        // Returning here, before any write, leaves no ops file and starts no helper.
        if (ops.isEmpty()) return false;

        Path gameDir = getGameDir();
        Path opsFile = gameDir.resolve(OPS_FILENAME);
        Path relaunchFile = gameDir.resolve(RELAUNCH_FILENAME);
        // Files.write replaces any earlier ops file, so only this call's moves are queued.
        Files.write(opsFile, ops, StandardCharsets.UTF_8);

        ProcessHandle.Info self = ProcessHandle.current().info();
        List<String> relaunch = new ArrayList<>();
        // The relaunch file holds the working directory first, then the executable, then one line
        // per argument, all taken from this running process.
        relaunch.add(encode(Paths.get("").toAbsolutePath().toString()));
        // Without a known command this throws after the ops file is written and before the helper
        // starts.
        relaunch.add(encode(self.command().orElseThrow(() -> new IOException("Unknown game command"))));
        for (String arg : self.arguments().orElse(new String[0])) relaunch.add(encode(arg));
        Files.write(relaunchFile, relaunch, StandardCharsets.UTF_8);

        // The helper's classpath is the jar or folder that RestartHelper was loaded from.
        Path helperClassPath = Paths.get(RestartHelper.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // After the class name come the pid, the ops file, the log file and the relaunch file, in
        // that order; java comes from this JVM's java.home.
        new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", helperClassPath.toString(), RestartHelper.class.getName(),
                String.valueOf(ProcessHandle.current().pid()), opsFile.toString(),
                gameDir.resolve(LOG_FILENAME).toString(), relaunchFile.toString())
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
        return true;
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Returns the ids of the Modrinth projects downloaded so far; the set may be added to. */
    public static Set<String> getDownloadedProjectIds() {
        Set<String> ids = new HashSet<>();
        Path file = getGameDir().resolve(DOWNLOADS_FILENAME);
        if (!Files.exists(file)) return ids;
        try {
            JsonArray array = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonArray.class);
            // Gson gives null for an empty file; a file that fails to parse gives an empty set,
            // and an entry that is not a string stops the loop, keeping the ids before it.
            if (array != null) array.forEach(id -> ids.add(id.getAsString()));
        } catch (IOException | RuntimeException ignored) {
        }
        return ids;
    }

    /** Remembers one more downloaded Modrinth project. */
    public static void saveDownloadedProjectId(String projectId) {
        // The file is re-read on each save, so ids written since any earlier read are kept.
        Set<String> ids = getDownloadedProjectIds();
        // A duplicate id writes nothing, and a failed write is ignored.
        if (!ids.add(projectId)) return;
        JsonArray array = new JsonArray();
        ids.forEach(array::add);
        try {
            Files.writeString(getGameDir().resolve(DOWNLOADS_FILENAME), GSON.toJson(array), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }
}
