/*
 * Posts the app's daily reminder notification each time the scheduled alarm broadcast arrives,
 * unless the "notification_isActivated" preference is false. onReceive first registers the channel
 * and then builds the notification, so on API 26+ the channel exists before notify is called.
 * Tapping the notification opens the app's launch activity. On API 24+ it shows a custom collapsed
 * layout holding the logo; older versions show a standard title, text and large logo.
 */
package com.teltano.stimart.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.teltano.stimart.R;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";
    /**
     * One fixed ID, so each new reminder replaces the one already shown instead of adding another.
     */
    public static final int ID_NOTIFICATION = 1222020;

    private static final String GROUP_KEY_TELTANO = "TeltanoNotif";
    /**
     * Must match the ID registered in createNotificationChannel; on API 26+ a notification posted
     * to an unregistered channel is not shown.
     */
    private static final String CHANNEL_ID = "DailyNotifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: Service started");
        // Runs on every broadcast; registering a channel ID that already exists does not create a
        // second channel.
        createNotificationChannel(context);
        createNotification(context, intent);
    }

    private void createNotification(Context context, Intent intent) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as enabled; NotificationService reads the same key with the
        // same default.
        boolean isActivated = prefs.getBoolean("notification_isActivated", true);

        // When disabled, nothing is posted for this broadcast.
        if (!isActivated) {

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent;
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                alarmIntent = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_IMMUTABLE);
            else
                alarmIntent = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(alarmIntent);
            return;
        }

        Intent startMainActivityIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is required to start an activity from a receiver context, and CLEAR_TASK makes
        // a tap restart the app at its launch activity instead of resuming the old back stack.
        startMainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Log.d(TAG, "createNotification: " + context.getPackageName());

        PendingIntent startMainActivityPendingIntent;
        // FLAG_IMMUTABLE only exists from API 23. UPDATE_CURRENT makes an existing PendingIntent
        // with request code 0 take this intent's extras.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            startMainActivityPendingIntent = PendingIntent.getActivity(context, 0, startMainActivityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            startMainActivityPendingIntent = PendingIntent.getActivity(context, 0, startMainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Custom layout for the collapsed notification
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(),
                R.layout.notification_collapsed);
        // The logo is decoded to a Bitmap because the collapsed RemoteViews layout receives its
        // image as a bitmap.
        Bitmap logoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        collapsedView.setImageViewBitmap(R.id.logo, logoIcon);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setTicker(context.getString(R.string.notification_ticker))
                .setSmallIcon(R.drawable.brain_logo)
                .setContentIntent(startMainActivityPendingIntent)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // DecoratedCustomViewStyle keeps the system header and small icon around the custom
        // layout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder
                    .setCustomContentView(collapsedView)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        } else {
            notificationBuilder
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.logo))
                    .setContentTitle(context.getString(R.string.notification_title))
                    .setContentText(context.getString(R.string.notification_text))
                    .build();
        }

        Notification notification = notificationBuilder.build();
        // Sound and vibration are added to the built notification. On API 26+ the channel's
        // settings govern these instead.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        notificationManager.notify(ID_NOTIFICATION, notification);
        Log.d(TAG, "createNotification: notify");
    }


    /**
     * Only needed on API 26+, where notifications must name a registered channel.
     */
    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Channel";
            String description = "This is " + name;
            // High importance allows heads-up display on API 26+; older versions get this from
            // PRIORITY_HIGH on the builder.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = null;
            channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = ContextCompat.getSystemService(context, NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
