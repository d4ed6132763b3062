/*
 * Interface for an account dialog that SubscribeAndAddAccount drives. The class can show it, check
 * whether it is attached, close it, and pass it a success or an error message. Implementers that
 * lack a message or success view override nothing.
 */
package com.brimevel.utils;

import android.app.FragmentManager;
import android.content.Context;

/**
 * Account dialog handled by SubscribeAndAddAccount: it can be shown, asked whether it is shown,
 * dismissed, told about a success and given an error message.
 * The DialogFragment implementers already provide show, isAdded and dismiss.
 */
public interface IConnect {

    void show(FragmentManager manager, String tag);

    boolean isAdded();

    void dismiss();

    /**
     * Shows an error message in the form; dialogs without a message area ignore it.
     */
    default void showFormErrorMsg(String msg) {
    }

    /**
     * Called when the server accepted the dialog's request; dialogs without a success view do
     * nothing.
     */
    default void onSuccess() {
    }

    /**
     * Same as {@link #onSuccess()}, for callers holding a Context.
     */
    default void onSuccess(Context context) {
        // The Context version forwards to the no-argument version, so an implementer can override
        // only onSuccess() and still handle callers that pass a Context.
        onSuccess();
    }
}
