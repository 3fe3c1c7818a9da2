package net.minecraft.client.input;

/** Stand-in for the game's input event with modifier keys; the stand-in game presses none. */
public interface InputWithModifiers {
}
