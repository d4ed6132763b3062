/*
 * Shows a single page on the chears_fragment layout whose description is the onboarding_chears
 * string; it declares no extra action and no button label.
 */
package com.teltano.games.presentation.onboarding.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltano.games.R;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.brimevel.utils.StimartTextView;

public class ChearsFragment extends BaseOnboardingFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView textView = view.findViewById(R.id.onboarding_desc);

        // The text is set each time the view is created, replacing whatever the layout declares
        // for onboarding_desc.
        textView.setText(getString(R.string.onboarding_chears));

    }

    /**
     * Both flags false and a null label mean no action and no custom button text are declared for
     * this page.
     */
    @Override
    public boolean requiredAction() {
        return false;
    }

    @Override
    public boolean requiredActionBtn() {
        return false;
    }

    @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chears_fragment;
    }
}
