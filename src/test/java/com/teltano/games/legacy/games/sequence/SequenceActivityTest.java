/*
 * Drives the SEQUENCE game from its menu to the score dialog under Robolectric and checks the
 * stored score. Each test builds a Player, which hooks a text listener onto the symbol view. Every
 * new fade-in is logged, and when the last few values count up by one it is counted as a run end
 * and, if asked, tapped. One long idle then plays the whole game, and the score fields are
 * compared with the Player's counts.
 */
package com.teltano.games.legacy.games.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.animation.Animation;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** SEQUENCE: symbols fade in and out; tap on the last symbol of each run of consecutive ones. */
@RunWith(RobolectricTestRunner.class)
public class SequenceActivityTest {

    @Test
    public void lettersPlayedToTheEndStoreRightWrongAndMissedTaps() {
        // The type chooser comes first; second_choice, then easy and start, lead to level 1 of the
        // letters game.
        Activity choose = PlayGame.afterSplash("SEQUENCE");
        assertEquals(ChooseSequenceGameActivity.class, choose.getClass());
        Activity level = MenuPath.click(choose, R.id.second_choice);
        Activity instructions = MenuPath.click(level, R.id.easy);
        Activity game = MenuPath.click(instructions, R.id.start);
        assertEquals(SequenceActivity.class, game.getClass());

        // Level 1 of letters: runs of 3 counting up. The player taps once on the first symbol
        // (never part of a run: fillers come first), then on the third of each run.
        Player player = new Player(game, 3, true, 0);
        // The Player must be attached before this idle, which runs the whole game; the dialog
        // check below proves the game reached its end within it.
        PlayGame.idle(600_000);

        assertNotNull(PlayGame.shownDialog());
        Result[] results = PlayGame.results();
        assertEquals(1, results.length);
        Score score = results[0].getScore();
        // Score1 must equal the run ends the Player tapped. The one early tap on the first symbol
        // is the single entry in score2 and score3, and score4 is zero because no run end went
        // untapped.
        assertEquals(player.runEndsTapped, score.getScore1());
        assertEquals(1, score.getScore2());
        assertEquals(1, score.getScore3());
        assertEquals(0, score.getScore4());
    }

    @Test
    public void aRunLeftWithoutATapCountsAsMissedAndWrong() {
        Activity choose = PlayGame.afterSplash("SEQUENCE");
        // Same menu path, with first_choice in the chooser.
        Activity game = MenuPath.click(MenuPath.click(MenuPath.click(choose, R.id.first_choice), R.id.easy), R.id.start);

        // The player never taps.
        Player player = new Player(game, 3, false, -1);
        PlayGame.idle(600_000);

        Score score = PlayGame.results()[0].getScore();
        assertEquals(0, score.getScore1());
        // With no taps at all, every run the Player saw is expected in both score4 and score2, and
        // nothing in score1 or score3.
        assertEquals(player.runs, score.getScore4());
        assertEquals(player.runs, score.getScore2());
        assertEquals(0, score.getScore3());
    }

    /**
     * Watches the symbols as a player does: each new symbol (a new fade-in) is written down; when
     * the last `length` symbols count up by one, that is the end of a run.
     */
    private static class Player {
        /**
         * Values of the symbols since the last run end, in the order they appeared.
         */
        final List<Integer> seen = new ArrayList<>();
        /**
         * Run ends seen, whether tapped or not.
         */
        int runs;
        int runEndsTapped;
        /**
         * The animation last counted; a text change that carries this same animation is not a new
         * symbol.
         */
        private Animation lastFadeIn;

        /**
         * length is the run size and tapsRunEnds taps each run end. wrongTapAt is the index of a
         * symbol to tap among those before the first run; -1 taps none, because the index is never
         * below 0.
         */
        Player(Activity game, int length, boolean tapsRunEnds, int wrongTapAt) {
            TextView symbol = game.findViewById(R.id.sequence_text_view);
            // Posting to the main looper delays the read until the game has started the fade-in
            // after setting the text.
            Handler handler = new Handler(Looper.getMainLooper());
            symbol.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override public void afterTextChanged(Editable s) {
                    // The fade-in starts right after the symbol is set.
                    handler.post(() -> {
                        Animation fadeIn = symbol.getAnimation();
                        // No animation, or one already counted, means this change is not a new
                        // symbol, so it is ignored.
                        if (fadeIn == null || fadeIn == lastFadeIn) return;
                        lastFadeIn = fadeIn;
                        seen.add(value(symbol.getText().toString()));
                        boolean runEnd = seen.size() >= length;
                        // Checks that each of the last length values is one more than the one
                        // before. With length 3 and seen [7, 2, 3, 4], i runs 2..3; 3 == 2+1 and 4
                        // == 3+1, so a run ends, while [2, 3, 5] fails at 5. get(i-1)+1 is an int,
                        // so the Integer is unboxed and compared by value.
                        for (int i = seen.size() - length + 1; runEnd && i < seen.size(); i++) {
                            runEnd = seen.get(i) == seen.get(i - 1) + 1;
                        }
                        if (runEnd) {
                            runs++;
                            // Clearing starts the next run from nothing, so the last symbol of one
                            // run cannot begin the next.
                            seen.clear();
                        }
                        if (runEnd && tapsRunEnds) runEndsTapped++;
                        // && binds before ||. The Player taps at a run end when asked, or at the
                        // wrongTapAt-th symbol only while no run has ended yet; with wrongTapAt 0
                        // that is the very first symbol.
                        if ((runEnd && tapsRunEnds) || seen.size() - 1 == wrongTapAt && runs == 0) {
                            game.findViewById(R.id.sequence_click_controller_button).performClick();
                        }
                    });
                }
            });
        }

        private static int value(String symbol) {
            // A letter maps to its offset from 'A' (C gives 2) and anything else is parsed as a
            // number (12 gives 12), so letters and digits count up alike.
            return Character.isLetter(symbol.charAt(0)) ? symbol.charAt(0) - 'A' : Integer.parseInt(symbol);
        }
    }
}
