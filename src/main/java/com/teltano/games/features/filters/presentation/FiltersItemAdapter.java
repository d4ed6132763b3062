/*
 * Lists the filters of one section as checkboxes. Each checkbox's checked state comes from the
 * view model's selected-filters list, matched by object identity, and not from the Filter's own
 * flag. A click flips the Filter's flag and hands the filter to the listener that the section
 * adapter sets, which updates the selection; the resulting emission then sets the boxes again.
 */
package com.teltano.games.features.filters.presentation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.features.filters.utils.Filter;
import com.teltano.games.features.filters.utils.FilterListProcessor;
import com.teltano.games.features.filters.utils.FilterOnClickListener;
import com.teltano.games.features.filters.view_model.FiltersViewModel;

import java.util.List;

public class FiltersItemAdapter extends RecyclerView.Adapter<FiltersItemAdapter.FilterViewHolder> {

    private final Context context;
    private final FiltersViewModel filtersViewModel;
    @SuppressLint("NotifyDataSetChanged")
    private final List<Filter> filtersList;
    /**
     * Set by SectionAdapter after the adapter is attached; while it is null, clicks change
     * nothing.
     */
    private FilterOnClickListener filterOnClickListener;
    private static final String TAG = FiltersItemAdapter.class.getSimpleName();

    public FiltersItemAdapter(Context context, FiltersViewModel filtersViewModel, List<Filter> filtersList) {
        this.context = context;
        this.filtersViewModel = filtersViewModel;
        this.filtersList = filtersList;
    }

    @Override
    public int getItemCount() {
        return filtersList.size();
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        holder.bind(filtersList.get(position));
    }

    public void setFilterOnClickListener(FilterOnClickListener filterOnClickListener) {
        this.filterOnClickListener = filterOnClickListener;
    }


    public class FilterViewHolder extends RecyclerView.ViewHolder {

        final CheckBox checkBox;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.check_box);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void bind(Filter filterItem) {

            // Réinitialiser l'OnCheckedChangeListener
            checkBox.setOnCheckedChangeListener(null);

            checkBox.setText(filterItem.getTitle());

            Log.e(TAG, "selectedFilters : " + filtersViewModel.getSelectedFilters().getValue());
            // The context must be a LifecycleOwner, or this cast throws ClassCastException; once
            // the owner is active, the observer receives the current list, so a recycled holder
            // shows the state of the filter just bound.
            filtersViewModel.getSelectedFilters().observe((LifecycleOwner) context, filterList -> {
                boolean isChecked = FilterListProcessor.filterInstanceAlreadySelected(filterList, filterItem);
                checkBox.setChecked(isChecked);
            });

            // The flag must be flipped before the listener is called, because SectionAdapter reads
            // isChecked to decide between adding and removing.
            checkBox.setOnClickListener(v -> {
                if (filterOnClickListener != null) {
                    // Inverse l'état du filtre
                    filterItem.setChecked(!filterItem.isChecked());

                    // Notifie l'écouteur de l'action sur l'élément
                    filterOnClickListener.FilterListener(filterItem);
                }
            });
        }
    }
}
