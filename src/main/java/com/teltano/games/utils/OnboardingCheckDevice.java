/*
 * Starts a background device check against the server when a network connection is available.
 * Creating an instance stores the context in a static weak reference and immediately runs
 * checkOrSetDevice. That method loads the default preferences into a static field and launches
 * CheckOrSetDeviceTask with a callback. The callbacks later read both statics: they write account
 * data and any generated serial number to those preferences and resolve failure messages through
 * the weakly held context. Because both fields are static, a newer instance replaces the context
 * and preferences seen by earlier pending callbacks.
 */
package com.teltano.games.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltano.stimart.R;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.CheckOrSetDeviceInterface;
import com.brimevel.platform.server.CheckOrSetDeviceTask;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.Http;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingCheckDevice {

    private static SharedPreferences preferences;
    /**
     * Held weakly so a pending task does not keep the context reachable. getContext returns null
     * once the context is collected and throws NullPointerException if no instance was ever
     * created.
     */
    private static WeakReference<Context> contextRef;

    public OnboardingCheckDevice(Context context) {
        contextRef = new WeakReference<>(context);
        checkOrSetDevice(context);
    }

    public static Context getContext(){
        return contextRef.get();
    }

    protected static void checkOrSetDevice(Context context){
        // Assigned before the task is built because the URL and the account-data callbacks read
        // this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When offline, nothing is sent and no callback runs.
        if (Http.isOnline(context)) {
            // Check device for error account
            try {
                CheckOrSetDeviceTask checkOrSetDeviceTask = new CheckOrSetDeviceTask(new CheckOrSetDeviceInterface() {
                    @Override
                    public void onFailure(JSONObject result, int errorCode) {
                        String message;
                        // Error code 18 gets the server-down message; every other code gets the
                        // generic one. A collected context means nothing is logged.
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        if (errorCode == 18) {
                            message = context.getString(R.string.error_server_down);
                        } else {
                            message = context.getString(R.string.error_undefined);
                        }
                            Log.d("FragmentCreationUtils", "onFailure: " + message);
                    }

                    @Override
                    public void onDeviceVerificationFailure(JSONObject result) {
                        try {
                            // A JSON error here is rethrown unchecked, unlike the success path,
                            // which only prints it.
                            ConnectionConstants.setAccountData(result, preferences);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onDeviceVerificationSuccess(JSONObject result, boolean isNewDevice) {
                        //GET RESULT
                        try {
                            ConnectionConstants.setAccountData(result,preferences);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //get serial number generated if there is one in the result
                        String serialNumberGenerated=result.optString("serialNumberGenerated");

                        Log.d("FragmentCreationUtils", "serialNumberGenerated : " + serialNumberGenerated);

                        // optString yields an empty string when the key is absent, so only a real
                        // value is saved to preferences and passed to AppManager.
                        if (!serialNumberGenerated.equals("")) {
                            preferences.edit().putString("serialNumberGenerated",serialNumberGenerated).apply();
                            AppManager.getAppManager().setSerialNumberGenerated(serialNumberGenerated);
                        }
                    }

                    @Override
                    public void onDeviceVerificationWarning(JSONObject data) {
                        Log.e("FragmentCreationUtils", "onDeviceVerificationWarning : " + data);
                    }

                }, ConnectionConstants.urlCheckAndSetDevice(preferences));


                // The thread-pool executor lets this task run alongside other AsyncTasks instead
                // of queueing behind them on the default serial executor.
                checkOrSetDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            } catch (UnsupportedEncodingException e) {
                // If this exception is thrown, the stack trace is printed and no check runs.
                e.printStackTrace();
            }
        }
    }
}
