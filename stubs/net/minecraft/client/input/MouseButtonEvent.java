package net.minecraft.client.input;

/** Stand-in for the game's mouse button event: where, and which button (0 is the left one). */
public record MouseButtonEvent(double x, double y, int button) implements InputWithModifiers {
}
