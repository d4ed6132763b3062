/*
 * Two factory methods build one synchronizer each from the same context, preferences and
 * synchronization type; only the resources one also takes an end code and a SynchroFinishInterface
 * requester.
 */
package com.teltano.stimart.common.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.brimevel.platform.SynchroFinishInterface;

/**
 * Creates the application's synchronizers for SynchronizationLauncher (set with
 * SynchronizationLauncher.setSynchronizationFactory).
 */
public interface SynchronizationFactory {

    SynchronizationData createSynchronizationData(Context context, SharedPreferences sp, String typeOfSynchro);

    SynchronizationResources createSynchronizationResources(Context context, SharedPreferences sp, String typeOfSynchro, String codeForEndOfSynchro, SynchroFinishInterface requester);
}
