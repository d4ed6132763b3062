/*
 * Drives whole games from the menu through MenuPath and checks how they end: the score dialog's
 * texts, the results ExtractorGames stores, and where each dialog button leads. setUp resets
 * MenuPath, adds one profile and opens the menu. The helpers then tap a game's tile, pick players,
 * mode and level, and let the app's clock run with idle until timers end the game. Sudoku games
 * are finished by reading the 4x4 grid from its views, solving it with a small backtracking search
 * and typing in the missing digits. Stored results are read back for Person.currentPerson, either
 * all of them or only the completed ones.
 */
package com.teltano.games.legacy.games;

import static com.teltano.games.legacy.common.activities.MenuPath.click;
import static com.teltano.games.legacy.common.activities.MenuPath.clickInDialog;
import static com.teltano.games.legacy.common.activities.MenuPath.idle;
import static com.teltano.games.legacy.common.activities.MenuPath.next;
import static com.teltano.games.legacy.common.activities.MenuPath.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.activities.NumberOfPlayerActivity;
import com.teltano.games.legacy.common.activities.SavedOrNewActivity;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.games.legacy.games.whackamole.WhackAMoleActivity;
import com.teltano.stimart.common.models.Person;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The end of a game (GameActivity): score dialog, stored result, replay, quit, save and resume. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * The menu opened in setUp; it supplies string resources for the expected texts and is tapped
     * again to reopen a game.
     */
    private MenuAppliActivity menu;

    @Before
    public void setUp() {
        MenuPath.reset();
        MenuPath.addPerson("Rose", "Martin");
        // The menu is opened after the profile is added, and the results are later read for
        // Person.currentPerson, so each test depends on this order.
        menu = MenuPath.openMenu();
    }

    @Test
    public void aFinishedGameShowsItsScoreStoresTheResultAndReplayOrQuit() {
        Activity game = playWhackAMole();
        // The game ends with its countdown.
        idle(60000);

        // shownDialog gives the score dialog, or null if none is showing.
        Dialog score = shownDialog();
        assertNotNull(score);
        assertEquals(menu.getString(R.string.dialog_playagain_title, "Rose"), text(score, R.id.title));
        // No tap was made during the countdown, and the expected grade is 0/10.
        assertEquals("0/10", text(score, R.id.grade));
        // Only completed results are counted: one so far, at level 1 (the easy button), with the
        // full 60000 ms of app time run by idle as its duration.
        Result[] stored = results(Game.WHACKAMOLE, true);
        assertEquals(1, stored.length);
        assertEquals(1, stored[0].getLevel());
        assertEquals(60000, stored[0].getScore().getDuration());

        // Replay: the screens after the splash screen come again, and the game closes.
        Activity players = clickAndNext(game, R.id.left_button);
        assertTrue(players instanceof NumberOfPlayerActivity);
        assertTrue(game.isFinishing());

        // The same three clicks as playWhackAMole: one player, easy, start.
        game = click(click(click(players, R.id.first_choice), R.id.easy), R.id.start);
        idle(60000);
        // Quit: back to the menu, nothing else opens.
        assertNull(clickAndNext(game, R.id.right_button));
        assertTrue(game.isFinishing());
        // The first game and the replayed one are both stored as completed.
        assertEquals(2, results(Game.WHACKAMOLE, true).length);
    }

    @Test
    public void aGameSavedOnQuitResumesThroughSavedOrNew() {
        SudokuActivity sudoku = playSudoku();
        // The grid is captured before leaving, so the resumed game can be compared cell by cell.
        List<String> grid = cells(sudoku);
        idle(5000);

        // Back asks whether to stop; stopping offers to save; "Yes" saves and goes back to the menu.
        sudoku.onBackPressed();
        // The right button of the first dialog confirms stopping, which brings up the save dialog
        // checked next.
        clickInDialog(R.id.right_button);
        assertEquals(menu.getString(R.string.dialog_custom_save_title), text(shownDialog(), R.id.title));
        // The left button of the save dialog is the "Yes" that saves.
        clickInDialog(R.id.left_button);
        // The save finishes off the main thread, so real time has to pass before the finishing
        // state and the stored results can be checked.
        waitForBackground();
        assertTrue(sudoku.isFinishing());
        // A saved game leaves no completed result.
        assertEquals(0, results(Game.SUDOKU, true).length);

        // The same tile now offers the saved game of its level before anything else.
        Activity savedOrNew = MenuPath.tapTileAndWaitSplash(menu, "SUDOKU");
        // With a saved game, the tile leads to SavedOrNewActivity instead of the players screen.
        assertTrue(savedOrNew instanceof SavedOrNewActivity);
        // Only the first choice is visible, and the test takes it to resume the saved game.
        assertEquals(View.VISIBLE, savedOrNew.findViewById(R.id.first_choice).getVisibility());
        assertEquals(View.GONE, savedOrNew.findViewById(R.id.second_choice).getVisibility());

        Activity resumed = click(savedOrNew, R.id.first_choice);
        assertTrue(resumed instanceof SudokuActivity);
        // The resumed grid must show the same digits in the same cell order.
        assertEquals(grid, cells((SudokuActivity) resumed));
        assertEquals(1, Game.currentGame.level);
    }

    @Test
    public void stayResumesTheGameAndQuitWithoutSaveStoresAnInterruptedResult() {
        Activity game = playWhackAMole();
        // Ten seconds of app time pass, which is less than the countdown, so the game is still
        // running when back is pressed.
        idle(10000);

        game.onBackPressed();
        // The left button means stay: the game goes on and nothing is stored, not even an
        // uncompleted result.
        clickInDialog(R.id.left_button);
        assertFalse(game.isFinishing());
        assertEquals(0, results(Game.WHACKAMOLE, false).length);

        game.onBackPressed();
        // The right button quits; for this game no save dialog follows, unlike the Sudoku test.
        clickInDialog(R.id.right_button);
        assertTrue(game.isFinishing());
        assertNull(shownDialog());
        // The stopped game is stored, marked interrupted: it counts for no statistics.
        assertEquals(0, results(Game.WHACKAMOLE, true).length);
        // Only the query that includes uncompleted results sees the stopped game, with game status
        // 1.
        Result[] all = results(Game.WHACKAMOLE, false);
        assertEquals(1, all.length);
        assertEquals(1, all[0].getScore().getGameStatus());
    }

    @Test
    public void theScoreDialogShowsTheNewTimeAsTheScoreAndThePreviousBestAsTheOldRecord() {
        // A previous game of this level and mode took ten minutes.
        ExtractorGames extractor = new ExtractorGames(menu);
        extractor.open();
        // The test seeds the previous best with this call: player, Sudoku, level 1, mode digits,
        // 600000 ms. The dialog later shows that value as the old record of 10 minutes.
        extractor.getBestPerformance(Person.currentPerson, Game.SUDOKU.gameNumber, 1, "digits", 600000, false);
        extractor.close();

        SudokuActivity sudoku = playSudoku();
        // 2500 ms of app time before solving; the dialog then shows the game's time as 3 s.
        idle(2500);
        solve(sudoku);
        Dialog score = shownDialog();
        assertEquals(menu.getString(R.string.dialog_playagain_title_bestperf), text(score, R.id.performances_text_view));
        assertEquals(new ArrayList<>(List.of(
                menu.getString(R.string.your_time) + menu.getString(R.string.two_points), "3\u00a0s",
                menu.getString(R.string.old_record_time) + menu.getString(R.string.two_points), "10\u00a0m\u00a0")),
                performances(score));
    }

    @Test
    public void withoutGameBehaviourTheScoreDialogStillShowsTheNewScoreAsTheScore() {
        ExtractorGames extractor = new ExtractorGames(menu);
        extractor.open();
        // The same 600000 ms seed as the previous test, so only the missing behaviour differs
        // between the two.
        extractor.getBestPerformance(Person.currentPerson, Game.SUDOKU.gameNumber, 1, "digits", 600000, false);
        extractor.close();

        SudokuActivity sudoku = playSudoku();
        // The app names no behaviour class (string game_behavior_class): the default texts are used.
        sudoku.gameBehavior = null;
        idle(2500);
        solve(sudoku);
        List<String> rows = performances(shownDialog());
        // Without a behaviour the rows use the score labels, and both values are shown as points:
        // the new score is 3000 points and the seeded 600000 is shown unchanged as 600000 points.
        assertEquals(new ArrayList<>(List.of(
                menu.getString(R.string.your_score) + menu.getString(R.string.two_points), "3000 points",
                menu.getString(R.string.old_record) + menu.getString(R.string.two_points), "600000 points")),
                rows);
    }

    // ---- the games used, reached from the menu as a player does ----

    private Activity playWhackAMole() {
        // Tile and splash, then one player, easy, and start; the type check fails early if a
        // different screen opened.
        Activity players = MenuPath.tapTileAndWaitSplash(menu, "WHACKAMOLE");
        Activity game = click(click(click(players, R.id.first_choice), R.id.easy), R.id.start);
        assertTrue(game instanceof WhackAMoleActivity);
        return game;
    }

    private SudokuActivity playSudoku() {
        Activity players = MenuPath.tapTileAndWaitSplash(menu, "SUDOKU");
        // Sudoku has one more choice screen after the players screen; its first choice is taken
        // there too before the level.
        Activity digitsOrShapes = click(players, R.id.first_choice);
        Activity game = click(click(click(digitsOrShapes, R.id.first_choice), R.id.easy), R.id.start);
        assertTrue(game instanceof SudokuActivity);
        return (SudokuActivity) game;
    }

    /** Fills the empty cells of the 4x4 grid with the digits that solve it. */
    private static void solve(SudokuActivity sudoku) {
        // Cells are read in the GridView's child order, an empty cell becoming 0. For example,
        // texts "1", "", "", "4"... give 1, 0, 0, 4...
        List<String> cells = cells(sudoku);
        int[] grid = new int[16];
        for (int i = 0; i < 16; i++) grid[i] = cells.get(i).isEmpty() ? 0 : Integer.parseInt(cells.get(i));
        // The grid shown must be solvable; fill completes the array in place.
        assertTrue(fill(grid, 0));
        GridView view = sudoku.findViewById(R.id.sudoku_gridview);
        for (int i = 0; i < 16; i++) {
            EditText cell = view.getChildAt(i).findViewById(R.id.digit);
            // Only empty cells are typed into, so the digits the game gave are left as they were.
            if (cell.getText().length() == 0) cell.setText(String.valueOf(grid[i]));
        }
        // idle(0) runs whatever the text changes posted on the main looper, which is how the score
        // dialog can be read right after solve.
        idle(0);
    }

    /**
     * Backtracking in reading order. At index 16 every cell holds a digit. A given cell is
     * skipped, and each empty cell tries 1 to 4, keeping the first digit that fits and lets the
     * rest be filled. A cell is reset to 0 when no later choice works, so a false result leaves
     * the grid as it was.
     */
    private static boolean fill(int[] grid, int at) {
        if (at == 16) return true;
        if (grid[at] != 0) return fill(grid, at + 1);
        for (int digit = 1; digit <= 4; digit++) {
            if (fits(grid, at, digit)) {
                grid[at] = digit;
                if (fill(grid, at + 1)) return true;
                grid[at] = 0;
            }
        }
        return false;
    }

    /**
     * Checks row, column and 2x2 box in one loop of four steps. For at = 6 (row 1, column 2) the
     * box cells are (0,2), (0,3), (1,2) and (1,3): boxRow is 0 + i/2 and boxCol is 2 + i%2. The
     * cell under test is 0 at this point, so it never conflicts with itself.
     */
    private static boolean fits(int[] grid, int at, int digit) {
        int row = at / 4, col = at % 4;
        for (int i = 0; i < 4; i++) {
            if (grid[row * 4 + i] == digit || grid[i * 4 + col] == digit) return false;
            int boxRow = row / 2 * 2 + i / 2, boxCol = col / 2 * 2 + i % 2;
            if (grid[boxRow * 4 + boxCol] == digit) return false;
        }
        return true;
    }

    private static List<String> cells(SudokuActivity sudoku) {
        // Each child of the GridView holds one digit EditText, and solve relies on there being 16
        // of them.
        GridView view = sudoku.findViewById(R.id.sudoku_gridview);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            cells.add(((EditText) view.getChildAt(i).findViewById(R.id.digit)).getText().toString());
        }
        return cells;
    }

    // ---- reading what the app shows and stores ----

    private static Activity clickAndNext(Activity game, int buttonId) {
        // The dialog click comes first so that the screen it starts is the one next picks up after
        // the game.
        clickInDialog(buttonId);
        return next(game);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The label and value texts of the performance rows of the score dialog, in order. */
    private static List<String> performances(Dialog dialog) {
        // Every child row has a label view and a value view, so the list alternates label, value
        // for each row.
        ViewGroup rows = dialog.findViewById(R.id.performances_linear_layout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.label_text_view)).getText().toString());
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.value_text_view)).getText().toString());
        }
        return texts;
    }

    private static Result[] results(Game game, boolean onlyCompleted) {
        ExtractorGames extractor = new ExtractorGames(RuntimeEnvironment.getApplication());
        extractor.open();
        // Results of the given game only, for the current person; onlyCompleted leaves out
        // interrupted games when true.
        Result[] results = extractor.getResults(new int[]{game.gameNumber}, Person.currentPerson.getId(), onlyCompleted, null);
        extractor.close();
        return results;
    }

    /** Lets a task of the app's background executor end and its answer reach the main looper. */
    private static void waitForBackground() {
        // 50 rounds of a 20 ms real sleep followed by idle(0), about one second in all, so the
        // background task can end and its posted answer is then run on the main looper. An
        // interrupt fails the test.
        for (int i = 0; i < 50; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(0);
        }
    }
}
