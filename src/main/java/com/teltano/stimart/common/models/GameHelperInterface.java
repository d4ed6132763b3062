package com.teltano.stimart.common.models;

/**
 * Lets the application change the standard screen sequence of a game (see Game.getNextActivity).
 */
public interface GameHelperInterface {

    /**
     * @param nextClass the next activity of the standard sequence
     * @return the activity to start instead (nextClass itself when nothing changes)
     */
    Class changeStandardActivitySequence(Class nextClass) throws ClassNotFoundException;
}
