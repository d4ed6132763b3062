/*
 * Contract for asking the user to confirm a flag before it is applied.
 */
package com.teltano.games.features.confirm_flag;

import androidx.fragment.app.FragmentManager;

import com.teltano.games.presentation.onboarding.models.Flag;

public interface FlagConfirmation {
    void dialogConfirmation(Flag flag, String appExtension, FragmentManager fragmentManager);
}
