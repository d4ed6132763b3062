/*
 * Plays both modes of the sheep game on a landscape field, drawing fences with two-event swipes
 * sent straight to the PanurgeView. fenceOffAnEmptySide reads the sheep positions from the view's
 * SheepEngine and places a vertical fence clear of them. It retries until the filled percentage
 * grows. fenceOnASheep starts a fence on the first sheep, which costs a life. The quick test then
 * idles two minutes for the clock to reach 0:00, while the careful test uses up all three lives;
 * both end in the score dialog.
 */
package com.teltano.games.legacy.games.panurge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.panurge.models.SheepEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PanurgeActivityTest {

    /**
     * Quick game: a fence that closes off a sheep-free side of the field, one drawn on a sheep (a
     * life lost), then the wolf comes when the time is up and the score dialog ends it.
     */
    @Test
    public void aQuickGameEndsWhenTheTimeIsUp() {
        Activity game = start(R.id.first_choice);
        TextView time = game.findViewById(R.id.time_remaining);
        // Quick mode shows the clock; the careful test expects it to be GONE.
        assertEquals(View.VISIBLE, time.getVisibility());
        PanurgeView field = game.findViewById(R.id.sheepsView);
        ViewGroup lives = game.findViewById(R.id.linearJokerLeft);
        // Each life is one child of this layout, and three are expected at the start.
        assertEquals(3, lives.getChildCount());

        fenceOffAnEmptySide(field);
        String left = ((TextView) game.findViewById(R.id.percentContained)).getText().toString();
        // The failure message shows the text on screen; the check only rules out the formatted
        // value of 100.
        assertTrue(left, !left.equals(game.getString(R.string.percent_contained, 100)));
        fenceOnASheep(field);
        // The fence drawn on a sheep removes one life, leaving 2 children.
        assertEquals(2, lives.getChildCount());

        // 120 s of idling runs the clock of the quick game down to 0:00.
        PlayGame.idle(120000);
        assertEquals("0:00", time.getText().toString());
        Dialog dialog = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains("Well done Rose!"));
        Result result = play.lastResult(Game.PANURGE);
        assertEquals(2, result.getScore().getScore1());
        // The extra data of the stored score names the mode that was played.
        assertEquals("quick", result.getScore().getExtraData());
    }

    /** Careful game: no clock; the third fence broken by a sheep ends the game. */
    @Test
    public void aCarefulGameEndsWithTheLastLife() {
        Activity game = start(R.id.second_choice);
        assertEquals(View.GONE, game.findViewById(R.id.time_remaining).getVisibility());
        PanurgeView field = game.findViewById(R.id.sheepsView);
        // Three fences on a sheep use up the three lives, which ends the careful game without any
        // clock.
        fenceOnASheep(field);
        fenceOnASheep(field);
        fenceOnASheep(field);
        Dialog dialog = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains("Well done Rose!"));
    }

    /**
     * Set by start(); the quick test reads the stored result through it.
     */
    private PlayGame play;

    private Activity start(int mode) {
        play = PlayGame.fromMenu("PANURGE");
        play.next();
        // mode is the id of the menu choice: first_choice for quick, second_choice for careful.
        play.clickThenNext(mode);
        Activity game = play.start();
        PlayGame.idle(100);
        return game;
    }

    /** A vertical fence beside the sheep, on the side where none of them is, far enough not to be reached. */
    private static void fenceOffAnEmptySide(PanurgeView field) {
        SheepEngine engine = field.getEngine();
        for (int tries = 0; tries < 100; tries++) {
            // The horizontal spread of the flock is taken again on every try, since the sheep
            // move.
            float minX = Float.MAX_VALUE, maxX = 0;
            for (SheepEngine.Sheep sheep : engine.getSheeps()) {
                minX = Math.min(minX, sheep.x);
                maxX = Math.max(maxX, sheep.x);
            }
            // on this landscape field the fence grows for 1 s, in which a sheep runs a third of the height
            float margin = engine.getSheepRadius() + 1.5f * field.getHeight() / 3f;
            // The left side is used if the fence stays beyond 10% of the width, otherwise the
            // right side if it stays within 90%, otherwise -1 means no room. With a width of 1280,
            // minX 600 and a margin of 420, x is 180, which is more than 128.
            float x = minX - margin > field.getWidth() * 0.1f ? minX - margin
                    : maxX + margin < field.getWidth() * 0.9f ? maxX + margin : -1;
            // The fence is swiped at mid-height, given 3 s to grow, and counts only if the filled
            // percentage rose; otherwise the test waits 200 ms and tries again.
            if (x > 0) {
                float before = engine.getPercentageFilled();
                swipe(field, x, field.getHeight() / 2f);
                PlayGame.idle(3000);
                if (engine.getPercentageFilled() > before) return;
            }
            PlayGame.idle(200);
        }
        // Reached only after 100 tries in which no fence added to the filled area.
        throw new AssertionError("no fence closed anything off");
    }

    /** A fence started right where a sheep is. */
    private static void fenceOnASheep(PanurgeView field) {
        // The first sheep in the engine's list, at its current position.
        SheepEngine.Sheep sheep = field.getEngine().getSheeps().get(0);
        swipe(field, sheep.x, sheep.y);
        PlayGame.idle(100);
    }

    private static void swipe(View view, float x, float y) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        // The move comes 10 ms later and 60 px lower at the same x.
        MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + 60, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(move);
        down.recycle();
        move.recycle();
    }
}
