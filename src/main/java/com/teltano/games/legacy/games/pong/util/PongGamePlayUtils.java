package com.teltano.games.legacy.games.pong.util;

import android.content.Context;

import com.teltano.games.R;
import com.teltano.games.legacy.games.pong.model.Movement;
import com.teltano.games.legacy.games.pong.model.Paddle;
import com.brimevel.tools.Tools;

public class PongGamePlayUtils {

    /**
     * Level is 1-based: level 1 reads index 0 of the array, and level 0 or a level past the array
     * length throws.
     */
    public static int getPaddleHeightForDifficulty(Context context, int level) {
        return Tools.intResourceArray(context, R.string.paddle_height_by_level)[(level-1)];
    }

    /**
     * Result is capped at 10 and floored at 0; clearing every brick always gives the full 10.
     */
    public static int calculateSinglePlayerResult(boolean allBricksDestroyed, long sessionDuration, int ballFailsCount) {

        int finalScore = 10;
        if(!allBricksDestroyed) { // The greater the number of balls failed and the longer the session, the lower the score

            long penaltyOfTime = 0;
            // sessionDuration is divided as given, so with 35 it costs 3 points; zero or negative
            // duration adds no time penalty unless at least three balls were missed.
            if(sessionDuration > 0 || ballFailsCount >= 3) {
                penaltyOfTime = sessionDuration / 10;
            }

            // Example: 4 missed balls and a duration of 35 give 10 - (4 + 3) = 3.
            finalScore = (int) (finalScore - (ballFailsCount + penaltyOfTime));
        }

        if(finalScore < 0) { // score never goes below zero
            finalScore = 0;
        }

        return finalScore;
    }

    /**
     * Side effect: a touch inside the paddle moves it there at once; otherwise the paddle is left
     * in place and only a direction is returned.
     */
    public static Movement getMovementForPaddleAndFingerTouch(float fingerPosY, Paddle followingPaddle) {

        Movement movement;
        if(followingPaddle.isInPaddle(fingerPosY)) { // move paddle

            followingPaddle.setyPos(fingerPosY);
            movement = Movement.STOPPED;
        }
        else { // touch does not hit the paddle but move in that direction for better aiming

            if ( fingerPosY >= followingPaddle.getRepresentingRect().bottom){ // lower
                movement = Movement.DOWN;
            }
            else if ( fingerPosY <= followingPaddle.getRepresentingRect().top){ // higher
                movement = Movement.UP;
            }
            else { // no goal for the touch = not started
                movement = Movement.STOPPED;
            }
        }

        return movement;
    }
}
