/*
 * Plays SNAKE level 1 under Robolectric, steering with the arrow buttons. Before each press,
 * towardsThePrey reads the engine's private snake, prey and grid size by reflection and runs a
 * breadth-first search from the head to pick the first step of a shortest free path. Other tests
 * run the snake into the wall, or start a game after the subscription has ended, and check the
 * score each leaves, or its absence.
 */
package com.teltano.games.legacy.games.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.preference.PreferenceManager;

import com.brimevel.account.Account;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.stimart.utils.BlockedContentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/** SNAKE, level 1: each arrow moves the snake one cell; eat the preys, keep off the walls and the body. */
@RunWith(RobolectricTestRunner.class)
public class SnakeActivityTest {

    /**
     * Button ids and (dx, dy) steps share indexes: up, left, right, down.
     */
    private static final int[] ARROWS = {R.id.up_button, R.id.left_button, R.id.right_button, R.id.down_button};
    private static final int[][] STEPS = {{0, -1}, {-1, 0}, {1, 0}, {0, 1}};

    @Test
    public void tenPreysEatenEndInTheScoreDialog() throws Exception {
        Activity game = PlayGame.toGameScreen("SNAKE", R.id.easy);
        assertEquals(SnakeActivity.class, game.getClass());
        PlayGame.idle(0);

        // The path is recomputed after every press, so it follows the snake as it moves and grows;
        // 2000 presses bound the loop.
        for (int pressed = 0; pressed < 2000 && PlayGame.shownDialog() == null; pressed++) {
            game.findViewById(ARROWS[towardsThePrey(game)]).performClick();
            PlayGame.idle(0);
        }

        assertNotNull(PlayGame.shownDialog());
        // When all preys are eaten, the money text is expected to show the count, score1 and
        // score3 are both 10, and score2 is -1.
        assertEquals("x 10", PlayGame.allTexts(game.findViewById(R.id.money_text_view)).get(0));
        Score score = PlayGame.results()[0].getScore();
        assertEquals(10, score.getScore1());
        assertEquals(-1, score.getScore2());
        assertEquals(10, score.getScore3());
    }

    @Test
    public void runningIntoTheWallEndsTheGameWithThePreysEatenSoFar() throws Exception {
        Activity game = PlayGame.toGameScreen("SNAKE", R.id.easy);
        PlayGame.idle(0);
        // The snake heads right: straight on until the wall.
        for (int pressed = 0; pressed < 100 && PlayGame.shownDialog() == null; pressed++) {
            // Only right is pressed; within 100 presses the snake is expected to hit the wall.
            game.findViewById(R.id.right_button).performClick();
            PlayGame.idle(0);
        }

        assertNotNull(PlayGame.shownDialog());
        Score score = PlayGame.results()[0].getScore();
        // A prey on the way may be eaten, so score1 is 0 or 1; score3 is still 10.
        assertTrue(score.getScore1() <= 1);
        assertEquals(10, score.getScore3());
    }

    @Test
    public void aRefusedGameStartsNoSnake() {
        Activity level = PlayGame.afterSplash("SNAKE");
        Activity instructions = MenuPath.click(level, R.id.easy);
        // The subscription has run out: the game screen closes at once.
        Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(level)).setEndSubscription("2000-01-01");
        Activity game = MenuPath.click(instructions, R.id.start);
        // The game screen is already finishing when it is returned.
        assertTrue(game.isFinishing());

        PlayGame.idle(60_000);

        // The menu explains why (the dialog of the blocked content); no game was played.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof BlockedContentDialog));
        assertNull(PlayGame.shownDialog());
        assertEquals(0, PlayGame.results().length);
    }

    /** The arrow of the first cell on a shortest way to the prey that keeps off walls and body. */
    private static int towardsThePrey(Activity game) throws Exception {
        Object engine = field(game, "snakeEngine");
        // An unchecked cast: the field is read as a list of Points with the head first.
        LinkedList<Point> snake = (LinkedList<Point>) field(engine, "snake");
        Point prey = (Point) field(engine, "prey");
        int columns = (int) field(engine, "nbColumns");
        int rows = (int) field(engine, "nbRows");
        Point head = snake.getFirst();
        Map<Point, Integer> firstArrow = new HashMap<>();
        ArrayDeque<Point> queue = new ArrayDeque<>();
        queue.add(head);
        // Maps each reached cell to the arrow of the first step from the head; the head's -1 is
        // never returned while the prey is elsewhere.
        firstArrow.put(head, -1);
        while (!queue.isEmpty()) {
            Point at = queue.poll();
            // Breadth-first order makes the first arrival at the prey the end of a shortest path.
            if (at.equals(prey)) return firstArrow.get(at);
            for (int arrow = 0; arrow < 4; arrow++) {
                Point next = new Point(at.x + STEPS[arrow][0], at.y + STEPS[arrow][1]);
                // A cell is free when it lies inside the grid and off the body; the last body cell
                // is treated as free.
                boolean free = next.x >= 0 && next.y >= 0 && next.x < columns && next.y < rows
                        && (!snake.contains(next) || next.equals(snake.getLast()));
                if (free && !firstArrow.containsKey(next)) {
                    // Neighbours of the head take their own arrow, and farther cells inherit the
                    // arrow of the cell they were reached from. at == head compares identity,
                    // which only the head object itself passes.
                    firstArrow.put(next, at == head ? arrow : firstArrow.get(at));
                    queue.add(next);
                }
            }
        }
        throw new AssertionError("the snake is walled in");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
