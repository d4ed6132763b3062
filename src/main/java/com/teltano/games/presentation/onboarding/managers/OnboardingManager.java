package com.teltano.games.presentation.onboarding.managers;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.fragments.ChooseCountryFragment;
import com.teltano.games.presentation.onboarding.fragments.DownloadResFragment;
import com.teltano.games.presentation.onboarding.fragments.TurnOnNotifFragment;
import com.teltano.games.presentation.onboarding.fragments.WelcomeFragment;
import com.teltano.games.presentation.onboarding.handlers.ActionButtonHandler;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.teltano.games.utils.PermissionRequestCode;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartButton;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Manages the onboarding process, handling page changes, UI updates,
 * and permissions for the ViewPager fragments.
 */
public class OnboardingManager extends ViewPager2.OnPageChangeCallback {

    private static final String TAG = "OnboardingManager";

    private final OnboardingViewModel onboardingViewModel;
    private final ViewPager2 viewPager;
    private final List<BaseOnboardingFragment> fragments;
    private final StimartButton onboardingActionBtn;
    private final View onboardingNextBtn;
    private Observer<String> countryChosenObserver;
    private final TabLayout tabIndicator;
    private ActionButtonHandler actionButtonHandler;

    public OnboardingManager(
            OnboardingViewModel onboardingViewModel,
            ViewPager2 viewPager,
            List<BaseOnboardingFragment> fragments,
            StimartButton onboardingActionBtn,
            View onboardingNextBtn,
            TabLayout tabIndicator) {
        this.onboardingViewModel = onboardingViewModel;
        this.fragments = fragments;
        this.viewPager = viewPager;
        this.tabIndicator = tabIndicator;
        this.onboardingActionBtn = onboardingActionBtn;
        this.onboardingNextBtn =onboardingNextBtn;
        // Registers itself and the click listeners at construction, so creating the object is
        // enough to activate it.
        init();
    }

    /**
     * Initializes the ViewPager callback and click listeners for action and next buttons.
     */
    private void init() {
        // Register ViewPager callback
        this.viewPager.registerOnPageChangeCallback(this);

        // Initialize action button handler
        actionButtonHandler = new ActionButtonHandler(viewPager, fragments);

        // Share one click listener between both buttons
        View.OnClickListener clickListener = view -> actionButtonHandler.handleOnClick();
        // Both buttons share one handler; only their visibility differs per page.
        onboardingNextBtn.setOnClickListener(clickListener);
        onboardingActionBtn.setOnClickListener(clickListener);
    }

    /**
     * Callback method triggered when the ViewPager is scrolled.
     * It observes scrolling events and updates the onboarding UI accordingly.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only handle logic when the page is fully scrolled
        if (positionOffsetPixels == 0) {

            // Registers a forever-observer on every settled scroll while a
            // ChooseCountryFragment exists; it replaces the one registered before it.
            for (BaseOnboardingFragment fragment:fragments) {
                if (fragment instanceof ChooseCountryFragment) {
                    observeCountryChosen();
                    break;
                }
            }

            // The view model's "required" flags start the jump-and-request; they are set lower
            // down when a permission page is shown and cleared in Onboarding once the user
            // answers.
            if (onboardingViewModel.requiredNotificationPermission) {
                for (int i = 0; i < fragments.size(); i++) {
                    // alreadyAnswered is shared by both permission pages, so once any permission
                    // is answered neither prompt is forced again.
                    if (fragments.get(i) instanceof TurnOnNotifFragment && !onboardingViewModel.alreadyAnswered) {
                        viewPager.setCurrentItem(i);
                        ActivityCompat.requestPermissions(
                                (Activity) viewPager.getContext(),
                                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                PermissionRequestCode.NOTIFICATION_PERMISSION.getCode()
                        );
                        break;
                    }
                }
            }

            // Storage is checked after notification; if both are required, the pager ends on the
            // download page.
            if (onboardingViewModel.requiredDownloadPermission) {
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) instanceof DownloadResFragment && !onboardingViewModel.alreadyAnswered) {
                        viewPager.setCurrentItem(i);
                        ActivityCompat.requestPermissions(
                                (Activity) viewPager.getContext(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PermissionRequestCode.STORAGE_PERMISSION.getCode()
                        );
                        break;
                    }
                }
            }

            // Check if the current page is the turn on notification fragment
            if (fragments.get(viewPager.getCurrentItem()) instanceof TurnOnNotifFragment) {
                onboardingViewModel.requiredNotificationPermission = !NotificationManagerCompat.from(viewPager.getContext()).areNotificationsEnabled();
            }

            // Check if the current page is the download resource fragment
            if (fragments.get(viewPager.getCurrentItem()) instanceof DownloadResFragment) {
                // Derived from the live permission state each time the download page settles.
                onboardingViewModel.requiredDownloadPermission = !Tools.hasPermissions(viewPager.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // Called last so the base callback sees the scroll after this logic has run.
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Each selection resets the button and tab visibility for the new page.
        updateOnboardingUI(position);
    }

    /**
     * Updates the UI elements based on the current fragment in the ViewPager.
     *
     * @param position The position of the currently selected fragment in the ViewPager.
     */
    private void updateOnboardingUI(int position) {
        // Get the current fragment at the given position
        BaseOnboardingFragment currentFragment = fragments.get(position);

        // Update the text and visibility of the action button based on the current fragment
        onboardingActionBtn.setText(currentFragment.onboardingActionBtn(onboardingViewModel, viewPager.getContext()));

        // Set the visibility of the action button
        onboardingActionBtn.setVisibility(
                currentFragment.requiredAction() && currentFragment.requiredActionBtn()
                        ? View.VISIBLE
                        : View.GONE
        );

        // Set the visibility of the next button
        onboardingNextBtn.setVisibility(
                currentFragment.requiredAction()
                        ? View.GONE
                        : View.VISIBLE
        );

        // Set the visibility of the tab indicator
        tabIndicator.setVisibility(
                currentFragment.requiredAction()
                        ? View.GONE
                        : View.VISIBLE
        );

        // Scroll to the fragment at the specified position
        viewPager.setCurrentItem(position, true);
    }

    private void observeCountryChosen() {
        if (countryChosenObserver != null) {
            onboardingViewModel.getFlagChosen().removeObserver(countryChosenObserver);
        }
        countryChosenObserver = flag -> {
            // An empty flag outside the welcome and country pages means no country was chosen yet,
            // so the user is sent back to pick one.
            if (flag.isEmpty() && !isWelcomeOrChooseCountryFragment(viewPager.getCurrentItem())) {
                viewPager.setCurrentItem(getChooseCountryFragmentIndex(), true);
                onboardingViewModel.getFlagChosen().removeObserver(this.countryChosenObserver);
            }
        };
        // observeForever ties the observer to no lifecycle; it stays registered until the
        // empty-flag case removes it or the next call replaces it.
        onboardingViewModel.getFlagChosen().observeForever(countryChosenObserver);
    }

    private boolean isWelcomeOrChooseCountryFragment(int page) {
        return fragments.get(page) instanceof WelcomeFragment || fragments.get(page) instanceof ChooseCountryFragment;
    }

    private int getChooseCountryFragmentIndex() {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof ChooseCountryFragment) {
                return i;
            }
        }
        // Falls back to page 0 when no ChooseCountryFragment exists.
        return 0;
    }


}
