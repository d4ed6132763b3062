/*
 * Think break-time page that sets a description and a hint, loads two pictures into the top and
 * bottom image views with Glide, gives the "next" label and reports false for both action flags.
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

public class BreakTimeThinkPageOneFragment extends BaseOnboardingFragment {

    private static final String TAG = "BreakTimeThinkPageOneFragment";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView desc = view.findViewById(R.id.onboarding_desc);
        // The hint is a second text view in this layout, absent from single-text pages such as the
        // think intro.
        StimartTextView hint = view.findViewById(R.id.onboarding_hint);
        ImageView imageTop = view.findViewById(R.id.onboarding_break_time_picture_top);
        ImageView imageBottom = view.findViewById(R.id.onboarding_break_time_picture_bottom);

        desc.setText(getString(R.string.onboarding_break_time_think_page_one_addiction));
        hint.setText(getString(R.string.onboarding_break_time_think_page_one_hint));
        // Top and bottom pictures are separate Glide requests, each tied to this fragment's
        // lifecycle.
        Glide.with(this).load(R.drawable.onboarding_break_time_think_page_one_top).into(imageTop);
        Glide.with(this).load(R.drawable.onboarding_break_time_think_page_one_bottom).into(imageBottom);
    }

    @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
        // Fixed label, the same as on the other intermediate pages of this sequence.
        return context.getString(R.string.onboarding_btn_next);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.break_time_think_page_one_fragment;
    }

    @Override
    public boolean requiredAction() {
        // False for both flags, as on every intermediate page; only the outros and the
        // notification page return true.
        return false;
    }

    @Override
    public boolean requiredActionBtn() {
        return false;
    }

}
