/*
 * The single sync kind; getType gives the string the launcher uses, and each new kind adds a
 * constant with its own string.
 */
package com.teltano.games.utils;

/**
 * Kind of synchronization; the type is the value type the SynchronizationLauncher runs
 * ("resources" downloads the app resources).
 */
public enum SyncType {
    RESOURCES("resources");

    private final String type;

    SyncType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
