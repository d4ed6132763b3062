/*
 * Plays the calculus game under Robolectric in its one-player propositions, one-player keyboard,
 * two-player and dual-speed variants, and checks which results get stored. start walks the menu
 * path to the easy level's game screen, then waits through waitFor for the first question to be
 * posted. Each test reads a question title, works out the answer with answerOf, and clicks a
 * matching or non-matching proposition found by button. It then idles the looper through the
 * game's own delays. Every helper reads run.current, so each must come after start.
 */
package com.teltano.games.legacy.games.calculus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.calculus.activities.CalculusActivity;
import com.teltano.games.legacy.games.calculus.activities.CalculusActivityTwoPlayers;
import com.teltano.games.legacy.games.calculus.activities.CalculusDualSpeedActivity;
import com.teltano.games.legacy.games.calculus.activities.CalculusKeyboardActivity;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculusTest {

    /** Menu → splash → players → mode → level → instructions: the game screen the menu path reaches. */
    private static PlayGame start(int playersChoice, int modeChoice) {
        PlayGame run = PlayGame.fromMenu("CALCULUS", "12");
        run.next();                              // splash → number of players
        run.clickThenNext(playersChoice);
        // modeChoice 0 skips the mode screen; the two-player variants pass it and go from players
        // straight to the level.
        if (modeChoice != 0) run.clickThenNext(modeChoice);
        run.clickThenNext(R.id.easy);
        run.clickThenNext(R.id.start);
        waitFor(run);
        return run;
    }

    /** The questions are made on a thread: wait until the first one is shown. */
    private static void waitFor(PlayGame run) {
        // Polls up to 50 times, each time idling 50 ms of looper time and sleeping 20 ms of real
        // time so the question thread can progress, which is about a second of real time before
        // failing.
        for (int i = 0; i < 50; i++) {
            PlayGame.idle(50);
            TextView title = run.current.findViewById(R.id.gameTitle);
            // The keyboard screen shows its question in titleGame, the others in gameTitle;
            // whichever exists is read.
            if (title == null) title = run.current.findViewById(R.id.titleGame);
            // Until a question arrives, the title holds no "?".
            if (title.getText().toString().contains("?")) return;
            sleep(20);
        }
        throw new AssertionError("No question shown");
    }

    /** What a player works out from "a op b = ?". */
    static String answerOf(CharSequence question) {
        // Splits on single spaces, so parts[0] and parts[2] are the operands and parts[1] the
        // operator. For example, "7 x 3 = ?" gives 21. Any operator other than +, - and x divides
        // with truncation, so 7 and 2 give 3.
        String[] parts = question.toString().split(" ");
        int a = Integer.parseInt(parts[0]), b = Integer.parseInt(parts[2]);
        switch (parts[1]) {
            case "+": return String.valueOf(a + b);
            case "-": return String.valueOf(a - b);
            case "x": return String.valueOf(a * b);
            default: return String.valueOf(a / b);
        }
    }

    /**
     * Returns the first button whose text equals the answer when equal is true, or differs from it
     * when false; fails if none fits.
     */
    private static Button button(PlayGame run, int[] ids, String text, boolean equal) {
        for (int id : ids) {
            Button button = run.current.findViewById(id);
            if (button.getText().toString().equals(text) == equal) return button;
        }
        throw new AssertionError("No button");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ids of player one's four proposition buttons; PLAYER2 holds player two's.
     */
    private static final int[] PLAYER1 = {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4};
    private static final int[] PLAYER2 = {R.id.btnAnswer5, R.id.btnAnswer6, R.id.btnAnswer7, R.id.btnAnswer8};

    @Test
    public void onePlayerAnswersAmongPropositionsAndTheResultIsStored() {
        PlayGame run = start(R.id.first_choice, R.id.first_choice);
        assertTrue(run.current instanceof CalculusActivity);
        TextView title = run.current.findViewById(R.id.gameTitle);
        // Over ten questions, one is right, one is skipped and eight are wrong, which gives score1
        // 1 and score2 9, the skip counted with the wrong ones.
        for (int q = 0; q < 10; q++) {
            String right = answerOf(title.getText());
            // The first question is answered right, the second is skipped with "next", the others wrong.
            if (q == 1) {
                run.click(R.id.buttonNext);
            } else {
                button(run, PLAYER1, right, q == 0).performClick();
            }
            // 2000 ms of looper time covers the pause before the next question replaces the title.
            PlayGame.idle(2000);
        }
        Dialog dialog = PlayGame.waitForDialog(run.current);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).toString(), dialog.isShowing());
        // Easy is stored as level 1, with the mode "propositions".
        Result result = run.lastResult(Game.CALCULUS);
        assertEquals(1, result.getScore().getScore1());
        assertEquals(9, result.getScore().getScore2());
        assertEquals("propositions", result.getScore().getGameMode());
        assertEquals(1, result.getLevel());
    }

    @Test
    public void onePlayerTypesTheAnswersOnTheKeyboard() {
        PlayGame run = start(R.id.first_choice, R.id.second_choice);
        assertTrue(run.current instanceof CalculusKeyboardActivity);
        TextView question = run.current.findViewById(R.id.titleGame);
        EditText answer = run.current.findViewById(R.id.answer);
        for (int q = 0; q < 10; q++) {
            String right = answerOf(question.getText());
            // Typed with a leading zero: the game strips it. Only the first answer is right.
            answer.setText(q == 0 ? "0" + right : right + "1");
            run.click(R.id.buttonAnswer);
            // Sleeps 1100 ms of real time and then idles 100 ms of looper time, so the next
            // question is posted before its title is read.
            sleep(1100);
            PlayGame.idle(100);
        }
        PlayGame.waitForDialog(run.current);
        Result result = run.lastResult(Game.CALCULUS);
        assertEquals(1, result.getScore().getScore1());
        assertEquals(9, result.getScore().getScore2());
        assertEquals("keyboard", result.getScore().getGameMode());
    }

    @Test
    public void twoPlayersEachAnswerTheirOwnQuestionsAndNothingIsStored() {
        PlayGame run = start(R.id.second_choice, 0);
        assertTrue(run.current instanceof CalculusActivityTwoPlayers);
        TextView title1 = run.current.findViewById(R.id.gameTitle);
        TextView title2 = run.current.findViewById(R.id.whichisintruder2);
        for (int q = 0; q < 10; q++) {
            // Player 1 is always right, player 2 always wrong; the first to finish ends the game.
            String right2 = answerOf(title2.getText());
            button(run, PLAYER1, answerOf(title1.getText()), true).performClick();
            if (q < 9) button(run, PLAYER2, right2, false).performClick();
            PlayGame.idle(2000);
        }
        TextView result1 = run.current.findViewById(R.id.resultPlayer1);
        assertEquals(run.current.getString(R.string.win), result1.getText().toString());
        Dialog dialog = PlayGame.waitForDialog(run.current);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains(run.current.getString(R.string.player1_win)));
        // Two-player games store no result, so lastResult returns null.
        assertEquals(null, run.lastResult(Game.CALCULUS));
    }

    @Test
    public void dualSpeedTheFirstRightAnswerWinsTheQuestion() {
        PlayGame run = start(R.id.third_choice, 0);
        assertTrue(run.current instanceof CalculusDualSpeedActivity);
        TextView title2 = run.current.findViewById(R.id.whichisintruder2);
        for (int q = 0; q < 10; q++) {
            // The answer is read from player two's title and used for both button sets.
            String right = answerOf(title2.getText());
            // Player 1 answers first and wrong, then player 2 gets the question right.
            button(run, PLAYER1, right, false).performClick();
            button(run, PLAYER2, right, true).performClick();
            // Sleeps 1200 ms of real time after the right answer, then idles 2000 ms of looper
            // time, before the next question is read.
            sleep(1200);
            PlayGame.idle(2000);
        }
        Dialog dialog = PlayGame.waitForDialog(run.current);
        // Player two takes all ten questions, so the dialog names player two as the winner.
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains(run.current.getString(R.string.player2_win)));
        assertEquals(null, run.lastResult(Game.CALCULUS));
    }
}
