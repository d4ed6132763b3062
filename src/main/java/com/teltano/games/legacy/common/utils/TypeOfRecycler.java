/*
 * Names eight recycler arrangements as constants with no attached behavior.
 */
package com.teltano.games.legacy.common.utils;

public enum TypeOfRecycler {
    VERTICAL, HORIZONTAL, GRID, GRID_VERTICAL, GRID_FREEMIUM, FLEX, FLEX_COLUMN, CENTER
}
