/*
 * Introductory page of the move break-time sequence that sets its description and loads three
 * icons, balance, spring and ready, into the left, center and right images with Glide. It gives
 * the "next" label and reports false for both action flags.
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

public class BreakTimeMoveIntroFragment extends BaseOnboardingFragment {

    private static final String TAG = "BreakTimeMoveIntroFragment";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This layout uses its own description id rather than the shared onboarding_desc used by
        // most other pages.
        StimartTextView desc = view.findViewById(R.id.break_time_move_intro_onboarding_desc);
        ImageView image1 = view.findViewById(R.id.onboarding_move_left);
        ImageView image2 = view.findViewById(R.id.onboarding_move_center);
        ImageView image3 = view.findViewById(R.id.onboarding_move_right);

        desc.setText(getString(R.string.onboarding_break_time_move_intro_text));
        // Three separate Glide requests, each bound to this fragment's lifecycle, so they load
        // independently and all stop with the fragment.
        Glide.with(this).load(R.drawable.icon_balance).into(image1);
        Glide.with(this).load(R.drawable.icon_spring).into(image2);
        Glide.with(this).load(R.drawable.icon_ready).into(image3);
    }

    @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
        // Fixed label; neither argument affects it.
        return context.getString(R.string.onboarding_btn_next);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.break_time_move_intro_fragment;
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
