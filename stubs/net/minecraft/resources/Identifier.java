package net.minecraft.resources;

/** Stand-in for the game's namespaced identifier. */
public record Identifier(String namespace, String path) {
    /**
     * Unlike the game, this stub checks no characters; the game throws on invalid ones.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }
}
