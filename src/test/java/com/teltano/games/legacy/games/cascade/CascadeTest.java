/*
 * Plays the Cascade game under Robolectric from the menu through to its stored result, tapping
 * symbols the way a player would. menu and start bring the run to the game screen, with frames
 * paced by the clock. cell builds a grid item from the adapter, differs compares the model and
 * correction grids by one pixel, and tap clicks an item on the right-hand grid. row turns a count
 * of "next" presses into the first position of the row in play, so the tests must press or wait in
 * step with the game for those positions to match what is shown.
 */
package com.teltano.games.legacy.games.cascade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.cascade.activities.CascadeActivity;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CascadeTest {

    /** Level 1: the rows move on with the "next" arrow, two symbols a row, thirty symbols. */
    private static final int COLUMNS = 2, SYMBOLS = 30;

    /**
     * Frames come with the clock, as on a device: the rows' smooth scroll reposts itself each
     * frame, which would otherwise hold the looper in one instant forever.
     */
    private static PlayGame menu() {
        // With the choreographer paused and a 16 ms frame delay, frames fire only as idle moves
        // the clock forward, so each idle call ends after a bounded number of scroll frames.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return PlayGame.fromMenu("CASCADE", "12");
    }

    private static PlayGame start() {
        PlayGame run = menu();
        run.next();                       // splash → level
        // The easy choice gives the level that COLUMNS and SYMBOLS describe.
        run.clickThenNext(R.id.easy);
        run.clickThenNext(R.id.start);
        assertTrue(run.current instanceof CascadeActivity);
        run.click(R.id.go);
        // Half a second after "go" lets the first row settle before any positions are read.
        PlayGame.idle(500);
        return run;
    }

    private static ImageView cell(PlayGame run, int grid, int position) {
        GridView view = run.current.findViewById(grid);
        // getView with a null convertView inflates a fresh view from the adapter's current data,
        // not the child laid out on screen.
        return (ImageView) view.getAdapter().getView(position, null, view);
    }

    /** The player compares the symbol on the model side with the one to correct. */
    private static boolean differs(PlayGame run, int position) {
        // Two symbols count as different only when the pixel at (5, 5) differs, so the check
        // relies on symbols being told apart at that point.
        int model = ((BitmapDrawable) cell(run, R.id.listLeft, position).getDrawable()).getBitmap().getPixel(5, 5);
        int shown = ((BitmapDrawable) cell(run, R.id.listRight, position).getDrawable()).getBitmap().getPixel(5, 5);
        return model != shown;
    }

    private static void tap(PlayGame run, int position) {
        GridView grid = run.current.findViewById(R.id.listRight);
        // The tap goes through the grid's item-click listener with position and id 0, not through
        // a touch event.
        grid.performItemClick(cell(run, R.id.listRight, position), position, 0);
    }

    /** First position of the row in play after the given number of "next" presses (rows climb). */
    private static int row(int pressed) {
        // Example: with 30 symbols and 2 columns, 0 presses gives 28, 1 press gives 26, and 14
        // presses gives 0, the top row.
        return SYMBOLS - COLUMNS - pressed * COLUMNS;
    }

    @Test
    public void aFoundDifferenceAndAWrongTapAreCountedWhenAllRowsHaveGoneBy() {
        PlayGame run = start();
        boolean found = false, wrong = false;
        // 30 / 2 = 15 rows, so "next" is pressed 15 times and the last press moves past the top
        // row.
        for (int pressed = 0; pressed < SYMBOLS / COLUMNS; pressed++) {
            for (int p = row(pressed); p < row(pressed) + COLUMNS; p++) {
                // Only the first differing symbol met is tapped, and only the first matching
                // symbol is tapped as a wrong tap; every later symbol is left alone.
                if (!found && differs(run, p)) {
                    tap(run, p);
                    found = true;
                } else if (!wrong && !differs(run, p)) {
                    tap(run, p);
                    wrong = true;
                }
            }
            run.click(R.id.nextSymbols);
            // 300 ms lets the scroll to the next row finish before its cells are read.
            PlayGame.idle(300);
        }
        PlayGame.waitForDialog(run.current);
        Result result = run.lastResult(Game.CASCADE);
        assertEquals(1, result.getScore().getScore2());      // wrong
        assertEquals(1, result.getScore().getScore3());      // differences found
        assertEquals(1, result.getScore().getScore5());      // errors
        // score1 must equal score3 plus score4.
        assertEquals(result.getScore().getScore3() + result.getScore().getScore4(), result.getScore().getScore1());
    }

    /**
     * Level 3 (rows move on by themselves every 8 s, three symbols a row): wrong taps on every same
     * symbol of the row in play until the eighth error sets off the bomb. The right answers (found +
     * same symbols rightly left alone) count only the rows shown, so they cannot be fewer than zero.
     */
    @Test
    public void anEarlyBombCountsOnlyTheRowsShown() {
        PlayGame run = menu();
        run.next();
        run.clickThenNext(R.id.hard);
        run.clickThenNext(R.id.start);
        run.click(R.id.go);
        PlayGame.idle(500);
        int errors = 0, rows = 0;
        // 45 - 3 = 42 is the first position of the bottom row on this level, and each pass climbs
        // one row of 3; rows counts the passes made.
        for (int first = 45 - 3; errors < 8; first -= 3, rows++) {
            for (int p = first; p < first + 3; p++) {
                // The errors check inside the row stops tapping at the eighth error, even partway
                // through a row.
                if (errors < 8 && !differs(run, p)) {
                    tap(run, p);
                    errors++;
                }
            }
            // The 8 s wait lets the game move on to the next row by itself; after the eighth error
            // there is no wait, so rows stops there.
            if (errors < 8) PlayGame.idle(8000);
        }
        PlayGame.idle(2000);
        PlayGame.waitForDialog(run.current);
        Result result = run.lastResult(Game.CASCADE);
        // 45 symbols in rows of 3 make 15 rows, so fewer than 15 means the game ended before all
        // rows went by.
        assertTrue("the bomb ends the game early", rows < 15);
        assertEquals(8, result.getScore().getScore5());
        assertEquals(0, result.getScore().getScore3());
        assertTrue("missed " + result.getScore().getScore4(), result.getScore().getScore4() >= 0);
        assertTrue("right " + result.getScore().getScore1(), result.getScore().getScore1() >= 0);
    }
}
