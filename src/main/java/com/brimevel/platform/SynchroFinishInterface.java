package com.brimevel.platform;

/**
 * Receives the progress and the end of a synchronisation (SynchronizationTask and the
 * synchronisers it runs).
 */
public interface SynchroFinishInterface {

    /**
     * Called on the main thread; result 0 when the synchronisation succeeded, otherwise an error
     * code (see SynchronizationTask).
     */
    void onSynchroFinish(int result);

    /**
     * @param progress percentage of the current download
     */
    void setSynchroProgress(int progress);

    /**
     * @param step step just reached (resources: 0 download started, 1 downloaded, 2 unzipped)
     */
    void onStepFinish(int step);

    /**
     * The synchronisation failed and will not be retried.
     */
    void onError();
}
