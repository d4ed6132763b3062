/*
 * Tells whether the device is a tablet held in landscape, from the current resource configuration.
 */
package com.teltano.games.utils;

import android.content.Context;
import android.content.res.Configuration;

public class OrientationUtils {

    /**
     * Tablet means a smallest width of at least 600dp, the same test as OpenFragment's own copy.
     */
    public static boolean isTabletInLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // smallestScreenWidthDp is the narrower side, so it does not change when the device is
        // rotated.
        return configuration.smallestScreenWidthDp >= 600 && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
