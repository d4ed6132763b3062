/*
 * Picks a daily game by moving an index through GameParameters.visibleGamesList by one step each
 * new day the method runs, keeping the index and the day in the default SharedPreferences.
 * getDailyGameNumber maps the chosen mnemonic back to its number through GameParameters.allGames.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class GameSelector {

    private static final String TAG = GameSelector.class.getSimpleName();
    private Context context;

    public GameSelector(Context context) {
        this.context = context;
    }

    public String getDailyGameMnemo() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int pos = settings.getInt("dailyGameIndex", -1);
        Log.d(TAG, "daily game index : " + pos);

        boolean needsSetPref = false;
        // The day key is month and day only, without a year: stored "0314" and today "0315"
        // advance the index by one.
        SimpleDateFormat sdf = new SimpleDateFormat("MMdd", Locale.US);
        String today = sdf.format(new Date());
        if (pos == -1) {
            pos = 0;
            needsSetPref = true;
        } else {
            String dateStr = settings.getString("dailyGameDay", "");
            Log.d(TAG, "daily game last date : " + dateStr);
            if (today.equals(dateStr) == false) {
                needsSetPref = true;
                // Advances one step per distinct day on which this runs, not per elapsed day.
                ++pos;
            }
        }

        // Wraps past the end to 0, including after the list shrinks. An empty list still makes the
        // final get(0) throw IndexOutOfBoundsException.
        if (pos >= GameParameters.visibleGamesList.size())
            pos = 0;

        if (needsSetPref) {
            settings.edit()
                    .putInt("dailyGameIndex", pos)
                    .putString("dailyGameDay", today)
                    .commit();
        }

        return GameParameters.visibleGamesList.get(pos);
    }

    public int getDailyGameNumber() {
        String gameMnemo = getDailyGameMnemo();
        for (Map.Entry<Integer, String> entry : GameParameters.allGames.entrySet()) {
            if (gameMnemo.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        // Returned when the mnemonic is not among the allGames values.
        return -1;
    }
}
