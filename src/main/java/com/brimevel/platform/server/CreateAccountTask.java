/*
 * Submits an account creation request built from an Account and SharedPreferences, then turns the
 * server reply into a success callback or a numeric error. The service name defaults to
 * "createAccount". The four-argument constructor chains to the three-argument one and then
 * overrides the name, so the same flow can target another service. doInBackground returns the raw
 * text, or null if anything throws. onPostExecute stores the parsed JSON and returnCode, which
 * stay readable through the getters afterward.
 */
package com.brimevel.platform.server;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.brimevel.account.Account;
import com.brimevel.platform.SignUpOrConnectInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "CreateAccountTask";
	protected SharedPreferences sp;
	SignUpOrConnectInterface requester;
	int returnCode;
	protected JSONObject jsonResult;
	protected Account account;
	/**
	 * Passed to urlCreateAccount to select the server service, and also written to the log.
	 */
	protected String serviceName = "createAccount";

	public CreateAccountTask(SignUpOrConnectInterface suoci, Account myAccount, SharedPreferences sp,
			String aServiceName) {
		this(suoci, myAccount, sp);
		serviceName = aServiceName;
	}

	public CreateAccountTask(SignUpOrConnectInterface suoci, Account myAccount, SharedPreferences sp) {
		requester = suoci;
		account = myAccount;
		this.sp = sp;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		String res = null;

		try {
			// Cleared before the request, so getJsonResult returns null until a reply is parsed,
			// including when the reply turns out null.
			jsonResult = null;
			String urlString = ConnectionConstants.urlCreateAccount(this.account, sp, serviceName);
			Log.d(TAG, "createAccount request : " + serviceName);
			res = Http.queryServer(urlString);
		} catch (Exception e) {
		}
		return res;
	}

	@Override
	protected void onPostExecute(final String response) {
		super.onPostExecute(response);
		if (response != null) {
			Log.d(TAG, "response : " + response);
			try {
				jsonResult = new JSONObject(response);
				returnCode = 0;
				String errors = jsonResult.optString("error");
				if (errors.equals("")) {
					// On success the callback receives 0, matching returnCode.
					requester.onCreateAccountSuccess(0, jsonResult);
				} else {
					// Two spellings map to one code here, so "duplicateEmail" and
					// "duplicateUserEmail" both yield 11, and pseudo errors behave alike with 12.
					// Any string not listed in this chain falls through to 99.
					if (errors.equals("duplicateUserEmail") || errors.equals("duplicateEmail")) {
						returnCode = 11;
					} else if (errors.equals("duplicateUserPseudo") || errors.equals("duplicatePseudo")) {
						returnCode = 12;
					} else if (errors.equals("duplicatePhone")) {
						returnCode = 10;
					} else if (errors.equals("invalidCode")) {
						returnCode = 13;
					} else if (errors.equals("alreadyUsedCode")) {
						returnCode = 14;
					} else if (errors.equals("duplicateDeviceSerialNumber")) {
						returnCode = 24;
					} else if (errors.equals("nbMaxFamilyReached")) {
						returnCode = 26;
					} else if (errors.equals("masterNotSet")) {
						returnCode = 27;
					} else if (errors.equals("duplicateInstitutionName")) {
						returnCode = 34;
					} else {
						returnCode = 99;
					}
					requester.onError(returnCode);
				}
				Log.e(TAG, response);
				Log.e(TAG, " returnCode : " + returnCode);
			} catch (JSONException e) {
				e.printStackTrace();
				returnCode = 99;
				requester.onError(returnCode);
			}
		} else {
			// A null reply reports 18 without setting returnCode, so getReturnCode keeps its
			// earlier value.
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
