/*
 * Mutable grid cell with value equality, so cell lists and hash-based collections compare
 * positions by coordinates rather than by object.
 */
package com.teltano.games.legacy.games.cars;

/**
 * One cell of the parking: x is the row, y the column. Two positions on the same cell are equal,
 * so vehicles (whose equals compares their cell lists) can be matched between boards.
 */
public class Position {
    public int x;
    public int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Position p = (Position) o;
        return x == p.x && y == p.y;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, so equal cells hash alike in sets and maps; for example, (2, 3)
        // hashes to 65.
        return 31 * x + y;
    }
}
