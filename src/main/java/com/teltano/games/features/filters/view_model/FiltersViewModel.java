/*
 * Holds the filter screen's sections and the list of currently selected filters as LiveData for
 * observers. Selections are keyed by filter title: adding a title that is already present is
 * ignored, and removal matches on title, not on object identity. Selection changes go through
 * publishSelectedFilters, which picks setValue or postValue depending on the calling thread.
 * setSectionsItems clears both lists before it posts the new sections.
 */
package com.teltano.games.features.filters.view_model;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.teltano.games.features.filters.utils.Filter;
import com.teltano.games.features.filters.utils.FilterListProcessor;
import com.teltano.games.features.filters.utils.SectionItems;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FiltersViewModel extends AndroidViewModel {

    private final MutableLiveData<List<SectionItems>> sectionsItems;
    private final MutableLiveData<List<Filter>> selectedFilters;

    public FiltersViewModel(Application application) {
        super(application);
        sectionsItems = new MutableLiveData<>(new ArrayList<>());
        selectedFilters = new MutableLiveData<>(new ArrayList<>());
    }

    /**
     * Works on a copy of the current list, so the published value is a different list object from
     * the previous one. Only the first filter with a matching title is removed, and then the
     * method returns.
     */
    public void removeSelectedFiltersItem(Filter filterRemove) {
        List<Filter> filterListCopy = selectedFilters.getValue();

        if (filterListCopy != null) {
            filterListCopy = new ArrayList<>(filterListCopy);

            List<String> filterList = FilterListProcessor.getFilterNameList(filterListCopy);

            if (FilterListProcessor.filterAlreadySelected(filterList, filterRemove.getTitle())) {
                Iterator<Filter> filterIterator = filterListCopy.iterator();
                while (filterIterator.hasNext()) {
                    if (filterIterator.next().getTitle().equals(filterRemove.getTitle())) {
                        filterIterator.remove();
                        publishSelectedFilters(filterListCopy);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Appends to the list held by the LiveData itself and republishes it. A filter whose title is
     * already in the list is not added.
     */
    public void addSelectedFiltersItem(Filter filter) {
        List<Filter> filterListCopy = selectedFilters.getValue();

        if (filterListCopy != null) {
            List<String> filterList = FilterListProcessor.getFilterNameList(filterListCopy);

            if (!FilterListProcessor.filterAlreadySelected(filterList, filter.getTitle())) {
                filterListCopy.add(filter);
                publishSelectedFilters(filterListCopy);
            }
        }
    }

    /**
     * setValue may only be called on the main thread, so calls from other threads use postValue,
     * which delivers the value later on the main thread.
     */
    private void publishSelectedFilters(List<Filter> filters) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            selectedFilters.setValue(filters);
        } else {
            selectedFilters.postValue(filters);
        }
    }

    private void resetFilters() {
        sectionsItems.postValue(new ArrayList<>());
        selectedFilters.postValue(new ArrayList<>());
    }

    /**
     * Both lists are cleared first, and the new sections are posted after the empty list, so the
     * last sections value observers receive is the new one.
     */
    public void setSectionsItems(List<SectionItems> sectionsItems) {
        resetFilters();
        this.sectionsItems.postValue(sectionsItems);
    }

    /**
     * Clears the checked flag of each selected filter before publishing an empty selection.
     */
    public void resetSelectedFilters() {
        for (Filter filter : selectedFilters.getValue()) filter.setChecked(false);
        publishSelectedFilters(new ArrayList<>());
    }

    public MutableLiveData<List<SectionItems>> getSectionsItems() {
        return sectionsItems;
    }
    public MutableLiveData<List<Filter>> getSelectedFilters() {
        return selectedFilters;
    }
}
