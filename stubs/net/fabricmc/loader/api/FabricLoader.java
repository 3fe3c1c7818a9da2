package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.locale.Language;

/**
 * Stand-in for Fabric Loader: the game folder, and the mods whose {@code fabric.mod.json} is on the class
 * path (as in a development run), with the game itself as the mod {@code minecraft}.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(".");
    private final Map<String, ModContainer> mods = new HashMap<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Finds the mods, loads their English strings, and returns their client entrypoints. */
    public List<ClientModInitializer> load(Path gameDir) throws IOException, ReflectiveOperationException {
        this.gameDir = gameDir;
        mods.clear();
        // The game gets a fixed version here, while Fabric Loader reports the version of the game
        // it runs.
        mods.put("minecraft", new ModContainer("26.2"));
        ClassLoader classLoader = FabricLoader.class.getClassLoader();
        List<ClientModInitializer> entrypoints = new ArrayList<>();
        // Only mods on the class path are found, while Fabric Loader also loads the jars in the
        // game's mods folder.
        for (URL url : Collections.list(classLoader.getResources("fabric.mod.json"))) {
            JsonObject meta;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                meta = JsonParser.parseReader(reader).getAsJsonObject();
            }
            String id = meta.get("id").getAsString();
            mods.put(id, new ModContainer(meta.get("version").getAsString()));
            try (InputStream lang = classLoader.getResourceAsStream("assets/" + id + "/lang/en_us.json")) {
                if (lang != null) Language.getInstance().load(lang);
            }
            JsonObject points = meta.getAsJsonObject("entrypoints");
            if (points == null || !points.has("client")) continue;
            for (JsonElement point : points.getAsJsonArray("client")) {
                entrypoints.add((ClientModInitializer) Class.forName(point.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return entrypoints;
    }
}
