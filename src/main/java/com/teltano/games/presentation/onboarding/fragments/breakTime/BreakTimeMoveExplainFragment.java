/*
 * Break-time explanation page that sets its description, loads the follow-music icon into the
 * coach image with Glide, gives the "next" label and reports false for both action flags.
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

public class BreakTimeMoveExplainFragment extends BaseOnboardingFragment {

    private static final String TAG = "BreakTimeMoveExplainFragment";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView desc = view.findViewById(R.id.onboarding_desc);
        ImageView image = view.findViewById(R.id.onboarding_coach);

        // Text and image are set once per view creation; nothing here reacts to attach or detach,
        // unlike the animated pages.
        desc.setText(getString(R.string.onboarding_break_time_move_explain));
        Glide.with(this).load(R.drawable.icon_follow_music).into(image);
    }

    @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
        return context.getString(R.string.onboarding_btn_next);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.break_time_move_explain_fragment;
    }

    @Override
    public boolean requiredAction() {
        // Both flags are false, matching the other intermediate pages; only the outro pages and
        // the notification page return true.
        return false;
    }

    @Override
    public boolean requiredActionBtn() {
        return false;
    }

}
