/*
 * Wraps runtime-permission checks and requests for storage and notifications, and maps int request
 * codes back to PermissionRequestCode constants. The storage check reports granted on API 30 and
 * above without asking, and notification requests are only sent on API 33 and above.
 */
package com.teltano.games.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.brimevel.tools.Tools;

public class PermissionUtils {
    private static final String TAG = PermissionUtils.class.getSimpleName();

    public static boolean storagePermissionGranted(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 (or API 30) and above don't need WRITE_EXTERNAL_STORAGE anymore to save files to external storage
            // WRITE_EXTERNAL_STORAGE permission has been deprecated since Android 11
            return true;
        } else {
            return Tools.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Below API 33 this does nothing, so no permission result follows.
     */
    public void requestNotificationPermission(Activity activity, PermissionRequestCode requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 (or API 33) and above need POST_NOTIFICATIONS permission.
            Log.e(TAG, "onPermissionRequest : requestNotificationPermission 2 "+activity);
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    requestCode.getCode());
        }
    }

    /**
     * Sent on every API level, unlike the version check in storagePermissionGranted.
     */
    public void requestStoragePermission(Activity activity, PermissionRequestCode requestCode) {
        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode.getCode());
    }

    /**
     * Linear scan over the enum that returns the first constant with a matching code, or null when
     * none matches, so callers must handle null.
     */
    public static PermissionRequestCode getPermissionRequestCode(int requestCode) {
        for (PermissionRequestCode value : PermissionRequestCode.values()) {
            if (value.getCode() == requestCode) {
                return value;
            }
        }
        return null;
    }
}
