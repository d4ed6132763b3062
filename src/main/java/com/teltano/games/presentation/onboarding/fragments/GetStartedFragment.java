/*
 * Shows the closing page. The description and a free-day view depend on whether the stored account
 * is in visit mode, and a coach image is loaded with Glide. Confetti rain once over the root view
 * after it is first laid out while visible. The page declares an action and a custom button label,
 * which is always the lets_go string.
 */
package com.teltano.games.presentation.onboarding.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.teltano.games.R;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.brimevel.account.Account;
import com.brimevel.utils.StimartTextView;
import com.github.jinatonic.confetti.CommonConfetti;

public class GetStartedFragment extends BaseOnboardingFragment {

    /**
     * Five confetti colours passed to CommonConfetti for the rain effect.
     */
    private final int[] colors = new int[]{
        Color.parseColor("#E35D42"),
        Color.parseColor("#DCD121"),
        Color.parseColor("#82B3FF"),
        Color.parseColor("#8D5DA9"),
        Color.parseColor("#81DF87")
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView textView = view.findViewById(R.id.onboarding_desc);

        View day = view.findViewById(R.id.day_free);

        // The account is read from the default shared preferences on each view creation; only
        // visit mode reveals day_free, which otherwise keeps the visibility set in the layout.
        if(Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(requireContext())).isModeVisit()) {
            day.setVisibility(View.VISIBLE);
            textView.setText(getString(R.string.onboarding_end_visit));
        } else {
            textView.setText(getString(R.string.onboarding_end_subscription));
        }

        ImageView imageView = view.findViewById(R.id.onboarding_coach);

        Glide.with(this)
                .load(R.drawable.onboarding_coach_3)
                .into(imageView);

        //Ajout de l'écouteur OnLayoutChangeListener
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Vérifie si la vue est visible avant de lancer les confettis
                if (view.getVisibility() == View.VISIBLE) {
                    // The cast requires the root of get_started_fragment to be a ViewGroup, since
                    // the confetti are drawn inside the view whose layout changed.
                    CommonConfetti.rainingConfetti((ViewGroup) view, colors).oneShot();
                    // A layout pass while the view is not visible keeps the listener attached, so
                    // the burst waits for a later pass in which the view is visible.
                    view.removeOnLayoutChangeListener(this); // Supprimer l'écouteur après l'initiation des confettis
                }
            }
        });

    }

    /**
     * Both flags are true, marking a page with its own action and button label.
     */
    @Override
    public boolean requiredAction() {
        return true;
    }

    @Override
    public boolean requiredActionBtn() {
        return true;
    }

    @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
        // The label is fixed, whatever the view model or account state.
        return context.getString(R.string.lets_go);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.get_started_fragment;
    }
}
