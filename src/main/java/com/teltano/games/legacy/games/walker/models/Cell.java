/*
 * Value type for a board square whose equality and hash depend only on x and y.
 */
package com.teltano.games.legacy.games.walker.models;

/**
 * One square of the board: x is the column, y the row. Two cells on the same square are equal, so
 * the path lists can be searched with contains and indexOf.
 */
public class Cell {

    public int x;
    public int y;

    public Cell(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Cell c = (Cell) o;
        return x == c.x && y == c.y;
    }

    @Override
    public int hashCode() {
        // For example, (1,2) gives 33. Equal cells always share a hash, and different cells such
        // as (0,33) may share one too.
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
