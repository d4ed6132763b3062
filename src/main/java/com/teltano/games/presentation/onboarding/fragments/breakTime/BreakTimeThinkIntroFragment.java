/*
 * Opening page of the think break-time sequence that sets its description, loads an illustration
 * into the coach image with Glide, gives the "next" label and reports false for both action flags.
 */
package com.teltano.games.presentation.onboarding.fragments.breakTime;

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

public class BreakTimeThinkIntroFragment extends BaseOnboardingFragment {

    private static final String TAG = "BreakTimeThinkIntroFragment";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView desc = view.findViewById(R.id.onboarding_desc);
        ImageView image = view.findViewById(R.id.onboarding_coach);

        desc.setText(getString(R.string.onboarding_break_time_think_intro));
        // Glide.with(this) binds the load to this fragment, so it is cancelled if the fragment
        // goes away first.
        Glide.with(this).load(R.drawable.onboarding_break_time_think_intro_moderate_use).into(image);
    }

    @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
        // The label is fixed; neither the view model nor any stored state changes it.
        return context.getString(R.string.onboarding_btn_next);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.break_time_think_intro_fragment;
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
