/*
 * Plays the block puzzle with a small automatic player. It reads the 9x9 board from the grid's
 * adapter and the pieces from the tags of their slot views. allMoves tries every fitting placement
 * on a copy of the board and ranks it, bestMove or anyMoveClearingNothing picks one, and drop
 * performs it with a touch and a synthetic drag sequence. The tests cover one-player scoring and
 * the objective, a single game end after extra clears, game over once hints are spent and no piece
 * fits, two-player turns, and a game refused by the play check. After each test every game is
 * closed and StandIn.newProcess is called.
 */
package com.teltano.games.legacy.games.block_puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.brimevel.account.Account;
import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.block_puzzle.activities.BlockPuzzleActivity;
import com.teltano.games.legacy.games.block_puzzle.models.Piece;
import com.teltano.games.legacy.games.block_puzzle.views.BlockPuzzleView;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.stimart.common.models.Person;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BlockPuzzleActivityTest {

    /**
     * A slot's position in these arrays becomes Move.slot, which is how a test finds the frame its
     * piece came from.
     */
    private static final int[] ONE_PLAYER_SLOTS = {R.id.placeholder1, R.id.placeholder2, R.id.placeholder3, R.id.placeholder4,
            R.id.placeholder5, R.id.placeholder6, R.id.placeholder7, R.id.placeholder8, R.id.placeholder9};
    /**
     * The medium game has six piece slots instead of nine.
     */
    private static final int[] MEDIUM_SLOTS = {R.id.placeholder1, R.id.placeholder2, R.id.placeholder3, R.id.placeholder4,
            R.id.placeholder5, R.id.placeholder6};
    private static final int[] FIRST_PLAYER_SLOTS = {R.id.first_player_placeholder1, R.id.first_player_placeholder2, R.id.first_player_placeholder3};
    private static final int[] SECOND_PLAYER_SLOTS = {R.id.second_player_placeholder1, R.id.second_player_placeholder2, R.id.second_player_placeholder3};

    @After
    public void close() {
        PlayGame.closeAll();
        StandIn.newProcess();
    }

    @Test
    public void onePlayerDropsPiecesClearsFullRowsForPointsAndEndsOnTheObjective() throws Exception {
        BlockPuzzleActivity game = (BlockPuzzleActivity) PlayGame.play("BLOCK_PUZZLE", R.id.first_choice, R.id.easy, R.id.start);

        // a piece dropped on the grid fills its cells and leaves its slot for a new piece
        Move move = bestMove(game, ONE_PLAYER_SLOTS);
        drop(game, move);
        // The board was empty before this first drop, so the number of filled cells equals the
        // number of cells in the piece.
        assertEquals(cells(move.piece), filled(board(game)));
        // The dragged view has left its slot, and the slot's frame already holds a new piece.
        assertNull(move.view.getParent());
        assertNotNull(((FrameLayout) game.findViewById(ONE_PLAYER_SLOTS[move.slot])).getChildAt(0));

        // a full row or column clears and scores 50 points times the square of the lines cleared
        int points = 0;
        while (points == 0) points += playBest(game);
        PlayGame.idle(100);
        // The objective text reads the points so far over 500.
        assertEquals(points + "/500", ((TextView) game.findViewById(R.id.objective_textview)).getText().toString());

        // the objective (500 points at level 1) ends the game four seconds later
        while (points < 500) points += playBest(game);
        // Reaching the objective does not open the dialog at once; it appears after the
        // four-second pause.
        assertNull(PlayGame.scoreDialog());
        PlayGame.idle(4000);
        Dialog dialog = PlayGame.scoreDialog();
        assertNotNull(dialog);
        // The dialog's texts include the final points, which are also stored as score1 of the
        // player's result.
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains("" + points));
        assertEquals(points, PlayGame.currentPersonResult(Game.BLOCK_PUZZLE.gameNumber).getScore().getScore1());
    }

    @Test
    public void linesClearedAfterTheObjectiveEndTheGameOnce() throws Exception {
        BlockPuzzleActivity game = (BlockPuzzleActivity) PlayGame.play("BLOCK_PUZZLE", R.id.first_choice, R.id.easy, R.id.start);
        int points = 0;
        while (points < 500) points += playBest(game);
        // the player goes on during the four seconds of confetti and clears another line
        while (playBest(game) == 0) ;
        PlayGame.idle(4000);
        PlayGame.idle(4000);

        // Two four-second pauses give any second ending time to show, yet only one score dialog
        // appears.
        assertEquals(1, PlayGame.scoreDialogs().size());
    }

    @Test
    public void withNoHintLeftTheGameEndsWhenNoPieceFits() throws Exception {
        BlockPuzzleActivity game = (BlockPuzzleActivity) PlayGame.play("BLOCK_PUZZLE", R.id.first_choice, R.id.medium, R.id.start);
        // Three clicks spend every hint, which the counter shows as x 0.
        for (int hint = 3; hint > 0; hint--) {
            game.findViewById(R.id.hint_frame).performClick();
            PlayGame.idle(600);
        }
        assertEquals("x 0", ((TextView) game.findViewById(R.id.number_of_hints_textview)).getText().toString());

        // pieces laid anywhere but where they would clear a line, turned when they fit no other way, until none fits
        Random random = new Random(8);
        while (!"No piece fits on the board any more: game over!".equals(MenuPath.latestToastText())) {
            Move move = null;
            // Lines are never cleared while a non-clearing move exists. If every fitting move
            // clears, the best one is taken; if nothing fits, all pieces turn a quarter. So four
            // tries cover every orientation.
            for (int turn = 0; turn < 4 && move == null; turn++) {
                move = anyMoveClearingNothing(game, MEDIUM_SLOTS, random);
                if (move == null) move = bestMove(game, MEDIUM_SLOTS);
                if (move == null) rotateAll(game, MEDIUM_SLOTS);
            }
            // When no orientation of any piece fits, the loop stops and the toast check that
            // follows decides the test.
            if (move == null) break;
            drop(game, move);
        }
        assertEquals("No piece fits on the board any more: game over!", MenuPath.latestToastText());
        assertNull(PlayGame.scoreDialog());
        // The game over toast comes first, and the score dialog only appears after two more
        // seconds; the medium game records level 2.
        PlayGame.idle(2000);
        assertNotNull(PlayGame.scoreDialog());
        assertEquals(2, PlayGame.currentPersonResult(Game.BLOCK_PUZZLE.gameNumber).getLevel());
    }

    @Test
    public void twoPlayersTakeTurnsAfterTheirThreePiecesOrThirtySeconds() throws Exception {
        BlockPuzzleActivity game = (BlockPuzzleActivity) PlayGame.play("BLOCK_PUZZLE", R.id.second_choice, R.id.easy, R.id.start);
        // At the start only the first player holds pieces.
        assertEquals(3, pieces(game, FIRST_PLAYER_SLOTS).size());
        assertEquals(0, pieces(game, SECOND_PLAYER_SLOTS).size());

        for (int piece = 0; piece < 3; piece++) drop(game, bestMove(game, FIRST_PLAYER_SLOTS));
        assertEquals("Player 2, your turn!", MenuPath.latestToastText());
        assertEquals(3, pieces(game, SECOND_PLAYER_SLOTS).size());

        // a turn also ends after thirty seconds, with the pieces not played
        drop(game, bestMove(game, SECOND_PLAYER_SLOTS));
        // After one drop, thirty seconds pass without play; the turn passes and player 2's two
        // unplayed pieces are removed.
        PlayGame.idle(30000);
        assertEquals("Player 1, your turn!", MenuPath.latestToastText());
        assertEquals(0, pieces(game, SECOND_PLAYER_SLOTS).size());
        assertEquals(3, pieces(game, FIRST_PLAYER_SLOTS).size());
        assertNull(PlayGame.scoreDialog());
    }

    @Test
    public void aGameRefusedByThePlayCheckBuildsNoBoard() throws Exception {
        // a device in visit mode that has played its ten tries of the game
        MenuAppliActivity menu = PlayGame.openMenu();
        // In visit mode with ten results already stored for this game and person, the play check
        // refuses the game.
        Account.updateAccount(new JSONObject().put("mode", "visit"));
        ExtractorGames extractor = new ExtractorGames(menu);
        extractor.open();
        for (int i = 0; i < 10; i++) {
            extractor.insertResult(new Result(Person.currentPerson.getId(), Game.BLOCK_PUZZLE.gameNumber, 1, new Score(), 0));
        }
        extractor.close();

        Activity game = PlayGame.play(menu, "BLOCK_PUZZLE", R.id.first_choice, R.id.hard, R.id.start);
        assertTrue(game instanceof BlockPuzzleActivity);
        // The refused game finishes without adding any view to the board container, and even 150
        // seconds of idling bring no score dialog.
        assertTrue(game.isFinishing());
        assertEquals(0, ((ViewGroup) game.findViewById(R.id.block_puzzle_container)).getChildCount());
        PlayGame.idle(150000);
        assertNull(PlayGame.scoreDialog());
    }

    // ------------------------------------------------------------------ a player

    private static final class Move {
        /**
         * view is the piece's grid in its slot and piece is that view's tag.
         */
        GridView view;
        Piece piece;
        /**
         * row and col give the cell under the piece's top left, lines counts the full rows plus
         * full columns after the drop, and value ranks the moves.
         */
        int slot, row, col, lines, value;
    }

    /** Plays the best move it sees and returns the points it scored (50 times lines squared). */
    private static int playBest(BlockPuzzleActivity game) throws Exception {
        Move move = bestMove(game, ONE_PLAYER_SLOTS);
        assertNotNull("no piece fits", move);
        drop(game, move);
        // For example, clearing one line scores 50 and clearing two lines at once scores 50 * 2 *
        // 2 = 200.
        return 50 * move.lines * move.lines;
    }

    private static Move bestMove(Activity game, int[] slots) {
        int[][] board = board(game);
        Move best = null;
        for (Move move : allMoves(game, slots, board)) {
            // The comparison is strict, so a tie keeps the first move found: the lowest slot, then
            // the lowest row, then the lowest column. It returns null only when no piece fits
            // anywhere.
            if (best == null || move.value > best.value) best = move;
        }
        return best;
    }

    private static Move anyMoveClearingNothing(Activity game, int[] slots, Random random) {
        List<Move> quiet = new ArrayList<>();
        for (Move move : allMoves(game, slots, board(game))) if (move.lines == 0) quiet.add(move);
        // Returns null when every fitting move would clear a line, or when no move fits at all.
        return quiet.isEmpty() ? null : quiet.get(random.nextInt(quiet.size()));
    }

    private static List<Move> allMoves(Activity game, int[] slots, int[][] board) {
        List<Move> moves = new ArrayList<>();
        for (int slot = 0; slot < slots.length; slot++) {
            FrameLayout frame = game.findViewById(slots[slot]);
            // Empty slots, and children not tagged with a Piece, are skipped.
            if (frame.getChildCount() == 0 || !(frame.getChildAt(0).getTag() instanceof Piece)) continue;
            GridView view = (GridView) frame.getChildAt(0);
            Piece piece = (Piece) view.getTag();
            int[][] m = piece.getMatrix();
            // Only top-left positions where the piece's bounding box stays inside the 9x9 grid are
            // tried.
            for (int row = 0; row + m.length <= 9; row++) {
                for (int col = 0; col + m[0].length <= 9; col++) {
                    // Each placement is tried on its own copy, so an overlap that is only partly
                    // written never reaches the board or the next trial.
                    int[][] after = copy(board);
                    boolean fits = true;
                    for (int i = 0; i < m.length && fits; i++)
                        for (int j = 0; j < m[i].length && fits; j++)
                            if (m[i][j] != 0) {
                                if (after[row + i][col + j] != 0) fits = false;
                                after[row + i][col + j] = m[i][j];
                            }
                    if (!fits) continue;
                    Move move = new Move();
                    move.view = view;
                    move.piece = piece;
                    move.slot = slot;
                    move.row = row;
                    move.col = col;
                    int value = 0;
                    // Pass k counts the filled cells of row k and of column k together, so a cell
                    // lying in a full row and a full column adds to both counts.
                    for (int k = 0; k < 9; k++) {
                        int inRow = 0, inCol = 0;
                        for (int l = 0; l < 9; l++) {
                            if (after[k][l] != 0) inRow++;
                            if (after[l][k] != 0) inCol++;
                        }
                        if (inRow == 9) move.lines++;
                        if (inCol == 9) move.lines++;
                        value += inRow * inRow + inCol * inCol;
                    }
                    // The sum of squares is at most 9 * (81 + 81) = 1458, below 10000. So any move
                    // clearing more lines wins, and among moves clearing the same number, the one
                    // filling fuller rows and columns wins.
                    move.value = move.lines * 10000 + value;
                    moves.add(move);
                }
            }
        }
        return moves;
    }

    /** Drags the piece from its slot and drops it with its top left cell on the given cell, as the system reports it. */
    private static void drop(Activity game, Move move) throws Exception {
        GridView grid = game.findViewById(R.id.gridView);
        // The drag events go to the grid's grandparent rather than to the grid itself.
        View target = (View) grid.getParent().getParent();
        View piece = move.view;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // The piece is touched at its own point (1, 1) before the drag events begin.
        piece.dispatchTouchEvent(down);
        down.recycle();

        float scale = 1 / pieceScale(game);
        // The drop point is the cell's corner, computed as the cell index times UI_SQUARE_SIZE
        // plus the grid's and its parent's offsets. To that is added the piece's height, or width,
        // divided by the board's piece scale factor.
        float y = move.row * BlockPuzzleView.UI_SQUARE_SIZE + grid.getY() + ((View) grid.getParent()).getY() + piece.getHeight() * scale;
        float x = move.col * BlockPuzzleView.UI_SQUARE_SIZE + grid.getX() + ((View) grid.getParent()).getX() + piece.getWidth() * scale;
        target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, x, y, piece, false));
        Thread.sleep(160);
        target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, x, y, piece, false));
        // The value returned by the drop is passed as the result of the DRAG_ENDED event.
        boolean dropped = target.dispatchDragEvent(drag(DragEvent.ACTION_DROP, x, y, piece, false));
        target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, x, y, piece, dropped));
        PlayGame.idle(20);
    }

    /** Taps every piece, which turns it a quarter. */
    private static void rotateAll(Activity game, int[] slots) {
        for (int slot : slots) {
            FrameLayout frame = game.findViewById(slot);
            // The click goes to the slot's frame, not to the piece view, and each slot gets a 50
            // ms pause to turn.
            if (frame.getChildCount() > 0) frame.performClick();
            PlayGame.idle(50);
        }
    }

    private static DragEvent drag(int action, float x, float y, View piece, boolean result) {
        return DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(piece).setResult(result).build();
    }

    private static float pieceScale(Activity game) {
        for (View v = game.findViewById(R.id.gridView); v != null; v = (View) v.getParent()) {
            if (v instanceof BlockPuzzleView) return ((BlockPuzzleView) v).getPieceScaleFactor();
            // The walk up the parents stops once a parent is no longer a View, so a missing
            // BlockPuzzleView fails the test instead of looping.
            if (!(v.getParent() instanceof View)) break;
        }
        throw new AssertionError("no board view");
    }

    private static List<Piece> pieces(Activity game, int[] slots) {
        List<Piece> pieces = new ArrayList<>();
        for (int slot : slots) {
            FrameLayout frame = game.findViewById(slot);
            // Only children tagged with a Piece are counted, so an empty slot, or a slot whose
            // piece was removed, adds nothing.
            if (frame.getChildCount() > 0 && frame.getChildAt(0).getTag() instanceof Piece) pieces.add((Piece) frame.getChildAt(0).getTag());
        }
        return pieces;
    }

    /** The board as its grid shows it. */
    private static int[][] board(Activity game) {
        GridView grid = game.findViewById(R.id.gridView);
        int[][] board = new int[9][9];
        // The adapter items run row by row, so item i goes to row i / 9 and column i % 9; item 10,
        // for example, is row 1, column 1.
        for (int i = 0; i < 81; i++) board[i / 9][i % 9] = (Integer) grid.getAdapter().getItem(i);
        return board;
    }

    private static int filled(int[][] board) {
        int n = 0;
        for (int[] row : board) for (int cell : row) if (cell != 0) n++;
        return n;
    }

    private static int cells(Piece piece) {
        int n = 0;
        for (int[] row : piece.getMatrix()) for (int cell : row) if (cell != 0) n++;
        return n;
    }

    private static int[][] copy(int[][] board) {
        int[][] copy = new int[board.length][];
        // Each row is cloned, so trial placements never write into the board that board()
        // returned.
        for (int i = 0; i < board.length; i++) copy[i] = board[i].clone();
        return copy;
    }

}
