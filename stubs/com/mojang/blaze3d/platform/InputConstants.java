package com.mojang.blaze3d.platform;

/** Stand-in for the game's input constants: the kind of input a key mapping is bound to. */
public final class InputConstants {
    private InputConstants() {}

    public enum Type {
        KEYSYM
    }
}
