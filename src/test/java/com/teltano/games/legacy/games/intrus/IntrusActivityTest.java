/*
 * Plays the odd-one-out game for one player, two players and dual speed, and checks the end dialog
 * of each mode. start walks the menus for a mode and keeps the PlayGame in the play field, which
 * the one-player test reads afterwards. intruder finds the right button by matching the words
 * shown against each answer triple of the questions file. wrong takes any other button of the same
 * player.
 */
package com.teltano.games.legacy.games.intrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.intrus.activities.IntrusActivity;
import com.teltano.games.legacy.games.intrus.activities.IntrusActivityTwoPlayers;
import com.teltano.games.legacy.games.intrus.activities.IntrusDualSpeedActivity;
import com.teltano.games.legacy.games.PlayGame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The questions come from the INTRUS table the app fills from questions.json of the resources it
 * downloads from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class IntrusActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Each player's four answer buttons, searched in this order.
     */
    private static final int[] PLAYER_1 = {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4};
    private static final int[] PLAYER_2 = {R.id.btnAnswer5, R.id.btnAnswer6, R.id.btnAnswer7, R.id.btnAnswer8};

    /** One player: ten questions, the first answered wrong; the score dialog and the stored result. */
    @Test
    public void onePlayerFindsTheIntruders() throws Exception {
        Activity game = start(R.id.first_choice);
        assertTrue(game instanceof IntrusActivity);
        for (int question = 0; question < 10; question++) {
            // The first question gets a wrong answer and the nine others the right one.
            PlayGame.tap(question == 0 ? wrong(game, PLAYER_1) : intruder(game, PLAYER_1));
            PlayGame.idle(3000);
        }
        Dialog dialog = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains("Well done Rose!"));
        Result result = play.lastResult(Game.INTRUS);
        // Nine right answers and one wrong.
        assertEquals(9, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
    }

    /** Two players, each on his own questions: player 2 misses one, player 1 wins. */
    @Test
    public void twoPlayersEachAnswerTheirQuestions() throws Exception {
        Activity game = start(R.id.second_choice);
        assertTrue(game instanceof IntrusActivityTwoPlayers);
        for (int question = 0; question < 10; question++) {
            PlayGame.tap(intruder(game, PLAYER_1));
            // Player 1 answers every question right, while player 2 misses question 0, so player 1
            // ends ahead.
            PlayGame.tap(question == 0 ? wrong(game, PLAYER_2) : intruder(game, PLAYER_2));
            PlayGame.idle(3000);
        }
        // An extra 3 s before waiting for the dialog.
        PlayGame.idle(3000);
        Dialog dialog = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains(game.getString(R.string.player1_win)));
    }

    /** Dual speed: both play the same question; player 2 misses the first one, player 1 then takes it and all the others. */
    @Test
    public void dualSpeedTheFastestRightAnswerTakesTheQuestion() throws Exception {
        Activity game = start(R.id.third_choice);
        assertTrue(game instanceof IntrusDualSpeedActivity);
        // Player 2's wrong tap comes on the first question, before the loop. Player 1 then answers
        // that question and the nine others.
        PlayGame.tap(wrong(game, PLAYER_2));
        PlayGame.idle(1000);
        for (int question = 0; question < 10; question++) {
            PlayGame.tap(intruder(game, PLAYER_1));
            sleepAndIdle();
        }
        Dialog dialog = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains(game.getString(R.string.player1_win)));
    }

    /**
     * Set by start and null until it has run, so the tests call start before lastResult.
     */
    private PlayGame play;

    private Activity start(int players) {
        play = PlayGame.fromMenuWithResources("INTRUS");
        play.next();
        play.clickThenNext(players);
        play.level(1);
        Activity game = play.start();
        sleepAndIdle();   // the questions are read on a worker thread
        return game;
    }

    /** The next question comes from a sleeping thread in dual speed, from a handler otherwise. */
    private static void sleepAndIdle() {
        // Twenty rounds of 200 ms idle and 100 ms sleep give about 4 s of looper time and 2 s of
        // real time. This lets either a handler or a sleeping thread deliver the next question.
        for (int i = 0; i < 20; i++) {
            PlayGame.idle(200);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The button whose word does not go with the three others (three answers of one question of questions.json). */
    private static Button intruder(Activity game, int[] ids) throws Exception {
        List<String> words = words(game, ids);
        JSONArray questions = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/server/data/resources/questions.json")), StandardCharsets.UTF_8)).getJSONArray("INTRUS");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            List<String> together = Arrays.asList(q.getString("answer1"), q.getString("answer2"), q.getString("answer3"));
            // A question matches when all three of its answers are on this player's buttons, and
            // the first matching question wins.
            if (words.containsAll(together)) {
                for (int id : ids) {
                    Button button = game.findViewById(id);
                    // The button whose text is not one of the three answers is the intruder.
                    if (!together.contains(button.getText().toString())) return button;
                }
            }
        }
        // Fails when no question has all three of its answers shown.
        throw new AssertionError("no question with " + words);
    }

    private static Button wrong(Activity game, int[] ids) throws Exception {
        Button intruder = intruder(game, ids);
        // Views are compared by reference: this returns the first button, in ids order, that is
        // not the intruder.
        for (int id : ids) if (game.findViewById(id) != intruder) return game.findViewById(id);
        throw new AssertionError();
    }

    private static List<String> words(Activity game, int[] ids) {
        String[] words = new String[ids.length];
        // The texts are collected in the order of ids.
        for (int i = 0; i < ids.length; i++) words[i] = ((Button) game.findViewById(ids[i])).getText().toString();
        return Arrays.asList(words);
    }
}
