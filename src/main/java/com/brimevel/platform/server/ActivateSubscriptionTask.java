/*
 * Runs a single GET off the main thread and returns the body as it is, without parsing it; with no
 * onPostExecute, the task's result is the only way to read the answer.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Asks the server for the subscription state of this device (service activateSubscription). The
 * caller reads the raw answer (get()), or null when the server could not be reached.
 */
public class ActivateSubscriptionTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "ActivateSubscriptionT";

    @Override
    protected String doInBackground(Void... params) {
        // Any exception, for instance while building the url, ends as null, the same as no answer.
        try {
            String url = ConnectionConstants.urlActivateSubscription();
            Log.d(TAG, url);
            return Http.queryServer(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
