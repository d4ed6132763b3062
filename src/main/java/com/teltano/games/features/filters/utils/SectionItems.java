/*
 * Holds one section of the filter dialog: a title and its list of filters, both kept by reference
 * without copying.
 */
package com.teltano.games.features.filters.utils;

import java.util.List;

public class SectionItems {
    private List<Filter> filtersItemList;
    private String title;

    public SectionItems() {
    }

    public SectionItems(String title, List<Filter> filtersItemList) {
        this.title = title;
        this.filtersItemList = filtersItemList;
    }

    public List<Filter> getFilterItemList() {
        return filtersItemList;
    }

    public String getTitle() {
        return title;
    }

    public void setFilterItemList(List<Filter> filtersItemList) {
        this.filtersItemList = filtersItemList;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
