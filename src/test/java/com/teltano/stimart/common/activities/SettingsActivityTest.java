/*
 * Checks the daily reminder from start to finish under Robolectric. Saving the settings screen
 * writes the hour, the minute and the on flag to the default shared preferences. Saving also
 * schedules a repeating daily alarm whose broadcast goes to NotificationBroadcastReceiver, and
 * firing that alarm posts the notification. The tests share the application's preferences and the
 * shadow AlarmManager and NotificationManager. Every test except the permission test grants
 * POST_NOTIFICATIONS before saving, because without it saving asks for the permission and
 * schedules nothing.
 */
package com.teltano.stimart.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.teltano.stimart.R;
import com.teltano.stimart.utils.NotificationBroadcastReceiver;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The daily reminder: the settings screen, the alarm Tools.startAlert sets, the receiver's notification. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Read when JUnit builds each test instance, so these are the same application and alarm
     * service the activities under test use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);

    /** A fresh process: the app's statics left by an earlier test are cleared. */

    @Before

    public void freshProcess() {

        MenuPath.reset();

    }


    @Test
    public void savedReminderTimeSchedulesTheReceiverWhichPostsTheReminder() throws Exception {
        // Granted before the click, because saving without the permission opens the request dialog
        // instead of scheduling (see the third test).
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TimePicker picker = activity.findViewById(R.id.settings_notif_hour);
        // 8:30 is checked three times below: in the preferences, and as the hour and minute of the
        // alarm's trigger time.
        picker.setCurrentHour(8);
        picker.setCurrentMinute(30);
        // One click must save the preferences, schedule the alarm and finish the activity, which
        // the following asserts check.
        activity.findViewById(R.id.settings_validation_button_save).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The -1 default makes a missing key fail, which a default of 0 or 8 could hide.
        assertEquals(8, prefs.getInt("notification_hour", -1));
        assertEquals(30, prefs.getInt("notification_minute", -1));
        assertTrue(prefs.getBoolean("notification_isActivated", false));
        assertTrue(activity.isFinishing());

        // peekNextScheduledAlarm returns the earliest alarm and leaves it scheduled, so it can
        // still be fired below.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, trigger.get(Calendar.MINUTE));
        // The hour and minute alone would also match a time already past today. This rejects that,
        // so at 9:00 the trigger must be 8:30 on a later day.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The pending intent must be a broadcast aimed explicitly at the receiver's class, not at
        // an activity or service.
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(NotificationBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // fireAlarm sends the pending intent. Idling the main looper then runs the receiver before
        // the notification is read.
        shadowOf(alarmManager).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        // Looked up by ID_NOTIFICATION, so a notification posted under any other id gives null
        // here.
        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationBroadcastReceiver.ID_NOTIFICATION);
        assertNotNull(reminder);
        assertEquals("DailyNotifications", reminder.getChannelId());
        assertEquals(app.getString(R.string.notification_ticker), reminder.tickerText.toString());
        Intent onTap = shadowOf(reminder.contentIntent).getSavedIntent();
        // Tapping the reminder must open the same component the launcher would start.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                onTap.getComponent());
    }

    @Test
    public void switchingTheReminderOffCancelsTheScheduledAlarm() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Scheduling directly first means exactly one alarm exists, so an empty list afterwards
        // can only come from switching the reminder off.
        com.teltano.stimart.utils.Tools.startAlert(app);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch reminderSwitch = activity.findViewById(R.id.settings_notif_switch);
        assertTrue(reminderSwitch.isChecked());
        reminderSwitch.setChecked(false);
        activity.findViewById(R.id.settings_validation_button_save).performClick();

        // The default is true, so a missing key fails just as a stored true would.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notification_isActivated", true));
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

        // Reopened, the screen shows what was saved.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A new activity instance reads the saved flag, so the unchecked switch proves the value
        // was saved.
        assertFalse(((Switch) activity.findViewById(R.id.settings_notif_switch)).isChecked());
    }

    @Test
    public void withoutTheNotificationPermissionSavingAsksForItAndTheGrantSchedulesTheAlarm() {
        // No permission is granted here, so the save click must open the explanation dialog and
        // schedule nothing.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.settings_validation_button_save).performClick();

        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        Dialog ask = MenuPath.latestDialog();
        assertTrue(ask.isShowing());
        assertEquals(app.getString(R.string.dialog_request_permission_notification_message),
                ((TextView) ask.findViewById(R.id.dialog_text)).getText().toString());
        // Accepting leads the activity to ask for POST_NOTIFICATIONS. Robolectric records that
        // request instead of showing the system prompt.
        ask.findViewById(R.id.button_accept).performClick();

        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Robolectric does not answer the request itself. The test grants the permission and hands
        // the recorded request code back, so the activity can match the result to its request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    @Test
    public void theReceiverPostsNothingOnceTheReminderIsSwitchedOff() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        com.teltano.stimart.utils.Tools.startAlert(app);
        // Kept before the flag changes, so the alarm that fires is the one already scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        // Switched off while the day's alarm is already on its way.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_isActivated", false).commit();

        // The receiver must read the flag when the alarm fires: commit wrote false synchronously,
        // so no notification may appear.
        shadowOf(alarmManager).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
