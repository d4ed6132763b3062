/*
 * Shows a description built from onboarding_stats with the app name formatted in, plus four tip
 * layouts that a ViewsAnimator moves inside the viewAnim container. The tips are rebuilt on every
 * attach of the root view. Children other than the coach_scientist view are removed from the back,
 * each tip layout is inflated and added, and the list goes to ViewsAnimator with the SIDE
 * coordinate set. Tips get no touch handling, and the page declares no action or button label.
 */
package com.teltano.games.presentation.onboarding.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltano.games.R;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.teltano.games.utils.ScreenOrientation;
import com.teltano.games.utils.ViewsAnimator;
import com.brimevel.utils.StimartTextView;

import java.util.ArrayList;
import java.util.List;

public class TipsFragment extends BaseOnboardingFragment {

    private final static String TAG = TipsFragment.class.getSimpleName();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView textView = view.findViewById(R.id.onboarding_desc);
        // String.format ignores extra arguments, so if onboarding_stats has no format specifier
        // the app name simply does not appear.
        String format = String.format(getString(R.string.onboarding_stats), getString(R.string.app_name));
        textView.setText(format);

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View view) {

                // Récupérer le ViewGroup parent
                ViewGroup viewGroup = view.findViewById(R.id.viewAnim);

                // Logs the child count before cleanup, which shows how many views a previous
                // attach left behind.
                Log.e(TAG, "tipsItem : " + viewGroup.getChildCount());

                // Récupérer le nombre d'enfants dans le ViewGroup
                int childCount = viewGroup.getChildCount();

                // Parcourir les enfants du ViewGroup dans l'ordre inverse
                for (int i = childCount - 1; i >= 0; i--) {
                    // Récupérer l'enfant à l'index i
                    View child = viewGroup.getChildAt(i);

                    // Walking backwards keeps unvisited indices stable while removing; only the
                    // coach_scientist view from the layout survives, so repeated attaches do not
                    // stack tips.
                    if (child.getId() != R.id.coach_scientist) {
                        // Supprimer l'enfant du ViewGroup
                        viewGroup.removeView(child);
                    }
                }

                int[] intList  = getAllId();

                List<View> views = displayInFragment(view, intList);

                Log.e(TAG, "views : " + views);

                // Rotation 3 is mapped to index 1 below, so ScreenOrientation is only ever indexed
                // with 0, 1 or 2.
                int rotation = ((WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

                // No reference to the animator is kept; it receives the root view, the tips, the
                // value 1000, the SIDE coordinate set and the orientation.
                new ViewsAnimator(
                        view, // viewAnim
                        views, // iconList
                        1000,
                        ViewsAnimator.CoordType.SIDE,
                        ScreenOrientation.values()[(rotation < 3) ? rotation : 1],
                        requireContext()
                );

            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View v) {

            }

        });

    }
    @Override
    protected int getLayoutId() {
        return R.layout.tips_fragment;
    }

    /**
     * Each id here is a whole layout inflated as is, so each tip's look comes from its own layout
     * file; the views are returned in input order.
     */
    private List<View> displayInFragment(View view, int[] list) {

        List<View> views = new ArrayList<>();

        // Récupérer la ViewAnim mère tous les enfants affichés
        ViewGroup viewGroup = view.findViewById(R.id.viewAnim);

        for (int res : list) {
            // Ajoute une nouvelle vue à Viewgroup à chaque itération
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Inflated with the container's layout params but not attached; addView attaches it
            // explicitly.
            View itemLayout = layoutInflater.inflate(res, viewGroup, false);

            viewGroup.addView(itemLayout);

            // rajoute la vue dans la liste des astuces
            views.add(itemLayout);
        }

        return views;
    }

    /**
     * The four tip layouts in display order; adding an entry adds a tip.
     */
    private int[] getAllId() {

        int[] intList = {
                R.layout.stats1_tips,
                R.layout.stats2_tips,
                R.layout.stats3_tips,
                R.layout.stats4_tips
        };

        return intList;
    }

    /**
     * No action and no custom button label are declared for this page.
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
}
