/*
 * SynchronizationTask calls only authorizeSynchro, doSynchro, endOfSynchro and the result
 * callbacks. A false authorizeSynchro stops it before any work. An exception from doSynchro
 * becomes an onError code, and a null endOfSynchro leads to onSynchroFailure.
 */
package com.brimevel.platform;

/**
 * A synchronisation with the server, run in the background by SynchronizationTask:
 * authorizeSynchro, then doSynchro, then endOfSynchro, then onSynchroSuccess (or onError /
 * onSynchroFailure).
 */
public interface SynchroInterface {

    boolean authorizeSynchro();

    void nextStepSynchro() throws Exception;

    /**
     * @param step step to start from (0 for a full synchronisation, a saved step to resume)
     */
    void doSynchro(int step) throws Exception;

    /**
     * Tells the server the synchronisation ended.
     * @return the server answer, null when the server could not be reached
     */
    String endOfSynchro();

    /**
     * SynchronizationTask calls it only when endOfSynchro returned null.
     */
    void onSynchroFailure();

    /**
     * @param userId user id of the account returned by the server at the end of the
     *               synchronisation, -1 when absent
     */
    void onSynchroSuccess(int userId);

    /**
     * @param errorCode 18 download / server error, 20 unzip error, 32 download limit reached
     */
    void onError(int errorCode);

    void manageResultOfResourcesDownload();
}
