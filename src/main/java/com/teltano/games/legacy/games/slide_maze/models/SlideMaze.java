/*
 * Holds a sliding-maze board and the player's position, and applies moves where the player slides
 * until something stops them. Each move hands the slide to SlideMazeMovement. postMovement then
 * sends the player back to the start if the slide ended on a DEATH_TRAP, while still returning the
 * cell where it ended. Positions are pairs with first as column and second as row, and mazeBoard
 * is indexed row first. The constructor sets nothing, so the fields must be filled by subclasses
 * or same-package code before any move.
 */
package com.teltano.games.legacy.games.slide_maze.models;

import android.util.Log;

import androidx.core.util.Pair;

import java.util.ArrayList;

public class SlideMaze {
    private static String TAG = "Maze";

    public enum CellContent {
        VOID, PATH, OBSTACLE, DEATH_TRAP, START, END
    }

    public enum Direction {
        UP, RIGHT, DOWN, LEFT
    }

    public CellContent[][] mazeBoard;
    public ArrayList<Pair<Integer, Integer>> corners = new ArrayList<>();
    public Pair<Integer, Integer> startPoint, endPoint, playerPosition;
    SlideMazeMovement slideMazeMovement;

    protected SlideMaze() {
    }

    /**
     * The order is UP, LEFT, RIGHT, DOWN, which differs from the Direction enum. Index the result
     * by that order, not by ordinal().
     */
    public boolean[] getLegalMoves() {
        return SlideMazeMovement.getLegalMoves(mazeBoard, playerPosition);
    }

    public boolean isMoveLegal(Direction direction) {
        return SlideMazeMovement.isMoveLegal(mazeBoard, direction, playerPosition);
    }

    /**
     * After a slide onto a trap, playerPosition is already back at startPoint, yet the trap cell
     * is returned. Example: a slide stopping on a trap at (3,5) returns (3,5), while
     * getPlayerPosition then gives startPoint.
     */
    private Pair<Integer, Integer> postMovement() {
        if (needReset()) {
            final Pair<Integer, Integer> positionBeforeReset = playerPosition;
            resetPlayer();
            return positionBeforeReset;
        }
        return playerPosition;
    }

    public Pair<Integer, Integer> moveDown() {
        playerPosition = SlideMazeMovement.moveDown(mazeBoard, playerPosition);
        return postMovement();
    }

    public Pair<Integer, Integer> moveUp() {
        playerPosition = SlideMazeMovement.moveUp(mazeBoard, playerPosition);
        return postMovement();
    }

    public Pair<Integer, Integer> moveLeft() {
        playerPosition = SlideMazeMovement.moveLeft(mazeBoard, playerPosition);
        return postMovement();
    }

    public Pair<Integer, Integer> moveRight() {
        playerPosition = SlideMazeMovement.moveRight(mazeBoard, playerPosition);
        return postMovement();
    }

    public Pair<Integer, Integer> move(Direction direction) {
        switch (direction) {
            case UP:
                return moveUp();
            case LEFT:
                return moveLeft();
            case RIGHT:
                return moveRight();
            case DOWN:
                return moveDown();
        }
        //Never happens
        return null;
    }


    /**
     * Reads the row from second and the column from first, matching mazeBoard's [row][column]
     * layout.
     */
    private boolean needReset() {
        return mazeBoard[playerPosition.second][playerPosition.first] == CellContent.DEATH_TRAP;
    }

    /**
     * Compares by value, so any Pair with the end's coordinates counts as finished.
     */
    public boolean isFinish() {
        return playerPosition.equals(endPoint);
    }

    public void logBoard() {
        String str = "";
        // Each board row becomes one text line with cells separated by spaces. The player's cell
        // shows P instead of its content.
        for (int i = 0; i < mazeBoard.length; i++) {
            for (int j = 0; j < mazeBoard[i].length; j++) {
                if (playerPosition.first == j && playerPosition.second == i) {
                    str += "P";
                } else {
                    switch (mazeBoard[i][j]) {
                        case VOID:
                            str += ".";
                            break;
                        case PATH:
                            str += "•";
                            break;
                        case OBSTACLE:
                            str += "█";
                            break;
                        case DEATH_TRAP:
                            str += "□";
                            break;
                        case START:
                            str += "S";
                            break;
                        case END:
                            str += "E";
                            break;
                    }
                }
                str += " ";
            }
            str += "\n";
        }
        Log.d(TAG, "logBoard:\n" + str);
    }

    protected void logCorners() {
        String str = "";
        for (Pair<Integer, Integer> coord : corners) {
            str += coord.first + " " + coord.second + " | ";
        }
        Log.d(TAG, "Corners : " + str);
    }

    public ArrayList<Pair<Integer, Integer>> getCorners() {
        return corners;
    }

    public Pair<Integer, Integer> getEndPoint() {
        return endPoint;
    }

    public CellContent[][] getMazeBoard() {
        return mazeBoard;
    }

    public Pair<Integer, Integer> getPlayerPosition() {
        return playerPosition;
    }

    public Pair<Integer, Integer> getStartPoint() {
        return startPoint;
    }

    /**
     * Compares references. It is true right after resetPlayer, because playerPosition is then the
     * startPoint object itself. It is false for an equal Pair built elsewhere, such as a slide
     * that stops on the start cell.
     */
    public boolean isReset() {
        return playerPosition == startPoint;
    }

    /**
     * Shares the startPoint object rather than a copy, which is what isReset depends on.
     */
    public void resetPlayer() {
        playerPosition = startPoint;
    }
}
