/*
 * Plays WALKER through Robolectric from the menu. Each test reaches a WalkerGameActivity at a
 * level, then drives the board by tapping tiles in the pool (the props views) and touching cells
 * of the draw_grid view. It then reads Board, the stored results and the person's pepettes to
 * check the outcome. toGame and fromSplash walk the screens, placeFromPool turns a board Cell into
 * touch coordinates from the activity's grid start, offset and length, and layThePath fills every
 * empty cell of the solution with its hint tile. The private fields props and grid are read by
 * reflection, and BoardProvider's static random is cleared before each test.
 */
package com.teltano.games.legacy.games.walker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brimevel.tools.Tools;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.activities.SavedOrNewActivity;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.walker.activities.WalkerGameActivity;
import com.teltano.games.legacy.games.walker.models.Board;
import com.teltano.games.legacy.games.walker.models.BoardProvider;
import com.teltano.games.legacy.games.walker.models.Cell;
import com.teltano.games.legacy.games.walker.models.Tile;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** WALKER: lay the spare tiles on the board so that a path joins the start to the end. */
@RunWith(RobolectricTestRunner.class)
public class WalkerGameActivityTest {

    @Before
    public void forgetTheBoardsOfEarlierTests() throws Exception {
        // BoardProvider keeps, for the life of the process, the boards it made that missed the
        // lengths asked for; it starts a new store when its Random is null.
        Field random = BoardProvider.class.getDeclaredField("random");
        random.setAccessible(true);
        // A static field: null is passed as the owner, and null is the value written.
        random.set(null, null);
    }

    @Test
    public void aNewBoardJoinedEndsInTheScoreDialogWithMovesHintsAndPepettesStored() throws Exception {
        // Medium is level 2, whose prize the wallet check counts.
        WalkerGameActivity game = toGame(R.id.medium);
        Board board = game.getBoard();

        // A wrong move: a tile of the path laid off the path, then tapped and sent back to the pool
        // by a tap beside the board.
        Cell offPath = offPath(board);
        // getHint(0) is the tile the path's first cell needs, so laying it on a cell off the path
        // is a move that does not help.
        placeFromPool(game, board.getHint(0), offPath);
        assertNotNull(board.getContent()[offPath.x][offPath.y]);
        // Tapping the laid tile picks it up. A touch at (-10, -10) lies outside the grid and
        // returns it to the pool, so the cell is empty again.
        grid(game)[offPath.x][offPath.y].performClick();
        touch(game, -10, -10);
        assertNull(board.getContent()[offPath.x][offPath.y]);

        // A hint (3 pepettes) lays one tile of the path for good.
        game.findViewById(R.id.hint).performClick();
        // idle(0) runs the queued main-looper work so the hint's tile is on the board before
        // layThePath looks for empty cells; that cell is then skipped there.
        PlayGame.idle(0);

        int placed = layThePath(game);
        // idle(2500) lets the game's delayed end bring up the score dialog.
        PlayGame.idle(2500);

        assertNotNull(PlayGame.shownDialog());
        Result[] results = PlayGame.results();
        assertEquals(1, results.length);
        Score score = results[0].getScore();
        // Every tile laid from the pool and the hint count as moves.
        assertEquals(1 + placed + 1, score.getScore1());
        // Score 5 counts the hints used: one.
        assertEquals(1, score.getScore5());
        // 20 - 3 + 5 = 22 pepettes, compared as the text of info1.
        assertEquals("20 pepettes - 3 for the hint + the prize of level 2", String.valueOf(20 - 3 + 5), wallet());
        waitForTheDialogsSecondShow();
    }

    @Test
    public void eachLevelDealsAPathAcrossTheBoardOfItsLengthWithItsTilesAndSpareOnesInThePool() throws Exception {
        int[] levels = {R.id.easy, R.id.medium, R.id.hard};
        for (int level = 1; level <= 3; level++) {
            // Level 1 takes the full route. Levels 2 and 3 tap the WALKER tile again from
            // PlayGame.menu, and fromSplash goes on from the screen that tap returns.
            WalkerGameActivity game = level == 1 ? toGame(levels[0])
                    : fromSplash(MenuPath.tapTileAndWaitSplash(PlayGame.menu, "WALKER"), levels[level - 1]);
            Board board = game.getBoard();
            int dimension = board.getDimension();
            // getaSolution lists the path's cells in walking order, from x = 0 to x = dimension -
            // 1.
            List<Cell> path = board.getaSolution();

            // A walk of neighbouring cells, never twice on a cell, from the west side to the east side.
            assertEquals(path.size(), new HashSet<>(path).size());
            assertEquals(0, path.get(0).x);
            assertEquals(dimension - 1, path.get(path.size() - 1).x);
            for (int i = 1; i < path.size(); i++) {
                Cell a = path.get(i - 1), b = path.get(i);
                // A Manhattan distance of 1: each step moves one cell along x or y, never
                // diagonally.
                assertEquals(1, Math.abs(a.x - b.x) + Math.abs(a.y - b.y));
                assertTrue(b.y >= 0 && b.y < dimension && b.x < dimension);
            }
            assertEquals(path.size(), board.getLength());
            // walker_min_length and walker_max_length are comma lists with one value per level,
            // read through setting.
            assertTrue(board.getLength() >= setting(game, R.string.walker_min_length, level));
            assertTrue(board.getLength() <= setting(game, R.string.walker_max_length, level));

            // The pool holds every tile of the path, and the spare ones.
            List<Tile> pool = new ArrayList<>(Arrays.asList(board.getPropositions()));
            // List.remove takes out one equal tile at a time and returns false if none is left.
            // Two path cells needing the same shape therefore need two such tiles in the pool.
            for (int i = 0; i < path.size(); i++) assertTrue(pool.remove(board.getHint(i)));
            // What is left are the spare tiles, bounded per level by walker_min_odds and
            // walker_max_odds.
            assertTrue(pool.size() >= setting(game, R.string.walker_min_odds, level));
            assertTrue(pool.size() <= setting(game, R.string.walker_max_odds, level));
            assertFalse(board.isSolved());
        }
    }

    @Test
    public void aSavedBoardIsResumedFromTheMenuAndEndsInTheScoreDialog() throws Exception {
        WalkerGameActivity game = toGame(R.id.easy);
        Board board = game.getBoard();
        // One tile is laid on the path's first cell, then the board with its current state is kept
        // as text to compare after resuming.
        Cell first = board.getaSolution().get(0);
        placeFromPool(game, board.getHint(0), first);
        String savedBoard = board.toStringWithCurrentState();

        // Back, quit, and save the game: the app goes back to the menu.
        game.onBackPressed();
        // The right button answers the first dialog and the left button the second; idle(0)
        // between them lets the second dialog come up.
        MenuPath.dialogWith(com.teltano.stimart.R.id.right_button).findViewById(com.teltano.stimart.R.id.right_button).performClick();
        PlayGame.idle(0);
        MenuPath.dialogWith(com.teltano.stimart.R.id.left_button).findViewById(com.teltano.stimart.R.id.left_button).performClick();
        // Polled up to 100 times at 20 ms each, about 2 s, because the activity is not finishing
        // as soon as the click returns.
        for (int i = 0; i < 100 && !game.isFinishing(); i++) {
            Thread.sleep(20);
            PlayGame.idle(0);
        }
        assertTrue(game.isFinishing());

        Activity savedOrNew = MenuPath.tapTileAndWaitSplash(PlayGame.menu, "WALKER");
        // With a game saved the tile opens SavedOrNewActivity, and first_choice resumes the game.
        assertEquals(SavedOrNewActivity.class, savedOrNew.getClass());
        WalkerGameActivity resumed = (WalkerGameActivity) MenuPath.click(savedOrNew, R.id.first_choice);
        PlayGame.idle(0);
        Board restored = resumed.getBoard();
        // The restored board must match the saved text cell for cell, and the laid tile's
        // ImageView must be back in the grid.
        assertEquals(savedBoard, restored.toStringWithCurrentState());
        assertNotNull(grid(resumed)[first.x][first.y]);

        // The first cell is already filled, so layThePath lays only the rest.
        layThePath(resumed);
        PlayGame.idle(2500);

        assertNotNull(PlayGame.shownDialog());
        // The saved game's result is the one completed.
        Result[] results = PlayGame.results();
        assertEquals(1, results.length);
        // The one result is the resumed game's, marked completed.
        assertTrue(results[0].getScore().isGameCompleted());
        waitForTheDialogsSecondShow();
    }

    @Test
    public void aPathEndedBySwappingASpareTileForTheRightOneWinsThePrizeOnce() throws Exception {
        WalkerGameActivity game = toGame(R.id.hard);
        Board board = game.getBoard();
        // A cell of the path and a spare tile of another shape than the one it needs.
        int last = -1;
        Tile spare = null;
        List<Tile> spares = new ArrayList<>(Arrays.asList(board.getPropositions()));
        for (int i = 0; i < board.getLength(); i++) spares.remove(board.getHint(i));
        // The inner loop keeps overwriting last and spare, and the outer loop stops after the
        // first index that had any differing spare. So last is the first path index with such a
        // spare, and spare is the last such tile in the list.
        for (int i = 0; i < board.getLength() && spare == null; i++) {
            for (Tile tile : spares) {
                if (!tile.equals(board.getHint(i))) {
                    last = i;
                    spare = tile;
                }
            }
        }
        Cell cell = board.getaSolution().get(last);
        placeFromPool(game, spare, cell);
        // With the wrong shape on that cell, laying the remaining hint tiles leaves the board
        // unsolved, since layThePath skips filled cells.
        layThePath(game);
        assertFalse(board.isSolved());

        // The spare tile on the board tapped, then the right one in the pool: they swap.
        grid(game)[cell.x][cell.y].performClick();
        ImageView[] props = (ImageView[]) field(game, "props");
        int right = 0;
        while (props[right] == null || !board.getHint(last).equals(board.getPropositions()[right])) right++;
        props[right].performClick();
        assertTrue(board.isSolved());
        PlayGame.idle(2500);

        assertNotNull(PlayGame.shownDialog());
        // 20 + 8 = 28: the prize of level 3 paid once, with nothing taken since no hint was used.
        assertEquals("20 pepettes + the prize of level 3", String.valueOf(20 + 8), wallet());
        waitForTheDialogsSecondShow();
    }

    /** Menu → tile → (no saved game) → one player → level → instructions → game. */
    private static WalkerGameActivity toGame(int level) {
        // PlayGame.afterSplash gives the players screen, the route taken when no game is saved.
        return fromSplash(PlayGame.afterSplash("WALKER"), level);
    }

    /** The players screen (one player) → level → instructions → game. */
    private static WalkerGameActivity fromSplash(Activity players, int level) {
        Activity screen = MenuPath.click(players, R.id.first_choice);
        screen = MenuPath.click(screen, level);
        screen = MenuPath.click(screen, R.id.start);
        // idle(0) after start runs the posted work before the activity is returned and used.
        PlayGame.idle(0);
        return (WalkerGameActivity) screen;
    }

    /** Lays each missing tile of the path from the pool onto its cell; returns how many. */
    private static int layThePath(WalkerGameActivity game) throws Exception {
        Board board = game.getBoard();
        int placed = 0;
        for (int i = 0; i < board.getaSolution().size(); i++) {
            Cell cell = board.getaSolution().get(i);
            // Cells already filled, by a hint, an earlier placement or a restored save, are
            // skipped and not counted.
            if (board.getContent()[cell.x][cell.y] != null) continue;
            placeFromPool(game, board.getHint(i), cell);
            placed++;
        }
        return placed;
    }

    /** Taps a spare tile of that shape, then the cell of the board. */
    private static void placeFromPool(WalkerGameActivity game, Tile shape, Cell cell) throws Exception {
        Board board = game.getBoard();
        ImageView[] props = (ImageView[]) field(game, "props");
        int k = 0;
        while (props[k] == null || !shape.equals(board.getPropositions()[k])) k++;
        props[k].performClick();
        // side splits the board length into dimension equal cells. x starts at getGridStart, and y
        // also sits below getOffsetGrid. E.g. with length 600, dimension 6, start 10 and offset
        // 40, cell (2, 3) is touched at (260, 400).
        float side = game.getLength() / board.getDimension();
        touch(game, game.getGridStart() + (cell.x + 0.5f) * side,
                game.getGridStart() + game.getOffsetGrid() + (cell.y + 0.5f) * side);
        // The board model must hold a tile there, or else the touch missed the cell.
        assertNotNull(board.getContent()[cell.x][cell.y]);
    }

    private static void touch(WalkerGameActivity game, float x, float y) {
        View drawGrid = game.findViewById(R.id.draw_grid);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN in the view's coordinates is dispatched and then recycled; no move
        // or up event follows.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        drawGrid.dispatchTouchEvent(down);
        down.recycle();
        PlayGame.idle(0);
    }

    private static int setting(Activity game, int commaList, int level) {
        // The resource is a comma list with one value per level, so level 1 reads index 0.
        return Tools.intResourceArray(game, commaList)[level - 1];
    }

    /** The score dialog is shown again a second later, from a thread of the game: let it come. */
    private static void waitForTheDialogsSecondShow() throws InterruptedException {
        // 1200 ms covers the one-second delay with a margin; idle(0) then runs the work it posted.
        Thread.sleep(1200);
        PlayGame.idle(0);
    }

    /** A cell of the board that the path does not cross. */
    private static Cell offPath(Board board) {
        for (int x = 0; x < board.getDimension(); x++) {
            for (int y = 0; y < board.getDimension(); y++) {
                // Scans x by x, then y, and returns the first cell the path does not contain.
                if (!board.getaSolution().contains(new Cell(x, y))) return new Cell(x, y);
            }
        }
        throw new AssertionError("the path fills the board");
    }

    private static ImageView[][] grid(WalkerGameActivity game) throws Exception {
        return (ImageView[][]) field(game, "grid");
    }

    /** The pepettes kept for the person (WALKER's row of level -1). */
    private static String wallet() {
        ExtractorGames extractor = new ExtractorGames(PlayGame.app());
        extractor.open();
        // Level -1 selects the row that holds the pepettes, kept as text in info1.
        GamePersonInfo info = extractor.getGamePersonInfo(Person.currentPerson, Game.WALKER.gameNumber, -1);
        extractor.close();
        return info.getInfo1();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the owner's own class; a field declared in a superclass
        // is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
