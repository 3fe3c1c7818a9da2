package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** Stand-in for Fabric Loader's mod metadata: the version. */
public final class ModMetadata {
    /**
     * A class here; Fabric Loader's ModMetadata is an interface.
     */
    private final Version version;

    public ModMetadata(Version version) {
        this.version = version;
    }

    public Version getVersion() {
        return version;
    }
}
