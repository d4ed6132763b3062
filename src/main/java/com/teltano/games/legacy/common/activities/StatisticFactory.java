/*
 * Builds an Activity by reflection from a class name. Returns null for a null or empty name, or
 * when loading, instantiating or casting fails.
 */
package com.teltano.games.legacy.common.activities;

import android.app.Activity;

public class StatisticFactory {

    public static Activity getStatisticActivity(String activity) {
        Activity a = null;
        if (activity != null && !activity.equals("")) {
            try {
                Class<?> instantiable = Class.forName(activity);
                a = (Activity) instantiable.newInstance();
            } catch (Exception e) {
            }
        }
        return a;
    }
}
