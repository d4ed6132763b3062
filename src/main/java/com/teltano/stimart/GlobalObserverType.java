/*
 * Event kinds passed to GlobalObserver listeners through OnChange.
 */
package com.teltano.stimart;

public enum GlobalObserverType {
    RESUME_GAME,
    ACCOUNT_CHANGE,
    SYNC_DATA_COMPLETED,
    SYNC_RES_COMPLETED

}
