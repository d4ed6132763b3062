/*
 * Single-method callback interface that receives the Flag a user clicked.
 */
package com.teltano.games.presentation.onboarding.listener;

import com.teltano.games.presentation.onboarding.models.Flag;

public interface IFlagClickListener {
    void onFlagClicked(Flag flag);
}
