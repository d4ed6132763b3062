/*
 * Computes moves on a maze board where the player slides in one direction. The slide continues
 * until the next cell is an obstacle or the board edge, or stops early on a DEATH_TRAP. Every
 * method is static, reads a board indexed [row][column] with positions as (column, row) pairs, and
 * returns a new pair without changing its input. Edges are detected by catching the out-of-range
 * index rather than by checking bounds.
 */
package com.teltano.games.legacy.games.slide_maze.models;

import android.util.Log;

import androidx.core.util.Pair;

public class SlideMazeMovement {

    private static final String TAG = "MazeMovement";

    /**
     * The result order is UP, LEFT, RIGHT, DOWN, not the Direction enum's order.
     */
    protected static boolean[] getLegalMoves(SlideMaze.CellContent[][] board, Pair<Integer, Integer> playerPosition) {
        return new boolean[]{
                isMoveLegal(
                        board,
                        SlideMaze.Direction.UP,
                        playerPosition),
                isMoveLegal(
                        board,
                        SlideMaze.Direction.LEFT,
                        playerPosition),
                isMoveLegal(
                        board,
                        SlideMaze.Direction.RIGHT,
                        playerPosition),
                isMoveLegal(
                        board,
                        SlideMaze.Direction.DOWN,
                        playerPosition),
        };
    }

    /**
     * A move is legal when the neighbouring cell in that direction is anything but OBSTACLE,
     * DEATH_TRAP included. At an edge the neighbour index is out of range, and the caught
     * exception gives false. A null row also gives false.
     */
    protected static boolean isMoveLegal(SlideMaze.CellContent[][] board, SlideMaze.Direction direction, Pair<Integer, Integer> playerPosition) {
        if (playerPosition == null)
            return false;
        try {
            switch (direction) {
                case UP:
                    return board[playerPosition.second - 1][playerPosition.first] != SlideMaze.CellContent.OBSTACLE;
                case LEFT:
                    return board[playerPosition.second][playerPosition.first - 1] != SlideMaze.CellContent.OBSTACLE;
                case RIGHT:
                    return board[playerPosition.second][playerPosition.first + 1] != SlideMaze.CellContent.OBSTACLE;
                case DOWN:
                    return board[playerPosition.second + 1][playerPosition.first] != SlideMaze.CellContent.OBSTACLE;
            }
        } catch (IndexOutOfBoundsException | NullPointerException ignored) {
            return false;
        }
        return false;
    }

    /**
     * Example: the player is at (2,1), rows 2 and 3 of column 2 are PATH, and row 4 is OBSTACLE.
     * The loop steps to 2, then 3, sees the obstacle and returns (2,3). START and END cells do not
     * stop the slide. The position must be non-null, because it is unboxed before the try.
     */
    protected static Pair<Integer, Integer> moveDown(SlideMaze.CellContent[][] board, Pair<Integer, Integer> playerPosition) {
        int tmpFirstY = playerPosition.second;
        try {
            // With no obstacle below, reading past the last row throws. The caught exception
            // leaves tmpFirstY on the last row, so the edge acts like a wall.
            while (board[tmpFirstY + 1][playerPosition.first] != SlideMaze.CellContent.OBSTACLE) {
                tmpFirstY++;
                // The trap test runs only after a step, so the starting cell itself is never
                // tested.
                if (board[tmpFirstY][playerPosition.first] == SlideMaze.CellContent.DEATH_TRAP) {
                    Log.i(TAG, "moveDown: player stepped on DEATH_TRAP");
                    return new Pair<>(playerPosition.first, tmpFirstY);
                }
            }
        } catch (IndexOutOfBoundsException ignored) {
        } catch (NullPointerException e) {
            // A null board or row is logged, and the row reached so far is returned.
            Log.w(TAG, "moveDown: ", e);
        }
        return new Pair<>(playerPosition.first, tmpFirstY);
    }

    /**
     * Works like moveDown with the row counting down. At row 0, the read at -1 throws and the
     * slide ends there.
     */
    protected static Pair<Integer, Integer> moveUp(SlideMaze.CellContent[][] board, Pair<Integer, Integer> playerPosition) {
        int tmpFirstY = playerPosition.second;
        try {
            while (board[tmpFirstY - 1][playerPosition.first] != SlideMaze.CellContent.OBSTACLE) {
                tmpFirstY--;
                if (board[tmpFirstY][playerPosition.first] == SlideMaze.CellContent.DEATH_TRAP) {
                    Log.i(TAG, "moveUp: player stepped on DEATH_TRAP");
                    return new Pair<>(playerPosition.first, tmpFirstY);
                }
            }
        } catch (IndexOutOfBoundsException ignored) {
        } catch (NullPointerException e) {
            Log.w(TAG, "moveUp: ", e);
        }
        return new Pair<>(playerPosition.first, tmpFirstY);
    }

    /**
     * Slides along the player's row towards column 0 and keeps the row unchanged. Column 0 is the
     * furthest it can reach.
     */
    protected static Pair<Integer, Integer> moveLeft(SlideMaze.CellContent[][] board, Pair<Integer, Integer> playerPosition) {
        int tmpFirstX = playerPosition.first;
        try {
            while (board[playerPosition.second][tmpFirstX - 1] != SlideMaze.CellContent.OBSTACLE) {
                tmpFirstX--;
                if (board[playerPosition.second][tmpFirstX] == SlideMaze.CellContent.DEATH_TRAP) {
                    Log.i(TAG, "moveLeft: player stepped on DEATH_TRAP");
                    return new Pair<>(tmpFirstX, playerPosition.second);
                }
            }
        } catch (IndexOutOfBoundsException ignored) {
        } catch (NullPointerException e) {
            Log.w(TAG, "moveLeft: ", e);
        }
        return new Pair<>(tmpFirstX, playerPosition.second);
    }

    /**
     * Mirror of moveLeft towards the last column. Example: from (0,2) in a three-column row with
     * columns 1 and 2 as PATH, it returns (2,2) once the read at column 3 throws.
     */
    protected static Pair<Integer, Integer> moveRight(SlideMaze.CellContent[][] board, Pair<Integer, Integer> playerPosition) {
        int tmpFirstX = playerPosition.first;
        try {
            while (board[playerPosition.second][tmpFirstX + 1] != SlideMaze.CellContent.OBSTACLE) {
                tmpFirstX++;
                if (board[playerPosition.second][tmpFirstX] == SlideMaze.CellContent.DEATH_TRAP) {
                    Log.i(TAG, "moveRight: Player stepped on DEATH_TRAP");
                    return new Pair<>(tmpFirstX, playerPosition.second);
                }
            }
        } catch (IndexOutOfBoundsException ignored) {
        } catch (NullPointerException e) {
            Log.w(TAG, "moveRight: ", e);
        }
        return new Pair<>(tmpFirstX, playerPosition.second);
    }

}
