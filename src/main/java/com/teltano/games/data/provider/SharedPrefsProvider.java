/*
 * Builds onboarding preference access: it opens a private SharedPreferences file from the given
 * Context and wraps it in a SharedPrefsDataSource returned as the SharedPrefsRepository. Each call
 * creates a new data source.
 */
package com.teltano.games.data.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltano.games.data.datasource.SharedPrefsDataSource;
import com.teltano.games.data.repository.SharedPrefsRepository;

public class SharedPrefsProvider {

    public static SharedPreferences provideSharedPreferences(Context context) {
        return context.getSharedPreferences("shared_prefs_onboarding", Context.MODE_PRIVATE);
    }

    public static SharedPrefsRepository providePreferencesRepository(Context context) {
        SharedPreferences preferences = SharedPrefsProvider.provideSharedPreferences(context);
        return new SharedPrefsDataSource(preferences, context);
    }
}
