/*
 * Decides what the onboarding action button does for the page currently shown in a ViewPager2.
 * handleOnClick looks up the fragment at the pager's current index, so the fragments list must
 * match the pager's pages index by index. Notification and download-resource pages advance only
 * once their permission is granted and otherwise request it. Other pages move forward, and the
 * last one reports completion to OnboardingActionManager.
 */
package com.teltano.games.presentation.onboarding.handlers;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.fragments.DownloadResFragment;
import com.teltano.games.presentation.onboarding.fragments.TurnOnNotifFragment;
import com.teltano.games.presentation.onboarding.managers.OnboardingActionManager;
import com.teltano.games.presentation.onboarding.providers.ActionProvider;
import com.teltano.games.utils.PermissionRequestCode;
import com.teltano.games.utils.PermissionUtils;
import com.brimevel.tools.Tools;

import java.util.List;

public class ActionButtonHandler implements ActionProvider {
    private final OnboardingActionManager actionManager;
    private final ViewPager2 viewPager;
    private final List<BaseOnboardingFragment> fragments;
    private static final String TAG = ActionButtonHandler.class.getSimpleName();

    public ActionButtonHandler(ViewPager2 viewPager, List<BaseOnboardingFragment> fragments) {
        actionManager = OnboardingActionManager.getInstance();
        this.viewPager = viewPager;
        this.fragments = fragments;
    }

    public void handleOnClick(){
        int currentPosition = viewPager.getCurrentItem();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(viewPager.getContext());
        PermissionUtils permissionUtils = new PermissionUtils();
        // The type checks run before the position checks, so a notification or download page at
        // the last index goes to its permission branch and never calls onboardingCompleted from
        // here.
        if (fragments.get(currentPosition) instanceof TurnOnNotifFragment) {
            handleTurnOnNotification(currentPosition, notificationManagerCompat, permissionUtils);
        } else if (fragments.get(currentPosition) instanceof DownloadResFragment) {
            handleDownloadResource(currentPosition, permissionUtils);
        } else if(currentPosition < fragments.size() - 1){
            viewPager.setCurrentItem(currentPosition + 1, true);
        } else if(currentPosition == fragments.size() - 1){
            actionManager.onboardingCompleted();
        } else{
            viewPager.setCurrentItem(currentPosition, true);
        }
    }

    @Override
    public void handleTurnOnNotification(int currentPosition, NotificationManagerCompat notificationManagerCompat, PermissionUtils permissionUtils) {
        Log.e(TAG, "requestNotificationPermission : " + Tools.hasPermissions(viewPager.getContext(), Manifest.permission.POST_NOTIFICATIONS));
        // When the permission is missing, the pager stays on the current page; a later tap checks
        // again and advances once the permission is granted.
        if (Tools.hasPermissions(viewPager.getContext(), Manifest.permission.POST_NOTIFICATIONS)) {
            viewPager.setCurrentItem(currentPosition + 1, true);
        } else {
            Log.e(TAG, "requestNotificationPermission");
            // Both requests cast the pager's context to Activity, so the pager must be created
            // with an Activity context or a ClassCastException is thrown.
            permissionUtils.requestNotificationPermission((Activity) viewPager.getContext(), PermissionRequestCode.NOTIFICATION_PERMISSION);
            ActivityCompat.requestPermissions((Activity) viewPager.getContext(),
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, PermissionRequestCode.NOTIFICATION_PERMISSION.getCode());
        }
    }

    @Override
    public void handleDownloadResource(int currentPosition, PermissionUtils permissionUtils) {
        Log.e(TAG, "storagePermissionGranted : " + Tools.hasPermissions(viewPager.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The branch decision comes from PermissionUtils.storagePermissionGranted, not from the
        // Tools check that the log line above prints.
        if (PermissionUtils.storagePermissionGranted(viewPager.getContext())) {
            viewPager.setCurrentItem(currentPosition + 1, true);
        } else {
            Log.e(TAG, "Activity : " + viewPager.getContext());
            ActivityCompat.requestPermissions((Activity) viewPager.getContext(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionRequestCode.STORAGE_PERMISSION.getCode());
        }
    }


}
