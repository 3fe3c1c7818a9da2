package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** Stand-in for Fabric Loader's loaded mod. */
public final class ModContainer {
    private final ModMetadata metadata;

    /**
     * Only the version is kept, unlike Fabric Loader's metadata.
     */
    public ModContainer(String version) {
        this.metadata = new ModMetadata(new Version(version));
    }

    public ModMetadata getMetadata() {
        return metadata;
    }
}
