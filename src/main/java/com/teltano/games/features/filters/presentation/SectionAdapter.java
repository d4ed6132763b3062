/*
 * Renders one row per section, each with a title and a nested RecyclerView of that section's
 * filters laid out in wrapping rows. Binding a row builds a fresh FiltersItemAdapter for the
 * section and wires its click listener to the view model, so a checkbox change here flows into the
 * shared selected-filters list. Sections with an empty filter list are hidden instead of removed,
 * so adapter positions still match the list.
 */
package com.teltano.games.features.filters.presentation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.features.filters.utils.SectionItems;
import com.teltano.games.features.filters.view_model.FiltersViewModel;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.FilterViewHolder> {

    private final Context context;
    private final FiltersViewModel filtersViewModel;
    /**
     * Held by reference, not copied; the fragment builds a new adapter on each emission instead of
     * changing this list.
     */
    private final List<SectionItems> sectionItemsList;
    private static final String TAG = SectionAdapter.class.getSimpleName();

    public SectionAdapter(Context context, FiltersViewModel filtersViewModel, List<SectionItems> sectionItems) {
        this.context = context;
        this.filtersViewModel = filtersViewModel;
        this.sectionItemsList = sectionItems;
    }

    @Override
    public int getItemCount() {
        return sectionItemsList.size();
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        holder.bind(sectionItemsList.get(position));
    }

    /**
     * Holds one section row: its title and the nested filter list.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        TextView filterTitle;
        RecyclerView recyclerViewFilter;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);

            filterTitle = itemView.findViewById(R.id.filter_title);
            recyclerViewFilter = itemView.findViewById(R.id.recycler_view_filter);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void bind(SectionItems sectionItem) {

            Log.d(TAG,"SectionItems : "+ sectionItem.getTitle());
            Log.d(TAG,"getFilterItemList : "+ sectionItem.getFilterItemList().size());
            if (!sectionItem.getFilterItemList().isEmpty()) {

                // VISIBLE has to be set again because a recycled row may have been hidden by an
                // earlier empty section.
                itemView.setVisibility(View.VISIBLE);

                filterTitle.setText(sectionItem.getTitle());
                FiltersItemAdapter filtersAdapter = new FiltersItemAdapter(context, filtersViewModel, sectionItem.getFilterItemList());
                FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
                // ROW with WRAP makes the checkboxes run left to right and start a new line when
                // the width runs out, each aligned to the top of its line.
                flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
                flexboxLayoutManager.setAlignItems(AlignItems.FLEX_START);
                flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
                recyclerViewFilter.setLayoutManager(flexboxLayoutManager);
                recyclerViewFilter.setAdapter(filtersAdapter);

                // The listener field is read at click time, so setting it after setAdapter still
                // applies; the item adapter has already flipped isChecked, so checked means add
                // and unchecked means remove.
                filtersAdapter.setFilterOnClickListener(filtersItem -> {
                    Log.e(TAG, "FilterListener : " + filtersItem.getTitle());
                    if (filtersItem.isChecked()) {
                        filtersViewModel.addSelectedFiltersItem(filtersItem);
                    } else {
                        filtersViewModel.removeSelectedFiltersItem(filtersItem);
                    }
                });

            } else {
                // GONE drops the row's space, so an empty section leaves no gap.
                itemView.setVisibility(View.GONE);
            }
        }
    }
}
