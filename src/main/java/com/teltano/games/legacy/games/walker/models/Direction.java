/*
 * Numbers the four sides clockwise from NORTH = 0, so opposite and the clockwise steps are modular
 * arithmetic; for example, opposite(EAST) = 3 = WEST.
 */
package com.teltano.games.legacy.games.walker.models;

public class Direction {


    public static int NORTH = 0,
        EAST    = 1,
        SOUTH   = 2,
        WEST    = 3;

    public static int opposite(int dir) {
        return (dir + 2) % 4;
    }

    public static int clockwiseNext(int dir) {
        return (dir + 1) % 4;
    }

    public static int antiClockwiseNext(int dir) {
        return (dir + 3) % 4;
    }

    public static String printDir(int dir) {
        switch (dir) {
            case 0: return "NORTH";
            case 1: return "EAST";
            case 2: return "SOUTH";
        }
        // Any other value prints as WEST.
        return "WEST";
    }

}
