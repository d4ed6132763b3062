/*
 * Subscribes an email address on the server and reports acceptance or an error code to the
 * requester. doInBackground returns the raw reply, or null when building or querying throws.
 * onPostExecute parses the reply and stores jsonResult and returnCode for the getters. It calls
 * onSubscriptionAccepted when "error" is empty or absent. A server error and unreadable JSON both
 * give 99, while a null reply gives 18.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.SubscriptionInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionTask extends AsyncTask<Void, Void, String> {

	private static final String LOG_TAG = "SubscriptionTask";
	private String email;
	SubscriptionInterface requester;
	private int returnCode;
	private JSONObject jsonResult;

	public SubscriptionTask(SubscriptionInterface sint, String myEmail) {
		requester = sint;
		this.email = myEmail;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			String urlString = ConnectionConstants.urlSubscription(this.email);
			Log.e(LOG_TAG, urlString);
			return Http.queryServer(urlString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(final String response) {
		super.onPostExecute(response);
		if (response != null) {
			try {
				jsonResult = new JSONObject(response);
				Log.e(LOG_TAG, " result : " + response);
				returnCode = 0;
				String error = jsonResult.optString("error");
				if (error.equals("")) {
					// The callback receives 1 as its first argument, while returnCode itself stays
					// 0.
					requester.onSubscriptionAccepted(1, jsonResult);
				} else {
					returnCode = 99;
					requester.onError(99);
				}
				Log.e(LOG_TAG, response);
				Log.e(LOG_TAG, " returnCode : " + returnCode);
			} catch (JSONException e) {
				e.printStackTrace();
				returnCode = 99;
				requester.onError(99);
			}

		} else {
			// On a null reply, jsonResult and returnCode keep their earlier values, which are null
			// and 0 for a fresh task.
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
