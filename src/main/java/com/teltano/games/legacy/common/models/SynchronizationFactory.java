/*
 * Implements the shared synchronization factory contract by constructing the data and resource
 * synchronizers from the server package. Every argument is passed through unchanged, and each call
 * returns a new instance.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltano.games.legacy.common.server.SynchronizationData;
import com.teltano.games.legacy.common.server.SynchronizationResources;
import com.brimevel.platform.SynchroFinishInterface;

/**
 * Factory for synchronization
 *
 */
public class SynchronizationFactory implements com.teltano.stimart.common.models.SynchronizationFactory {

    public SynchronizationData createSynchronizationData(Context context, SharedPreferences sp, String gameName) {
        return new SynchronizationData(context, sp, gameName);
    }

    public SynchronizationResources createSynchronizationResources(Context context, SharedPreferences sp, String resourceUrl, String filePrefix, SynchroFinishInterface context_activity) {
        return new SynchronizationResources(context, sp, resourceUrl, filePrefix, context_activity);
    }
}
