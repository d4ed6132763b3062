/*
 * Plays five hangman words at level 1 through the on-screen keyboard, then checks the score dialog
 * and the four stored counters. The main test keeps its own counts of right and wrong taps and
 * compares them with the stored score. Its two helpers find a letter's key and press letters the
 * current word lacks.
 */
package com.teltano.games.legacy.games.hangman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The words come from hangman.txt of the resources the app downloads from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HangmanActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Five words: the first found after one wrong letter, the second lost on wrong letters only,
     * the others found; the score dialog ends the game and the result is stored.
     */
    @Test
    public void fiveWordsEndInTheScoreDialog() {
        PlayGame play = PlayGame.fromMenuWithResources("HANGMAN");
        play.next();
        play.level(1);
        HangmanActivity game = (HangmanActivity) play.start();
        int rightLetters = 0, wrongTries = 0;
        for (int word = 0; word < 5; word++) {
            // Idle time before each word's taps, and again after them, so the game has moved on
            // before the next word is read.
            PlayGame.idle(1600);
            if (word == 0) wrongTries += pressWrongLetters(game, 1);
            if (word == 1) wrongTries += pressWrongLetters(game, 7);   // all the tries of level 1: the word is lost
            if (word != 1) {
                for (int i = 0; i < game.currChars.length; i++) {
                    View key = key(game, game.currChars[i]);
                    // Only positions not yet revealed and keys still enabled are tapped.
                    // rightLetters counts taps, so a key skipped here is not counted.
                    if (!game.contains(game.randomIndex, i) && key.isEnabled()) {
                        PlayGame.tap(key);
                        rightLetters++;
                    }
                }
            }
            PlayGame.idle(2100);
        }

        Dialog dialog = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains("Well done Rose!"));
        Result result = play.lastResult(Game.HANGMAN);
        // Four words were found (all but the second) and one was lost.
        assertEquals(4, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
        assertEquals(rightLetters, result.getScore().getScore3());
        // Wrong taps are one on the first word and seven on the second, as far as that many
        // enabled absent letters existed.
        assertEquals(wrongTries, result.getScore().getScore4());
    }

    /** Presses letters the word does not hold; returns how many. */
    private static int pressWrongLetters(HangmanActivity game, int count) {
        int pressed = 0;
        // Scans A to Z in order and stops at count. If too few letters qualify, fewer are pressed
        // and the real number is returned.
        for (char c = 'A'; c <= 'Z' && pressed < count; c++) {
            View key = key(game, c);
            if (game.currWord.indexOf(c) < 0 && key != null && key.isEnabled()) {
                PlayGame.tap(key);
                pressed++;
            }
        }
        return pressed;
    }

    private static View key(HangmanActivity game, char letter) {
        View key = game.findViewById(R.id.custom_hangman_keyboard_vowel).findViewWithTag(String.valueOf(letter));
        // Looks in the vowel keyboard first, then in the consonant one. Returns null when neither
        // holds a view tagged with that letter.
        return key != null ? key : game.findViewById(R.id.custom_hangman_keyboard_consonant).findViewWithTag(String.valueOf(letter));
    }
}
