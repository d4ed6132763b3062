/*
 * Immutable pair linking a filter section title to the asset path where its JSON filter list is
 * read.
 */
package com.teltano.games.features.filters.utils;

/**
 * A filter section read from an asset file: the section title and the asset path of its JSON
 * filter list (see JsonFilterReader).
 */
public class FilterPath {
    private final String title;
    private final String path;

    public FilterPath(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
