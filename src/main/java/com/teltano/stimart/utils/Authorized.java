/*
 * Two setters through which a game reports whether to block it and from which origin.
 */
package com.teltano.stimart.utils;

import com.brimevel.platform.AppManager;

/**
 * Receives from the games that the current game is not allowed (MainActivity.authorized).
 */
public interface Authorized {

    void setHasToBlockGame(boolean hasToBlockGame);

    void setBlockingOrigin(AppManager.BlockingOrigin blockingOrigin);
}
