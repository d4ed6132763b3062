/*
 * Plays one round of the balloon game with Robolectric's Choreographer paused, so balloons and
 * arrows move only when PlayGame.idle advances the clock. The test opens level 1, restores the
 * animator duration scale and taps start. shootOneOfEach then samples balloon positions every 50
 * ms and fires the bow whenever a wanted balloon will cross the screen's centre. The test then
 * idles in 500 ms steps until gameIsRunning turns false, reads the score dialog, and checks the
 * stored result against the activity's own counters. touch feeds the bow plain MotionEvents.
 */
package com.teltano.games.legacy.games.popballoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The balloons and arrows are animators: the Choreographer is paused so that they move with the
 * test's clock (otherwise Robolectric plays each animation to its end at once), on the 1280x800
 * screen the game's sizes are made for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PopBalloonActivityTest {

    /**
     * One balloon of the goal colour popped, one of another colour popped, the other goal balloons
     * let go: the score dialog ends it.
     */
    @Test
    public void poppingAGoalBalloonAndAWrongOneEndsInTheScoreDialog() {
        // Has to come before the game is opened: animators started during setup would otherwise
        // jump to their end at once.
        ShadowChoreographer.setPaused(true);
        PlayGame play = PlayGame.toGame("POPBALLOON", 1);
        PopBalloonActivity game = (PopBalloonActivity) play.current;
        // the balloons fly at their own speed (the start of the game turned animations off)
        ValueAnimator.setDurationScale(1f);
        PlayGame.idle(100);
        PlayGame.tap(game.findViewById(R.id.startGame));

        shootOneOfEach(game);
        Dialog dialog = null;
        // At most 120 waits of 500 ms, 60 s of game clock in all. The dialog is looked for only
        // once gameIsRunning is false; if that never happens, dialog stays null and the next line
        // fails.
        for (int t = 0; t < 120 && dialog == null; t++) {
            PlayGame.idle(500);
            if (!game.gameIsRunning) dialog = PlayGame.waitForDialog(game);
        }

        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains("Well done Rose!"));
        Result result = play.lastResult(Game.POPBALLOON);
        // Score1 is the goal balloons popped and must equal the on-screen counter. Score2 is the
        // goal total (nbRightElementsToPop). Score3 is the balloons of other colours popped.
        assertTrue(result.getScore().getScore1() > 0);
        assertEquals(((TextView) game.findViewById(R.id.nbBalloonPoppedText)).getText().toString(), String.valueOf(result.getScore().getScore1()));
        assertEquals(game.nbRightElementsToPop, result.getScore().getScore2());
        assertEquals(game.nbWrongElementsPopped, result.getScore().getScore3());
        // the wrong moves: goal balloons let go, balloons of another colour popped
        assertTrue(result.getScore().getScore2() - result.getScore().getScore1() + result.getScore().getScore3() > 0);
    }

    /**
     * Shoots straight up (a tap right of the bow: the game's angle 0 points up) whenever a balloon
     * still wanted will be over the bow when the arrow reaches its height: one of the goal colour,
     * and one of another colour (when the goal colour is the first one, every balloon has it).
     */
    private static void shootOneOfEach(PopBalloonActivity game) {
        // Each balloon's centre x from the previous 50 ms step, indexed like balloonList. A value
        // of 0 means not seen yet, so a balloon's first sighting only records its position.
        float[] lastX = new float[game.balloonList.size()];
        // Stops after 1500 steps (75 s of clock), when the game ends, or once a goal balloon is
        // popped and either a wrong one is popped too or there are no other-coloured balloons
        // (nbWrongElementsToPop 0).
        for (int step = 0; step < 1500 && game.gameIsRunning
                && (game.nbRightElementsPopped == 0 || (game.nbWrongElementsToPop > 0 && game.nbWrongElementsPopped == 0)); step++) {
            for (int i = 0; i < game.balloonList.size(); i++) {
                Element element = game.balloonList.get(i);
                View image = element.getImage();
                if (element.isPopped() || image.getVisibility() != View.VISIBLE) continue;
                Rect r = new Rect();
                image.getHitRect(r);
                // For example, a move from x 600 to x 610 in one step gives 10 / 0.05 = 200 px/s.
                float speed = (r.exactCenterX() - lastX[i]) / 0.05f;   // px per s, from the last step
                boolean seenBefore = lastX[i] != 0;
                lastX[i] = r.exactCenterX();
                // A goal-colour balloon stays wanted until the first right pop; any other colour
                // stays wanted until the first wrong pop.
                boolean wanted = element.getFileName().equals(game.elementToPop)
                        ? game.nbRightElementsPopped == 0 : game.nbWrongElementsPopped == 0;
                // Skips while an arrow is already flying, and on a first sighting, where speed was
                // computed against x 0.
                if (!wanted || game.isFiringArrow || !seenBefore) continue;
                // The fraction of the arrow's climb from the bow's y up to 32 px above the top
                // edge. With originProjectileY 700 and a balloon at y 334: 366 / 732 = 0.5.
                float height = (game.originProjectileY - r.exactCenterY()) / (game.originProjectileY + 32);
                // Inverts the accelerate-decelerate curve, whose whole climb takes 1.5 s, to get
                // the time needed to reach that fraction. Height 0.5 gives acos(0) = π/2, so 0.75
                // s.
                double flight = 1.5 * Math.acos(1 - 2 * height) / Math.PI;   // accelerate-decelerate
                // Predicted x of the balloon when the arrow reaches it. From x 500 at 200 px/s
                // over 0.75 s, that is 650.
                float there = r.exactCenterX() + (float) (speed * flight);
                // Fires only if that point is within 40 px of the screen's centre line, where a
                // straight-up arrow travels.
                if (Math.abs(there - game.screenWidth / 2f) < 40) {
                    View bow = game.findViewById(R.id.bowAndArrowLayout);
                    touch(bow, MotionEvent.ACTION_DOWN, bow.getWidth() - 1, bow.getHeight() / 2f);
                    touch(bow, MotionEvent.ACTION_UP, bow.getWidth() - 1, bow.getHeight() / 2f);
                }
            }
            // 50 ms of clock per step, the same 0.05 s used for the speed.
            PlayGame.idle(50);
        }
    }

    /**
     * The event is recycled after dispatch because MotionEvent.obtain takes it from a shared pool;
     * down time, event time and meta state are all 0.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
