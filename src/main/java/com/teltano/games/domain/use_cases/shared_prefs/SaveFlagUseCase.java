/*
 * Contract for saving a chosen flag and app extension through the given AppManager.
 */
package com.teltano.games.domain.use_cases.shared_prefs;

import com.teltano.games.presentation.onboarding.models.Flag;
import com.brimevel.platform.AppManager;

public interface SaveFlagUseCase {
    void saveFlagOnPrefs(AppManager appManager, Flag flag, String appExtension);
}
