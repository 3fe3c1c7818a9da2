/*
 * Tracks one mod's id, name, jar path, dependency ids and two enable flags: the state it has now
 * and the state wanted. setDesiredEnabled changes only the wanted flag, hasPendingChange reports
 * when the two differ, and setEnabled brings both back in line.
 */
package com.example.modtogglemenu.client;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

public final class ToggleableMod {
    private final String id;
    private final String name;
    private Path jarPath;
    private boolean enabled;
    /**
     * Starts equal to enabled, so a new mod has no pending change.
     */
    private boolean desiredEnabled;
    private final Set<String> dependencyIds;

    public ToggleableMod(String id, String name, Path jarPath, boolean enabled, Set<String> dependencyIds) {
        this.id = id;
        this.name = name;
        this.jarPath = jarPath;
        this.enabled = enabled;
        this.desiredEnabled = enabled;
        // Read-only view over the caller's set, not a copy, so later changes to that set still
        // show through.
        this.dependencyIds = Collections.unmodifiableSet(dependencyIds);
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public Path jarPath() {
        return jarPath;
    }

    public void setJarPath(Path jarPath) {
        this.jarPath = jarPath;
    }

    public boolean enabled() {
        return enabled;
    }

    /**
     * Writing both flags clears any pending change.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.desiredEnabled = enabled;
    }

    public boolean desiredEnabled() {
        return desiredEnabled;
    }

    public void setDesiredEnabled(boolean desiredEnabled) {
        this.desiredEnabled = desiredEnabled;
    }

    /**
     * For example, enabled true and desiredEnabled false gives true.
     */
    public boolean hasPendingChange() {
        return enabled != desiredEnabled;
    }

    public Set<String> dependencyIds() {
        return dependencyIds;
    }
}
