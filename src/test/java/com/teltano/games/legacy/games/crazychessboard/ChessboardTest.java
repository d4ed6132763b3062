/*
 * Plays Crazy Chessboard under Robolectric for one player and for two. playGrid waits for a
 * board's button, reads the model's checked cells, presses the button to hide the model, then taps
 * cells, either all right or with one cell swapped for a wrong one, and can first tap once and
 * look at the model again. Cells are recognised as checked by comparing their background's
 * constant state with the checked drawable's. In the two-player game each player has their own
 * grid and button ids, and playGrid is called for each in turn.
 */
package com.teltano.games.legacy.games.crazychessboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChessboardTest {

    private static PlayGame start(int players) {
        PlayGame run = PlayGame.fromMenu("CHESSBOARD", "12");
        run.next();                          // splash → number of players
        run.clickThenNext(players);
        run.clickThenNext(R.id.easy);
        run.clickThenNext(R.id.start);
        return run;
    }

    /** Lets the cells' flips run until the button of the board shows (model shown, or play open). */
    private static void waitForButton(Activity activity, int button) {
        // The wait allows 100 × 200 ms of looper time before failing.
        for (int i = 0; i < 100; i++) {
            if (activity.findViewById(button).getVisibility() == View.VISIBLE) return;
            PlayGame.idle(200);
        }
        throw new AssertionError("The board's button did not come");
    }

    /** The cells the player sees checked (the model while it is shown). */
    private static List<Integer> checkedCells(Activity activity, int grid) {
        GridView view = activity.findViewById(grid);
        // Drawables loaded from the same resource share one constant state, so a reference
        // comparison recognises checked backgrounds.
        Drawable.ConstantState checked = ContextCompat.getDrawable(activity,
                R.drawable.background_chessboard_gridbox_element_checked).getConstantState();
        List<Integer> cells = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Only child views are read, so the cell numbers are child indices.
            if (view.getChildAt(i).getBackground().getConstantState() == checked) cells.add(i);
        }
        return cells;
    }

    private static void tap(Activity activity, int grid, int cell) {
        GridView view = activity.findViewById(grid);
        view.performItemClick(view.getChildAt(cell), cell, 0);
    }

    /**
     * Memorises the model, hides it, then checks the model's cells (but the first, if asked,
     * swapped for a wrong one). With review, one cell is checked, then the model is looked at again.
     */
    private static void playGrid(Activity activity, int grid, int button, boolean oneWrong, boolean review) {
        waitForButton(activity, button);
        List<Integer> model = checkedCells(activity, grid);
        // Every model checks three cells.
        assertEquals(3, model.size());
        activity.findViewById(button).performClick();
        PlayGame.idle(100);
        waitForButton(activity, button);
        // A review taps one model cell, shows the model again (which must be unchanged), then
        // hides it once more.
        if (review) {
            tap(activity, grid, model.get(0));
            activity.findViewById(button).performClick();
            PlayGame.idle(100);
            waitForButton(activity, button);
            assertEquals(model, checkedCells(activity, grid));
            activity.findViewById(button).performClick();
            PlayGame.idle(100);
            waitForButton(activity, button);
        }
        // Example with a model of 1, 4 and 7 and oneWrong: cell 0 is the wrong tap, cell 1 is
        // skipped, and cells 4 and 7 are tapped.
        for (int cell = 0, wrong = 0; cell < 9; cell++) {
            boolean inModel = model.contains(cell);
            if (oneWrong && cell == model.get(0)) continue;
            // Because of short-circuiting, wrong++ runs only for cells outside the model when
            // oneWrong is set, so only the first such cell is tapped.
            if (inModel || (oneWrong && wrong++ == 0)) tap(activity, grid, cell);
        }
        // 1.5 s lets the cells' flips finish before the next grid.
        PlayGame.idle(1500);
    }

    @Test
    public void onePlayerReproducesFiveModelsAndTheResultIsStored() {
        PlayGame run = start(R.id.first_choice);
        assertTrue(run.current instanceof ChessboardActivity);
        for (int grid = 0; grid < 5; grid++) {
            // A wrong cell in the first grid, a look back at the model in the second.
            playGrid(run.current, R.id.gridview, R.id.chessboard_button_next, grid == 0, grid == 1);
        }
        PlayGame.waitForDialog(run.current);
        Result result = run.lastResult(Game.CHESSBOARD);
        // Five grids of three cells, with one model cell left out in the first, give 2 + 4 × 3 =
        // 14.
        assertEquals(14, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
        assertEquals(1, result.getScore().getScore3());
    }

    @Test
    public void twoPlayersEachReproduceTheirOwnModelsAndTheBetterWins() {
        PlayGame run = start(R.id.second_choice);
        assertTrue(run.current instanceof ChessboardActivityTwoPlayers);
        for (int grid = 0; grid < 5; grid++) {
            // Player 1 is always right, player 2 checks one wrong cell in every grid.
            playGrid(run.current, R.id.gridview, R.id.chessboard_button_next, false, false);
            playGrid(run.current, R.id.gridview2, R.id.chessboard_button_next2, true, false);
        }
        // 2.5 s lets the board show the outcome before its text is read.
        PlayGame.idle(2500);
        assertEquals(run.current.getString(R.string.win), ((TextView) run.current.findViewById(R.id.resultTV)).getText().toString());
        Dialog dialog = PlayGame.waitForDialog(run.current);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains(run.current.getString(R.string.player1_win)));
        // The two-player game stores no result.
        assertEquals(null, run.lastResult(Game.CHESSBOARD));
    }
}
