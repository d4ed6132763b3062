package com.teltano.stimart.common.models;

import com.brimevel.platform.SynchroInterface;

/**
 * Synchronization of the application resources, run by a SynchronizationTask.
 */
public interface SynchronizationResources extends SynchroInterface {
}
