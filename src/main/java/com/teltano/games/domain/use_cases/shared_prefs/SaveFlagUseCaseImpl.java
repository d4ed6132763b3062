/*
 * Saves a confirmed language choice. It compares the flag's code with the lang_alter value in the
 * repository's default preferences. When nothing is stored or the code differs, it writes the code
 * and app extension to those preferences and mirrors both into AppManager.
 */
package com.teltano.games.domain.use_cases.shared_prefs;

import android.content.SharedPreferences;
import android.util.Log;

import com.teltano.games.data.repository.SharedPrefsRepository;
import com.teltano.games.presentation.onboarding.models.Flag;
import com.brimevel.platform.AppManager;

public class SaveFlagUseCaseImpl implements SaveFlagUseCase {
    private static final String TAG = SaveFlagUseCaseImpl.class.getSimpleName();

    private final SharedPrefsRepository sharedPrefsRepository;

    public SaveFlagUseCaseImpl(SharedPrefsRepository sharedPrefsRepository) {
        this.sharedPrefsRepository = sharedPrefsRepository;
    }

    @Override
    public void saveFlagOnPrefs(AppManager appManager, Flag flag, String appExtension) {
        SharedPreferences prefs = sharedPrefsRepository.getDefaultSharedPrefs();
        String currentLainCode = prefs.getString("lang_alter", null);

        // A null or empty stored value triggers a save, even when the flag's code is null.
        if (currentLainCode == null || currentLainCode.isEmpty()) {
            saveLang(prefs, appManager, flag.getCode(), appExtension);
        } if (flag.getCode() != null && !flag.getCode().equals(currentLainCode)) {
            saveLang(prefs, appManager, flag.getCode(), appExtension);
        }
    }

    /**
     * Each value is written in its own edit and apply, and AppManager is updated after both
     * preference writes.
     */
    private void saveLang(SharedPreferences preferences, AppManager appManager, String flagCode, String appExtension) {
        Log.d(TAG, "FlagCode : " + flagCode + " | AppExtension : " + appExtension);
        preferences.edit().putString("lang_alter", flagCode).apply();
        preferences.edit().putString("app_extension", appExtension).apply();
        appManager.setAppExtension(appExtension);
        appManager.setLangAlter(flagCode);
    }
}
