package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;

/**
 * Stand-in for the Minecraft 26.2 client: starts the mods' client entrypoints, shows the title screen
 * and ticks (the screen's {@code tick()}, then {@link ClientTickEvents#END_CLIENT_TICK}).
 */
public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public LocalPlayer player;
    private boolean running = true;

    public Minecraft(Path gameDir) throws IOException, ReflectiveOperationException {
        instance = this;
        // A game starts with none of the handlers that an earlier one in this JVM registered
        ClientTickEvents.END_CLIENT_TICK.handlers().clear();
        ScreenEvents.AFTER_INIT.handlers().clear();
        KeyMapping.ALL.clear();
        for (ClientModInitializer mod : FabricLoader.getInstance().load(gameDir)) mod.onInitializeClient();
        gui.setScreen(new TitleScreen());
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void tick() {
        if (gui.screen() != null) gui.screen().tick();
        for (ClientTickEvents.EndTick handler : ClientTickEvents.END_CLIENT_TICK.handlers()) handler.onEndTick(this);
    }

    /** Ends the game; its start then ends the process. */
    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
