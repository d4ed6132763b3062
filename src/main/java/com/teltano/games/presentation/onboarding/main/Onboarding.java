/*
 * Runs the onboarding flow: onCreate sets up the environment, binds the action manager singleton
 * and view model, applies the onboarding type from the launch intent, and hands off to the action
 * manager if the main onboarding is already complete. The pager is built only once the view model
 * publishes its fragment list, wiring an adapter, a tab indicator and an OnboardingManager page
 * callback. A one-shot observer on the chosen flag jumps ahead and stores the matching country
 * name. Permission results clear a pending flag, advance one page and set alreadyAnswered, while
 * the page index is kept in the view model.
 */
package com.teltano.games.presentation.onboarding.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.teltano.games.R;
import com.teltano.games.presentation.onboarding.adapters.OnboardingAdapter;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.fragments.ChooseCountryFragment;
import com.teltano.games.presentation.onboarding.managers.OnboardingActionManager;
import com.teltano.games.presentation.onboarding.managers.OnboardingManager;
import com.teltano.games.presentation.onboarding.managers.SetupEnvManager;
import com.teltano.games.presentation.onboarding.models.OnboardingType;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.teltano.games.utils.OnboardingCheckDevice;
import com.teltano.games.utils.PermissionRequestCode;
import com.teltano.games.utils.PermissionUtils;
import com.brimevel.utils.StimartButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

public class Onboarding extends AppCompatActivity {

    private static final String TAG = Onboarding.class.getSimpleName();

    private ViewPager2 viewPager;
    private TabLayout tabIndicator;
    private StimartButton onboardingActionBtn;
    private View onboardingNextBtn;

    private OnboardingActionManager actionHandler;

    private OnboardingViewModel onboardingViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_onboarding_layout);

        // Runs before the dependencies are created, so the app manager, text-to-speech and the
        // connection or crash-reporting setup are in place for everything after it.
        SetupEnvManager.setupEnvironment(this);

        // Must come before the next two calls, which read onboardingViewModel and actionHandler;
        // initialize also has to precede getInstance, which throws while no instance exists.
        initializeDependencies();
        setFilterTypeOnBoarding();
        // When onboarding is already done, this starts the next activity and finishes this one,
        // but onCreate still carries on through the remaining steps.
        checkOnboardingCompleted();
        setupViews();

        // Fragments are built first; the observer below sets up the pager only for a non-null
        // list, and runs again on each later emission.
        onboardingViewModel.createFragments();
        onboardingViewModel.getFragments().observe(this, fragments -> {
            if (fragments != null) {
                setupViewPager(fragments);
            }
        });
    }

    private void setFilterTypeOnBoarding() {
        Intent intent = getIntent();
        if (intent != null) {
            onboardingViewModel.setOnBoardingType(OnboardingType.detachFrom(intent));
        }
    }

    private void initializeDependencies() {
        OnboardingActionManager.initialize(this);
        actionHandler = OnboardingActionManager.getInstance();
        onboardingViewModel = new ViewModelProvider(this).get(OnboardingViewModel.class);
        new OnboardingCheckDevice(this);
    }

    private void checkOnboardingCompleted() {
        if (onboardingViewModel.mainOnboardingIsCompleted()) {
            actionHandler.onboardingCompleted();
        }
    }

    private void setupViews() {
        viewPager = findViewById(R.id.onboarding_view_pager);
        tabIndicator = findViewById(R.id.tab_indicator);
        onboardingActionBtn = findViewById(R.id.onboarding_action_btn);
        onboardingNextBtn = findViewById(R.id.onboarding_next_btn);
    }

    private void setupViewPager(List<BaseOnboardingFragment> fragments) {
        OnboardingAdapter adapter = new OnboardingAdapter(getSupportFragmentManager(), getLifecycle(), fragments);
        viewPager.setAdapter(adapter);
        // The empty configure callback leaves the tabs without text or icons, so the layout only
        // marks the current page position.
        new TabLayoutMediator(tabIndicator, viewPager,(tab, position) -> {}).attach();

        // No reference is kept: the constructor registers the manager as the pager's page-change
        // callback, which keeps it reachable and drives button visibility and permission prompts.
        new OnboardingManager(
                onboardingViewModel,
                viewPager,
                fragments,
                onboardingActionBtn,
                onboardingNextBtn,
                tabIndicator
        );

        Observer<String> chosenCountryObserver = new Observer<String>() {
            @Override
            public void onChanged(String chosenFlagCode) {
                // An empty code is ignored, and so is any fragment list without a country-choice
                // page.
                if (!chosenFlagCode.isEmpty() && containsChooseCountryFragment(fragments)) {
                    Log.e(TAG, "CountryChosen : " + chosenFlagCode);
                    viewPager.setCurrentItem(2);
                    notifyActionManager();
                    onboardingViewModel.setFlagNameChosen(getCountryByCode(chosenFlagCode));
                    // Removing itself makes the jump and the download attempt happen once; later
                    // flag changes no longer move the pager.
                    onboardingViewModel.getFlagChosen().removeObserver(this);
                }
            }
        };

        onboardingViewModel.getFlagChosen().observe(this, chosenCountryObserver);

        // Restores the page saved in onSaveInstanceState, which lives in the view model and so
        // survives recreation.
        viewPager.setCurrentItem(onboardingViewModel.viewPagerIndex, true);
    }

    /**
     * Retrieves the name of a country based on its language code
     * from a predefined array of language codes and country names.
     *
     * This method iterates over a resource string array that contains language codes
     * and corresponding country names. If a matching code is found,
     * the corresponding country name is returned.
     *
     * @param code The language code to search for in the predefined array.
     * @return The country name that corresponds to the provided language code,
     *         or an empty string if no matching code is found.
     */
    private String getCountryByCode(String code) {
        String[] countryCodeRecord = getResources().getStringArray(R.array.lang_alter_tab);
        for (String record: countryCodeRecord) {
            // Each entry holds a code and a name separated by a comma; for example "fr,France"
            // with code "fr" returns "France".
            String[] splitRecord = record.split(",");
            if (splitRecord[0].equals(code)) {
                return splitRecord[1];
            }
        }
        return "";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(TAG, String.valueOf(onboardingViewModel.viewPagerIndex));
        onboardingViewModel.viewPagerIndex = viewPager.getCurrentItem();
    }

    private boolean containsChooseCountryFragment(List<BaseOnboardingFragment> fragments) {
        for (BaseOnboardingFragment fragment : fragments) {
            if (fragment instanceof ChooseCountryFragment) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request codes with no matching enum value are ignored.
        PermissionRequestCode perm = PermissionUtils.getPermissionRequestCode(requestCode);
        if (perm == null) return;

        // An empty result array, as for a cancelled request, leaves all flags and the current page
        // unchanged.
        if (grantResults.length > 0) {
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (perm == PermissionRequestCode.STORAGE_PERMISSION) {
                // Cleared whether or not access was granted, so the page callback stops
                // re-requesting storage.
                onboardingViewModel.requiredDownloadPermission = false;
                if (granted) {
                    notifyActionManager();
                }
            }

            if (perm == PermissionRequestCode.NOTIFICATION_PERMISSION) {
                onboardingViewModel.requiredNotificationPermission = false;

            }

            // Move to the next fragment
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            // One shared flag: once set, OnboardingManager no longer forces the pager back to
            // either permission page.
            onboardingViewModel.alreadyAnswered = true;
        }

    }

    private void notifyActionManager() {
        // Triggers the resource download only once storage access is granted
        if (PermissionUtils.storagePermissionGranted(this)) {
            actionHandler.downloadRes();
        }
    }
}
