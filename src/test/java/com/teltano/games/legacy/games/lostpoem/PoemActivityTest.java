/*
 * Plays the lost poem game at level 1 twice in a row from the menu. It checks that the score
 * dialog follows the poem and that the second game asks for a different series of gaps. fillPoem
 * goes from the instructions screen through the poem list and the preview. It then answers each
 * gap with the valid entry of the fake-word list, for as long as that list is present and shown,
 * and returns the right words in the order they were found. Only the first game taps one wrong
 * word before its first right one.
 */
package com.teltano.games.legacy.games.lostpoem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.lostpoem.activities.PoemActivity;
import com.teltano.games.legacy.games.lostpoem.models.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoemActivityTest {

    /**
     * Level 1: the first poem of the list (The Tyger) is chosen and read, then its gaps are
     * filled, one wrong word first; the poem's end leads to the score dialog and the result is
     * stored. "Replay" and the same poem again bring its other series of gaps.
     */
    @Test
    public void fillingThePoemsGapsEndsInTheScoreDialogAndTheNextGameTakesTheOtherSeries() {
        PlayGame play = PlayGame.fromMenu("LOST_POEM");
        play.next();
        play.level(1);
        // Two gaps are filled, which gives score1 2; the one forced wrong tap gives score2 1.
        assertEquals(Arrays.asList("bright", "hand"), fillPoem(play, true));

        // Two dialogs come in turn: the poem's end, left with the continuer button, and then the
        // score dialog.
        Dialog end = PlayGame.waitForDialog(play.current);
        PlayGame.tapText(end.getWindow().getDecorView(), play.current.getString(R.string.continuer));
        Dialog score = PlayGame.waitForDialog(play.current);
        assertTrue(PlayGame.texts(score.getWindow().getDecorView()).contains("Well done Rose!"));
        Result result = play.lastResult(Game.LOST_POEM);
        assertEquals(2, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());

        // Replay returns to the start of the game's path, so next and level(1) are repeated before
        // fillPoem runs again.
        PlayGame.tapText(score.getWindow().getDecorView(), play.current.getString(R.string.replay));
        play.next();
        play.level(1);
        assertEquals(Arrays.asList("forests", "symmetry"), fillPoem(play, false));
        // The second game is only run as far as its dialog; its score is not checked.
        PlayGame.waitForDialog(play.current);
    }

    /** From the instructions: picks the first poem, leaves its preview, finds every gap; returns the words found. */
    private static List<String> fillPoem(PlayGame play, boolean oneWrongFirst) {
        GridView poems = play.start().findViewById(R.id.poem_list);
        // getView(0, null, poems) builds a fresh row from the adapter, and the row's first text
        // must be the poem's title.
        assertEquals("The Tyger", PlayGame.texts(poems.getAdapter().getView(0, null, poems)).get(0));
        // Clicking row 0 chooses the first poem; next opens the PoemActivity, and the is_right
        // click leaves the preview.
        poems.performItemClick(poems.getAdapter().getView(0, null, poems), 0, 0);
        PoemActivity game = (PoemActivity) play.next();
        play.click(R.id.is_right);

        List<String> found = new ArrayList<>();
        // Each pass answers one gap; the list is looked up again each time, because it can leave
        // the layout.
        while (game.findViewById(R.id.fake_words_list) != null && game.findViewById(R.id.fake_words_list).isShown()) {
            ListView words = game.findViewById(R.id.fake_words_list);
            int right = -1, wrong = -1;
            // right and wrong end up holding the last valid and the last invalid position in the
            // list.
            for (int i = 0; i < words.getCount(); i++) {
                if (((Word) words.getItemAtPosition(i)).isValid()) right = i; else wrong = i;
            }
            // Only the first gap gets the wrong tap; clearing the flag makes later gaps go
            // straight to the right word.
            if (oneWrongFirst) {
                click(words, wrong);
                oneWrongFirst = false;
            }
            // The right word is recorded before it is clicked, so the order of found matches the
            // order of the gaps.
            found.add(((Word) words.getItemAtPosition(right)).getName());
            click(words, right);
            // A real sleep lets wall-clock time pass for the one-second return of the list. The
            // idle calls on each side let the app handle what the click and the wait queued.
            PlayGame.idle(100);
            sleep(1200);      // the list comes back a second after a right word
            PlayGame.idle(100);
        }
        return found;
    }

    private static void click(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The row is built fresh for that position, and the position is also passed as the item
        // id.
        list.performItemClick(row, position, position);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of letting it go on after a short wait.
            throw new AssertionError(e);
        }
    }
}
