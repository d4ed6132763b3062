/*
 * Onboarding page that sets a cognitive-training description and, each time its root view is
 * attached to a window, rebuilds a set of five training category cards and hands them to a
 * ViewsAnimator. The attach listener clears the animation container, inflates the layouts listed
 * by getAllId through displayInFragment, then reads the display rotation to pick a
 * ScreenOrientation for the animator. The page gives no action button label and reports false for
 * both action flags.
 */
package com.teltano.games.presentation.onboarding.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.teltano.games.R;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.teltano.games.utils.ScreenOrientation;
import com.teltano.games.utils.ViewsAnimator;
import com.brimevel.utils.StimartTextView;

import java.util.ArrayList;
import java.util.List;

public class TrainingGamesFragment extends BaseOnboardingFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView desc = view.findViewById(R.id.onboarding_desc);
        desc.setText(getString(R.string.onboarding_cognitive));

        // The listener fires on every attach, while onViewCreated runs once per view, so the cards
        // are rebuilt each time the page returns to a window.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                ViewGroup viewGroup = view.findViewById(R.id.viewAnim);
                // Clearing first keeps a re-attach from stacking a second set of five cards on top
                // of the previous ones.
                viewGroup.removeAllViews();

                int[] trainingGameIds = getAllId();
                List<View> views = displayInFragment(view, trainingGameIds);

                WindowManager windowManager = (WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE);
                int screenIndex = windowManager.getDefaultDisplay().getRotation();
                // getRotation returns 0 to 3; value 3 (270 degrees) is folded onto index 1, so
                // rotations 0, 1, 2, 3 select constants 0, 1, 2, 1 and only the first three
                // ScreenOrientation constants are used.
                ScreenOrientation screenOrientation = ScreenOrientation.values()[screenIndex >= 3 ? 1 : screenIndex];
                ViewsAnimator viewAnimator = new ViewsAnimator(view, views, 1000, ViewsAnimator.CoordType.TRAINING, screenOrientation, requireContext());

            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Do nothing
            }
        });

    }

    /**
     * Inflates each layout of {@code trainingIds} into the animation container.
     *
     * @param viewGroup root {@link View} holding the animation container
     * @return the inflated views
     */
    private List<View> displayInFragment(View viewGroup, int[] trainingIds){
        List<View> gameProgramViews = new ArrayList<>();
        ViewGroup mViewGroupAnim = viewGroup.findViewById(R.id.viewAnim);
        LayoutInflater myInflater = LayoutInflater.from(getContext());
        for(int gameId: trainingIds) {

            // Inflating with attachToRoot false gives the card the container's layout params
            // without adding it; the explicit addView then appends it, so cards appear in array
            // order.
            View programView = myInflater.inflate(gameId, mViewGroupAnim, false);
            mViewGroupAnim.addView(programView);
            gameProgramViews.add(programView);
        }

        return gameProgramViews;
    }



    /**
     * Five layouts; their array order is the order in which cards are added to the container and
     * returned to the animator.
     */
    private int[] getAllId(){
        return new int[]{R.layout.perception_item, R.layout.memory_item, R.layout.attention_item, R.layout.strategy_item, R.layout.language_item};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.training_games_fragment;
    }

    @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
        // Null label, as in BreakTimeMoveGamesFragment, whereas the other pages return a string
        // resource.
        return null;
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
