/*
 * Extends the shared synchronization launcher so an automatic "resources" synchronization reports
 * to a static SynchronizationListener. With autoLaunch set, starting, progress and errors of such
 * a sync go to the listener; finishing notifies it even without autoLaunch. The listener must be
 * registered through setLauncherListener before these callbacks run, since each call dereferences
 * it.
 */
package com.teltano.games.legacy.common.activities;

import android.content.Context;

import com.teltano.games.legacy.common.utils.SynchronizationListener;

public class SynchronizationLauncher extends com.teltano.stimart.common.activities.SynchronizationLauncher {
    /**
     * Static, so the most recently set listener serves every launcher instance.
     */
    private static SynchronizationListener synchronizationListener;
    /**
     * Stays false when the constructor without this flag is used. It is the value returned by
     * bottomNavMain.
     */
    private boolean isBottomNavMain;

    public SynchronizationLauncher(Context context, boolean isBottomNavMain, boolean initApp, int progressStyle, String synchroUrlMethod,
                                   String valueType, String progressMessage,
                                   SynchronizationRequester requester) {
        super(context, initApp, progressStyle, synchroUrlMethod,
                valueType, progressMessage, requester);
        this.isBottomNavMain = isBottomNavMain;
    }

    public SynchronizationLauncher(Context context, boolean initApp, int progressStyle, String synchroUrlMethod,
                                   String valueType, String progressMessage,
                                   SynchronizationRequester requester) {
        super(context, initApp, progressStyle, synchroUrlMethod,
                valueType, progressMessage, requester);
    }

    @Override
    protected boolean hideDialog() {
        // True only for an automatic resources sync, whose progress is reported through the
        // listener.
        return autoLaunch && valueType.equals("resources");
    }

    @Override
    protected void launch(String mnemoSession,int nbTotalActions) {
        super.launch(mnemoSession,nbTotalActions);
        // Compares the session mnemonic, not valueType, with "resources". The parent launch has
        // already run either way.
        if (autoLaunch && mnemoSession.equals("resources")) {
            synchronizationListener.startSynchro();
        }

    }

    @Override
    protected boolean bottomNavMain(){return isBottomNavMain;}
    @Override
    public void setSynchroProgress(int progress) {
        // Progress goes to the listener or to the parent's handling, never both.
        if (autoLaunch && valueType.equals("resources")) {
            synchronizationListener.setProgress(progress);
        } else {
            super.setSynchroProgress(progress);
        }
    }

    @Override
    public void onSynchroFinish(int size) {
        super.onSynchroFinish(size);
        // Does not check autoLaunch, so a manual resources sync also triggers onProgressFinished
        // after the parent's handling.
        if (valueType.equals("resources")) {
            synchronizationListener.onProgressFinished();
        }
    }

    @Override
    public void onError() {
        super.onError();
        if (autoLaunch && valueType.equals("resources")) {
            synchronizationListener.onError();
        }

    }

    public static void setLauncherListener(SynchronizationListener synchronizationListener) {
        SynchronizationLauncher.synchronizationListener = synchronizationListener;
    }

}
