package com.mojang.blaze3d.platform;

/** Stand-in for the game's input constants: key codes, and the kind of input a key mapping is bound to. */
public final class InputConstants {
    public static final int KEY_RETURN = 257;
    public static final int KEY_RSHIFT = 344;

    private InputConstants() {}

    /**
     * Only KEYSYM here; the game's enum also has SCANCODE and MOUSE.
     */
    public enum Type {
        KEYSYM
    }
}
