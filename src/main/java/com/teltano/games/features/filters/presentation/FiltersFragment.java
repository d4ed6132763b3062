/*
 * Shows the filter picker as a dialog 55% of the screen wide, listing sections of filters and a
 * count of the games that match. The shared FiltersViewModel drives everything here: its sections
 * list feeds the nested adapters, and its selected-filters list drives both the clear button and
 * the count. A checkbox click goes down through SectionAdapter and FiltersItemAdapter back into
 * the view model, and the view model's next emission updates this dialog. The context and view
 * model must be set, by the constructor or by onCreate, before onCreateDialog runs.
 */
package com.teltano.games.features.filters.presentation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.features.filters.utils.Filter;
import com.teltano.games.features.filters.utils.FilterListProcessor;
import com.teltano.games.features.filters.utils.SectionItems;
import com.teltano.games.features.filters.view_model.FiltersViewModel;
import com.teltano.stimart.R;

import java.util.List;

public class FiltersFragment extends DialogFragment {

    /**
     * Used for resources and for building the adapters; after recreation it is the host activity.
     */
    private Context context;
    private FiltersViewModel filtersViewModel;
    private static final String TAG = FiltersFragment.class.getSimpleName();

    /**
     * Context and view model come through the constructor; the system recreates the fragment
     * through the empty one, and onCreate then takes its activity and the activity's view model.
     */
    public FiltersFragment(Context context, FiltersViewModel filtersViewModel) {
        this.context = context;
        this.filtersViewModel = filtersViewModel;
    }

    public FiltersFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment reaches here without a view model, and the activity-scoped
        // provider then returns the same instance that other users of that activity get.
        if (filtersViewModel == null) {
            context = requireActivity();
            filtersViewModel = new ViewModelProvider(requireActivity()).get(FiltersViewModel.class);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.filter_layout);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // Starting from the window's current attributes means only the width and height change; on
        // a 1080-pixel-wide screen the width becomes 594 pixels.
        layoutParams.copyFrom(window.getAttributes());
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        layoutParams.width = (int) (screenWidth * 0.55); // 55% de la largeur de l'écran
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT; // Utiliser WRAP_CONTENT pour la hauteur

        // Appliquer les paramètres de fenêtre
        window.setAttributes(layoutParams);
        // Définir un fond transparent pour la fenêtre
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView visibleGames = dialog.findViewById(R.id.visible_games);
        TextView cleanFilter = dialog.findViewById(R.id.clean_filter);
        RecyclerView filterRecyclerView = dialog.findViewById(R.id.recycler_view_sections);

        // Clearing goes only through the view model; the selected-filters observer below then
        // hides this button and restores the full count.
        cleanFilter.setOnClickListener(v -> filtersViewModel.resetSelectedFilters());

        // Observers are bound to this dialog fragment, so they are removed once it is destroyed.
        // Each emission builds a new adapter.
        filtersViewModel.getSectionsItems().observe(this, sectionItems -> {
            // With no selection, the count is the number of distinct games across every filter of
            // every section.
            visibleGames.setText(String.format(context.getResources().getQuantityString(com.teltano.games.R.plurals.visible_games_filters, FilterListProcessor.getVisibleGame(sectionItems)), FilterListProcessor.getVisibleGame(sectionItems)));
            SectionAdapter filterAdapter = new SectionAdapter(context, filtersViewModel ,sectionItems);

            filterRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            filterRecyclerView.setAdapter(filterAdapter);
        });

        filtersViewModel.getSelectedFilters().observe(this, filterList -> {
            // INVISIBLE rather than GONE keeps the button's space in the layout while no filter is
            // selected.
            if (!filterList.isEmpty()) {
                cleanFilter.setVisibility(View.VISIBLE);
                List<String> filterCount = FilterListProcessor.getFilterNameList(filterList);
                // The clear_filter string takes one number, the count of selected filters; with
                // two filters picked it is formatted with 2.
                cleanFilter.setText(String.format(context.getString(com.teltano.games.R.string.clear_filter), filterCount.size()));
            } else {
                cleanFilter.setVisibility(View.INVISIBLE);
            }
            // A game counts only if every selected filter lists it and it is available; for
            // example, filters {a, b, c} and {b, c, d} give b and c, so the count is 2.
            List<List<String>> extractFilterGameList =  FilterListProcessor.getFilterGameList(filterList);
            List<String> gameList = FilterListProcessor.extractGamesByFilters(context, extractFilterGameList);
            // An empty selection yields an empty intersection, so getSizeVisibleGames falls back
            // to the full count; that path needs the sections value to be set already, because
            // getVisibleGame iterates it.
            int sizeVisibleGames = getSizeVisibleGames(filterList, filtersViewModel.getSectionsItems().getValue(), gameList);
            visibleGames.setText(String.format(context.getResources().getQuantityString(com.teltano.games.R.plurals.visible_games_filters, sizeVisibleGames), sizeVisibleGames));
        });

        return dialog;
    }

    private int getSizeVisibleGames(List<Filter> filterList, List<SectionItems> sectionItems, List<String> gameList) {
        return (filterList.isEmpty() ) ? FilterListProcessor.getVisibleGame(sectionItems) : gameList.size();
    }
}
