/*
 * Callback methods for reporting a synchronization's start, progress, completion and failure.
 */
package com.teltano.games.legacy.common.utils;

public interface SynchronizationListener {
    void startSynchro();

    void setProgress(int progress);

    void onProgressFinished();

    void onError();
}
