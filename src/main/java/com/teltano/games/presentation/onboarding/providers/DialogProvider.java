/*
 * Callback that shows a dialog chosen by its DialogFragment subclass.
 */
package com.teltano.games.presentation.onboarding.providers;

import android.app.DialogFragment;

public interface DialogProvider {

    void show(Class<? extends DialogFragment> dialogFragmentClass);

}
