/*
 * Plays WORDSEARCH in Robolectric with the server of the StandIn rule. The words placed come from
 * StringListGridGenerator.positionWords, a list of "row,column,direction,word" entries separated
 * by "|". cells turns one entry into adapter positions of the RecyclerView grid using the
 * GridLayoutManager's span count, and tap clicks those cells. The tests read the found counter,
 * press show all twice to end the game, and check the stored score or which cells carry a colour.
 */
package com.teltano.games.legacy.games.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.wordsearch.activities.WordSearchActivity;
import com.teltano.games.legacy.games.wordsearch.models.Direction;
import com.teltano.games.legacy.games.wordsearch.models.StringListGridGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * WORDSEARCH: find the words (from hangman.txt of the resources download) in the letter grid by
 * tapping their letters; "show all" reveals the words, a second press ends the game.
 */
@RunWith(RobolectricTestRunner.class)
public class WordSearchActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aWordFoundAndTheOthersLeftEndInTheScoreDialog() {
        Activity game = toGame();
        List<String> words = placedWords();
        // The counter reads found / total and starts at 0.
        assertEquals("0 / " + words.size(), counter(game));

        // A stray selection (a letter of the first word, one of the second) finds no word; the
        // first word's letters then make a new selection.
        String first = words.get(0);
        tap(game, cells(game, first)[0]);
        tap(game, cells(game, words.get(1))[1]);
        for (int cell : cells(game, first)) tap(game, cell);
        assertEquals("1 / " + words.size(), counter(game));

        // The first press reveals the words and the second ends the game; idle(0) after each lets
        // it act.
        game.findViewById(R.id.check_all_answer_button).performClick();
        PlayGame.idle(0);
        game.findViewById(R.id.check_all_answer_button).performClick();
        PlayGame.idle(0);

        assertNotNull(PlayGame.shownDialog());
        Score score = PlayGame.results()[0].getScore();
        assertEquals(1, score.getScore1());
        // Score 1 is the one word found and score 2 the words left, e.g. 6 words placed gives 5.
        assertEquals(words.size() - 1, score.getScore2());
    }

    @Test
    public void showAllOfTheNextGameColoursOnlyItsOwnWords() {
        Activity game = toGame();
        game.findViewById(R.id.check_all_answer_button).performClick();
        PlayGame.idle(0);
        game.findViewById(R.id.check_all_answer_button).performClick();
        PlayGame.idle(0);
        Dialog score = PlayGame.shownDialog();
        assertNotNull(score);

        // Replay: the level screen, the instructions, a new grid.
        PlayGame.tapText(score.getWindow().getDecorView(), game.getString(R.string.replay));
        // Replay leads back to the level screen, which MenuPath.next picks up.
        Activity level = MenuPath.next(game);
        Activity instructions = MenuPath.click(level, R.id.easy);
        game = MenuPath.click(instructions, R.id.start);
        PlayGame.idle(0);
        // The number after " / " is this grid's word count.
        int nbWords = Integer.parseInt(counter(game).split(" / ")[1]);
        List<String> words = placedWords();
        Set<Integer> expected = new TreeSet<>();
        // The test takes this grid's words as the last nbWords entries of positionWords. E.g. 12
        // entries with nbWords 6 take indices 6 to 11.
        for (String word : words.subList(words.size() - nbWords, words.size())) {
            for (int cell : cells(game, word)) expected.add(cell);
        }

        game.findViewById(R.id.check_all_answer_button).performClick();
        PlayGame.idle(0);

        // Show all must colour exactly those cells, with none left over from the first grid.
        assertEquals(expected, coloured(game));
    }

    private static Activity toGame() {
        Activity level = PlayGame.startWithResources("WORDSEARCH");
        Activity instructions = MenuPath.click(level, R.id.easy);
        Activity game = MenuPath.click(instructions, R.id.start);
        assertEquals(WordSearchActivity.class, game.getClass());
        // The grid is built at its first layout, then its cells at the next.
        PlayGame.idle(0);
        return game;
    }

    /** The words of the grid as the generator placed them: "row,column,direction,word". */
    private static List<String> placedWords() {
        // split takes a regex, so the pipe is escaped.
        return Arrays.asList(StringListGridGenerator.positionWords.split("\\|"));
    }

    /** The cells (row * columns + column, as the adapter counts them) of a placed word, first letter first. */
    private static int[] cells(Activity game, String placed) {
        String[] at = placed.split(",");
        Direction direction = Direction.valueOf(at[2]);
        int columns = ((GridLayoutManager) grid(game).getLayoutManager()).getSpanCount();
        int[] cells = new int[at[3].length()];
        for (int i = 0; i < cells.length; i++) {
            // Each letter steps yOff rows and xOff columns from the first. E.g. a word at row 2,
            // column 3 with xOff 1 and yOff 1 on 10 columns covers 23, 34, 45 and so on.
            int row = Integer.parseInt(at[0]) + i * direction.yOff;
            int column = Integer.parseInt(at[1]) + i * direction.xOff;
            cells[i] = row * columns + column;
        }
        return cells;
    }

    private static RecyclerView grid(Activity game) {
        return game.findViewById(R.id.word_search_grid);
    }

    private static TextView cell(Activity game, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // cell must be bound on screen.
        return grid(game).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.wordSearchTv);
    }

    private static void tap(Activity game, int position) {
        cell(game, position).performClick();
        PlayGame.idle(0);
    }

    private static String counter(Activity game) {
        return ((TextView) game.findViewById(R.id.word_counter)).getText().toString();
    }

    /** The cells shown with a colour (those of the words found or revealed). */
    private static Set<Integer> coloured(Activity game) {
        Set<Integer> coloured = new TreeSet<>();
        for (int i = 0; i < grid(game).getAdapter().getItemCount(); i++) {
            GradientDrawable background = (GradientDrawable) cell(game, i).getBackground();
            // getColor is null when no solid colour was set, so a non-null value marks a coloured
            // cell.
            if (background.getColor() != null) coloured.add(i);
        }
        return coloured;
    }
}
