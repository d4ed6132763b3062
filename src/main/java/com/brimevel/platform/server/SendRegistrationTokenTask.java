/*
 * Sends a notification token to the server and reports the outcome through a generic success and
 * failure interface. doInBackground builds the URL from the token alone and returns the raw reply,
 * or null if building or querying throws. On the UI thread, an empty or absent "error" value hands
 * the parsed JSON to onSuccess. A non-empty error passes the JSON to onFailure with 99. A null or
 * unparsable reply calls onFailure with no JSON and 18.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.GenericServerResponseInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRegistrationTokenTask extends AsyncTask<Void, Void, String> {

    String TAG = "SendRegistrationTokenTask";
    GenericServerResponseInterface requester;
    private String notificationToken;
    private boolean isUpdate;

    public SendRegistrationTokenTask(GenericServerResponseInterface genSerRespInterface, String notificationToken, boolean isUpdate) {
        requester = genSerRespInterface;
        this.notificationToken = notificationToken;
        this.isUpdate = isUpdate;
    }

    protected String doInBackground(Void... Void) {

        try {
            String path = ConnectionConstants.urlSendRegistrationToken(notificationToken);
            Log.i("path", path);
            return Http.queryServer(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        Log.d("sendRegistrationToken", (response != null) ? response : "result null");
        if (response != null) {
            try {
                JSONObject jsonResult = new JSONObject(response);
                Log.d("result:", "" + jsonResult);

                // Local only, so it feeds just the log line and no caller can read it.
                int returnCode = 0;
                String error = jsonResult.optString("error");

                if (error.equals("")) {
                    requester.onSuccess(jsonResult);
                } else {
                    // The parsed JSON goes along with 99 so the caller can read the server's error
                    // text.
                    requester.onFailure(jsonResult, 99);
                    returnCode = 99;
                }
                Log.d("result", response);
                Log.d("returnCode", "" + returnCode);

            } catch (JSONException e) {
                e.printStackTrace();
                // null is passed instead of JSON because nothing could be parsed.
                requester.onFailure(null, 18);
            }
        } else {
            requester.onFailure(null, 18);
        }
    }
}
