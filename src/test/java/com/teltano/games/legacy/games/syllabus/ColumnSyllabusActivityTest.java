/*
 * Plays the syllable game end to end under Robolectric. The easy level is opened through the menu,
 * and the ten target words are read from the answer layout. One wrong first-column tile is tapped,
 * then each word is rebuilt by tapping one free tile per column, and the stored score is checked
 * against the total tile count. tilesOf searches the columns depth first for free tiles whose
 * texts join up to a word, and firstSyllableNotOf supplies the wrong tap. A second test reaches
 * the game through PlayGame.toGameScreen instead of startWithResources and expects a toast, a
 * finishing activity and no stored result.
 */
package com.teltano.games.legacy.games.syllabus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.syllabus.activities.ColumnSyllabusActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * SYLLABUS: pick one syllable per column, left to right, to build the ten words of the theme. The
 * words come from syllabus.json of the resources the app downloads from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnSyllabusActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void tenWordsBuiltOneWrongTapEndInTheScoreDialog() {
        Activity level = PlayGame.startWithResources("SYLLABUS");
        Activity game = MenuPath.click(MenuPath.click(level, R.id.easy), R.id.start);
        assertEquals(ColumnSyllabusActivity.class, game.getClass());
        ViewGroup columns = game.findViewById(R.id.syllablesLayout);
        List<String> words = PlayGame.allTexts(game.findViewById(R.id.answer_layout));
        assertEquals(10, words.size());
        // Counted before any tap, so this is the total number of syllable tiles in all columns;
        // the score checks below expect score1 to equal it and score2 to be one more, matching the
        // single wrong tap.
        int syllables = PlayGame.allTexts(columns).size();

        // A wrong first syllable, then the words one by one.
        firstSyllableNotOf(columns, words.get(0)).performClick();
        for (String word : words) {
            // The search always restarts at column 0, and only clickable tiles count, so tiles
            // already used by earlier words are passed over; after the taps the answer text must
            // equal the whole word.
            for (View tile : tilesOf(columns, 0, word)) tile.performClick();
            assertEquals(word, ((TextView) game.findViewById(R.id.answer_text)).getText().toString());
        }

        // The end dialog, then the score dialog.
        PlayGame.idle(1000);
        // Waits until a dialog holding the message view is shown, then presses that dialog's right
        // button to move on to the score dialog.
        StandIn.waitFor(() -> MenuPath.dialogWith(com.teltano.stimart.R.id.message_text_view) != null);
        MenuPath.dialogWith(com.teltano.stimart.R.id.right_button).findViewById(com.teltano.stimart.R.id.right_button).performClick();
        Dialog scores = PlayGame.shownDialog();
        assertNotNull(scores);
        Score score = PlayGame.results()[0].getScore();
        assertEquals(syllables, score.getScore1());
        assertEquals(syllables + 1, score.getScore2());
        waitForTheDialogShownAgain(scores);
    }

    @Test
    public void withoutTheResourcesTheGameSaysSoAndCloses() {
        Activity game = PlayGame.toGameScreen("SYLLABUS", R.id.easy);

        assertTrue(game.isFinishing());
        assertEquals(game.getString(R.string.passynchro_res), MenuPath.latestToastText());
        assertEquals(0, PlayGame.results().length);
    }

    /** A tile of the first column whose syllable does not start the word. */
    private static View firstSyllableNotOf(ViewGroup columns, String word) {
        // Only the first column is scanned; a tile whose text is a prefix of the word (for example
        // "ca" for "cabin") is skipped, and the first other tile is returned.
        ViewGroup first = (ViewGroup) columns.getChildAt(0);
        for (int i = 0; i < first.getChildCount(); i++) {
            TextView tile = (TextView) first.getChildAt(i);
            if (!word.startsWith(tile.getText().toString())) return tile;
        }
        throw new AssertionError("every first syllable starts " + word);
    }

    /** Tiles still free, one per column from the given one, whose syllables make the word (null if none). */
    private static List<View> tilesOf(ViewGroup columns, int column, String word) {
        // All letters consumed: success, with an empty list the callers prepend their tiles to.
        // This check comes before the column check, so a word that ends exactly at the last column
        // still succeeds.
        if (word.isEmpty()) return new ArrayList<>();
        // Columns exhausted with letters left over: null makes the caller try its next tile.
        if (column == columns.getChildCount()) return null;
        ViewGroup tiles = (ViewGroup) columns.getChildAt(column);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView tile = (TextView) tiles.getChildAt(i);
            String syllable = tile.getText().toString();
            if (tile.isClickable() && word.startsWith(syllable)) {
                // Recurses on the next column with the rest of the word, e.g. "banana" with tile
                // "ba" continues with "nana" from column 1.
                List<View> rest = tilesOf(columns, column + 1, word.substring(syllable.length()));
                if (rest != null) {
                    // Prepending keeps the list in column order, column 0 first, which is the
                    // order the tiles must be tapped.
                    rest.add(0, tile);
                    return rest;
                }
            }
        }
        // Only the top-level call fails loudly; deeper calls return null so the caller backtracks
        // to its next candidate.
        if (column == 0) throw new AssertionError("no free syllables make " + word);
        return null;
    }

    /** The score dialog is shown again a second later, from a thread of the game. */
    private static void waitForTheDialogShownAgain(Dialog dialog) {
        // 1500 ms of wall-clock time must pass, more than the one-second delay of the re-show, so
        // the final check sees the dialog after the game has shown it again.
        long end = System.currentTimeMillis() + 1500;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(dialog.isShowing());
    }
}
