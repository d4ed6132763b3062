/*
 * Welcome page that fills its description with the app name, loads a coach image through Glide,
 * returns the "next" label for the action button and reports false for both action flags.
 */
package com.teltano.games.presentation.onboarding.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.teltano.games.R;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.brimevel.utils.StimartTextView;

public class WelcomeFragment extends BaseOnboardingFragment {

    private static final String TAG = "WelcomeFragment";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView desc = view.findViewById(R.id.onboarding_desc);
        ImageView image = view.findViewById(R.id.onboarding_coach);

        // The welcome string is used as a format pattern whose placeholder receives the app_name
        // string resource.
        desc.setText(String.format(getString(R.string.onboarding_welcome), getString(R.string.app_name)));
        // Glide.with(this) ties the image request to this fragment's lifecycle, so it stops when
        // the fragment does.
        Glide.with(this).load(R.drawable.onboarding_coach_1).into(image);
    }

        @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
        // The label is the same whatever the view model holds.
        return context.getString(R.string.onboarding_btn_next);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_fragment;
    }

    @Override
    public boolean requiredAction() {
        return false;
    }

    @Override
    public boolean requiredActionBtn() {
        return false;
    }

}
