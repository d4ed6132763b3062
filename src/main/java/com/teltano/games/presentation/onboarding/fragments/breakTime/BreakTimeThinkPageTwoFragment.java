/*
 * Think break-time page that sets a description and a hint, loads the balance icon into the coach
 * image with Glide, gives the "next" label and reports false for both action flags.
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

public class BreakTimeThinkPageTwoFragment extends BaseOnboardingFragment {

    private static final String TAG = "BreakTimeThinkPageTwoFragment";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView desc = view.findViewById(R.id.onboarding_desc);
        // Like page one, this layout carries a hint view next to the description.
        StimartTextView hint = view.findViewById(R.id.onboarding_hint);

        ImageView image = view.findViewById(R.id.onboarding_coach);

        desc.setText(getString(R.string.onboarding_break_time_think_page_two_benefice));
        hint.setText(getString(R.string.onboarding_break_time_think_page_two_hint));
        // Reuses the balance icon that the move intro page loads into its left image.
        Glide.with(this).load(R.drawable.icon_balance).into(image);

    }

    @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
        return context.getString(R.string.onboarding_btn_next);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.break_time_think_page_two_fragment;
    }

    @Override
    public boolean requiredAction() {
        // Both flags are false, as on page one; the following outro returns true.
        return false;
    }

    @Override
    public boolean requiredActionBtn() {
        return false;
    }

}
