/*
 * Shows a full-screen dialog that Back cannot cancel, asking the user to identify the device. It
 * then runs CheckOrSetDeviceTask against a URL built from preferences and ends with a result code
 * for the outcome. The task reports through the CheckOrSetDeviceInterface callbacks. onFailure
 * resets the dialog so the user can try again, while verification success, failure and warning
 * dismiss the dialog and finish with RESULT_OK, 3 or 2. Success and failure first write the
 * response's account data to default SharedPreferences. Pausing the activity, or a cancel of the
 * dialog, finishes with result 5.
 */
package com.teltano.stimart.common.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.stimart.R;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.CheckOrSetDeviceInterface;
import com.brimevel.platform.server.CheckOrSetDeviceTask;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceVerificationActivity extends Activity implements CheckOrSetDeviceInterface {

    private static final String TAG = "DeviceVerification";
    private static final int STEP_IDENTIFICATION = 1;
    private static final int STEP_ENTER_CODE = 2;
    private static int CURRENT_STEP;

    Dialog dialog;

    //Layout elements
    TextView text;

    Button button;

    Context context = this;
    View.OnClickListener backToMenu;
    protected SharedPreferences sharedPrefs;
    boolean afterProcessing;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        afterProcessing = false;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        initializeDialog();
    }

    public void initializeDialog(){
        dialog = new Dialog(this, R.style.DialogFullscreen);
        // With cancelling disabled, Back does not close the dialog; only a server callback or the
        // activity pausing ends the screen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.dialog_device_identification_layout);

        button = (Button) dialog.findViewById(R.id.identifier);
        text =(TextView) dialog.findViewById(R.id.verification_textview);

        setListeners();
        dialog.show();
    }

    protected void setListeners(){
        // Runs only on a programmatic cancel, because the dialog cannot be cancelled by the user.
        // It also resets the shared static MainActivity.currentStep to 0 before finishing with
        // result 5.
        dialog.setOnCancelListener(dialogInterface -> {
            Log.d(TAG, "onCancel() - dialog");
            DeviceVerificationActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            MainActivity.currentStep = 0;
            setResult(5);
            finish();
        });

        View.OnClickListener identificationListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Log.i(TAG, "onClick() - identificationListener");

                // No request is made while offline; the toast is shown and the button stays
                // enabled.
                if (Http.isOnline(context)) {
                    afterProcessing = true;
                    launchCheckOrSetDevice();
                    text.setText(R.string.identificationencours);
                    // The button is disabled while the request runs so another tap cannot start a
                    // second task; onFailure enables it again.
                    button.setEnabled(false);
                    button.setBackgroundResource(R.drawable.round_button_off);
                } else {
                    Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.network_error));
                }
            }

        };
        button.setOnClickListener(identificationListener);
    }

    protected void launchCheckOrSetDevice() {
        Log.d("Stimart DeviceVerif", "launchCheckOrSetDevice");
        try {
            // The thread pool executor lets this task run without waiting behind other AsyncTasks
            // queued on the default serial executor.
            new CheckOrSetDeviceTask(this, ConnectionConstants.urlCheckAndSetDevice(sharedPrefs)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (UnsupportedEncodingException e) {
            Log.d("Stimart DeviceVerif", "ERROR : "+e.getMessage());
            e.printStackTrace();
        }
    }


        @Override
        protected void onDestroy() {
            Log.d(TAG, "onDestroy()");
            // The dialog is dismissed before the activity is destroyed so its window is not left
            // attached to a destroyed activity.
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
                dialog = null ;
            }

            super.onDestroy();
        }

        @Override
        protected void onPause() {
            Log.d(TAG, "onPause()");
            super.onPause();
            // Any pause, such as the screen turning off or another activity covering this one,
            // ends the screen with result 5 instead of resuming later.
            setResult(5);
            finish();
        }

    /**
     * RESULT_OK is -1. The other exits use 3 for failure, 2 for warning and 5 for pause or cancel,
     * so the caller can tell the outcomes apart by code alone.
     */
    public void finishWithSuccessResult() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    public void finishWithFailureResult() {
        setResult(3, new Intent());
        finish();
    }

    public void finishWithWarningResult() {
        setResult(2, new Intent());
        finish();
    }

    @Override
    public void onFailure(JSONObject response, int errorCode) {

        // Error code 18 gets the server-down message and every other code the generic one. The
        // dialog then stays open with its first text and an active button.
        switch (errorCode) {
            case 18:
                Tools.showToastBackgroundWhite(this,getString(R.string.error_server_down));
                break;
            default:
                Tools.showToastBackgroundWhite(this,getString(R.string.error_undefined));
        }

        text.setText(R.string.identificationText);
        button.setEnabled(true);
        button.setBackgroundResource(R.drawable.background_button_menu_rounded);
    }

    @Override
    public void onDeviceVerificationFailure(JSONObject response) {
        if (dialog != null && dialog.isShowing() ) dialog.dismiss();
        try {
            // Account data is stored even on a failed verification; a JSONException is only
            // printed, and the activity still finishes with code 3.
            ConnectionConstants.setAccountData(response, sharedPrefs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finishWithFailureResult();
    }

    @Override
    public void onDeviceVerificationSuccess(JSONObject response, boolean displayToast) {
        if (dialog != null && dialog.isShowing() ) dialog.dismiss();
        Log.d(TAG, "onDeviceVerificationSuccess");
        try {
            ConnectionConstants.setAccountData(response, sharedPrefs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // optString gives "" when the key is absent, so the serial number is stored in preferences
        // and AppManager only when the server sent a non-empty one.
        String serialNumberGenerated = response.optString("serialNumberGenerated");
        Log.d(TAG, "serialNumberGenerated : "+serialNumberGenerated);
        if (!serialNumberGenerated.equals("")) {
            sharedPrefs.edit().putString("serialNumberGenerated", serialNumberGenerated).apply();
            AppManager.getAppManager().setSerialNumberGenerated(serialNumberGenerated);
        }

        // Set first launch
        String currentTime = Tools.dateTimeToString(new Date());
        // "firstLaunch" is overwritten on every successful verification, not only the first one.
        sharedPrefs.edit().putString("firstLaunch", currentTime).apply();

        if(displayToast) {
            // Read after setAccountData above, so the institution comes from this response; an
            // empty name selects the plain success message.
            String institutionName = Account.loadAccount(sharedPrefs).getInstitution();
            Log.d(TAG, "institution : "+institutionName);
            if (institutionName.equals("")) {
                Tools.showToastBackgroundWhite(getApplicationContext(), getApplicationContext().getString(R.string.identificationreussie));
            } else {
                Tools.showToastBackgroundWhite(getApplicationContext(), getApplicationContext().getString(R.string.identificationreussie_institution)+" "+institutionName);
            }
        }
        finishWithSuccessResult();
    }

    @Override
    public void onDeviceVerificationWarning(JSONObject response) {
        // The warning path stores nothing from the response and finishes with code 2.
        if (dialog != null && dialog.isShowing() ) dialog.dismiss();
        finishWithWarningResult();
    }


}
