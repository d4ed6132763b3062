/*
 * Plays the cars puzzle under Robolectric and checks the bundled board database. start reaches
 * CarsActivity at the easy level. drag imitates a finger: a touch down on a vehicle's first cell,
 * then started, location and ended drag events sent straight to the activity's onDrag. After a
 * move, waitForSolver polls until the hint button is visible again. The database test parses the
 * cars_database_2 asset and replays each board's main solution through Solver and Parking,
 * checking one vehicle per step and the driver's final place.
 */
package com.teltano.games.legacy.games.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;
import com.brimevel.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CarsTest {

    private static PlayGame start() {
        PlayGame run = PlayGame.fromMenu("CARS", "12");
        run.next();                       // splash → level
        run.clickThenNext(R.id.easy);
        run.clickThenNext(R.id.start);
        assertTrue(run.current instanceof CarsActivity);
        return run;
    }

    private static List<CarsActivity.VehicleView> vehicles(PlayGame run) {
        ViewGroup board = run.current.findViewById(R.id.board);
        List<CarsActivity.VehicleView> views = new ArrayList<>();
        for (int i = 0; i < board.getChildCount(); i++) {
            if (board.getChildAt(i) instanceof CarsActivity.VehicleView) {
                views.add((CarsActivity.VehicleView) board.getChildAt(i));
            }
        }
        return views;
    }

    private static CarsActivity.VehicleView driver(PlayGame run) {
        for (CarsActivity.VehicleView view : vehicles(run)) {
            if (view.getVehicle().isADriver()) return view;
        }
        throw new AssertionError("No driver");
    }

    /** Grabs a vehicle by its first cell and drops that cell on (row, col), as a finger does. */
    private static void drag(PlayGame run, CarsActivity.VehicleView view, int row, int col) {
        CarsActivity activity = (CarsActivity) run.current;
        View board = activity.findViewById(R.id.board);
        // Touch coordinates are in the vehicle view, so cell/2 each way is the centre of its first
        // cell. Drag coordinates are in board pixels: (row, col) maps to x col*cell+cell/2 and y
        // row*cell+cell/2, so with cell 100, (2, 4) gives x 450 and y 250.
        int cell = activity.cellSize;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell / 2f, cell / 2f, 0));
        activity.onDrag(board, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        activity.onDrag(board, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION)
                .setX(col * cell + cell / 2f).setY(row * cell + cell / 2f).build());
        activity.onDrag(board, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
        PlayGame.idle(100);
    }

    /** Waits for the solver thread a move starts, which hides the hint button while it works. */
    private static void waitForSolver(PlayGame run) {
        // Up to 100 rounds of 50 ms real sleep and 100 ms looper time, about five seconds of real
        // time before failing.
        for (int i = 0; i < 100; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            PlayGame.idle(100);
            if (run.current.findViewById(R.id.hint_button).getVisibility() == View.VISIBLE) return;
        }
        throw new AssertionError("The solver did not finish");
    }

    /** Moves the first vehicle that can slide one cell, as a player tries the cars in turn. */
    private static void moveAnyVehicle(PlayGame run) {
        for (CarsActivity.VehicleView view : vehicles(run)) {
            // Positions hold the row in x and the column in y, so a horizontal vehicle is dropped
            // one column over and a vertical one one row over.
            Position head = view.getVehicle().getPositions().get(0);
            for (int step : new int[]{1, -1}) {
                int row = view.getVehicle().isHorizontal() ? head.x : head.x + step;
                int col = view.getVehicle().isHorizontal() ? head.y + step : head.y;
                drag(run, view, row, col);
                // A move is detected by the first cell changing; a blocked drop leaves it in
                // place, and the other direction, then the next vehicle, is tried.
                if (!view.getVehicle().getPositions().get(0).equals(head)) return;
            }
        }
        throw new AssertionError("No vehicle could move");
    }

    @Test
    public void aMoveAHintAndDrivingTheCarOutSolveTheBoard() {
        PlayGame run = start();
        moveAnyVehicle(run);
        waitForSolver(run);

        // Ask for hints until the way is clear, then drive the red car to the exit by hand.
        int hints = 0;
        CarsActivity.VehicleView driver = driver(run);
        while (true) {
            // Drops the driver so that its last cell lands on the exit: for size 2, the first cell
            // goes to END_CELL_COL - 1.
            drag(run, driver, CarsActivity.END_CELL_ROW, CarsActivity.END_CELL_COL - driver.getVehicle().getSize() + 1);
            Position end = driver.getVehicle().getPositions().get(driver.getVehicle().getSize() - 1);
            // The loop ends once the last cell is on the exit. Otherwise one hint is taken and the
            // drag retried, with at most 30 hints allowed.
            if (end.x == CarsActivity.END_CELL_ROW && end.y == CarsActivity.END_CELL_COL) break;
            assertTrue("too many hints", hints < 30);
            run.click(R.id.hint_button);
            hints++;
            PlayGame.idle(1000);
        }
        PlayGame.idle(1000);
        PlayGame.waitForDialog(run.current);
        Result result = run.lastResult(Game.CARS);
        assertNotNull(result);
        // score5 holds the hint count, and score1 is hints plus two, matching the two moves made
        // by hand: the first vehicle slid and the driver driven out.
        assertEquals(hints, result.getScore().getScore5());
        assertEquals(hints + 2, result.getScore().getScore1());
        assertNotNull(result.getScore().getVersionName());
    }

    /**
     * The game draws a number of moves in the level's range and looks for a board with exactly
     * that many, again and again until one exists: every level needs a board for each number of
     * its range, whose solution is one move at a time and ends with the car at the exit.
     */
    @Test
    public void everyLevelHasBoardsForEachNumberOfMovesItCanDraw() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<ParserDatabase.BoardData> boards;
        try (InputStream file = context.getAssets().open("cars_database_2")) {
            boards = new ParserDatabase().parseFileData2(new Scanner(file));
        }
        // starts holds each level's smallest number of moves, and gap the count of consecutive
        // numbers a level covers. With starts[0] 5 and gap 3, level 1 needs boards in 5, 6 and 7
        // moves.
        int[] starts = Tools.intResourceArray(context, R.string.cars_max_level_available);
        int gap = Integer.parseInt(context.getString(R.string.cars_level_gap));
        for (int level = 1; level <= 3; level++) {
            for (int moves = starts[level - 1]; moves < starts[level - 1] + gap; moves++) {
                boolean found = false;
                for (ParserDatabase.BoardData board : boards) {
                    if (board.getNbOfMoves() != moves) continue;
                    found = true;
                    ArrayList<char[][]> solution = ParserDatabase.getMainSolFromBoard(board.getBitboard());
                    // A solution of n moves lists n + 1 boards, the start included, so its last
                    // index equals moves.
                    assertEquals(moves + 1, solution.size());
                    Solver solver = new Solver(solution, new Parking(board));
                    for (int step = 1; step < solution.size(); step++) {
                        // getMovedVehicle must find a vehicle between each pair of consecutive
                        // boards, so every step moves exactly one.
                        assertNotNull("one vehicle moves", solver.getMovedVehicle(solution.get(step - 1), solution.get(step)));
                    }
                    // The final board must hold 'A' on the exit cell.
                    assertEquals('A', solution.get(moves)[CarsActivity.END_CELL_ROW][CarsActivity.END_CELL_COL]);
                }
                // found is reset for each number of moves, so a single missing count fails with
                // its level and number.
                assertTrue("level " + level + ": no board in " + moves + " moves", found);
            }
        }
    }
}
