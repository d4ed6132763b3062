/*
 * Plays the quiz from the menu at level 1 with paintings, with questions and pictures from the
 * StandIn server. Each board cell opens a multiple-choice question as a separate activity.
 * answerTheCell finds the right answer in questions.json on disk, taps it (or a wrong one for the
 * first cell), then hands the question's result back to the board by hand, because Robolectric
 * does not deliver activity results itself. The test then guesses the picture's title wrong and
 * then right, and checks the description, the score dialog and the stored counts. answerTheCell
 * uses the play field, so the test must set it first.
 */
package com.teltano.games.legacy.games.quizzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.InstructionsActivity;
import com.teltano.games.legacy.common.activities.LevelActivity;
import com.teltano.games.legacy.common.activities.NumberOfPlayerActivity;
import com.teltano.games.legacy.common.activities.QuizzleOrPuzzleResourcesActivity;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.quizzle.activities.QCMCustomDialogActivity;
import com.teltano.games.legacy.games.quizzle.activities.QuizzleGameActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The questions come from the QUIZZLE table filled from questions.json, the pictures from
 * xml/paintings.xml and images/, all in the resources downloaded from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class QuizzleGameActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Level 1, paintings: each cell's question (the first answered wrong), then a wrong title for
     * the picture and the right one; the description, then the score dialog.
     */
    @Test
    public void theCellsQuestionsThenThePicturesTitle() throws Exception {
        // Stored in the field because answerTheCell reads play to open each question.
        play = PlayGame.fromMenuWithResources("QUIZZLE");
        Activity screen = play.next();
        // The setup screens are handled in whatever order they come; any other screen fails at
        // once.
        while (!(screen instanceof QuizzleGameActivity)) {
            if (screen instanceof NumberOfPlayerActivity || screen instanceof QuizzleOrPuzzleResourcesActivity) {
                screen = play.clickThenNext(R.id.first_choice);   // one player; paintings
            } else if (screen instanceof LevelActivity) {
                screen = play.level(1);
            } else if (screen instanceof InstructionsActivity) {
                screen = play.start();
            } else {
                throw new AssertionError("unexpected " + screen);
            }
        }
        QuizzleGameActivity game = (QuizzleGameActivity) screen;
        PlayGame.idle(500);

        // The board's buttons, indexed by row, then column.
        Button[][] cells = game.game.board.getButtons();
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[row].length; col++) {
                // row + col > 0 is false only for cell (0, 0), so only the first cell is answered
                // wrong.
                answerTheCell(game, cells[row][col], row + col > 0);
            }
        }
        PlayGame.idle(1000);

        // A wrong title first, then the right one; the game carries on after the wrong one.
        guessTheTitle(game, false);
        guessTheTitle(game, true);
        PlayGame.idle(2000);
        Dialog description = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(description.getWindow().getDecorView()).contains(game.currentGameImage.title));
        PlayGame.tapText(description.getWindow().getDecorView(), game.getString(R.string.continuer));
        Dialog score = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(score.getWindow().getDecorView()).contains("Well done Rose!"));
        Result result = play.lastResult(Game.QUIZZLE);
        assertEquals(15, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
        assertEquals(1, result.getScore().getScore3());
    }

    /**
     * Set by the test before answerTheCell runs; each test gets a fresh instance.
     */
    private PlayGame play;

    /** A tap on the cell opens its question; an answer, "next", and the result goes back to the board. */
    private void answerTheCell(QuizzleGameActivity game, Button cell, boolean right) throws Exception {
        // The tap starts the question for a result. Peeking leaves that start in place for
        // play.next, and the intent is kept so the result can be routed back.
        PlayGame.tap(cell);
        Intent asked = shadowOf(game).peekNextStartedActivityForResult().intent;
        QCMCustomDialogActivity question = (QCMCustomDialogActivity) play.next();
        // The question's title text is looked up as a label in questions.json.
        String rightAnswer = rightAnswer(((TextView) question.findViewById(R.id.qcm_title)).getText().toString());
        for (int id : new int[]{R.id.buttonAnswer1, R.id.buttonAnswer2, R.id.buttonAnswer3, R.id.buttonAnswer4}) {
            Button answer = question.findViewById(id);
            // Taps the first of the four buttons whose text matches the right answer when right is
            // true, and otherwise the first one that does not match.
            if (answer.getText().toString().equals(rightAnswer) == right) {
                PlayGame.tap(answer);
                break;
            }
        }
        PlayGame.idle(2100);
        PlayGame.tap(question.findViewById(R.id.closeQCM));
        // closeQCM must finish the question activity; its result code and intent are read next.
        assertTrue(question.isFinishing());
        // Delivers the question's result to the board through the original request's intent, as
        // the system would on return.
        shadowOf(game).receiveResult(asked, shadowOf(question).getResultCode(), shadowOf(question).getResultIntent());
        PlayGame.idle(300);
    }

    /** The answer icon opens the list of titles; one is checked and confirmed. */
    private static void guessTheTitle(QuizzleGameActivity game, boolean right) {
        // The answer icon opens the titles dialog, which is awaited next.
        PlayGame.tap(game.answerView);
        Dialog titles = PlayGame.waitForDialog(game);
        RadioGroup group = titles.findViewById(R.id.radiogroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton title = (RadioButton) group.getChildAt(i);
            // Hidden radio buttons are skipped; the first visible one matching (or not matching)
            // the picture's title is checked.
            if (title.getVisibility() == android.view.View.VISIBLE
                    && title.getText().toString().equals(game.currentGameImage.title) == right) {
                title.performClick();
                break;
            }
        }
        PlayGame.tap(titles.findViewById(R.id.button_confirm));
        PlayGame.idle(500);
    }

    /**
     * Reads and parses the whole file on every call, finds the question whose label is equal to
     * the given text, and returns its theAnswer. An unknown label fails the test.
     */
    private static String rightAnswer(String question) throws Exception {
        JSONArray questions = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/server/data/resources/questions.json")), StandardCharsets.UTF_8)).getJSONArray("QUIZZLE");
        for (int i = 0; i < questions.length(); i++) {
            if (questions.getJSONObject(i).getString("label").equals(question)) return questions.getJSONObject(i).getString("theAnswer");
        }
        throw new AssertionError("unknown question " + question);
    }
}
