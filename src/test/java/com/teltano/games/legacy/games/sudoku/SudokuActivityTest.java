/*
 * Solves SUDOKU and its symbol variant through the game's own on-screen keyboard. The grid model
 * is read by reflection, and the solution is computed by backtracking over the given digits. Keys
 * are sent by focusing a cell and then invoking the keyboard's action listener with the character
 * code. A third test deals a grid per level and checks its size, its count of blanks, that no
 * given digit repeats, and that exactly one solution exists.
 */
package com.teltano.games.legacy.games.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.sudoku.activities.SudofunActivity;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.games.legacy.games.sudoku.models.Sudoku;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** SUDOKU: fill the empty cells with the on-screen keyboard until the grid is solved. */
@RunWith(RobolectricTestRunner.class)
public class SudokuActivityTest {

    @Test
    public void aFourByFourGridOfDigitsSolvedEndsInTheScoreDialogWithItsTimeAndPointsStored() throws Exception {
        Activity game = toGame(R.id.first_choice, R.id.easy);
        assertEquals(SudokuActivity.class, game.getClass());
        // The Sudoku model is read from the activity's private field.
        Sudoku sudoku = sudoku(game);
        assertEquals(4, sudoku.squareSize);
        // Solved from the given digits before any key is typed.
        int[][] solution = solve(sudoku);
        int rightColor = game.getColor(R.color.sudoku_correct_digit);

        // The cells filled right show in blue; a wrong digit, one its row, column or square
        // already holds, in red. A full grid with a wrong digit goes on.
        int[] wrong = wrongMove(sudoku);
        for (int cell = 0; cell < 16; cell++) {
            if (!sudoku.isCellEmpty(cell) || cell == wrong[0]) continue;
            // 48 is the code of '0', so digit 3 is sent as 51.
            type(game, cell, 48 + solution[cell / 4][cell % 4]);
            assertEquals(rightColor, cellText(game, cell).getCurrentTextColor());
        }
        // Typed last, into the one cell left: the grid is full but wrong, so no dialog appears.
        type(game, wrong[0], 48 + wrong[1]);
        assertEquals(game.getColor(R.color.red), cellText(game, wrong[0]).getCurrentTextColor());
        assertNull(PlayGame.shownDialog());

        // The wrong digit deleted and the right one typed: the grid is solved.
        type(game, wrong[0], -5);
        assertEquals(0, sudoku.table[wrong[0] / 4][wrong[0] % 4]);
        type(game, wrong[0], 48 + solution[wrong[0] / 4][wrong[0] % 4]);

        assertNotNull(PlayGame.shownDialog());
        Result[] results = PlayGame.results();
        assertEquals(1, results.length);
        assertTrue(results[0].getScore().isGameCompleted());
        // Sudoku counts no right or wrong digits: its points come from the time, here well within
        // the level's champion time, so all the points of level 1.
        assertEquals(70, results[0].getScore().getNbPoints());
        // Lets the second showing of the score dialog arrive before the test ends.
        waitForTheDialogsSecondShow();
    }

    @Test
    public void theFourSymbolsVariantSolvedEndsInTheScoreDialog() throws Exception {
        Activity game = toGame(R.id.second_choice, R.id.easy);
        assertEquals(SudofunActivity.class, game.getClass());
        Sudoku sudoku = sudoku(game);
        assertEquals(4, sudoku.squareSize);
        int[][] solution = solve(sudoku);

        int[] wrong = wrongMove(sudoku);
        type(game, wrong[0], 48 + wrong[1]);
        // The variant stores the wrong digit in the model.
        assertEquals(wrong[1], sudoku.table[wrong[0] / 4][wrong[0] % 4]);
        for (int cell = 0; cell < 16; cell++) {
            if (!sudoku.isCellEmpty(cell)) continue;
            // No dialog may appear while any cell is still to be typed.
            assertNull(PlayGame.shownDialog());
            type(game, cell, 48 + solution[cell / 4][cell % 4]);
        }

        assertNotNull(PlayGame.shownDialog());
        assertEquals(1, PlayGame.results().length);
        waitForTheDialogsSecondShow();
    }

    @Test
    public void eachLevelDealsAValidGridWithASingleSolutionAndTheBlanksOfItsDifficulty() throws Exception {
        int[] levels = {R.id.easy, R.id.medium, R.id.hard};
        int[] sizes = {4, 9, 9};
        // Blank counts expected right after the deal, before any key is typed.
        int[] blanks = {8, 36, 45};
        for (int i = 0; i < 3; i++) {
            Activity game = i == 0 ? toGame(R.id.first_choice, levels[i])
                    : fromSplash(MenuPath.tapTileAndWaitSplash(PlayGame.menu, "SUDOKU"), R.id.first_choice, levels[i]);
            Sudoku sudoku = sudoku(game);
            assertEquals(sizes[i], sudoku.squareSize);
            int empty = 0;
            for (int cell = 0; cell < sizes[i] * sizes[i]; cell++) {
                if (sudoku.isCellEmpty(cell)) empty++;
            }
            assertEquals(blanks[i], empty);
            int[][] grid = sudoku.table;
            for (int row = 0; row < sizes[i]; row++) {
                for (int col = 0; col < sizes[i]; col++) {
                    int digit = grid[row][col];
                    if (digit == 0) continue;
                    // Each given digit is lifted out of its cell so fits does not find the digit
                    // itself, then put back.
                    grid[row][col] = 0;
                    assertTrue("a given digit repeats at " + row + "," + col, fits(grid, row, col, digit));
                    grid[row][col] = digit;
                }
            }
            // Counting stops at 2, which is enough to tell one solution from several.
            assertEquals(1, solutions(grid, 0, 2));
        }
    }

    /** Menu → tile → (no saved game: no saved-or-new screen) → players → kind → level → instructions → game. */
    private static Activity toGame(int kind, int level) {
        return fromSplash(PlayGame.afterSplash("SUDOKU"), kind, level);
    }

    /** The players screen (one player) → kind → level → instructions → game. */
    private static Activity fromSplash(Activity players, int kind, int level) {
        Activity screen = MenuPath.click(players, R.id.first_choice);
        screen = MenuPath.click(screen, kind);
        screen = MenuPath.click(screen, level);
        screen = MenuPath.click(screen, R.id.start);
        // Runs pending work so the game screen and its grid are set up before the model is read.
        PlayGame.idle(0);
        return screen;
    }

    /** The score dialog is shown again a second later, from a thread of the game: let it come. */
    private static void waitForTheDialogsSecondShow() throws InterruptedException {
        // A real sleep, because the second showing is timed by a thread of the game rather than by
        // the idled clock; idle(0) then runs what that thread posted.
        Thread.sleep(1200);
        PlayGame.idle(0);
    }

    /** Focuses the cell and presses the key of that code on the game's keyboard. */
    private static void type(Activity game, int cell, int code) throws Exception {
        EditText text = cellText(game, cell);
        // Focus decides which cell receives the key.
        text.requestFocus();
        KeyboardView keyboard = game.findViewById(game instanceof SudofunActivity
                ? R.id.custom_sudofun_keyboard_no_shadow : R.id.custom_sudoku_keyboard);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // getOnKeyboardActionListener is called by reflection, and its onKey then receives the
        // code as both the primary code and the only key code.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        ((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(code, new int[]{code});
        PlayGame.idle(0);
    }

    private static EditText cellText(Activity game, int cell) {
        GridView grid = game.findViewById(R.id.sudoku_gridview);
        // GridView children cover only the visible positions, so the cell index is offset by the
        // first visible one.
        return grid.getChildAt(cell - grid.getFirstVisiblePosition()).findViewById(R.id.digit);
    }

    private static Sudoku sudoku(Activity game) throws Exception {
        // Looked up on SudokuActivity itself, since getDeclaredField does not search a runtime
        // class's superclasses; the symbol variant's model is read through the same field.
        Field field = SudokuActivity.class.getDeclaredField("sudoku");
        field.setAccessible(true);
        return (Sudoku) field.get(game);
    }

    /** Counts the solutions of the grid, up to limit (the grid is left as it was). */
    private static int solutions(int[][] grid, int index, int limit) {
        int size = grid.length;
        // Past the last cell, every cell holds a digit, which counts as one solution.
        if (index == size * size) return 1;
        int row = index / size, col = index % size;
        if (grid[row][col] != 0) return solutions(grid, index + 1, limit);
        int found = 0;
        for (int digit = 1; digit <= size && found < limit; digit++) {
            if (fits(grid, row, col, digit)) {
                grid[row][col] = digit;
                // Passing limit - found keeps the total from exceeding limit, so with limit 2 the
                // search stops at the second solution. Each digit set here is reset to 0
                // afterward, so the grid comes back unchanged.
                found += solutions(grid, index + 1, limit - found);
                grid[row][col] = 0;
            }
        }
        return found;
    }

    /** {cell, digit}: an empty cell and a digit its row, column or square already holds. */
    static int[] wrongMove(Sudoku sudoku) {
        int size = sudoku.squareSize;
        for (int cell = 0; cell < size * size; cell++) {
            if (!sudoku.isCellEmpty(cell)) continue;
            for (int digit = 1; digit <= size; digit++) {
                // Returns the first empty cell in row-major order and the smallest digit that
                // clashes there.
                if (!fits(sudoku.table, cell / size, cell % size, digit)) return new int[]{cell, digit};
            }
        }
        throw new AssertionError("no given digit to repeat");
    }

    /** The grid's solution (backtracking over the given digits). */
    static int[][] solve(Sudoku sudoku) {
        int size = sudoku.squareSize;
        int[][] grid = new int[size][size];
        // Given cells are parsed from baseTable; cells that parse to 0 are filled.
        for (int i = 0; i < size * size; i++) grid[i / size][i % size] = Integer.parseInt(sudoku.baseTable[i]);
        // Fails the test if the givens have no solution.
        assertTrue(fill(grid, 0));
        return grid;
    }

    private static boolean fill(int[][] grid, int index) {
        int size = grid.length;
        if (index == size * size) return true;
        int row = index / size, col = index % size;
        if (grid[row][col] != 0) return fill(grid, index + 1);
        // Digits ascend and each failed try is undone, so the first full grid found is left in
        // place and returned.
        for (int digit = 1; digit <= size; digit++) {
            if (fits(grid, row, col, digit)) {
                grid[row][col] = digit;
                if (fill(grid, index + 1)) return true;
                grid[row][col] = 0;
            }
        }
        return false;
    }

    static boolean fits(int[][] grid, int row, int col, int digit) {
        int size = grid.length;
        // The box side: 2 for size 4, 3 for size 9.
        int side = (int) Math.sqrt(size);
        for (int i = 0; i < size; i++) {
            if (grid[row][i] == digit || grid[i][col] == digit) return false;
            // i walks the box too: its top-left corner (row - row % side, col - col % side) plus
            // (i / side, i % side). For size 9, row 4 and col 7, the corner is (3, 6), and i = 5
            // gives (4, 8).
            if (grid[row - row % side + i / side][col - col % side + i % side] == digit) return false;
        }
        return true;
    }
}
