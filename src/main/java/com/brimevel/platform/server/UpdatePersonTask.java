/*
 * Runs a GenericActionInterface off the main thread and turns its text result into a success or
 * failure callback. doInBackground checks connectivity and authorization, then calls doAction
 * followed by endOfAction, whose string reaches onPostExecute on the main thread. A refusal or any
 * exception becomes null, and onPostExecute treats null the same as a failed result.
 */
package com.brimevel.platform.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.GenericActionInterface;

/**
 * Runs a person update (GenericActionInterface, e.g. UpdatePerson) in the background when a
 * network is available, then reports onActionSuccess(0) or onActionFailure on the main thread.
 */
public class UpdatePersonTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "UpdatePersonTask";

    private final Context context;
    private final GenericActionInterface action;

    public UpdatePersonTask(Context context, GenericActionInterface action) {
        this.context = context;
        this.action = action;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The connection check comes first, so authorizedAction is not asked while offline; either
        // refusal skips doAction entirely.
        if (!Http.isOnline(context) || !action.authorizedAction()) {
            return null;
        }
        try {
            action.doAction();
            return action.endOfAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "result : " + result);
        // A result such as "0" or "0;ok" counts as success, while "1", an empty string or null all
        // go to onActionFailure.
        if (result != null && result.startsWith("0")) {
            action.onActionSuccess(0);
        } else {
            action.onActionFailure();
        }
    }
}
