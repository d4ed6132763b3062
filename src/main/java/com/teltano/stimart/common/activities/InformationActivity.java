/*
 * Shows a full-screen subscription-expired dialog with the account's end date filled into a
 * resource format string. It also offers an info button that opens the app's information dialog,
 * and a quit button. Quit sets MainActivity.currentStep to STEP_QUIT_ON_SUBSCRIPTION_EXPIRED and
 * cancels the dialog. The cancel listener then finishes the activity with result 5. Back also
 * cancels, because the dialog stays cancellable, so both exits finish the same way and differ only
 * in the step value left in MainActivity.
 */
package com.teltano.stimart.common.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltano.stimart.R;
import com.brimevel.account.Account;
import com.brimevel.tools.Tools;

public class InformationActivity extends Activity {

    private static final String TAG = "InformationActivity";
    protected Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate()");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        final SharedPreferences mainActivitySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        dialog = new Dialog(this, R.style.DialogFullscreen);
        // Only touches outside are ignored; Back still cancels the dialog and reaches the cancel
        // listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_subscription_expired);

        // programmatically add the end of subscription date to the empty field
        TextView subscriptionText = dialog.findViewById(R.id.subscriptionText);
        // The end date is read from the account, stored as JSON under "account".
        String subscriptionTextStr = String.format(getResources().getText(R.string.subscription_expired_text_for_institution).toString(), Tools.formattedAsDate(Account.loadAccount(mainActivitySharedPreferences).getEndSubscription()));
        subscriptionText.setText(subscriptionTextStr);

        // Set info button listener
        ImageButton infoButton = dialog.findViewById(R.id.menu_button_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the app's own Tools class, not the library Tools imported above, and builds
                // a new information dialog on each click.
                com.teltano.stimart.utils.Tools.showDialogInformation(InformationActivity.this, PreferenceManager.getDefaultSharedPreferences(InformationActivity.this)).show();
            }
        });

        // Cancelling the dialog finishes the activity
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d(TAG, "onCancelListener - onCancel");
                dialog.dismiss();
                InformationActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                InformationActivity.this.setResult(5);
                InformationActivity.this.finish();
            }
        });

        // Click on the quit button finishes the activity
        Button quitButton = dialog.findViewById(R.id.quitter);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before cancel() so the step value is already in place when the cancel
                // listener finishes the activity.
                MainActivity.currentStep = MainActivity.STEP_QUIT_ON_SUBSCRIPTION_EXPIRED;
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
