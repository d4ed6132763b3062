/*
 * Pairs an on/off sliding mode with its boolean state, exposed by getState.
 */
package com.teltano.games.presentation.menu;

public enum Sliding {
    SLIDING_INACTIVE (false),
    SLIDING_ACTIVE(true);

    private final boolean state;

    Sliding(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return this.state;
    }
}
