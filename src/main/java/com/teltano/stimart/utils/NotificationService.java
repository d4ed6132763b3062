/*
 * Schedules the daily alarm that delivers a broadcast to NotificationBroadcastReceiver. Each start
 * command reads the preferences. If notifications are off, it cancels the alarm. If they are on,
 * it sets a repeating alarm every 24 hours at the stored hour and minute, 10:00 by default. Both
 * paths build a broadcast PendingIntent for the same receiver with request code 0, so the cancel
 * matches the alarm that was set.
 */
package com.teltano.stimart.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class NotificationService extends Service {

    private static final int intervalNotification = 24 * 60; //minutes
    private static final String TAG = "NotificationService";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: start service");
        startAlarm(this.getApplicationContext());
        return super.onStartCommand(intent, flags, startId);
    }

    private void stopAlert(Context context) {
        final Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        final AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Matches the alarm set in startAlarm because the receiver component and request code are
        // the same.
        alarmManager.cancel(pendingIntent);
    }

    private void startAlarm(Context context) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final Boolean isActivated = prefs.getBoolean("notification_isActivated", true);

        if (!isActivated) {
            stopAlert(context);
            return;
        }

        final Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Hour and minute come from preferences; the defaults give 10:00.
        calendar.set(Calendar.HOUR_OF_DAY, prefs.getInt("notification_hour",10));
        calendar.set(Calendar.MINUTE, prefs.getInt("notification_minute",0));
        calendar.set(Calendar.SECOND, 0);

        // Example: it is 14:30 and the stored time is 10:00, so today's 10:00 has passed and the
        // first alarm moves to 10:00 tomorrow; a start time in the past would fire at once.
        if (calendar.compareTo(Calendar.getInstance()) < 0)
            calendar.add(Calendar.DATE, 1);

        Log.d(TAG, "startAlarm: "+ calendar.getTime());

        // RTC does not wake the device; an alarm due while asleep is delivered at the next wake.
        // The interval is 86,400,000 ms, one day.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                1000 * 60 * 60 * 24, pendingIntent);
    }
}
