/*
 * Keeps a launch counter and the first-launch time in private preferences, and shows a
 * three-button rating dialog once both thresholds are met. Each call to app_launched counts one
 * launch. The buttons of showRateDialog write back to the same preferences: rate or never sets the
 * stop flag, and later restarts the count.
 */
package com.brimevel.tools;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.example.brimevel.R;

/**
 * Asks the user, once the app has been used for a while, to rate it on the store. The question
 * comes back later unless the user rated or declined for good.
 */
public class AppRater {

    private static final String PREFS_NAME = "apprater";
    private static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

    /** Days after the first launch before the question is asked. */
    private static final int DAYS_UNTIL_PROMPT = 3;
    /** Launches before the question is asked. */
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * Counts a launch and shows the rating question when both thresholds are reached.
     */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Once the flag is set, launches are no longer counted and the dialog never appears.
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        editor.putLong(KEY_LAUNCH_COUNT, launchCount);

        // A value of 0 means not yet recorded, so the first call stores the current time and later
        // calls keep it.
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
        }
        // The checks below use the local values, so they do not wait for the background write
        // started by apply.
        editor.apply();

        // With a first launch at time T, even the seventh launch waits until T + 259,200,000 ms (3
        // days), and 24L keeps the sum in long arithmetic. A dialog closed without pressing a
        // button leaves the preferences unchanged, so it comes back on the next launch.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_button_rate, (dialog, which) -> {
                    prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                    try {
                        // The market: link opens the store app; if no activity handles it, the
                        // catch opens the store's web page instead.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                    dialog.dismiss();
                })
                .setNeutralButton(R.string.rate_app_button_later, (dialog, which) -> {
                    // Counting starts again, so the question comes back after as many launches
                    // and days.
                    prefs.edit()
                            .putLong(KEY_LAUNCH_COUNT, 0)
                            .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                            .apply();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.rate_app_button_never, (dialog, which) -> {
                    prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                    dialog.dismiss();
                })
                .show();
    }
}
