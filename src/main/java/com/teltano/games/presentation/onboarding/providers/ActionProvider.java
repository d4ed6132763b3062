/*
 * Callback contract with two methods, one handling a resource download and the other turning on
 * notifications, each given an int flag and a PermissionUtils instance.
 */
package com.teltano.games.presentation.onboarding.providers;

import androidx.core.app.NotificationManagerCompat;

import com.teltano.games.utils.PermissionUtils;

public interface ActionProvider {

    void handleDownloadResource(int needPermission, PermissionUtils permissionUtils);

    void handleTurnOnNotification(
            int needSetupNotification,
            NotificationManagerCompat notificationManagerCompat,
            PermissionUtils permissionUtils
    );

}
