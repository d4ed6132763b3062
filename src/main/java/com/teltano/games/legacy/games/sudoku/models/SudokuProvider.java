/*
 * Generates a puzzle in three passes over one int grid: fillGrid fills every cell by randomized
 * backtracking checked with canPlace, blankCells then empties shuffled cells while countSolutions,
 * a bitmask solver capped at two, still finds exactly one completion, and getOnlineSudoku may then
 * swap the result for the server's grid. The one Random field drives both shuffles. countSolutions
 * restores every cell it tries, so blankCells can keep working on the same array. Online results
 * reach the activity only through onSuccess and onFailure posted to its UI thread, and the online
 * game id is written into Game.currentGame.
 */
package com.teltano.games.legacy.games.sudoku.models;

import android.preference.PreferenceManager;
import android.util.Log;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.GameParameters;
import com.teltano.games.legacy.common.utils.StimartConnectionConstants;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.stimart.common.models.Person;
import com.brimevel.account.Account;
import com.brimevel.platform.server.Http;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Makes new sudoku grids: a full valid grid is drawn at random, then cells are emptied (0) one by
 * one in random order, each only if the grid still has a single solution, until the number of
 * blanks of the difficulty is reached. In online mode the grid is sent to the server, which may
 * answer with the grid of the challenge being answered.
 * generate runs the network query, so it must not be called on the UI thread.
 */
public class SudokuProvider {

    private static final String TAG = "SudokuProvider";

    /**
     * Cells emptied in a 4x4 grid (difficulty 1): half of the grid.
     */
    private static final int NB_BLANKS_FOUR = 8;

    /**
     * Cells emptied in a 9x9 grid, for difficulty 2, 3, 4 and 5 (a higher difficulty takes the last
     * value). A value the random emptying cannot reach with a single solution gives fewer blanks.
     */
    private static final int[] NB_BLANKS_NINE = {36, 45, 50, 54};

    /**
     * Used as the Context for reading the account preferences, and as the target of the success
     * and failure callbacks.
     */
    private SudokuActivity activity;
    /**
     * Shared by the digit shuffle in fillGrid and the cell shuffle in blankCells; it is unseeded,
     * so each provider gives different grids.
     */
    private Random random;

    public SudokuProvider(SudokuActivity activity) {
        this.activity = activity;
        this.random = new Random();
    }

    /**
     * @param subSquareSize side of a sub-square: 2 gives a 4x4 grid, 3 a 9x9 grid
     * @param difficulty the level, raised by 2 with the sudoku_difficult setting
     * @param type Sudoku.SUDOKU_TYPE_DIGITS or Sudoku.SUDOKU_TYPE_FORMS, sent as the online game mode
     * @return the grid to play, 0 marking the cells to fill
     */
    public Sudoku generate(int subSquareSize, int difficulty, int type) {
        // For example, subSquareSize 3 gives squareSize 9 and 81 cells. A new int array starts all
        // 0, so fillGrid sees every cell empty.
        int squareSize = subSquareSize * subSquareSize;
        int[][] table = new int[squareSize][squareSize];

        // From an empty grid the backtracking always reaches a full grid, so its boolean result is
        // not checked.
        fillGrid(table, subSquareSize, 0);
        // Blanking must come after filling, because the uniqueness test starts from a complete
        // valid grid.
        blankCells(table, subSquareSize, getNbBlanks(squareSize, difficulty));

        Sudoku generated = new Sudoku(table);

        //Get game content from the server (in case of online multiplayer game)
        if (Game.currentGame.onlineMode) {
            // On any online failure the generated grid comes back unchanged, so the caller always
            // gets a playable grid.
            generated = getOnlineSudoku(generated, type);
        }
        return generated;
    }

    private int getNbBlanks(int squareSize, int difficulty) {
        // A 4x4 grid ignores the difficulty.
        if (squareSize == 4) {
            return NB_BLANKS_FOUR;
        }
        // Clamps the index into the table. Difficulty 2 gives index 0 (36 blanks), 7 gives min(5,
        // 3) = 3 (54 blanks), and 1 gives max(0, -1) = 0 (36 blanks).
        int index = Math.max(0, Math.min(difficulty - 2, NB_BLANKS_NINE.length - 1));
        return NB_BLANKS_NINE[index];
    }

    /**
     * Fills the cells from index on (row-major) with digits tried in random order, backtracking on
     * a dead end.
     */
    private boolean fillGrid(int[][] table, int subSquareSize, int index) {
        int squareSize = table.length;
        // Past the last cell (16 or 81), every cell holds a digit.
        if (index == squareSize * squareSize) {
            return true;
        }
        // Row-major decode: index 10 in a 9x9 grid gives row 1, col 1.
        int row = index / squareSize;
        int col = index % squareSize;

        List<Integer> digits = new ArrayList<>();
        for (int digit = 1; digit <= squareSize; digit++) {
            digits.add(digit);
        }
        // A fresh random digit order at each cell makes the finished grid random.
        Collections.shuffle(digits, random);

        for (int digit : digits) {
            if (canPlace(table, subSquareSize, row, col, digit)) {
                table[row][col] = digit;
                if (fillGrid(table, subSquareSize, index + 1)) {
                    return true;
                }
                // Undo before the next digit. A false return always leaves every cell from index
                // on at 0, so canPlace never sees stale digits after a backtrack.
                table[row][col] = 0;
            }
        }
        return false;
    }

    /**
     * Scans the whole row, the column and the sub-square. Only fillGrid calls it, always on a cell
     * that is still 0, so the cell itself never matches.
     */
    private boolean canPlace(int[][] table, int subSquareSize, int row, int col, int digit) {
        for (int i = 0; i < table.length; i++) {
            if (table[row][i] == digit || table[i][col] == digit) {
                return false;
            }
        }
        // Top-left corner of the sub-square: row 5 with subSquareSize 3 gives 5 - 2 = 3.
        int startRow = row - row % subSquareSize;
        int startCol = col - col % subSquareSize;
        for (int i = startRow; i < startRow + subSquareSize; i++) {
            for (int j = startCol; j < startCol + subSquareSize; j++) {
                if (table[i][j] == digit) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Empties up to nbBlanks cells, visited in random order; a cell whose removal would allow a
     * second solution keeps its digit.
     */
    private void blankCells(int[][] table, int subSquareSize, int nbBlanks) {
        int squareSize = table.length;
        List<Integer> cells = new ArrayList<>();
        for (int cell = 0; cell < squareSize * squareSize; cell++) {
            cells.add(cell);
        }
        Collections.shuffle(cells, random);

        int blanked = 0;
        for (int cell : cells) {
            // Stops once the target is reached; cells not yet visited keep their digits.
            if (blanked == nbBlanks) {
                break;
            }
            int row = cell / squareSize;
            int col = cell % squareSize;
            int digit = table[row][col];
            // The cell is emptied first and kept empty only if the grid still has one solution.
            table[row][col] = 0;
            // A limit of 2 is enough, because the only question is whether more than one solution
            // exists.
            if (countSolutions(table, subSquareSize, 2) == 1) {
                blanked++;
            } else {
                table[row][col] = digit;
            }
        }
        // blanked can end below nbBlanks when no further cell can be emptied without a second
        // solution.
        Log.d(TAG, "blankCells: " + blanked + " of " + nbBlanks + " cells emptied");
    }

    /**
     * Counts the solutions of the grid, stopping at limit. The empty cell with the fewest possible
     * digits is tried first. The grid is left as it was given.
     */
    private int countSolutions(int[][] table, int subSquareSize, int limit) {
        int squareSize = table.length;
        // Bit d is set when digit d is present. Bit 0 is never used, so digits 1..9 take bits
        // 1..9.
        int[] rowsUsed = new int[squareSize];
        int[] colsUsed = new int[squareSize];
        int[] boxesUsed = new int[squareSize];
        for (int i = 0; i < squareSize; i++) {
            for (int j = 0; j < squareSize; j++) {
                if (table[i][j] != 0) {
                    int bit = 1 << table[i][j];
                    rowsUsed[i] |= bit;
                    colsUsed[j] |= bit;
                    // Sub-square index in row-major order: row 4, col 7 with subSquareSize 3 gives
                    // 1 * 3 + 2 = 5.
                    boxesUsed[(i / subSquareSize) * subSquareSize + j / subSquareSize] |= bit;
                }
            }
        }

        int bestRow = -1;
        int bestCol = -1;
        int bestFree = 0;
        // Starts above any possible count, so the first empty cell is always taken.
        int bestNbFree = squareSize + 1;
        for (int i = 0; i < squareSize; i++) {
            for (int j = 0; j < squareSize; j++) {
                if (table[i][j] == 0) {
                    int used = rowsUsed[i] | colsUsed[j] | boxesUsed[(i / subSquareSize) * subSquareSize + j / subSquareSize];
                    // Mask of bits 1..squareSize: for 9, ((1 << 10) - 1) & ~1 = 0x3FE. The digits
                    // not yet used are the candidates.
                    int free = ~used & (((1 << (squareSize + 1)) - 1) & ~1);
                    int nbFree = Integer.bitCount(free);
                    if (nbFree == 0) {
                        // An empty cell with no candidate means this branch has no solution, so
                        // the scan returns at once.
                        return 0;
                    }
                    // The strict comparison keeps the first cell in row-major order when two cells
                    // tie.
                    if (nbFree < bestNbFree) {
                        bestNbFree = nbFree;
                        bestFree = free;
                        bestRow = i;
                        bestCol = j;
                    }
                }
            }
        }

        // No empty cell left: the grid is one solution
        if (bestRow == -1) {
            // Every digit was placed only from the free masks, so a full grid counts as one
            // solution.
            return 1;
        }

        int total = 0;
        // Passes the remaining budget down. With limit 2, if the first digit yields 1, the next
        // call gets a limit of 1, and the loop ends once total reaches 2.
        for (int digit = 1; digit <= squareSize && total < limit; digit++) {
            if ((bestFree & (1 << digit)) != 0) {
                table[bestRow][bestCol] = digit;
                total += countSolutions(table, subSquareSize, limit - total);
                // Restores the cell, so the caller's grid is exactly as given; blankCells relies
                // on this.
                table[bestRow][bestCol] = 0;
            }
        }
        return total;
    }

    /**
     * Starts the online game with the generated grid as content. A grid sent back by the server
     * (when answering a challenge) replaces it; on any failure the generated grid is kept.
     */
    private Sudoku getOnlineSudoku(Sudoku generated, int type) {
        Log.d(TAG, "Sudoku multiplayer");
        // Any type other than SUDOKU_TYPE_FORMS is sent as the digits mode.
        String gameMode = (type == Sudoku.SUDOKU_TYPE_FORMS) ? GameParameters.GAME_MODE_SUDOKU_FORM : GameParameters.GAME_MODE_SUDOKU_DIGITS;

        // Stays null if any step below throws, which is then reported as code 18.
        String result = null;
        try {
            Account account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(activity));
            int userId = account.getUserId();
            String personId = Person.currentPerson.getServerId();
            // The locally generated grid is sent as the game content, trimmed.
            String startGameUrl = StimartConnectionConstants.urlStartOnlineGame(Game.currentGame, personId, userId, 0, gameMode, generated.toString().trim());
            Log.d(TAG, "URL -> " + startGameUrl);
            result = Http.queryServer(startGameUrl);
            Log.d(TAG, "" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            onError(18); //no connection to the server
            return generated;
        }
        try {
            JSONObject response = new JSONObject(result);
            // optString gives "" when "error" is absent, so only a non-empty error value counts as
            // a failure.
            if (!response.optString("error").equals("")) {
                onError(99); //server error return code
                return generated;
            }
            // A missing "game" object throws JSONException, which is caught below, and the
            // generated grid is returned.
            JSONObject game = response.getJSONObject("game");
            // Stored on the shared current game; -1 when the id is absent.
            Game.currentGame.onlineGameId = game.optInt("id", -1);
            if (Game.currentGame.onlineGameId == -1) {
                onError(18);
                return generated;
            }
            String gameContent = response.optString("gameContent", "");
            // Posted before the content is applied and run later on the UI thread, so it does not
            // wait for the grid swap.
            onSuccess(response);
            // An empty gameContent keeps the generated grid.
            if (!gameContent.isEmpty()) {
                // The content is the grid as sent, "0" for the cells to fill
                generated = new Sudoku(gameContent, gameContent);
            }
        } catch (JSONException ex) {
            // A malformed response keeps the generated grid, and no failure callback is posted.
            ex.printStackTrace();
        }
        return generated;
    }

    private void onSuccess(final JSONObject jsonResult) {
        // generate runs off the UI thread, so the activity callback is posted to run there.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.onSuccess(jsonResult);
            }
        });
    }

    private void onError(final int errorCode) {
        Log.d(TAG, "errorCode : " + errorCode);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The first argument is always null here; the codes are 18 (no connection or no
                // game id) or 99 (server error).
                activity.onFailure(null, errorCode);
            }
        });
    }
}
