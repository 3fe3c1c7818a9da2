package com.example.modtogglemenu.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Manages saving, loading, and deleting presets to/from a JSON file.
 */
public final class PresetManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String PRESETS_FILENAME = "modtogglemenu-presets.json";

    private PresetManager() {}

    private static Path getPresetsFile() {
        Path gameDir = FabricLoader.getInstance().getGameDir().toAbsolutePath().normalize();
        return gameDir.resolve(PRESETS_FILENAME);
    }

    /**
     * Loads all presets from disk. Returns empty list if the file doesn't exist or can't be read.
     */
    public static List<PresetData> loadAllPresets() {
        try {
            return readAllPresets();
        } catch (IOException | RuntimeException ignored) {
            return new ArrayList<>();
        }
    }

    /**
     * Reads all presets from disk; throws if the file exists but can't be read or parsed, so it isn't overwritten.
     */
    private static List<PresetData> readAllPresets() throws IOException {
        List<PresetData> presets = new ArrayList<>();
        Path presetsFile = getPresetsFile();

        if (!Files.exists(presetsFile)) {
            return presets;
        }

        String content = Files.readString(presetsFile, StandardCharsets.UTF_8);
        JsonArray array = GSON.fromJson(content, JsonArray.class);
        // Gson returns null for an empty file, which is read as no presets.
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                presets.add(jsonToPreset(array.get(i).getAsJsonObject()));
            }
        }

        return presets;
    }

    /**
     * Saves all presets to disk.
     */
    public static void saveAllPresets(List<PresetData> presets) throws IOException {
        JsonArray array = new JsonArray();
        for (PresetData preset : presets) {
            array.add(presetToJson(preset));
        }

        // Rewrites the whole file from the given list.
        Files.writeString(getPresetsFile(), GSON.toJson(array), StandardCharsets.UTF_8);
    }

    /**
     * Saves a single preset (adds or updates by name).
     */
    public static void savePreset(PresetData preset) throws IOException {
        List<PresetData> presets = readAllPresets();
        // Matching ignores case, so "Work" replaces "work". The new preset goes to the end, so a
        // saved preset moves to the end of the list.
        presets.removeIf(p -> p.name.equalsIgnoreCase(preset.name));
        presets.add(preset);
        saveAllPresets(presets);
    }

    /**
     * Deletes a preset by name.
     */
    public static void deletePreset(String presetName) throws IOException {
        List<PresetData> presets = readAllPresets();
        // Removes every entry whose name matches, ignoring case. Nothing is thrown when none
        // match.
        presets.removeIf(p -> p.name.equalsIgnoreCase(presetName));
        saveAllPresets(presets);
    }

    /**
     * Finds a preset by name. Returns null if not found.
     */
    public static PresetData findPreset(String presetName) {
        // Returns the first case-insensitive match in file order; an unreadable file counts as not
        // found.
        return loadAllPresets().stream()
                .filter(p -> p.name.equalsIgnoreCase(presetName))
                .findFirst()
                .orElse(null);
    }

    /**
     * Creates a preset from the current mods' states (using their desired state).
     */
    public static PresetData createPresetFromMods(String name, List<ToggleableMod> mods) {
        PresetData preset = new PresetData(name);
        for (ToggleableMod mod : mods) {
            preset.setModState(mod.id(), mod.desiredEnabled());
        }
        return preset;
    }

    /**
     * Applies a preset by setting each mod's desired state.
     */
    public static void applyPreset(PresetData preset, List<ToggleableMod> mods) {
        if (preset == null) return;

        for (ToggleableMod mod : mods) {
            // Mods the preset does not list keep their desired state, and preset entries with no
            // matching mod are ignored.
            mod.setDesiredEnabled(preset.getModState(mod.id(), mod.desiredEnabled()));
        }
    }

    private static JsonObject presetToJson(PresetData preset) {
        JsonObject obj = new JsonObject();
        obj.addProperty("name", preset.name);

        JsonObject modsObj = new JsonObject();
        for (String modId : preset.modStates.keySet()) {
            modsObj.addProperty(modId, preset.modStates.get(modId));
        }
        obj.add("mods", modsObj);

        return obj;
    }

    private static PresetData jsonToPreset(JsonObject obj) {
        // A missing name becomes "Unknown". A "mods" value that is not an object, or a state that
        // is not a boolean, throws and fails the whole read.
        String name = obj.has("name") ? obj.get("name").getAsString() : "Unknown";
        PresetData preset = new PresetData(name);

        if (obj.has("mods")) {
            JsonObject modsObj = obj.getAsJsonObject("mods");
            for (String modId : modsObj.keySet()) {
                preset.setModState(modId, modsObj.get(modId).getAsBoolean());
            }
        }

        return preset;
    }
}
