/*
 * Holds one mutable flag recording whether the offline onboarding has been completed.
 */
package com.teltano.games.data.model;

/**
 * Whether the offline onboarding has been completed.
 */
public class OfflinePrefs {
    private boolean isDone;

    public OfflinePrefs(boolean isDone) {
        this.isDone = isDone;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }
}
