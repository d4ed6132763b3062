package com.teltano.games.presentation.menu;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.legacy.common.utils.TypeOfRecycler;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a whole section as one RecyclerView item whose inner RecyclerView is driven by the wrapped
 * section adapter.
 */
public class DefaultAdapter<T, A extends RecyclerView.Adapter<?> & DataAdapter<T>> extends RecyclerView.Adapter<DefaultAdapter<T, A>.ViewHolder> implements DataAdapter<T> {
    private final static String TAG = DefaultAdapter.class.getSimpleName();
    /**
     * The inner adapter is cast to RecyclerView.Adapter when bound, so it must extend
     * RecyclerView.Adapter as well as implement DataAdapter.
     */
    private DataAdapter adapter;
    private Section currentSection;
    private final RecyclerView.LayoutManager layoutManager;
    private MenuViewModel menuViewModel;
    private final Sliding sliding;

    /**
     * Instantiates a new Default adapter.
     *
     * @param currentSection the section shown by this adapter
     * @param menuViewModel the menu view model
     * @param adapter the adapter
     * @param layoutManager the layout manager
     * @param sliding if there is a sliding menu on the screen
     */
    public DefaultAdapter(Section currentSection,
                          MenuViewModel menuViewModel,
                          DataAdapter adapter,
                          RecyclerView.LayoutManager layoutManager,
                          Sliding sliding) {
        this.currentSection = currentSection;
        this.adapter = adapter;
        this.layoutManager = layoutManager;
        this.menuViewModel = menuViewModel;
        this.sliding = sliding;
    }

    @NonNull
    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = currentSection.getView(layoutInflater, parent, null, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull ViewHolder holder, int position) {
        holder.bind(currentSection);

    }

    /**
     * Returns null; this wrapper exposes no fragment of its own.
     */
    @Override
    public Fragment getFragmentManager() {
        return null;
    }

    @Override
    public int getItemCount() {
        // The section is always one row, so onBindViewHolder always receives position 0 and
        // ignores it.
        return 1; // The whole section is shown as a single element.
    }

    @Override
    public TypeOfRecycler getRecyclerViewType() {
        return null;
    }

    /**
     * Gets current adapter of this section
     * @return the current adapter
     */
    public DataAdapter<?> getSectionAdapter() {
        return adapter;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView recyclerView;
        private SnapHelper snapHelper;

        public ViewHolder(View itemView) {
            super(itemView);
            // The section view must contain a RecyclerView tagged "section_recyclerview",
            // otherwise bind fails with a null recyclerView.
            recyclerView = itemView.findViewWithTag("section_recyclerview");
        }


        /**
         * Bind for inflate and initiate the recyclerView
         * @param section Our section containing the menu / menu item
         */
        public void bind(Section section) {
            // The same layout manager instance is reused on every bind, so this adapter should
            // back only one visible holder at a time.
            recyclerView.setLayoutManager(layoutManager);

            // The adapter receives the section before hidden subsections are filtered out here.
            adapter.setData(section, menuViewModel, sliding);

            if (section.getSubSections() != null) {
                // The filtered list replaces the section's subsections in place, so later readers
                // see only the visible ones.
                section.setSubSections(removeHideItem(section.getSubSections()));
            }
            recyclerView.setAdapter((RecyclerView.Adapter) adapter);

            // A snap helper is attached on the first bind only; snapping aligns items to the start
            // edge.
            if (snapHelper == null) {
                snapHelper = new GravitySnapHelper(Gravity.START);
                snapHelper.attachToRecyclerView(recyclerView);
            }
        }

        // Keeps only the subsections that are not flagged as hidden
        private List<Section> removeHideItem(List<Section> subSections) {
            List<Section> sectionListFiltered = new ArrayList<>();
            for (Section subSection: subSections) {
                if (!subSection.isHideCondition()) {
                    sectionListFiltered.add(subSection);
                }
            }
            return sectionListFiltered;
        }
    }
}
