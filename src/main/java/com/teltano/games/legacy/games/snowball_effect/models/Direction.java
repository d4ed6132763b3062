/*
 * Eight unit steps on a Direction[][] grid indexed [x][y], each with a color and a rotation angle,
 * plus NOT_AVAILABLE to mark taken cells. evaluateDirection lists empty cells along a ray as
 * Moves, allocatePath marks the cells a chosen move crosses, nextPosition gives its landing cell,
 * and createSnowballTrigger builds the matching on-screen trigger.
 */
package com.teltano.games.legacy.games.snowball_effect.models;

import android.widget.RelativeLayout;

import com.teltano.games.R;

import java.util.ArrayList;
import java.util.List;

public enum Direction {
    /**
     * Angles are degrees clockwise from up, because y grows downward: DOWN (0, 1) is 180.
     */
    UP(0,-1,R.color.snowball_effect_color_up, 0),
    DOWN(0, 1, R.color.snowball_effect_color_down, 180),
    LEFT(-1,0, R.color.snowball_effect_color_left, -90),
    RIGHT(1, 0, R.color.snowball_effect_color_right, 90),
    DIAGONAL_LEFT_UP(-1, -1, R.color.snowball_effect_color_left_up, -45),
    DIAGONAL_RIGHT_DOWN(1, 1, R.color.snowball_effect_color_right_down, 135),
    DIAGONAL_LEFT_DOWN(-1,1, R.color.snowball_effect_color_left_down, -135),
    DIAGONAL_RIGHT_UP(1,-1,R.color.snowball_effect_color_right_up, 45),
    /**
     * The -255 factors and -1 color id are not a real step or color; this value only marks a cell
     * as taken.
     */
    NOT_AVAILABLE(-255, -255, -1, 0);

    private int xFactor, yFactor, colorId, angle;

    Direction(int xFactor, int yFactor, int colorId, int angle) {
        this.xFactor = xFactor;
        this.yFactor = yFactor;
        this.colorId = colorId;
        this.angle = angle;
    }

    public SnowballTrigger createSnowballTrigger(RelativeLayout parentView, int x, int y, int sizeSnowballTrigger) {
        return new SnowballTrigger(parentView, x, y, sizeSnowballTrigger,1, R.drawable.snowball_effect_player_animation, xFactor, yFactor, colorId, angle);
    }

    /**
     * For example, DIAGONAL_RIGHT_UP from (2, 5) with 3 steps gives [5, 2]; no bounds check.
     */
    public List<Integer> nextPosition(int x, int y, int nbOfSteps) {
        List<Integer> coordinates = new ArrayList<>();
        coordinates.add(x + xFactor * nbOfSteps);
        coordinates.add(y + yFactor * nbOfSteps);
        return coordinates;
    }

    /**
     * Marks only the cells strictly between the start and the landing cell: RIGHT from (1, 0) with
     * 3 steps marks (2, 0) and (3, 0). The array is changed in place and the indices are not
     * checked.
     */
    public Direction[][] allocatePath(int x, int y, int nbOfSteps, Direction[][] path) {
        for (int index = 1; index < nbOfSteps; index++)
            path[x + (index * xFactor)][y + (index * yFactor)] = NOT_AVAILABLE;
        return path;
    }

    /**
     * Offers a Move for every empty (null) cell up to the edge. Taken cells are skipped rather
     * than treated as walls, so a move can jump over them.
     */
    public List<Move> evaluateDirection(int x, int y, Direction[][] path) {
        List<Move> possibleMoves = new ArrayList<>();
        int width = path.length;
        int height = path[0].length;
        int tempX = x + xFactor;
        int tempY = y + yFactor;
        int nbOfSteps = 1;

        while (tempX <= width - 1 && tempY <= height - 1 && tempX >= 0 && tempY >= 0) {
            if(path[tempX][tempY] == null)
                possibleMoves.add(new Move(xFactor, yFactor, nbOfSteps));
            tempX += xFactor;
            tempY += yFactor;
            nbOfSteps++;
        }
        return possibleMoves;
    }

    public int getxFactor() {
        return xFactor;
    }
    public int getyFactor() {
        return yFactor;
    }


}
