/*
 * Shows a FlagConfirmationFragment titled with the flag's name. A listener set before show saves
 * the flag and app extension only on confirmation. Either answer logs the choice and closes the
 * dialog.
 */
package com.teltano.games.features.confirm_flag;

import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.teltano.games.domain.use_cases.shared_prefs.SaveFlagUseCase;
import com.teltano.games.presentation.onboarding.models.Flag;
import com.brimevel.platform.AppManager;

public class FlagConfirmationComponent implements FlagConfirmation {
    private static final String TAG = FlagConfirmationFragment.class.getSimpleName();
    private final AppManager appManager;
    private final SaveFlagUseCase saveFlagUseCase;

    public FlagConfirmationComponent(SaveFlagUseCase saveFlagUseCase, AppManager appManager) {
        this.saveFlagUseCase = saveFlagUseCase;
        this.appManager = appManager;
    }

    @Override
    public void dialogConfirmation(Flag flag, String appExtension, FragmentManager fragmentManager) {
        FlagConfirmationFragment fragment = new FlagConfirmationFragment(flag.getName());
        // The listener must be set before show, because a fragment with no listener dismisses
        // itself in onCreate.
        fragment.setListener(isConfirm -> {
            if (isConfirm) {
                // On refusal nothing is written, and the preferences keep the previous language.
                saveFlagUseCase.saveFlagOnPrefs(appManager, flag, appExtension);
            }
            Log.d(TAG, "isConfirm : " + isConfirm + " | Name : " + flag.getName() + " | Code : " + flag.getCode());
            fragment.dismiss();
        });
        fragment.show(fragmentManager, "flag_confirmation");
    }
}
