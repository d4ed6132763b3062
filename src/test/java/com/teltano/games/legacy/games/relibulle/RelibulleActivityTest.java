/*
 * Taps the numbered bubbles of the bubble-linking game through PlayGame.tap to check how wrong
 * links and the eraser (R.id.mistake) behave at the easy level and at level 2. On level 2 the red
 * lines are child views of R.id.relativeLayout, so they are counted by child count. Both tests end
 * on the score dialog and read the stored result, whose score2 equals the number of wrong taps:
 * one in the first test, two in the second.
 */
package com.teltano.games.legacy.games.relibulle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RelibulleActivityTest {

    /**
     * BUBBLES[i] is bubble number i + 1.
     */
    private static final int[] BUBBLES = {R.id.nb1, R.id.nb2, R.id.nb3, R.id.nb4, R.id.nb5, R.id.nb6,
            R.id.nb7, R.id.nb8, R.id.nb9, R.id.nb10, R.id.nb11, R.id.nb12, R.id.nb13, R.id.nb14, R.id.nb15};

    /** Easy level: 1, a wrong link to 3, the eraser, then 2 to 10: the score dialog shows and the result is stored. */
    @Test
    public void linkingTheBubblesInOrderEndsInTheScoreDialog() {
        PlayGame play = PlayGame.toGame("RELIBULLE", 1);
        Activity game = play.current;
        PlayGame.tap(game.findViewById(R.id.nb1));
        PlayGame.tap(game.findViewById(R.id.nb3));
        PlayGame.tap(game.findViewById(R.id.mistake));
        // BUBBLES[1] to BUBBLES[9] are bubbles 2 to 10. The easy game ends after bubble 10, with
        // score1 10.
        for (int i = 1; i < 10; i++) {
            PlayGame.tap(game.findViewById(BUBBLES[i]));
        }

        Dialog dialog = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains("Well done Rose!"));
        Result result = play.lastResult(Game.RELIBULLE);
        assertEquals(10, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
    }

    /**
     * Above the easy level a wrong link is not a link: every tap after it is wrong too until the
     * eraser takes the red lines away, and the game ends only when all bubbles are rightly linked.
     */
    @Test
    public void aboveEasyTheWrongLinksMustBeErasedBeforeTheEnd() {
        PlayGame play = PlayGame.toGame("RELIBULLE", 2);
        Activity game = play.current;
        ViewGroup lines = game.findViewById(R.id.relativeLayout);
        // Child count before any line is drawn. The wrong taps on 3 and then 2 each add one line,
        // hence before + 2.
        int before = lines.getChildCount();
        PlayGame.tap(game.findViewById(R.id.nb1));
        PlayGame.tap(game.findViewById(R.id.nb3));
        PlayGame.tap(game.findViewById(R.id.nb2));     // right bubble, but after an unerased mistake
        assertEquals(before + 2, lines.getChildCount());
        PlayGame.tap(game.findViewById(R.id.mistake));
        // The eraser removes both red lines, bringing the count back to before.
        assertEquals(before, lines.getChildCount());

        // Bubbles 2 to 14. The game must not end yet: no result is stored even after 1 s of clock.
        for (int i = 1; i < 14; i++) {
            PlayGame.tap(game.findViewById(BUBBLES[i]));
        }
        PlayGame.idle(1000);
        assertNull(play.lastResult(Game.RELIBULLE));
        // Bubble 15 completes the links, so the dialog appears and score1 is 15.
        PlayGame.tap(game.findViewById(R.id.nb15));
        PlayGame.waitForDialog(game);
        Result result = play.lastResult(Game.RELIBULLE);
        assertEquals(15, result.getScore().getScore1());
        assertEquals(2, result.getScore().getScore2());
    }
}
