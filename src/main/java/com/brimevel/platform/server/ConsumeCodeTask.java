/*
 * Consumes a code for a user ID on the server, optionally setting a new password, and maps the
 * server's "error" string to numeric codes for the requester. The four-argument constructor
 * delegates to the three-argument one and then stores the password. Whether that password is
 * present decides which URL variant getURL builds. On the UI thread, an empty error means success
 * with the parsed JSON, and anything else goes to onError with a code.
 */
package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.platform.ConsumeCodeInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeCodeTask extends AsyncTask<Void, Void, String> {

	public static final String TAG = "ConsumeCodeTask";

	protected ConsumeCodeInterface requester;

	protected String code;
	private final int userId;
	/**
	 * Stays null when the task is built through the three-argument constructor, and then getURL
	 * picks the URL without a password.
	 */
	private String password;

	public ConsumeCodeTask(ConsumeCodeInterface reg, String code, String newPassword, int userId) {
		this(reg, code, userId);
		password = newPassword;
	}

	public ConsumeCodeTask(ConsumeCodeInterface reg, String aCode, int userId) {
		requester = reg;
		code = aCode;
		this.userId = userId;
	}

	protected String doInBackground(Void... Void) {
		Log.d(TAG, "doInBackground()");
		String path = getURL();
		Log.i(TAG, "path requested");
		String res = Http.queryServer(path);
		return res;
	}

	private String getURL() {
		try {
			if (password != null) {
				return ConnectionConstants.urlConsumeCode(code, password, userId);
			} else {
				return ConnectionConstants.urlConsumeCode(code, userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when ConnectionConstants throws; the exception is printed and null is
		// returned as the path.
		return null;
	}

	@Override
	protected void onPostExecute(final String response) {
		Log.d(TAG, "onPostExecute()");

		if (response != null) {
			try {
				Log.d(TAG, "result is : " + response);
				final JSONObject jsonResult = new JSONObject(response);
				String errorValue = jsonResult.optString("error");
				if (errorValue.equals("")) {
					requester.onConsumeCodeSuccess(jsonResult);
				} else {
					// 18 is the starting value, and "serverDown" keeps it because it assigns
					// nothing. For example, "alreadyUsedCode" becomes 14, while an unlisted string
					// such as "other" becomes 99.
					int errorCode = 18;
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
				Log.e(TAG, "instanciate json exception");
				// Unparsable text reports 18, the same code as a null reply.
				requester.onError(18);
			}
		} else {
			requester.onError(18);
		}
	}

}
