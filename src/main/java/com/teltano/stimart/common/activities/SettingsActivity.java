/*
 * Lets the user pick a daily notification time and turn notifications on or off, stored under
 * three default SharedPreferences keys. onCreate fills a 24-hour TimePicker and a Switch from the
 * stored values. It wires a cancel button that only closes the screen and a save button that
 * commits the values, then calls Tools.stopAlert and Tools.startAlert. On Android 13 and later it
 * asks for POST_NOTIFICATIONS when notifications are disabled, and the answer arrives in
 * onRequestPermissionsResult.
 */
package com.teltano.stimart.common.activities;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.teltano.stimart.R;
import com.teltano.stimart.utils.Tools;

public class SettingsActivity extends Activity {

    private static final String TAG = "SettingsActivity";
    private SharedPreferences preferences;
    private TimePicker timePicker;
    private Switch notifSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_settings_layout);

        // Landscape is forced only on versions below Android 8.0; on later versions no orientation
        // is requested here.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // With nothing saved, the picker shows 10:00 and the switch below starts checked.
        final int hour  = preferences.getInt("notification_hour", 10);
        final int minute  = preferences.getInt("notification_minute", 0);

        notifSwitch = findViewById(R.id.settings_notif_switch);
        notifSwitch.setChecked(preferences.getBoolean("notification_isActivated", true));

        timePicker = findViewById(R.id.settings_notif_hour);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        Button cancelExit = findViewById(R.id.settings_validation_button_exit);
        cancelExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });

        Button confirmSave = findViewById(R.id.settings_validation_button_save);
        confirmSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each value is committed synchronously in its own edit, so all three are stored
                // before Tools.stopAlert and Tools.startAlert are called.
                preferences.edit().putInt("notification_hour", timePicker.getCurrentHour()).commit();
                preferences.edit().putInt("notification_minute", timePicker.getCurrentMinute()).commit();
                preferences.edit().putBoolean("notification_isActivated", notifSwitch.isChecked()).commit();
                Tools.stopAlert(SettingsActivity.this);
                Tools.startAlert(SettingsActivity.this);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
        // versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                Tools.showRequestPermissionDialog(this, false, POST_NOTIFICATIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is examined, matching the single permission asked for. An empty
        // array, as from a cancelled request, matches neither branch and does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // restart the scheduled notification alert
            Tools.stopAlert(this);
            Tools.startAlert(this);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // True means the user refused but may still be asked, so only a toast is shown. False
            // after a denial opens the dialog again, this time with the extra true flag.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                com.brimevel.tools.Tools.showToastBackgroundWhite(this, getString(R.string.toast_permission_denied));
            } else {
                Tools.showRequestPermissionDialog(this, true, POST_NOTIFICATIONS, true );
            }
        }
    }
}
