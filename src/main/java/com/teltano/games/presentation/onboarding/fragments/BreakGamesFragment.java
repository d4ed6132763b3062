/*
 * Shows a description, a coach image loaded with Glide, and four draggable cards that a
 * ViewsAnimator animates inside the viewAnim container. The cards are rebuilt each time the root
 * view is attached to a window. Children other than the coach image are cleared, four drawables
 * are inflated into break_time_card layouts, and the card list goes to ViewsAnimator with the
 * value 1000 and the current display rotation. The fragment is the touch listener of every card,
 * and its four position fields carry the drag state from a gesture's down event to its move
 * events. The page declares no extra action and no button label.
 */
package com.teltano.games.presentation.onboarding.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.teltano.games.R;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.teltano.games.utils.ScreenOrientation;
import com.teltano.games.utils.ViewsAnimator;
import com.brimevel.utils.StimartTextView;

import java.util.ArrayList;
import java.util.List;

public class BreakGamesFragment extends BaseOnboardingFragment implements View.OnTouchListener {

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; each move event measures its offset
     * from these.
     */
    private float startX, startY;
    /**
     * Position of the pressed card within its parent at ACTION_DOWN, to which the finger offset is
     * added while dragging.
     */
    private float initialX, initialY;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView textView = view.findViewById(R.id.onboarding_desc);
        ImageView imageView = view.findViewById(R.id.break_time_coach);

        textView.setText(getString(R.string.onboarding_break));

        Glide.with(this)
                .load(R.drawable.onboarding_break_time_main)
                .into(imageView);

        // The cards are built on attach rather than here, and rebuilt on every attach, so the
        // container is emptied first to avoid stacking a second set of cards.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View view) {

                // Récupérer le ViewGroup parent
                ViewGroup viewGroup = view.findViewById(R.id.viewAnim);

                // Récupérer le nombre d'enfants dans le ViewGroup
                int childCount = viewGroup.getChildCount();

                // Parcourir les enfants du ViewGroup dans l'ordre inverse
                for (int i = childCount - 1; i >= 0; i--) {
                    // Récupérer l'enfant à l'index i
                    View child = viewGroup.getChildAt(i);

                    // Walking from the last index down means a removal never shifts the indices
                    // still to be visited; only the coach image declared in the layout survives.
                    if (child.getId() != R.id.break_time_coach) {
                        // Supprimer l'enfant du ViewGroup
                        viewGroup.removeView(child);
                    }

                }

                int[] intList  = getAllId();

                List<View> views = displayInFragment(view, intList);

                // Rotation is a Surface constant from 0 to 3; values 0, 1 and 2 index
                // ScreenOrientation directly, while 3 is mapped to index 1 below, so rotation 3
                // reuses the entry for rotation 1.
                int rotation = ((WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

                // No reference to the animator is kept; it receives the root view, the new cards,
                // the value 1000, the BREAKTIME coordinate set and the orientation.
                new ViewsAnimator(
                        view,
                        views,
                        1000,
                        ViewsAnimator.CoordType.BREAKTIME,
                        ScreenOrientation.values()[(rotation < 3) ? rotation : 1],
                        requireContext()
                );

            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View v) {

            }
        });

    }

    /**
     * Inflates one break_time_card per drawable id, sets that id on the card's coach image, adds
     * the card to viewAnim and returns the cards in input order.
     */
    private List<View> displayInFragment(View view, int[] list) {

        List<View> views = new ArrayList<>();

        // Récupérer la ViewAnim mère tous les enfants affichés
        ViewGroup viewGroup = view.findViewById(R.id.viewAnim);

        for (int res : list) {
            // Ajoute une nouvelle vue à Viewgroup à chaque itération dans une FrameLayout
            LayoutInflater layoutInflater = LayoutInflater.from(requireContext());
            // Inflating with the parent but without attaching gives the card the container's
            // layout params; addView below attaches it.
            FrameLayout itemLayout = (FrameLayout) layoutInflater.inflate(R.layout.break_time_card, viewGroup, false);
            // récup et ajout de l'image du coach
            ImageView imageView = itemLayout.findViewById(R.id.coach);
            imageView.setImageResource(res);

            viewGroup.addView(itemLayout);

            // rajoute la vue dans la liste des cartes
            views.add(itemLayout);

            // Every card shares this fragment as its listener, so the drag fields always belong to
            // whichever card was pressed last.
            itemLayout.setOnTouchListener(this);
        }

        return views;
    }

    /**
     * The four card drawables in display order; the number of cards follows the array length.
     */
    private int[] getAllId() {

        int[] intList = {
                R.drawable.onboarding_break_time_1,
                R.drawable.onboarding_break_time_2,
                R.drawable.onboarding_break_time_3,
                R.drawable.onboarding_break_time_4
        };

        return intList;
    }


    /**
     * Both flags false and a null label mean no extra action and no custom button label are
     * declared for this page.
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

    @Override
    protected int getLayoutId() {
        return R.layout.onboarding_breaktime_fragment;
    }

    /**
     * Drags the touched card with the finger, keeping its top-left corner within the screen's
     * pixel size.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        System.out.println("MotionEvent : " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startY = event.getRawY();
                initialX = v.getX();
                initialY = v.getY();
                // Returning true claims the gesture, so the following move events reach this
                // listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - startX;
                float deltaY = event.getRawY() - startY;
                float screenWidth = getResources().getDisplayMetrics().widthPixels;
                float screenHeight = getResources().getDisplayMetrics().heightPixels;
                // Example: a card at initialX 100, with the finger pressed at raw 300 and now at
                // raw 450, gives newX 250. With widthPixels 1080 and a 200 px wide card, newX is
                // capped at 880 and floored at 0.
                float newX = initialX + deltaX;
                float newY = initialY + deltaY;
                if (newX < 0) {
                    newX = 0;
                } else if (newX > screenWidth - v.getWidth()) {
                    newX = screenWidth - v.getWidth();
                }
                if (newY < 0) {
                    newY = 0;
                } else if (newY > screenHeight - v.getHeight()) {
                    newY = screenHeight - v.getHeight();
                }
                v.setX(newX);
                v.setY(newY);
                System.out.println("Coin supérieur gauche X : " + newX);
                System.out.println("Coin supérieur gauche Y : " + newY);
                break;

        }
        // Up and cancel events fall through to here, so the card stays wherever the last move
        // event left it.
        return true;
    }
}
