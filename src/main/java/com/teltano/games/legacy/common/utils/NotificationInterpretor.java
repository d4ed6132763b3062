/*
 * Turns a push-notification bundle into a full-screen dialog that is built but not shown.
 * interpretNotification must run first: it copies the bundle's type, ids and message into fields,
 * which initializeNotificationDialog then reads. The accept listener reads notificationType when
 * it is clicked, not when it is created, so interpreting another bundle with the same instance
 * changes what an earlier dialog's accept does. Depending on the type, accepting either asks for
 * profile identification or opens MultiplayerDialogActivity, and the generic type only offers a
 * close button.
 */
package com.teltano.games.legacy.common.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MultiplayerDialogActivity;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.models.Person;

public class NotificationInterpretor {
    protected static final String TAG = NotificationInterpretor.class.getSimpleName();
    /**
     * Expected values of the bundle's notifType entry. Any other non-empty type still gets a
     * dialog that keeps the layout's default text, and its accept button only dismisses when a
     * person is present.
     */
    public static String GAME_COMPLETED = "gameCompleted";
    public static String INVITATION_TO_PLAY = "invitationToPlay";
    public static String GENERIC_NOTIF = "genericNotif";

    //Notification data
    private String notificationType;

    private int targetPersonId;
    private int gameId;

    //Generic notification data
    private String notificationMessage;

    /**
     * Returns null when notifType is missing or empty; otherwise returns the dialog, which the
     * caller must show.
     */
    public Dialog interpretNotification(MainActivity mainActivity, Bundle bundle)
    {
        for(String key : bundle.keySet())
            Log.d(TAG, "Notification : key = " + key);

        notificationType = bundle.getString("notifType");

        // An early return here leaves the ids and message from any earlier call in the fields.
        if(notificationType == null || notificationType.isEmpty())
            return null;

        // Bundle.getInt gives 0 for a missing key, so absent ids become 0 rather than failing.
        targetPersonId = bundle.getInt("targetPersonId");
        gameId = bundle.getInt("game");

        if(notificationType.equals(GENERIC_NOTIF)) {
            notificationMessage = bundle.getString("notifBody");

            if (notificationMessage != null)
                Log.d(TAG, notificationMessage);
        }

        return initializeNotificationDialog(mainActivity);
    }

    private Dialog initializeNotificationDialog(final MainActivity requester)
    {
        Log.d(TAG, "showNotificationDialog with type " + notificationType);
        // Checked again because this method reads the field rather than a parameter.
        if(notificationType == null)
            return null;
        final Dialog notificationDialog = new Dialog(requester, R.style.DialogFullscreen);
        notificationDialog.setCanceledOnTouchOutside(false);
        notificationDialog.setContentView(R.layout.dialog_notification_layout);

        TextView notificationTextView = (TextView) notificationDialog.findViewById(R.id.notification_message);
        Button acceptButton = (Button) notificationDialog.findViewById(R.id.button_accept);
        Button refuseButton = (Button) notificationDialog.findViewById(R.id.button_decline);

        if (notificationType.equals(GAME_COMPLETED)) {
            notificationTextView.setText(R.string.dialog_notification_message_game_completed);
        } else if (notificationType.equals(INVITATION_TO_PLAY)) {
            notificationTextView.setText(R.string.dialog_notification_message_invitation);
        } else if (notificationType.equals(GENERIC_NOTIF)) {
            if(notificationMessage != null) {
                // The message is rendered as HTML, and LinkMovementMethod makes its links
                // clickable; a null message leaves the layout's default text.
                notificationTextView.setText(Html.fromHtml(notificationMessage));
                notificationTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        // Generic notifications have a single button: accept is removed and decline is relabelled
        // as close.
        if (notificationType.equals(GENERIC_NOTIF)) {
            acceptButton.setVisibility(View.GONE);
            refuseButton.setText(R.string.close);
        } else {
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a current person, the user is asked to identify before anything else
                    // happens; the dialog is dismissed in both branches.
                    if (Person.currentPerson == null) {
                        requester.showDialogProfileIdentification(view);
                    } else {
                        //Person on the system : we are ready to go
                        if (notificationType.equals(GAME_COMPLETED)|| notificationType.equals(INVITATION_TO_PLAY)) {
                            // The notification type goes to MultiplayerDialogActivity as its
                            // notifType extra.
                            requester.nextActivity(MultiplayerDialogActivity.class, false, "notifType", notificationType);
                        }
                    }
                    notificationDialog.dismiss();
                }

            });
        }
        // Decline, or close for generic notifications, always just dismisses.
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationDialog.dismiss();
            }
        });

        return notificationDialog;
    }
}
