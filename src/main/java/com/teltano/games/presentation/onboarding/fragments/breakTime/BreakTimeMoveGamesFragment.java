/*
 * Onboarding page that shows five randomly chosen break-time games as icon cards, each bordered in
 * the game's own color, and passes them to a ViewsAnimator. On each attach of the root view the
 * container is cleared, getAllId draws distinct categories from a string array and resolves each
 * to an icon drawable and a color by name, and displayInFragment inflates one card per pair. The
 * display rotation is reduced to a ScreenOrientation index before the animator is built. No action
 * button label is given and both action flags are false.
 */
package com.teltano.games.presentation.onboarding.fragments.breakTime;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.teltano.games.R;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.teltano.games.utils.ScreenOrientation;
import com.teltano.games.utils.ViewsAnimator;
import com.brimevel.utils.StimartTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BreakTimeMoveGamesFragment extends BaseOnboardingFragment {

    private static final String TAG = "BreakTimeMoveGamesFragment";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView desc = view.findViewById(R.id.break_time_move_games_onboarding_desc);
        desc.setText(getString(R.string.onboarding_break_time_move_games));

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

                ViewGroup viewGroup = view.findViewById(R.id.viewAnim);
                // Clearing first means each attach shows a fresh random set of five cards instead
                // of adding them to the previous ones.
                viewGroup.removeAllViews();

                // In each pair, first is the icon drawable id and second is the color id.
                List<Pair<Integer, Integer>> gameIdsPerColor = getAllId(getContext());
                List<View> views = displayInFragment(view, gameIdsPerColor);

                WindowManager windowManager = (WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE);
                int screenIndex = windowManager.getDefaultDisplay().getRotation();
                // Rotation 3 (270 degrees) is folded onto index 1, so rotations 0, 1, 2, 3 select
                // constants 0, 1, 2, 1.
                ScreenOrientation screenOrientation = ScreenOrientation.values()[screenIndex >= 3 ? 1 : screenIndex];
                // Unlike the training page, the container itself rather than the root view is
                // passed to the animator.
                ViewsAnimator viewAnimator = new ViewsAnimator(viewGroup, views, 1000, ViewsAnimator.CoordType.GAMES, screenOrientation, requireContext());
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                Log.e("CognitiveGamesFragment", "onViewDetachedFromWindow");
            }
        });
    }

    private List<View> displayInFragment(View viewGroup, List<Pair<Integer, Integer>> gameIdsPerColor) {
        List<View> gameProgramViews = new ArrayList<>();
        ViewGroup mViewGroupAnim = viewGroup.findViewById(R.id.viewAnim);
        LayoutInflater myInflater = LayoutInflater.from(requireContext());
        for (Pair<Integer, Integer> ids : gameIdsPerColor) {
            // Every card comes from the same layout; only its border color and icon differ.
            CardView programView = (CardView) myInflater.inflate(R.layout.game_icon_card, mViewGroupAnim, false);
            programView.setBackgroundResource(R.drawable.game_icon_card_border);
            Drawable backgroundDrawable = programView.getForeground();
            // The stroke is applied only when the card's foreground is a GradientDrawable; mutate
            // gives this card its own drawable state, so recoloring one card leaves the others
            // sharing the resource unchanged. Stroke width 8 is in pixels.
            if (backgroundDrawable instanceof GradientDrawable) {
                ((GradientDrawable) backgroundDrawable.mutate()).setStroke(8, getResources().getColor(ids.second));
            }
            ImageView imageView = programView.findViewById(R.id.game_icon);
            imageView.setImageResource(ids.first);

            mViewGroupAnim.addView(programView);
            gameProgramViews.add(programView);
        }
        return gameProgramViews;
    }

    private List<Pair<Integer, Integer>> getAllId(Context context) {

        // Category names drive the resource lookup by naming convention: a category "FOO" maps to
        // drawable icon_foo and color foo_background.
        String[] categories = getResources().getStringArray(R.array.break_time_categories);
        List<Pair<Integer, Integer>> iconAndBackgroundIds = new ArrayList<>();
        Random random = new Random();

        int numGames = 5;
        // The loop ends only after five distinct eligible icons are found, so the array must hold
        // at least five categories, other than LOST_POEM, that have an icon drawable; repeated
        // random picks are rejected and drawn again.
        while (iconAndBackgroundIds.size() < numGames) {
            String category = categories[random.nextInt(categories.length)];

            // getIdentifier returns 0 when no resource has that name; the check below rejects
            // that, along with icons already chosen and the LOST_POEM category.
            int resIcon = getResources().getIdentifier("icon_" + category.toLowerCase(), "drawable", context.getPackageName());
            if (!containsGameIcon(iconAndBackgroundIds, resIcon) && resIcon != 0 && !category.equals("LOST_POEM")) {
                int resBackground = getResources().getIdentifier(category.toLowerCase() + "_background", "color", context.getPackageName());
                iconAndBackgroundIds.add(new Pair<>(resIcon, resBackground));
            }
        }
        return iconAndBackgroundIds;
    }

    private boolean containsGameIcon(List<Pair<Integer, Integer>> list, int gameIcon) {
        for (Pair<Integer, Integer> pair : list) {
            // pair.first is unboxed to int here, so ids compare by value.
            if (pair.first == gameIcon) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.break_time_move_games_fragment;
    }

    @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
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
