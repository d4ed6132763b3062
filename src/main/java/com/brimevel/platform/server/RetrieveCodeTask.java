/*
 * Fixes email and message at construction, sends them from doInBackground, and on the main thread
 * looks only at the "error" key of the answer. A readable answer without an error causes no call
 * at all, so silence means success.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.ErrorCodeInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send the code of an account to its email address (service retrieveCode).
 * The requester only hears of failures: 18 when the server did not answer, 99 for any server error.
 */
public class RetrieveCodeTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "RetrieveCodeTask";

    /**
     * Only its onError is ever called.
     */
    private final ErrorCodeInterface requester;
    private final String email;
    private final String extraData;

    /**
     * @param extraData free text sent with the request (extraData); null is sent as empty
     */
    public RetrieveCodeTask(ErrorCodeInterface requester, String email, String extraData) {
        this.requester = requester;
        this.email = email;
        // Replaced here so the url builder never receives null.
        this.extraData = extraData != null ? extraData : "";
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String path = ConnectionConstants.urlRetrieveCode(email, extraData);
            Log.i(TAG, "path = " + path);
            return Http.queryServer(path);
        } catch (Exception e) {
            // Any exception ends as null and so as error 18.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String response) {
        if (response != null) {
            try {
                Log.d(TAG, "result is : " + response);
                JSONObject jsonResult = new JSONObject(response);
                // optString turns a missing key into "", so {} and {"error":""} both count as
                // success; any other error value gives 99, whatever it says.
                if (!jsonResult.optString("error").equals("")) {
                    requester.onError(99);
                }
            } catch (JSONException e) {
                Log.e(TAG, "instanciate json exception");
                requester.onError(99);
            }
        } else {
            // 18 means no answer, or a failure that queryServer turned into null.
            requester.onError(18);
        }
    }
}
