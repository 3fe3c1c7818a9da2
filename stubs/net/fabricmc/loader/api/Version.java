package net.fabricmc.loader.api;

/** Stand-in for Fabric Loader's mod version. */
public final class Version {
    /**
     * A class here; Fabric Loader's Version is an interface.
     */
    private final String friendlyString;

    public Version(String friendlyString) {
        this.friendlyString = friendlyString;
    }

    public String getFriendlyString() {
        return friendlyString;
    }
}
