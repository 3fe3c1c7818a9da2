package net.minecraft.client.player;

import java.io.PrintStream;

import net.minecraft.network.chat.Component;

/** Stand-in for the player in a world: its system chat messages are printed. */
public class LocalPlayer {
    private final PrintStream chat;

    public LocalPlayer(PrintStream chat) {
        this.chat = chat;
    }

    public void sendSystemMessage(Component message) {
        chat.println("chat: " + message.getString());
    }
}
