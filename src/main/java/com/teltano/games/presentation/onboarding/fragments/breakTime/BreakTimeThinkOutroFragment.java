/*
 * Closing page of the think break-time sequence that sets the outro text, loads a games image with
 * Glide, labels the action button with the lets_go string and reports true for both action flags.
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

public class BreakTimeThinkOutroFragment extends BaseOnboardingFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView desc = view.findViewById(R.id.onboarding_desc);
        ImageView image = view.findViewById(R.id.onboarding_coach);

        desc.setText(getString(R.string.onboarding_break_time_think_outro));
        Glide.with(this).load(R.drawable.number_games_all_image).into(image);

    }

    @Override
    protected int getLayoutId() {
        // Same layout as BreakTimeMoveOutroFragment; only the text and image differ between the
        // two outros.
        return R.layout.break_time_move_think_outro_fragment;
    }

    @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
        return context.getString(R.string.lets_go);
    }

    @Override
    public boolean requiredAction() {
        // True, like the move outro, whereas the think intro and the two think pages return false.
        return true;
    }

    @Override
    public boolean requiredActionBtn() {
        return true;
    }
}
