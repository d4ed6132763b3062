/*
 * Eight compass steps plus NONE, each a (column, row) offset added repeatedly to walk a word
 * across the grid; nextDirection cycles through the eight.
 */
package com.teltano.games.legacy.games.wordsearch.models;

/**
 * Direction in which a word is written in the grid. xOff is the step along a row (column index),
 * yOff the step across rows (row index): the grid is read as grid[y][x], so NORTH lowers the row.
 * The names are written into StringListGridGenerator.positionWords and read back by
 * GridOfWords.correctGrid.
 */
public enum Direction {
    /**
     * NONE is a zero step at ordinal 0; nextDirection never returns it.
     */
    NONE(0, 0),
    EAST(1, 0),
    WEST(-1, 0),
    NORTH(0, -1),
    SOUTH(0, 1),
    NORTH_EAST(1, -1),
    NORTH_WEST(-1, -1),
    SOUTH_EAST(1, 1),
    SOUTH_WEST(-1, 1);

    public final int xOff;
    public final int yOff;

    Direction(int xOff, int yOff) {
        this.xOff = xOff;
        this.yOff = yOff;
    }

    /**
     * The next real direction in declaration order, wrapping round and skipping NONE, so repeated
     * calls visit all eight directions and come back to the first one.
     */
    public Direction nextDirection() {
        Direction[] directions = values();
        // From SOUTH_WEST, the last constant, (8 + 1) % 9 gives 0, which is NONE, and the check
        // below moves on to EAST.
        Direction next = directions[(ordinal() + 1) % directions.length];
        if (next == NONE) {
            next = directions[(next.ordinal() + 1) % directions.length];
        }
        return next;
    }
}
