package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's title screen: the main menu, with nothing on it of its own. */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Minecraft 26.2"));
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
