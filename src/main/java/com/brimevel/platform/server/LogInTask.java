/*
 * Logs a user in by pseudo or email and password, optionally with a token and a notification
 * token. It converts the server's "error" value into a numeric code for the requester. The
 * five-argument constructor chains to the three-argument one. When both tokens are left null the
 * plain login URL is used; otherwise the app-user variant receives all four values. The parsed
 * reply and the resulting code stay readable through the getters after onPostExecute.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.SignUpOrConnectInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInTask extends AsyncTask<Void, Void, String> {

	private static final String LOG_TAG = "AsyncLogIn";
	String somePseudoOrEmail;
	String somePassword;
	String someToken;
	String someNotificationToken;
	SignUpOrConnectInterface requester;
	int returnCode;
	JSONObject jsonResult;

	public LogInTask(SignUpOrConnectInterface suoci, String somePseudoOrEmail, String somePassword, String someToken,
			String someNotifToken) {
		this(suoci, somePseudoOrEmail, somePassword);
		this.someToken = someToken;
		this.someNotificationToken = someNotifToken;
	}

	public LogInTask(SignUpOrConnectInterface suoci, String somePseudoOrEmail, String somePassword) {
		requester = suoci;
		this.somePseudoOrEmail = somePseudoOrEmail;
		this.somePassword = somePassword;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		String res = null;

		try {
			jsonResult = null;
			String urlString;
			// The app-user URL is chosen as soon as either token is non-null, so a lone null token
			// is still passed to urlLogInForAppUser.
			if (someToken == null && someNotificationToken == null) {
				urlString = ConnectionConstants.urlLogIn(this.somePseudoOrEmail, this.somePassword);
			} else {
				urlString = ConnectionConstants.urlLogInForAppUser(this.somePseudoOrEmail, this.somePassword,
						this.someToken, this.someNotificationToken);
			}
			res = Http.queryServer(urlString);
		} catch (Exception e) {
		}
		return res;
	}

	@Override
	protected void onPostExecute(final String response) {
		super.onPostExecute(response);
		if (response != null) {
			try {
				jsonResult = new JSONObject(response);
				// Reset first so that a successful reply leaves the code at 0.
				returnCode = 0;
				String error = jsonResult.optString("error");
				if (error.equals("")) {
					requester.onLoginSuccess(jsonResult);
				} else {
					// "UNKNOWN_LOGIN" and "userNotFound" both give 21. For example,
					// "WRONG_PASSWORD" gives 22, and any unlisted string gives 99.
					if (error.equals("UNKNOWN_LOGIN") || error.equals("userNotFound")) {
						returnCode = 21;
					} else if (error.equals("WRONG_PASSWORD")) {
						returnCode = 22;
					} else if (error.equals("NOT_STIMART_ACCOUNT")) {
						returnCode = 23;
					} else if (error.equals("alreadyUsedCodeByMe")) {
						returnCode = 15;
					} else {
						returnCode = 99;
					}
					requester.onError(returnCode);
				}
				Log.e(LOG_TAG, response);
				Log.e(LOG_TAG, " returnCode : " + returnCode);

			} catch (JSONException e) {
				Log.d("LogInTask", String.format("onPostExecute: error reading json: %s\n result = %s", e.getMessage(), response));
				e.printStackTrace();
				returnCode = 99;
				requester.onError(returnCode);
			}
		} else {
			// doInBackground yields null when building the URL or querying throws, and that case
			// reports 18 while returnCode keeps its earlier value.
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
