package com.teltano.games.presentation.onboarding.handlers;

import android.app.DialogFragment;
import android.app.FragmentManager;

import com.teltano.games.presentation.onboarding.providers.DialogProvider;

/**
 * Process-wide singleton that shows onboarding dialogs by class.
 */
public class DialogHandler implements DialogProvider {
    private static DialogHandler instance;
    private FragmentManager fragmentManager;

    private DialogHandler() {
    }

    /**
     * Each call binds the caller's FragmentManager, so a dialog shows over the activity asking for
     * it. destroyInstance() releases the manager when its activity goes away.
     */
    public static synchronized DialogHandler getInstance(FragmentManager fragmentManager) {
        if (instance == null) {
            instance = new DialogHandler();
        }
        instance.fragmentManager = fragmentManager;
        return instance;
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }

    @Override
    public void show(Class<? extends DialogFragment> fragmentClass) {
        try {
            // Reflective creation needs a public no-argument constructor; if creation or show
            // fails the error is printed and nothing is shown.
            DialogFragment fragment = fragmentClass.newInstance();
            // The simple class name is used as the tag, so dialogs of the same class share one
            // tag.
            fragment.show(fragmentManager, fragmentClass.getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
