/*
 * Callback through which an item adapter reports a clicked Filter.
 */
package com.teltano.games.features.filters.utils;

public interface FilterOnClickListener {
    void FilterListener(Filter filter);
}
