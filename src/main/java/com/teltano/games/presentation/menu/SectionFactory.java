/*
 * Turns a list of Section objects into RecyclerViews appended to the LinearLayout with id
 * recycler_view_container. The container is looked up first in the parent view and then in the
 * fallback view. For each section that has an adapter, createSection makes a vertical RecyclerView
 * tagged with the section's SectionTag. It then sets a DefaultAdapter wrapping the section's
 * adapter with a layout manager chosen from the adapter's TypeOfRecycler. Finally it sets
 * visibility from the hide flag and adds the view, so sections appear in list order.
 */
package com.teltano.games.presentation.menu;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.List;

public class SectionFactory {
    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>>
    void createSection(LayoutInflater inflater, View parentView, List<Section> sections, MenuViewModel menuViewModel, Sliding sliding) {
        // Passes no fallback view, so parentView itself must contain the container.
        createSection(null, inflater, parentView, sections, menuViewModel, sliding);
    }

    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>>
    void createSection(View fallbackView, LayoutInflater inflater, View parentView, List<Section> sections, MenuViewModel menuViewModel, Sliding sliding) {
        LinearLayout linearLayout = parentView.findViewById(R.id.recycler_view_container);
        // Look up the container in the fallback view when the parent view has none
        if (linearLayout == null) {
            linearLayout = fallbackView.findViewById(R.id.recycler_view_container);
        }
        Log.e("SectionFactory", "container : " + linearLayout);
        // A null list adds nothing to the container.
        if (sections != null) {
            // One try surrounds the whole loop, so an exception on one section stops the later
            // sections while views already added stay in the container.
            try {
                for (Section section : sections) {
                    // Sections without an adapter are skipped entirely and get no RecyclerView.
                    if (shouldCreateSection(section)) {
                        RecyclerView recyclerView = createRecyclerView(inflater, section);
                        Log.e("SectionFactory", section.getTitle() + " | shouldBeHide : " + section.isHideCondition()
                                + " | data " + section.getCustomData());
                        recyclerView.setAdapter(createAdapter(inflater.getContext(), section, menuViewModel, sliding));
                        // Hidden sections still get a RecyclerView with its adapter, only marked
                        // GONE, so the view exists and can be found by its tag.
                        recyclerView.setVisibility(section.isHideCondition() ? View.GONE : View.VISIBLE);
                        linearLayout.addView(recyclerView);
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }

    private static boolean shouldCreateSection(Section section) {
        return section.getAdapter() != null;
    }

    @NonNull
    private static RecyclerView createRecyclerView(LayoutInflater inflater, Section section) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        // Tagging with the SectionTag lets other code locate this section's RecyclerView with
        // findViewWithTag.
        recyclerView.setTag(section.getTag());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // This outer manager stacks the section vertically; the layout for the items themselves is
        // the one recyclerMode hands to DefaultAdapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));
        return recyclerView;
    }

    @NonNull
    private static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>>
    DefaultAdapter<T, A> createAdapter( Context context, Section section,MenuViewModel menuViewModel, Sliding sliding) {
        // Calls getAdapter twice, once to wrap it and once to read its TypeOfRecycler for the item
        // layout manager.
        return new DefaultAdapter(section, menuViewModel, section.getAdapter(),recyclerMode(context, section.getAdapter()
                .getRecyclerViewType()), sliding);
    }
    private static RecyclerView.LayoutManager recyclerMode(Context context,
                                                           TypeOfRecycler typeOfRecycler) {
        // Each named type maps to its own manager; any other value falls to the default horizontal
        // LinearLayoutManager.
        switch (typeOfRecycler) {
            case VERTICAL:
                return verticalRecycler(context);
            case GRID:
                return gridRecycler(context);
            case GRID_VERTICAL:
                return gridVerticalRecycler(context);
            case GRID_FREEMIUM:
                return gridFreemiumRecycler(context);
            case FLEX:
                return flexRecycler(context);
            case FLEX_COLUMN:
                return flexColumnRecycler(context);
            case CENTER:
                return centerRecycler(context);
            default:
                return horizontalRecycler(context);
        }
    }

    private static RecyclerView.LayoutManager gridFreemiumRecycler(Context context) {
        // Two spans laid out vertically: items fill rows of two, so five items give rows of 2, 2
        // and 1.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        return mLayoutManager;
    }
    private static RecyclerView.LayoutManager centerRecycler(Context context) {
        // Only justify-content is changed, so items are centred on each line while direction and
        // wrapping keep the manager's defaults.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);
        return flexboxLayoutManager;
    }

    private static RecyclerView.LayoutManager flexRecycler(Context context) {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        // Items run left to right and wrap onto a new line when the row is full.
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        return flexboxLayoutManager;
    }
    private static RecyclerView.LayoutManager flexColumnRecycler(Context context) {
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        // Items run top to bottom and wrap into a new column when the column is full.
        flexboxLayoutManager.setFlexDirection(FlexDirection.COLUMN);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        return flexboxLayoutManager;
    }

    private static RecyclerView.LayoutManager verticalRecycler(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    private static RecyclerView.LayoutManager horizontalRecycler(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    private static RecyclerView.LayoutManager gridRecycler(Context context) {
        // Three spans with horizontal orientation give three rows that scroll sideways; seven
        // items fill columns of 3, 3 and 1.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        return layoutManager;
    }

    private static RecyclerView.LayoutManager gridVerticalRecycler(Context context) {
        // Three spans laid out vertically: items fill rows of three that scroll down.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        return mLayoutManager;
    }

}
