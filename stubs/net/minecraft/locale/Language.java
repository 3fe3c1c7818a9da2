package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the game's language table: the English strings of the loaded mods. */
public final class Language {
    /**
     * One fixed table here, while the game can swap it.
     */
    private static final Language INSTANCE = new Language();
    private final Map<String, String> strings = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    /** Adds the strings of one {@code assets/<namespace>/lang/en_us.json}. */
    public void load(InputStream json) {
        JsonObject object = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject();
        for (String key : object.keySet()) strings.put(key, object.get(key).getAsString());
    }
}
