/*
 * Plays ColorMind under Robolectric: the game shows a sequence of coloured elements in the cases
 * rows, then the player presses colour buttons to repeat it. watch maps each shown element to the
 * index of the button with the same centre colour, go hides the sequence and waits for the
 * buttons, and enter presses them in order. The game's timing runs both on the looper and on
 * sleeping threads, so waitUntil alternates looper idling with short real sleeps. The main test
 * plays round after round, with an eraser, a look back and a mistake, until a result is stored,
 * then checks its counts.
 */
package com.teltano.games.legacy.games.colormind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ColorMindTest {

    /**
     * The order of this array gives the indices that watch returns and that enter presses.
     */
    private static final int[] BUTTONS = {R.id.interrupteur1, R.id.interrupteur2, R.id.interrupteur3,
            R.id.interrupteur4, R.id.interrupteur5, R.id.interrupteur6, R.id.interrupteur7};

    private static int colourOf(View view) {
        Bitmap bitmap = ((BitmapDrawable) view.getBackground()).getBitmap();
        // The centre pixel of the background bitmap stands for the view's colour.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Lets the app's time and its sleeping threads run until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) {
        // Up to 200 tries, each 100 ms of looper time plus a 5 ms real sleep, are made before the
        // wait fails.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) return;
            PlayGame.idle(100);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Waited in vain");
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The sequence as watched: for each element shown, the colour button of the same colour. */
    private static List<Integer> watch(Activity activity) {
        // The sequence is read only once the go button shows.
        waitUntil(() -> visible(activity, R.id.go));
        List<Integer> buttons = new ArrayList<>();
        ViewGroup rows = activity.findViewById(R.id.cases);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int e = 0; e < row.getChildCount(); e++) {
                int colour = colourOf(row.getChildAt(e));
                // The first button whose centre colour matches is taken; an element with no
                // matching button is left out, which would shorten the list.
                for (int b = 0; b < BUTTONS.length; b++) {
                    if (colourOf(activity.findViewById(BUTTONS[b])) == colour) {
                        buttons.add(b);
                        break;
                    }
                }
            }
        }
        return buttons;
    }

    private static void go(Activity activity) {
        activity.findViewById(R.id.go).performClick();
        waitUntil(() -> visible(activity, R.id.interrupteur1));
    }

    private static void enter(Activity activity, List<Integer> sequence, boolean lastWrong) {
        for (int i = 0; i < sequence.size(); i++) {
            int b = sequence.get(i);
            // (b + 1) % 3 always gives a button other than b: for b 2 it gives 0, and for b 5 it
            // gives 0, since the result is always below 3.
            if (lastWrong && i == sequence.size() - 1) b = (b + 1) % 3;
            activity.findViewById(BUTTONS[b]).performClick();
        }
    }

    @Test
    public void sequencesRepeatedWithAnEraserALookBackAndAMistakeEndInTheStoredResult() {
        PlayGame run = PlayGame.fromMenu("COLORMIND", "12");
        run.next();                          // splash → level
        run.clickThenNext(R.id.easy);
        run.clickThenNext(R.id.start);
        Activity game = run.current;
        assertTrue(game instanceof ColorMindActivity);

        // The loop has no bound of its own: it ends only when gameOver finds a stored result, or
        // when a waitUntil fails.
        for (int round = 0; ; round++) {
            List<Integer> sequence = watch(game);
            go(game);
            if (round == 0) {
                // A wrong first colour, rubbed out.
                game.findViewById(BUTTONS[(sequence.get(0) + 1) % 3]).performClick();
                game.findViewById(R.id.erase).performClick();
            } else if (round == 1) {
                // One more look at the sequence before answering.
                game.findViewById(R.id.show).performClick();
                // After "show", the sequence must be read again and "go" pressed again before the
                // buttons come back.
                sequence = watch(game);
                go(game);
            }
            enter(game, sequence, round == 2);
            if (round == 2) {
                // "Not quite": the sequence is played again and entered right.
                waitUntil(() -> MenuPath.dialogWith(R.id.continuer) != null);
                MenuPath.dialogWith(R.id.continuer).findViewById(R.id.continuer).performClick();
                enter(game, watchAndGo(game), false);
            }
            // Either the next round's dialog or a stored result ends the wait, and the result is
            // checked first so the loop stops at game over.
            waitUntil(() -> MenuPath.dialogWith(R.id.continuer) != null || gameOver(run));
            if (gameOver(run)) break;
            MenuPath.dialogWith(R.id.continuer).findViewById(R.id.continuer).performClick();
        }
        PlayGame.waitForDialog(run.current);
        Result result = run.lastResult(Game.COLORMIND);
        assertEquals(7, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
        assertEquals(1, result.getScore().getScore3());
    }

    private static List<Integer> watchAndGo(Activity activity) {
        List<Integer> sequence = watch(activity);
        go(activity);
        return sequence;
    }

    private static boolean gameOver(PlayGame run) {
        // The game counts as over once a COLORMIND result has been stored.
        return run.lastResult(Game.COLORMIND) != null;
    }

    private static int coloursOffered(Activity activity) {
        int offered = 0;
        for (int button : BUTTONS) if (visible(activity, button)) offered++;
        return offered;
    }

    /** Level 2: the second stage starts with the five colours its row of settings gives. */
    @Test
    public void aNewStageStartsWithItsOwnNumberOfColours() {
        PlayGame run = PlayGame.fromMenu("COLORMIND", "12");
        run.next();
        run.clickThenNext(R.id.medium);
        run.clickThenNext(R.id.start);
        Activity game = run.current;
        List<Integer> sequence = watchAndGo(game);
        // The first stage of level 2 offers four colour buttons, and after the stage is passed the
        // next one offers five.
        assertEquals(4, coloursOffered(game));
        enter(game, sequence, false);
        waitUntil(() -> MenuPath.dialogWith(R.id.continuer) != null);
        MenuPath.dialogWith(R.id.continuer).findViewById(R.id.continuer).performClick();
        watchAndGo(game);
        assertEquals(5, coloursOffered(game));
    }
}
