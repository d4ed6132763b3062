/*
 * Reads each SLIDE_MAZE board from the views as a grid of walls, traps and the flag, finds the
 * character's cell from its position, and solves the maze with a breadth-first search over slides.
 * The solved arrows are pressed through the tagged buttons, with time for each slide to play out.
 * The stored score is then checked for the relaxed and precise modes. A third test only builds
 * many random mazes for the harder levels.
 */
package com.teltano.games.legacy.games.slide_maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brimevel.tools.Tools;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.slide_maze.provider.SlideMazeProviderFromRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** SLIDE_MAZE: the arrows slide the character until it is blocked; stop on the flag. */
@RunWith(RobolectricTestRunner.class)
public class SlideMazeActivityTest {

    /**
     * ARROWS and STEPS share indexes (0 up, 1 left, 2 right, 3 down), with each step given as (dx,
     * dy) and y growing downward.
     */
    private static final String[] ARROWS = {"button_up", "button_left", "button_right", "button_down"};
    private static final int[][] STEPS = {{0, -1}, {-1, 0}, {1, 0}, {0, 1}};

    @Test
    public void fiveRelaxedMazesWithOneStartAgainEndInTheScoreDialog() {
        Activity game = toGame(R.id.first_choice);

        int moves = 0;
        for (int maze = 1; maze <= 5; maze++) {
            if (maze == 1) {
                // A slide that does not reach the flag, then "start again".
                press(game, aSlideAside(game));
                // The aside slide still counts as a move; solve then reads the board afresh from
                // wherever the character stands after the reset.
                game.findViewById(R.id.reset).performClick();
                moves++;
            }
            // -1 asks for the shortest way.
            for (int arrow : solve(game, -1)) {
                press(game, arrow);
                moves++;
            }
            game.findViewById(R.id.continuer).performClick();
            // Runs pending work so the next Board reads the new maze.
            PlayGame.idle(0);
        }

        assertNotNull(PlayGame.shownDialog());
        Score score = PlayGame.results()[0].getScore();
        // The test expects every press in score2, all but the aside slide in score1, and the one
        // start-again in score4.
        assertEquals(moves, score.getScore2());
        assertEquals(moves - 1, score.getScore1());
        assertEquals(1, score.getScore4());
        assertEquals(0, score.getScore5());
        assertEquals("ZEN", score.getGameMode());
    }

    @Test
    public void thePreciseModeIsChosenAndPlayedInExactlyTheMovesGiven() {
        Activity game = toGame(R.id.second_choice);
        // The first entry of the steps array is taken as level 1's required number of slides.
        int nbSteps = Tools.intResourceArray(game, R.string.slide_maze_nb_steps)[0];

        // Solves for exactly that count; score1 is then expected to equal it.
        for (int arrow : solve(game, nbSteps)) press(game, arrow);
        game.findViewById(R.id.continuer).performClick();

        assertNotNull(PlayGame.shownDialog());
        Score score = PlayGame.results()[0].getScore();
        assertEquals("ACCURACY", score.getGameMode());
        assertEquals(nbSteps, score.getScore1());
        assertEquals(0, score.getScore5());
    }

    @Test
    public void everyMazeOfTheHarderLevelsIsBuilt() {
        Game.currentGame = Game.getGameByMnemo("SLIDE_MAZE");
        for (int level = 2; level <= 3; level++) {
            Game.currentGame.level = level;
            // Builds 2000 random mazes per level, with Game.currentGame set directly and no
            // activity; each must be non-null.
            for (int i = 0; i < 2000; i++) {
                assertNotNull(new SlideMazeProviderFromRandom().getMaze(PlayGame.app()));
            }
        }
    }

    /** Menu → mode chooser (choice) → level 1 → instructions → the game. */
    private static Activity toGame(int choice) {
        Activity chooser = PlayGame.afterSplash("SLIDE_MAZE");
        assertEquals(ChooseSlideMazeGameActivity.class, chooser.getClass());
        Activity level = MenuPath.click(chooser, choice);
        Activity instructions = MenuPath.click(level, R.id.easy);
        Activity game = MenuPath.click(instructions, R.id.start);
        assertEquals(SlideMazeActivity.class, game.getClass());
        return game;
    }

    private static void press(Activity game, int arrow) {
        // Buttons are found by tag under the root view. The 3 s idle lets the slide finish before
        // the board is read again.
        View button = game.findViewById(R.id.root).findViewWithTag(ARROWS[arrow]);
        button.performClick();
        PlayGame.idle(3000);
    }

    /** An arrow whose slide ends neither on a trap nor on the flag. */
    private static int aSlideAside(Activity game) {
        Board board = new Board(game);
        for (int arrow = 0; arrow < 4; arrow++) {
            int[] to = slide(board.cells, board.start, STEPS[arrow]);
            // Tries up, left, right, down in that order and takes the first slide that moves,
            // meets no trap and stops off the flag.
            if (to != null && !(to[0] == board.flag[0] && to[1] == board.flag[1])) return arrow;
        }
        throw new AssertionError("no slide aside");
    }

    /** The board as the player reads it: walls, traps and the flag drawn in its cells, the character over the start cell. */
    private static class Board {
        /**
         * Indexed [row][col]: '#' is a wall, 'x' a trap and '.' any other cell, the flag's
         * included, so slides pass over the flag unless they stop on it.
         */
        final char[][] cells;
        /**
         * Stored as {x, y}, the reverse of the order used for cells.
         */
        int[] flag;
        final int[] start;

        Board(Activity game) {
            GridLayout board = game.findViewById(R.id.game_board);
            int cols = board.getColumnCount();
            cells = new char[board.getRowCount()][cols];
            for (int k = 0; k < board.getChildCount(); k++) {
                ImageView cell = (ImageView) board.getChildAt(k);
                // A cell with no drawable reads as 0 and becomes '.'.
                int drawn = cell.getDrawable() == null ? 0 : shadowOf(cell.getDrawable()).getCreatedFromResId();
                cells[k / cols][k % cols] = drawn == R.drawable.maze_wall_1 ? '#' : drawn == R.drawable.maze_death_trap_1 ? 'x' : '.';
                if (drawn == R.drawable.maze_goal) flag = new int[]{k % cols, k / cols};
            }
            assertNotNull(flag);
            RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) game.findViewById(R.id.game_board_container).getLayoutParams();
            // Integer division of the board width by the column count.
            int size = board.getLayoutParams().width / cols;
            View character = game.findViewById(R.id.player);
            // Takes the character's offset from the board container's margins, divides it by the
            // cell size and rounds. With leftMargin 40, cells 100 wide and x at 340, the column is
            // 3.
            start = new int[]{Math.round((character.getX() - at.leftMargin) / size), Math.round((character.getY() - at.topMargin) / size)};
        }
    }

    /** The arrows to the flag: exactly > 0, a way of exactly that many slides; otherwise the shortest way. */
    private static List<Integer> solve(Activity game, int exactly) {
        Board board = new Board(game);
        char[][] cells = board.cells;
        int[] flag = board.flag;
        int[] start = board.start;

        // Breadth-first over (cell, slides made).
        Map<String, List<Integer>> way = new HashMap<>();
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(start);
        // The start array has two entries, so its key and its way are for zero slides; later
        // states carry the count as a third entry.
        way.put(key(start, 0, exactly), new ArrayList<>());
        while (!queue.isEmpty()) {
            int[] from = queue.poll();
            // made is the length of the stored way; from[2] only serves to rebuild the key.
            List<Integer> sofar = way.get(key(from, from.length > 2 ? from[2] : 0, exactly));
            int made = sofar.size();
            // The flag counts only where a slide stops, and in exact mode only after exactly that
            // many slides.
            if (from[0] == flag[0] && from[1] == flag[1] && (exactly <= 0 || made == exactly)) return sofar;
            // In exact mode, a way already at the count cannot grow.
            if (exactly > 0 && made >= exactly) continue;
            for (int arrow = 0; arrow < 4; arrow++) {
                int[] to = slide(cells, from, STEPS[arrow]);
                if (to == null) continue;
                int[] next = {to[0], to[1], made + 1};
                String k = key(next, made + 1, exactly);
                // The first way to reach a key is kept; breadth-first order makes it one of the
                // shortest.
                if (way.containsKey(k)) continue;
                List<Integer> longer = new ArrayList<>(sofar);
                longer.add(arrow);
                way.put(k, longer);
                queue.add(next);
            }
        }
        throw new AssertionError("no way to the flag");
    }

    private static String key(int[] cell, int made, int exactly) {
        // Without an exact count the key is the cell alone, so each cell is reached once. With
        // one, the slide count is added, so a cell may come back at a different count. Cell {3, 2}
        // after 4 slides gives "3,2,4" in exact mode and "3,2" otherwise.
        return cell[0] + "," + cell[1] + (exactly > 0 ? "," + made : "");
    }

    /** Where a slide stops (null: it does not move, or it ends on a trap). */
    private static int[] slide(char[][] cells, int[] from, int[] step) {
        int x = from[0], y = from[1];
        while (true) {
            int nx = x + step[0], ny = y + step[1];
            // Stops before the edge of the grid or a wall.
            if (ny < 0 || ny >= cells.length || nx < 0 || nx >= cells[0].length || cells[ny][nx] == '#') break;
            x = nx;
            y = ny;
            // Passing through or stopping on a trap makes the whole slide null.
            if (cells[y][x] == 'x') return null;
        }
        // No movement gives null too. Example: from {0, 0} going right along '.', '.', '#', the
        // slide stops at {1, 0}.
        return x == from[0] && y == from[1] ? null : new int[]{x, y};
    }
}
