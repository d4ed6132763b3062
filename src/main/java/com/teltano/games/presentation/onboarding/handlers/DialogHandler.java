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
     * Only the first call's FragmentManager is kept, and later arguments are ignored. Call
     * destroyInstance() when that manager's activity goes away so the next call binds a fresh one.
     */
    public static synchronized DialogHandler getInstance(FragmentManager fragmentManager) {
        if (instance == null) {
            instance = new DialogHandler();
            instance.fragmentManager = fragmentManager;
        }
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
