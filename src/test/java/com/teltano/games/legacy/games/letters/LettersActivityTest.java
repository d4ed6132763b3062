/*
 * Plays the letters game at level 1 and checks both the stored result and the counters on screen.
 * The first test plays ten rounds, adding up the expected right and wrong counts from what it
 * taps, and compares them with the stored Result. The second places every letter, takes one back,
 * and reads the counters after confirm. Both tests read the board with word(), which reads the
 * buttons with ids 0 to n-1, where n is the number of children in the slot row.
 */
package com.teltano.games.legacy.games.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LettersActivityTest {

    /**
     * Ten words: the first rebuilt right, the others with one decoy letter in the second slot;
     * "next" brings new words, and after the tenth the score dialog shows and the result is stored.
     */
    @Test
    public void tenWordsEndInTheScoreDialogWithTheirLettersCounted() {
        PlayGame play = PlayGame.toGame("LETTERS", 1);
        Activity game = play.current;
        Set<String> words = new HashSet<>();
        // Expected totals over the ten rounds; they must equal score1 and score2 of the stored
        // result.
        int right = 0, wrong = 0;
        for (int round = 0; round < 10; round++) {
            String word = word(game);
            words.add(word);
            // Round 0 is played in full: ids 1 to length-1 are tapped in order, so every slot is
            // right. A 5-letter word taps 1..4 and adds 5.
            if (round == 0) {
                // slot 0 is given; each letter button's id is the letter's place in the word
                for (int i = 1; i < word.length(); i++) PlayGame.tap(game.findViewById(i));
                right += word.length();
            } else {
                PlayGame.tap(game.findViewById(word.length()));   // a decoy letter
                // Only the given slot 0 stays right, and every other slot counts wrong, the
                // decoy's slot included: a 5-letter word adds 1 right and 4 wrong.
                right += 1;
                wrong += word.length() - 1;
            }
            // Confirm scores the round, then next loads the word that word() reads at the top of
            // the following round.
            PlayGame.tap(game.findViewById(R.id.btn_confirm));
            PlayGame.tap(game.findViewById(R.id.btn_nextgame));
        }

        Dialog dialog = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains("Well done Rose!"));
        Result result = play.lastResult(Game.LETTERS);
        assertEquals(right, result.getScore().getScore1());
        assertEquals(wrong, result.getScore().getScore2());
        // A set collapses repeated words, so more than one entry only proves that next changed the
        // word at least once.
        assertTrue("next brings other words", words.size() > 1);
    }

    /** A letter taken back out of its slot no longer counts as placed there. */
    @Test
    public void aLetterTakenBackCountsAsMissing() {
        PlayGame play = PlayGame.toGame("LETTERS", 1);
        Activity game = play.current;
        String word = word(game);
        for (int i = 1; i < word.length(); i++) PlayGame.tap(game.findViewById(i));
        // Tapping the button for place length-1 again removes it, so slots 0..length-2 stay
        // placed. A 6-letter word shows 5 yes and 1 no.
        PlayGame.tap(game.findViewById(word.length() - 1));   // takes the last letter back

        PlayGame.tap(game.findViewById(R.id.btn_confirm));
        assertEquals(String.valueOf(word.length() - 1), ((TextView) game.findViewById(R.id.score_yes)).getText().toString());
        assertEquals("1", ((TextView) game.findViewById(R.id.score_no)).getText().toString());
    }

    /** The word on the board: the letter buttons whose id is a place in the word (the slots count). */
    private static String word(Activity game) {
        // The slot row's child count is the word's length; the buttons with ids 0 to length-1 are
        // then read in order.
        int length = ((LinearLayout) game.findViewById(R.id.fragment2_L)).getChildCount();
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < length; i++) word.append(((Button) game.findViewById(i)).getText());
        return word.toString();
    }
}
