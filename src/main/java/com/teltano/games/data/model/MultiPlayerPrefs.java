/*
 * Holds one mutable flag recording whether the multiplayer onboarding has been completed.
 */
package com.teltano.games.data.model;

/**
 * Whether the multiplayer onboarding has been completed.
 */
public class MultiPlayerPrefs {
    private boolean isDone;

    public MultiPlayerPrefs(boolean isDone) {
        this.isDone = isDone;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }
}
