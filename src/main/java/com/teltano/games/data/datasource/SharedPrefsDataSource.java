/*
 * Stores three onboarding-done flags, main, multiplayer and offline, as booleans in the injected
 * SharedPreferences, turning each into its model object on read and back on write. A getter
 * returns false when its key was never written, so onboarding counts as not done on a fresh
 * install. Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background.
 */
package com.teltano.games.data.datasource;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teltano.games.data.model.MainSharedPrefs;
import com.teltano.games.data.model.MultiPlayerPrefs;
import com.teltano.games.data.model.OfflinePrefs;
import com.teltano.games.data.repository.SharedPrefsRepository;

public class SharedPrefsDataSource implements SharedPrefsRepository {
    private final SharedPreferences sharedPreferences;
    private final Context context;

    public SharedPrefsDataSource(SharedPreferences sharedPreferences, Context context) {
        this.sharedPreferences = sharedPreferences;
        this.context = context;
    }

    @Override
    public SharedPreferences getDefaultSharedPrefs() {
        // Comes from the context rather than the injected store, so it can differ from the
        // preferences that hold the three flags.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public MainSharedPrefs getMainSharedPrefs() {
        // Each key string here must match the one its writer below uses, or a saved flag is never
        // read back.
        final boolean isDone = sharedPreferences.getBoolean("key_main_onboarding", false);
        return new MainSharedPrefs(isDone);
    }

    @Override
    public MultiPlayerPrefs getMultiPlayerSharedPrefs() {
        final boolean isDone = sharedPreferences.getBoolean("key_multiplayer_onboarding", false);
        return new MultiPlayerPrefs(isDone);
    }

    @Override
    public OfflinePrefs getOfflinePrefs() {
        final boolean isDone = sharedPreferences.getBoolean("key_offline_onboarding", false);
        return new OfflinePrefs(isDone);
    }

    @Override
    public void mainSharedPrefs(MainSharedPrefs mainSharedPreference) {
        // After apply, a getter called right away already sees the new value, even before it is
        // written to disk.
        SharedPreferences.Editor encrypted = sharedPreferences.edit();
        encrypted.putBoolean("key_main_onboarding", mainSharedPreference.isDone());
        encrypted.apply();
    }

    @Override
    public void multiPlayerPrefs(MultiPlayerPrefs multiPlayerSharedPrefs) {
        SharedPreferences.Editor encrypted = sharedPreferences.edit();
        encrypted.putBoolean("key_multiplayer_onboarding", multiPlayerSharedPrefs.isDone());
        encrypted.apply();
    }

    @Override
    public void offlinePrefs(OfflinePrefs offlineSharedPrefs) {
        SharedPreferences.Editor encrypted = sharedPreferences.edit();
        encrypted.putBoolean("key_offline_onboarding", offlineSharedPrefs.isDone());
        encrypted.apply();
    }
}
