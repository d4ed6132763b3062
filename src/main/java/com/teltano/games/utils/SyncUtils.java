/*
 * Starts a synchronization of the given type unless devMode is -1, in which case it only shows a
 * toast. For a resources sync on API 29 or lower without write-storage permission, it shows a
 * permission dialog instead of starting. The launcher is still constructed in that case but is not
 * started.
 */
package com.teltano.games.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.stimart.common.activities.SynchronizationLauncher;
import com.brimevel.tools.Tools;

public class SyncUtils {

    public static void synchro(int devMode, SyncType syncType, Context context, SynchronizationLauncher.SynchronizationRequester requester) {
        // -1 is treated as visit mode, as the name of the toast's string resource indicates.
        if (devMode != -1) {
            Log.i("ComposerUtils", "synchro : " + syncType.getType());
            com.teltano.games.legacy.common.activities.SynchronizationLauncher synchroLauncher = new com.teltano.games.legacy.common.activities.SynchronizationLauncher(context, true, 0, syncType.getType(), null, null, requester);
            if (syncType.getType().equals(SyncType.RESOURCES.getType()) && !Tools.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                com.teltano.stimart.utils.Tools.showRequestPermissionDialog(context, false, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                synchroLauncher.start();
            }
        } else {
            Tools.showToastBackgroundWhite(context, context.getString(R.string.no_synchro_in_visit_mode));
        }
    }
}
