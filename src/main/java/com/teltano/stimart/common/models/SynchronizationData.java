package com.teltano.stimart.common.models;

import com.brimevel.platform.SynchroInterface;

/**
 * Synchronization of the data (persons, results...), run by a SynchronizationTask.
 */
public interface SynchronizationData extends SynchroInterface {
}
