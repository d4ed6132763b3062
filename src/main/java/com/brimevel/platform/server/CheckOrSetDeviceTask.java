/*
 * Runs one HTTP query for a prebuilt path off the UI thread and interprets the JSON reply on the
 * UI thread. Any parsable reply first marks migration as done on the app manager. Then
 * ConnectionConstants.isDeviceValid decides between the valid branch and
 * onDeviceVerificationFailure. Inside the valid branch, only an "error" equal to "unknownCode"
 * leads to the warning, and every other value, empty included, leads to success. An exception
 * while querying becomes a null response, handled the same way as unparsable text.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.CheckOrSetDeviceInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries a device check or registration path and routes the result to one of three success,
 * warning or failure callbacks, or to onFailure with 18 when nothing parsable came back.
 */
public class CheckOrSetDeviceTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "CheckOrSetDeviceTask";

    /**
     * Passed to Http.queryServer unchanged, so it must already hold the full request URL with its
     * parameters.
     */
    private final String path;
    private final CheckOrSetDeviceInterface requester;


    public CheckOrSetDeviceTask(final CheckOrSetDeviceInterface deviceInterface, final String path) {
        requester = deviceInterface;
        this.path = path;
    }

    protected String doInBackground(Void... Void) {

        Log.d(TAG, "doInBackground()");
        try {
            Log.i(TAG, "path = " + path);
            return Http.queryServer(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String response) {
        Log.d(TAG, "onPostExecute()");

        if (response != null) {
            try {
                Log.d(TAG, "result is: " + response);
                final JSONObject jsonResult = new JSONObject(response);
                // Called before the validity check, so migration is marked done for every parsable
                // reply, including ones that end in onDeviceVerificationFailure.
                AppManager.getAppManager().setMigrationDone();
                if (ConnectionConstants.isDeviceValid(jsonResult)) {
                    // optString returns "" when the key is absent, so a valid reply without an
                    // error field takes the success path.
                    final String errorMessage = jsonResult.optString("error");
				/*
				 * If error value is "unknownCode",
				 * indicate this situation to displayer.
				 */
                    if (errorMessage.equals("unknownCode")) {
                        requester.onDeviceVerificationWarning(jsonResult);
                    } else {
                        // On this path the second argument passed is true.
                        requester.onDeviceVerificationSuccess(jsonResult, true);
                    }
                } else {
                    Log.d(TAG, "Not an InvalidDevice Error");
                    requester.onDeviceVerificationFailure(jsonResult);
                }
            } catch (final JSONException e) {
                Log.e(TAG, "Failed to instantiate JSON object");
                // Unparsable text reports the same null and 18 as a missing reply, so the caller
                // cannot tell the two apart.
                requester.onFailure(null, 18);
            }
        } else {
            requester.onFailure(null, 18);
        }
    }
}
