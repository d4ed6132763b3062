package com.teltano.games.presentation.onboarding.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.teltano.games.presentation.onboarding.providers.OnboardingActionProvider;

import java.lang.ref.WeakReference;

/**
 * Singleton implementation of OnboardingActionManager to handle various actions
 * in the onboarding process with a WeakReference to Context.
 */
public class OnboardingActionManager implements OnboardingActionProvider  {
    private static final String TAG = OnboardingActionManager.class.getSimpleName();
    /**
     * One instance per process; it keeps the Context of whichever activity first initialized it.
     */
    static private OnboardingActionManager instance = null;
    private WeakReference<Context> contextRef;

    public Context getContext() {
        return contextRef.get();
    }

    // Private constructor to prevent instantiation
    private OnboardingActionManager() {}

    /**
     * Initializes the singleton with a Context.
     * Must be called before getInstance().
     *
     * @param context The Context to be used with the manager.
     */
    public static synchronized OnboardingActionManager initialize(Context context) {
        // Later calls return the existing instance with the new activity as its context.
        if (instance == null) {
            instance = new OnboardingActionManager();
        }
        // Weak reference so the singleton does not keep a destroyed activity alive;
        // getContext() then returns null.
        instance.contextRef = new WeakReference<>(context);
        Log.e(TAG, "current initialize : " + instance);
        return instance;
    }

    /**
     * Gets the singleton instance of OnboardingActionManager.
     *
     * @return The singleton instance.
     */
    public static synchronized OnboardingActionManager getInstance() {
        Log.e(TAG, "current getInstance : " + instance);
        if (instance == null) {
            throw new IllegalStateException("OnboardingActionManagerImpl must be initialized first with FragmentManager.");
        }
        return instance;
    }

    @Override
    public void onboardingCompleted() {
        try {
            goToMenu();
        } catch (Exception e) {
            // Any failure in navigation, such as missing meta-data or an unknown class name, is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void downloadRes() {
        Log.i(TAG, "Ready to Synchro !");
    }


    /**
     * Navigates to the main menu of the app.
     */
    private void goToMenu() throws Exception {
        // Retrieve the class path from the AndroidManifest meta-data
        String classPath = getContext().getPackageManager()
                .getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("next_class_path");

        // Create an intent and launch the main menu with flags
        Intent in = new Intent(getContext(), Class.forName(classPath));
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity and removes
        // activities above it.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(in);
        ((Activity)getContext()).finish();
    }
}
