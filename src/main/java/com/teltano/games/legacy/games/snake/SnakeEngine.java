/*
 * Runs one snake game on a SurfaceView grid sized from the screen and the level's column count. A
 * Handler tick every 100 ms drives the game while playing. On each tick the snake may step, the
 * current prey ages, and the grid is redrawn. In manual levels the direction buttons make the
 * steps instead. step moves the head, checks walls and body, and either grows the snake by eating
 * or drops the tail. nextPrey and placePrey either spawn the next prey or end the game. endGame
 * stops the clock and hands over to SnakeActivity, which shows the dialogs and sends the result;
 * isOver keeps a finished game from resuming.
 */
package com.teltano.games.legacy.games.snake;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.games.GameActivity;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

/**
 * The snake on its grid. The four direction buttons turn it; it grows by one cell for each prey
 * it eats, and dies when it runs into a wall or into itself.
 * The level (zero-based) picks in comma lists whether the snake moves by itself or one cell per
 * button press, its step delay, the grid width, the number of preys and how long a prey stays.
 * The game ends when the snake dies or when every prey has been eaten or missed.
 */
public class SnakeEngine implements SurfaceHolder.Callback {

    // Clock of the engine: the snake steps and the prey ages on these ticks, only while playing
    private static final int TICK_MS = 100;
    private static final int START_LENGTH = 3;

    private final SnakeActivity snakeActivity;
    private final SurfaceHolder holder;
    /**
     * Created on the constructing thread; ticks run on that thread's looper.
     */
    private final Handler handler = new Handler();
    private final Random random = new Random();
    private final Paint paint = new Paint();

    // level settings
    private final boolean automaticMove;
    /**
     * Milliseconds between automatic steps, counted in whole ticks.
     */
    private final int stepDelay;
    private final int preysToEat;
    /**
     * Milliseconds a prey stays; 0 or less means preys never expire.
     */
    private final int preyTimeToLive;

    // grid, centred in the surface
    private final int nbColumns;
    private final int nbRows;
    private final int cellSize;
    private final int offsetX;
    private final int offsetY;

    private final int fieldColor;
    private final int bodyColor;
    private final int headColor;
    private final int preyColor;

    // cells of the snake, head first
    private final LinkedList<Point> snake = new LinkedList<>();
    private int dirX = 1;
    private int dirY = 0;
    // direction asked by the last press, taken at the next step
    private int nextDirX = 1;
    private int nextDirY = 0;

    private Point prey;
    /**
     * Milliseconds since the current prey appeared, counted in ticks.
     */
    private int preyAge;
    /**
     * Milliseconds since the last automatic step.
     */
    private int stepElapsed;
    private int eatenPreys;
    private int missedPreys;
    /**
     * Once set, resume does nothing, so a finished game cannot start again.
     */
    private boolean isOver;

    // Read and set by SnakeActivity to keep its play/pause button in step
    public boolean isPlaying;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying) {
                return;
            }
            if (automaticMove) {
                stepElapsed += TICK_MS;
                // With a stepDelay of 300, the snake steps every third tick. A delay of 100 or
                // less steps on every tick.
                if (stepElapsed >= stepDelay) {
                    stepElapsed = 0;
                    step();
                }
            }
            // A prey left uneaten too long is missed and another one appears
            if (isPlaying && preyTimeToLive > 0) {
                preyAge += TICK_MS;
                if (preyAge >= preyTimeToLive) {
                    missedPreys++;
                    nextPrey();
                }
            }
            draw();
            // The tick reposts itself only while playing, so pause or endGame stops the loop.
            if (isPlaying) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /**
     * @param level zero-based level, the index in the level comma lists
     * @param extractor not needed here: SnakeActivity records the result
     */
    public SnakeEngine(Activity activity, SnakeActivity snakeActivity, Point size, SurfaceView surfaceView,
                       int level, ExtractorGames extractor,
                       ColorizableButton left, ColorizableButton right, ColorizableButton up, ColorizableButton down) {
        this.snakeActivity = snakeActivity;
        holder = surfaceView.getHolder();

        // level must be lower than the length of every list, or indexing throws.
        automaticMove = Tools.booleanResourceArray(activity, R.string.snake_automatic_move)[level];
        stepDelay = Tools.intResourceArray(activity, R.string.snake_step_delay)[level];
        preysToEat = Tools.intResourceArray(activity, R.string.snake_preys_to_eat)[level];
        preyTimeToLive = Tools.intResourceArray(activity, R.string.snake_prey_time_to_live)[level];

        nbColumns = Tools.intResourceArray(activity, R.string.snake_nb_columns)[level];
        // For a 1080 x 1920 surface and 20 columns: cell 54, rows 35, offsetX 0, offsetY (1920 -
        // 1890) / 2 = 15. cellSize is at least 1, so a narrow surface still gives a usable grid.
        cellSize = Math.max(1, size.x / nbColumns);
        nbRows = Math.max(1, size.y / cellSize);
        offsetX = (size.x - nbColumns * cellSize) / 2;
        offsetY = (size.y - nbRows * cellSize) / 2;

        fieldColor = activity.getResources().getColor(R.color.snake_background_light);
        bodyColor = activity.getResources().getColor(R.color.snake_background_dark);
        headColor = activity.getResources().getColor(R.color.snake_button_pressed);
        preyColor = activity.getResources().getColor(R.color.snake_prey);
        paint.setAntiAlias(true);

        // The snake starts in the middle, heading right, its tail to the left
        for (int i = 0; i < START_LENGTH; i++) {
            // With 20 columns and 35 rows, the cells are (10, 17) as the head, then (9, 17) and
            // (8, 17).
            snake.addLast(new Point(nbColumns / 2 - i, nbRows / 2));
        }
        // The prey is placed before play starts, so the first draw already shows it.
        placePrey();

        // The buttons are told apart by the tag SnakeActivity gives them
        View.OnClickListener directionListener = v -> {
            // Presses while paused are ignored, so no turn or manual step happens between games.
            if (!isPlaying) {
                return;
            }
            switch ((String) v.getTag()) {
                case "button_left": turn(-1, 0); break;
                case "button_right": turn(1, 0); break;
                case "button_up": turn(0, -1); break;
                case "button_down": turn(0, 1); break;
            }
        };
        left.setOnClickListener(directionListener);
        right.setOnClickListener(directionListener);
        up.setOnClickListener(directionListener);
        down.setOnClickListener(directionListener);

        // Registering lets the surface callbacks redraw once the surface exists.
        holder.addCallback(this);
        // draw returns at once when the surface is not ready yet.
        draw();
    }

    public boolean isAutomaticMove() {
        return automaticMove;
    }

    /**
     * Starts or goes on with the game; a finished game stays over.
     */
    public void resume() {
        if (isOver) {
            return;
        }
        isPlaying = true;
        // Any pending tick is removed first, so repeated resume calls never run two clocks.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
        draw();
    }

    public void pause() {
        // Clearing isPlaying also makes a tick that is already running stop without reposting.
        isPlaying = false;
        handler.removeCallbacks(tick);
    }

    public int getEatenPreys() {
        return eatenPreys;
    }

    public int getMissedPreys() {
        return missedPreys;
    }

    public int getPreysToEat() {
        return preysToEat;
    }

    public boolean isLimitedTimePreys() {
        return preyTimeToLive > 0;
    }

    /**
     * The snake cannot turn back onto itself: that press is ignored. When the snake does not move
     * by itself, each press moves it one cell.
     */
    private void turn(int x, int y) {
        // A press opposite to the last step's direction is ignored. For example, while heading
        // right (1, 0), a left press (-1, 0) is dropped. The check is against dirX and dirY, not
        // the pending direction.
        if (x == -dirX && y == -dirY) {
            return;
        }
        nextDirX = x;
        nextDirY = y;
        if (!automaticMove) {
            step();
            draw();
        }
    }

    private void step() {
        // The pending direction takes effect only here, at the step.
        dirX = nextDirX;
        dirY = nextDirY;
        Point head = snake.getFirst();
        Point next = new Point(head.x + dirX, head.y + dirY);

        // The tail leaves its cell on this step, so the head may go there
        int index = snake.indexOf(next);
        // The tail cell is allowed. With 3 cells, indexOf returning 2 (size - 1) is not a hit. The
        // prey is never on a snake cell, so moving into the tail never eats, and the tail is
        // always removed.
        boolean hitsBody = index >= 0 && index < snake.size() - 1;
        boolean hitsWall = next.x < 0 || next.y < 0 || next.x >= nbColumns || next.y >= nbRows;
        if (hitsWall || hitsBody) {
            endGame();
            return;
        }

        snake.addFirst(next);
        if (next.equals(prey)) {
            // Eating: the tail stays, so the snake is one cell longer
            eatenPreys++;
            // Keeps the eaten count on screen in step with the engine.
            snakeActivity.setFruitCount(eatenPreys);
            nextPrey();
        } else {
            snake.removeLast();
        }
    }

    private void nextPrey() {
        // Every prey eaten or missed counts. With preysToEat 5, 3 eaten plus 2 missed ends the
        // game.
        if (eatenPreys + missedPreys >= preysToEat) {
            endGame();
        } else {
            placePrey();
        }
    }

    /**
     * Puts the prey on a random cell the snake does not cover; with none left, the game is over.
     */
    private void placePrey() {
        // Every grid cell is scanned; contains relies on Point.equals, so cells match by
        // coordinates.
        ArrayList<Point> freeCells = new ArrayList<>();
        for (int x = 0; x < nbColumns; x++) {
            for (int y = 0; y < nbRows; y++) {
                Point cell = new Point(x, y);
                if (!snake.contains(cell)) {
                    freeCells.add(cell);
                }
            }
        }
        // The age is reset so each new prey gets its full time to live.
        preyAge = 0;
        if (freeCells.isEmpty()) {
            prey = null;
            endGame();
        } else {
            prey = freeCells.get(random.nextInt(freeCells.size()));
        }
    }

    private void endGame() {
        isOver = true;
        // pause stops the clock. The final draw shows the snake where it stopped.
        pause();
        draw();
        // The dialog work is posted to the UI thread.
        snakeActivity.runOnUiThread(() -> snakeActivity.showDialogsAndSendResult(GameActivity.DIALOG_PLAY_AGAIN));
    }

    private void draw() {
        // No surface yet (or none at all where nothing is drawn): nothing to draw on
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        // Clearing to transparent leaves the margins outside the grid see-through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        paint.setColor(fieldColor);
        canvas.drawRect(offsetX, offsetY, offsetX + nbColumns * cellSize, offsetY + nbRows * cellSize, paint);

        if (prey != null) {
            paint.setColor(preyColor);
            // The prey is a circle centred in its cell, with a radius of 0.45 cell.
            canvas.drawCircle(offsetX + (prey.x + 0.5f) * cellSize, offsetY + (prey.y + 0.5f) * cellSize, cellSize * 0.45f, paint);
        }

        for (Point cell : snake) {
            // The head is found by identity with the first list element.
            paint.setColor(cell == snake.getFirst() ? headColor : bodyColor);
            float left = offsetX + cell.x * cellSize;
            float top = offsetY + cell.y * cellSize;
            // A 1-pixel inset on every side leaves a gap between neighbouring cells.
            canvas.drawRect(left + 1, top + 1, left + cellSize - 1, top + cellSize - 1, paint);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        draw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        draw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
