package com.brimevel.platform.server;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is very generic. <br>
 * The only job it performs is to execute a server request through AsyncTask,
 * and to return its result to the caller.
 * 
 * <p>
 * Usage:
 * <pre>
 * - This class must get a String url and a String taskType.
 *   Those parameters include all necessary part of the request (server url, method name, params...)
 * - You also have to give, in the constructor, the caller object.
 *   Caller must implement GenericServerRequestAsyncTaskInterface, so that its
 *   "onAsyncTaskSuccess" method will be executed if the request is successful.
 * - Caller may check that "taskType" String matches desired request
 *      when the onAsyncTaskSuccess method is executed.
 * - Server writers have the responsibility to return only good JSON results,
 * 			since this result will be returned automatically to the caller.
 */
public class GenericServerRequestAsyncTask extends AsyncTask<Void, Void, String> {

	protected static final String TAG = "GenericSerReqAsyncT";

	/** Those public statics represents the taskTypes possible values  */
	public static final String TASK_GET_INAPP_PROMO = "getInAppPromo";
	public static final String TASK_INAPP_PAYMENT_CONFIRMATION = "inAppPaymentConfirmation";

	protected GenericServerRequestAsyncTaskInterface requester;
	protected String url;
	protected String taskType;


    /**
     * Leaves requester, url and taskType null, so subclasses must set them before execute.
     */
    public GenericServerRequestAsyncTask() { /** Default constructor for subclasses */   }

	public GenericServerRequestAsyncTask(final GenericServerRequestAsyncTaskInterface serverInterface, final String taskType, String url) {
		requester = serverInterface;
		this.url = url; // This String must contain method + params
		this.taskType = taskType; // Used to track caller
	}

	/**
	 * Any exception yields null, which onPostExecute reports as error 18.
	 */
	protected String doInBackground(final Void... Void) {
		try {
			Log.d(TAG, url);
			final String res = Http.queryServer(url);
			return res;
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
				final JSONObject jsonResult = new JSONObject(response);
				Log.d(TAG, "onPostExecute ; jsonResult = " + jsonResult);
				String error = jsonResult.optString("error");
				if (error.equals("")) {
					// taskType is passed back unchanged so one requester can tell several
					// concurrent requests apart.
					requester.onAsyncTaskSuccess(taskType, jsonResult);
				} else {
					// Server errors go through onError with the raw string, while a missing
					// response uses onError with the integer 18, two distinct overloads.
					requester.onError(error);
				}
				Log.d(TAG, response);

			} catch (JSONException e) {
				e.printStackTrace();
				requester.onError(18);
			}
		} else {
			requester.onError(18);
		}
	}
}
