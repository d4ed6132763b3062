/*
 * Holds one mutable flag recording whether the main onboarding has been completed.
 */
package com.teltano.games.data.model;

/**
 * Whether the main onboarding has been completed.
 */
public class MainSharedPrefs {
    private boolean isDone;

    public MainSharedPrefs(boolean isDone) {
        this.isDone = isDone;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }
}
