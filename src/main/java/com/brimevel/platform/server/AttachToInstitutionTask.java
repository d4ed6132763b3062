/*
 * Sends an institution attachment request built from an email, a name, a city and a message off
 * the UI thread, and reports failures to the requester through onError. doInBackground returns the
 * raw server text, or null when building the URL or querying throws. onPostExecute parses that
 * text into jsonResult and sets returnCode, which the two getters expose afterward. A reply with
 * no "error" value is only logged, and no success callback follows.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.SignUpOrConnectInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachToInstitutionTask extends AsyncTask<Void, Void, String> {

    private final static String TAG = "AttachToInstitutionTask";
    SignUpOrConnectInterface requester;
    /**
     * Holds 0 after a parsed reply without an error, and 99 after a server error or unreadable
     * JSON. A null reply leaves it unchanged, which is 0 if nothing else set it.
     */
    int returnCode;
    JSONObject jsonResult;
    String email;
    String name;
    String city;
    String message;

    public AttachToInstitutionTask(SignUpOrConnectInterface suoci, String email, String name, String city, String message) {
        requester = suoci;
        this.email = email;
        this.name = name;
        this.city = city;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        Log.d(TAG, "doInBackground()");
        String res = null;

        try {
            jsonResult = null;
            String urlString = ConnectionConstants.urlAttachToInstitution(email, name, city, message);
            Log.e(TAG, urlString);
            res = Http.queryServer(urlString);
        } catch (Exception e) {
        }
        return res;
    }

    @Override
    protected void onPostExecute(final String response) {
        super.onPostExecute(response);
        Log.d(TAG, "onPostExecute()");
        if (response != null) {
            try {
                jsonResult = new JSONObject(response);
                returnCode = 0;
                String error = jsonResult.optString("error");
                // optString yields "" for a missing key, so only a non-empty error string counts
                // as a failure.
                if (!error.equals("")) {
                    returnCode = 99;
                    requester.onError(99);
                }
                Log.d(TAG, response);
                Log.d(TAG, " returnCode : " + returnCode);

            } catch (JSONException e) {
                e.printStackTrace();
                returnCode = 99;
                requester.onError(returnCode);
            }
        } else {
            // 18 marks a missing reply, kept apart from 99, which is used for server errors and
            // parse failures.
            requester.onError(18);
        }
    }

    public JSONObject getJsonResult() {
        return jsonResult;
    }

    public int getReturnCode() {
        return returnCode;
    }


}
