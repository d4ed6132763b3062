/*
 * Opens a tapped menu section's subsections in a NestedFragment, either in the detail side of a
 * SlidingPaneLayout or as a full-screen dialog. Neither action overload does anything when the
 * section has no subsections. Highlighted item views are kept in a static list shared by every
 * instance. A new highlight first restores and clears all earlier ones.
 */
package com.teltano.games.presentation.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.utils.IAction;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.brimevel.utils.StimartTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Open fragment.
 *
 * @param <T> the type parameter
 */
public class OpenFragment<T> implements IAction<T> {
    /**
     * Views given focus; static, so shared by all instances and cleared when focus is reset.
     */
    private final static String TAG = OpenFragment.class.getSimpleName();
    /**
     * Holds the highlighted item views until the next reset, which restores and clears them.
     */
    private final static List<PersistenceItemClick> persistenceItemClicks = new ArrayList<>();
    private final MenuViewModel menuViewModel;
    private final FragmentManager fragmentManager;
    /**
     * Its detail side receives nested fragments on the sliding path, and it is opened after each
     * replacement.
     */
    private final SlidingPaneLayout slidingPaneLayout;
    private final Context context;

    /**
     * Instantiates a new Open fragment.
     *  @param fragmentManager the fragment manager
     * @param menuViewModel the menu view model
     * @param slidingPaneLayout the sliding pane layout
     * @param context the context
     */
    public OpenFragment(FragmentManager fragmentManager, MenuViewModel menuViewModel, SlidingPaneLayout slidingPaneLayout, Context context) {
        this.fragmentManager = fragmentManager;
        this.menuViewModel = menuViewModel;
        this.slidingPaneLayout = slidingPaneLayout;
        this.context = context;
    }

    /**
     * t is cast to Section, so any other type fails here. The pane path needs the sliding state on
     * and a tablet in landscape. A phone with sliding on still gets the dialog, with no highlight.
     */
    @Override
    public void action(TouchType type, T t, Sliding sliding, View view, int position, int ItemCount) {
        final Section section = ((Section) t);
        if (section.getSubSections().size() > 0) {
            if (sliding.getState() &&  isTabletInLandscape(context)) {
                // Earlier highlights are restored and the list emptied before this view is
                // recorded, so afterwards the list holds only this view.
                removeAllFocus();
                persistenceItemClicks.add(new PersistenceItemClick(view, position, ItemCount));
                setFocus(view, position, ItemCount);

                slidingOpen(slidingPaneLayout, fragmentManager, menuViewModel, section, sliding);
            } else {
                basicOpen(fragmentManager, menuViewModel, section, sliding);
            }
        }
    }

    @Override
    public void action(TouchType type, T t, Sliding sliding) {
        final Section section = ((Section) t);
        if (section.getSubSections().size() > 0) {
            if (sliding.getState()) {
                slidingOpen(slidingPaneLayout, fragmentManager, menuViewModel, section, sliding);
            } else {
                basicOpen(fragmentManager, menuViewModel, section, sliding);
            }
        }
    }

    /**
     * The title turns white and the pressed background is picked by list place. With ItemCount 3,
     * position 0 gets the first-item shape, 2 gets the last-item shape and 1 gets the plain shape.
     * A one-item list uses the plain pressed shape even at position 0.
     */
    private void setFocus(View view, int position, int ItemCount) {
        Log.e(TAG, "setFocus");
        ((TextView) view.findViewById(R.id.title)).setTextColor(context.getResources().getColor(R.color.white));
        if (ItemCount == 1) view.setBackgroundResource(R.drawable.pressed_background_settings_item);
        else if (position == 0) view.setBackgroundResource(R.drawable.pressed_first_background_settings_item);
        else if (position == ItemCount - 1) view.setBackgroundResource(R.drawable.pressed_last_background_settings_item);
        else view.setBackgroundResource(R.drawable.pressed_background_settings_item);
    }

    /**
     * Undoes setFocus for each recorded view, using the same position rules with default
     * backgrounds and black text, then empties the list.
     */
    private void removeAllFocus() {
        for (PersistenceItemClick persistenceItemClick : persistenceItemClicks) {
            ((StimartTextView) persistenceItemClick.getItem().findViewById(R.id.title)).setTextColor(context.getResources().getColor(R.color.black));
            if (persistenceItemClick.getItemCount() == 1) persistenceItemClick.getItem().setBackgroundResource(R.drawable.default_background_settings_item);
            else if (persistenceItemClick.getPosition() == 0) persistenceItemClick.getItem().setBackgroundResource(R.drawable.default_first_background_settings_item);
            else if (persistenceItemClick.getPosition() == persistenceItemClick.getItemCount() - 1) persistenceItemClick.getItem().setBackgroundResource(R.drawable.default_last_background_settings_item);
            else  persistenceItemClick.getItem().setBackgroundResource(R.drawable.default_background_settings_item);
        }
        persistenceItemClicks.clear();
    }

    @SuppressLint("CommitTransaction")
    private void slidingOpen(SlidingPaneLayout slidingPaneLayout, FragmentManager fragmentManager, MenuViewModel menuViewModel, Section section, Sliding sliding) {
        Log.e(TAG, "slidingOpen");
        NestedFragment nestedFragment = NestedFragment.newInstance();
        // No subtitle is passed, so the new fragment's subtitle view keeps its layout text.
        nestedFragment.setData(
                section.getTitle(),
                null,
                section.getSubSections(),
                menuViewModel,
                sliding
        );
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction = fragmentTransaction
                .setReorderingAllowed(true)
                .replace(-808784365, nestedFragment);
        // The fade is added only when the pane is already open, that is, when detail content
        // already on screen is being swapped.
        if (slidingPaneLayout.isOpen()) fragmentTransaction = fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
        // commit only schedules the transaction, so the pane opens now and the fragment swap runs
        // later on the main thread.
        slidingPaneLayout.open();
    }

    private void basicOpen(FragmentManager fragmentManager, MenuViewModel menuViewModel, Section section, Sliding sliding) {
        NestedFragment nestedFragment = NestedFragment.newInstance();
        nestedFragment.setData(
                section.getTitle(),
                null,
                section.getSubSections(),
                menuViewModel,
                sliding
        );
        // The dialog is shown on the same fragment manager, tagged with the class's simple name.
        nestedFragment.show(fragmentManager, NestedFragment.class.getSimpleName());
    }


    /**
     * A tablet means a smallest width of at least 600dp. 600dp in landscape gives true; 599dp, or
     * any width in portrait, gives false.
     */
    private static boolean isTabletInLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600 && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
