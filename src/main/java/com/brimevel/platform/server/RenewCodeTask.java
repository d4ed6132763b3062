/*
 * Holds the code from construction, sends it from doInBackground, and back on the main thread
 * turns the answer into exactly one call on the requester. That call is step 3 on success, a
 * mapped error code, 99 for unreadable JSON or 18 for no answer.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.SubscriptionInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renews the subscription attached to a code (checkOrConsumeCode with consume=renew). Success is
 * reported as step 3 of onSubscriptionAccepted with the account data; server errors are mapped to
 * the same numeric codes as ConsumeCodeTask.
 */
public class RenewCodeTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "RenewCodeTask";

    /**
     * Called with the outcome from onPostExecute, which AsyncTask runs on the main thread.
     */
    private final SubscriptionInterface requester;
    /**
     * The code to renew, passed unchanged to the url builder.
     */
    private final String code;

    public RenewCodeTask(SubscriptionInterface requester, String code) {
        this.requester = requester;
        this.code = code;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String path = ConnectionConstants.urlRenewCode(code);
            Log.i(TAG, "path = " + path);
            return Http.queryServer(path);
        } catch (Exception e) {
            // Any exception becomes null, which is then reported as 18, like a server that did not
            // answer.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final String response) {
        if (response != null) {
            try {
                Log.d(TAG, "result is : " + response);
                final JSONObject jsonResult = new JSONObject(response);
                // optString gives "" for a missing key as well as an empty value, so an answer
                // without "error" counts as success.
                String errorValue = jsonResult.optString("error");
                if (errorValue.equals("")) {
                    // The whole answer object is handed over as the account data.
                    requester.onSubscriptionAccepted(3, jsonResult);
                } else {
                    int errorCode;
                    // For example, {"error":"alreadyUsedCode"} gives 14. "serverDown" shares 18
                    // with a missing answer, and any value not listed gives 99.
                    switch (errorValue) {
                        case "invalidCode":
                            errorCode = 13;
                            break;
                        case "alreadyUsedCode":
                            errorCode = 14;
                            break;
                        case "alreadyUsedCodeByMe":
                            errorCode = 15;
                            break;
                        case "duplicateUserEmail":
                            errorCode = 11;
                            break;
                        case "duplicateUserPseudo":
                            errorCode = 12;
                            break;
                        case "serverDown":
                            errorCode = 18;
                            break;
                        case "createAccountFailed":
                            errorCode = 17;
                            break;
                        default:
                            errorCode = 99;
                            break;
                    }
                    requester.onError(errorCode);
                }
            } catch (JSONException e) {
                // A body that is not JSON is reported as an unknown server error.
                Log.e(TAG, "instanciate json exception");
                requester.onError(99);
            }
        } else {
            // null covers every network failure that queryServer turns into null, and any
            // exception in doInBackground.
            requester.onError(18);
        }
    }
}
