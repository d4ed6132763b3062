/*
 * Contract for saving and reading three preference models (offline, multiplayer, main) as setter
 * and getter pairs, plus a default SharedPreferences that SaveFlagUseCaseImpl reads and writes
 * language keys through.
 */
package com.teltano.games.data.repository;

import android.content.SharedPreferences;

import com.teltano.games.data.model.MainSharedPrefs;
import com.teltano.games.data.model.MultiPlayerPrefs;
import com.teltano.games.data.model.OfflinePrefs;

public interface SharedPrefsRepository {
    void offlinePrefs(OfflinePrefs offlinePrefs);

    OfflinePrefs getOfflinePrefs();

    void multiPlayerPrefs(MultiPlayerPrefs multiPlayerPrefs);

    MultiPlayerPrefs getMultiPlayerSharedPrefs();

    void mainSharedPrefs(MainSharedPrefs mainSharedPrefs);

    MainSharedPrefs getMainSharedPrefs();

    SharedPreferences getDefaultSharedPrefs();

}
