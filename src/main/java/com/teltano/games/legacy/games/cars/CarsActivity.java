/*
 * Runs a sliding-vehicle parking puzzle on a 6×6 grid. A board is drawn from an asset database by
 * move count for the current level and shown as one VehicleView per vehicle plus fixed obstacle
 * images; the player drags vehicles along their axis until the driver reaches the exit cell. A
 * touch starts a drag on the parking layout, each drag location becomes a grid cell that Parking
 * checks, and the end of a drag that moved restarts the Solver on a background thread. Hints,
 * reset and the solution replay rewrite the board and then animate each affected view by whole
 * cells through the shared translateAnimation field, which must be assigned just before each
 * startAnimation call. The isClickEnabled flag and the enabled state of the solution button
 * together gate input while animations or a replay run, and counts of moves, hints, resets and
 * replays feed calculScore.
 */
package com.teltano.games.legacy.games.cars;

import android.animation.Animator;
import android.content.ClipData;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.common.models.ScoreParams;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Scanner;

/**
 * Acts as both the touch listener of every VehicleView and the drag listener of the parking
 * layout, so one drag gesture begins in onTouch and is followed to its end in onDrag.
 */
public class CarsActivity extends GameActivity implements View.OnDragListener, View.OnTouchListener {
    private static final String TAG = "CarsActivity";
    /**
     * Shared by every hint, reset and replay animation: callers assign it and then call
     * VehicleView.startAnimation at once, which reads this field, so each view gets the animation
     * built just before it.
     */
    private TranslateAnimation translateAnimation;
    RelativeLayout rootLayout;
    /**
     * Side of one grid cell in pixels, 10% of the screen height; every margin, size and drag
     * coordinate here is a multiple or fraction of it.
     */
    public int cellSize;
    /**
     * Gates onTouch: while false, touches are ignored and no drag starts. Hint, reset and solution
     * clicks clear it; it is set again when an animation ends with the solution button enabled,
     * when a reset moves nothing, or when a replay finishes.
     */
    private boolean isClickEnabled = true;
    DisplayMetrics metrics;
    /**
     * Grid cell under the finger when the drag began; a drag that returns to this cell counts as
     * no move.
     */
    private Position originalPosition;
    ParserDatabase.BoardData boardSelected;
    private ArrayList<VehicleView> allVehicleViews;
    ArrayList<ParserDatabase.BoardData> allBoards;

    TypedArray vehiclesSizeTwoImages;
    TypedArray vehiclesSizeThreeImages;
    Parking parking;
    Solver solver;
    /**
     * Set by an allowed move during a drag and cleared at drag start or when the finger comes back
     * to originalPosition; only a drag that ends with it true is counted and triggers a new solve.
     */
    boolean hasMoved;
    Parking.moveType currentVehicleMoveStatus;
    /**
     * View being dragged, or moved by a hint; endGame drives this view off the board, so it must
     * still be set when endGame runs.
     */
    private VehicleView currentVehicleView;

    /**
     * Index, within the dragged vehicle's positions list, of the cell the finger grabbed; move
     * passes it to Parking.isLegalMove so the grabbed cell, not the vehicle's first cell, follows
     * the finger.
     */
    private int currentIndexOfPosition;
    /**
     * Row and column of the exit cell; the driver wins when the last cell of its positions list
     * sits here. With parkingSize 6, column 5 is the rightmost column.
     */
    public static int END_CELL_ROW = 2;
    public static int END_CELL_COL = 5;
    /**
     * Number of cells per side of the square grid.
     */
    public static int parkingSize = 6;
    ColorizableButton resetLevelButton;
    ColorizableButton hintButton;
    ColorizableButton solutionButton;
    RelativeLayout parkingLayout;
    RelativeLayout loader;
    int currentSizeTwoImage;
    int currentSizeThreeImage;
    private int nbResetGames = 0; // number of times the user has clicked the reset button
    private int nbHints = 0; // number of hints given
    private int nbSolutions = 0; // number of times the user has clicked the solution button
    private int nbMinSolution = 0; // number of moves the solver estimates are necessary to solve the board
    private int nbTotalMoves = 0; // number of moves the user has played in a game
    /**
     * Counts drag moves and hints like nbTotalMoves, but resetBoard never zeroes it and the replay
     * does not rewind it, so it keeps the total for the whole game.
     */
    int nbAnswersTot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class can ask to stop during its own setup; nothing below runs then.
        if (doFinish) return;

        currentSizeTwoImage = 0;
        currentSizeThreeImage = 0;
        vehiclesSizeTwoImages = getResources().obtainTypedArray(R.array.size_two);
        vehiclesSizeThreeImages = getResources().obtainTypedArray(R.array.size_three);



        // Screen size in pixels; with a height of 1080, cellSize becomes 108 and the grid 648
        // pixels square.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //define the size of the cells and the total dimension of the parking
        cellSize = (metrics.heightPixels * 10) / 100;
        setContentView(R.layout.game_cars_layout);

        rootLayout = findViewById(R.id.root);

        parseDataBase(); //MAKE SURE we have parsed all the boards BEFORE we setup the parameters of the game
        setupGameParameters();

        parking = new Parking(boardSelected); // initialize the board with the parameters we've set earlier
        solver = new Solver(ParserDatabase.getMainSolFromBoard(boardSelected.getBitboard()), parking);
        // nbMinSolution is one less than the solver's solution size and serves as the optimal move
        // count in calculScore.
        nbMinSolution = solver.getSolutionSize() - 1;
        loader  = findViewById(R.id.loadingPanel);

        // Needs parking to exist and cellSize to be set, since it builds one view per vehicle and
        // obstacle from them.
        initialize();

        ArrayList<Integer> soundIds = new ArrayList<>();
        soundIds.add(R.raw.cars_klaxon);
        soundIds.add(R.raw.cars_start_moving);
        soundIds.add(R.raw.cars_start_moving_long);
        // Registers the sounds for a blocked move, for a drag start and for the winning exit.
        SoundsManager.getInstance().initializeSoundPoolWithAdditionalSounds(this, soundIds,  () -> { });


        resetLevelButton = findViewById(R.id.reset);

        hintButton = findViewById(R.id.hint_button);
        solutionButton = findViewById(R.id.show_solution_button);

        nbAnswersTot = 0;

        updateScoreUI();

        // Runs after the first layout pass, once parkingLayout has a screen position, and then
        // removes itself so it is applied only once.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A quarter of a cell, e.g. 27 pixels for 108-pixel cells.
                int padding = (cellSize * 25) / 100;
                int[] parkingPosition = new int[2];
                parkingLayout.getLocationOnScreen(parkingPosition);
                // The flag sits just right of the grid, level with the exit row: its left edge is
                // the grid's screen x plus six cells, its top the grid's screen y plus two cells.
                int flagX = parkingPosition[0] + parkingSize * cellSize;
                int flagY = parkingPosition[1] + END_CELL_ROW * cellSize;

                View flag = findViewById(R.id.flag);
                RelativeLayout.LayoutParams flagParameters =
                        new RelativeLayout.LayoutParams(cellSize, cellSize);
                flagParameters.setMargins(flagX + 2*padding, flagY, 0, 0);
                flag.setLayoutParams(flagParameters);

                ImageView borders = findViewById(R.id.borders);
                // The frame is the grid plus one padding per side, centred like the grid.
                RelativeLayout.LayoutParams bordersParamaters =
                        new RelativeLayout.LayoutParams(parkingSize * cellSize + 2*padding,
                                parkingSize * cellSize + 2*padding);
                borders.setLayoutParams(bordersParamaters);
                ((RelativeLayout.LayoutParams)borders.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
                ((RelativeLayout.LayoutParams)borders.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

                // mutate gives this drawable its own state, so the color filter does not reach
                // other drawables loaded from the same resource.
                borders.getBackground().mutate().setColorFilter(borders.getResources().getColor(Game.currentGame.colorGameBackgroundDarkId), PorterDuff.Mode.SRC_ATOP);

                RelativeLayout.LayoutParams buttonLayoutParams =
                        new RelativeLayout.LayoutParams(cellSize, cellSize);
                // The reset button is one cell square, pinned to the bottom left with half a cell
                // of margin.
                buttonLayoutParams.setMargins(cellSize/2, 0, 0, cellSize/2);
                resetLevelButton.setLayoutParams(buttonLayoutParams);
                ((RelativeLayout.LayoutParams)resetLevelButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                RelativeLayout.LayoutParams otherButtonParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                otherButtonParams.setMargins(0, cellSize/2, 0, 0);

                updateScoreUI();

                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Counts the reset and rolls every view back to the selected board with solver index 0;
        // clicks stay off until the rollback animations end.
        resetLevelButton.setOnClickListener(v -> {
            isClickEnabled = false;
            nbResetGames++;
            resetBoard(boardSelected, 0);
        });

        hintButton.configureQuestionMarkButton();
        // A hint counts as one move and one answer as well as one hint; clicks stay off until its
        // animation ends.
        hintButton.setOnClickListener(v -> {
            isClickEnabled = false;
            nbHints++ ;
            nbTotalMoves++;
            nbAnswersTot++;
            applyHint();
        });

        // The solver may report from its background thread, so view changes are posted to the UI
        // thread. A true state shows the hint and solution buttons and hides the loader; false
        // does the opposite.
        solver.setSolvingStateListener(new Solver.OnSolvingStateChangeListener() {
            @Override
            public void onSolvingStateChange(boolean isSolving) {
                CarsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSolving) {
                            hintButton.setVisibility(View.VISIBLE);
                            solutionButton.setVisibility(View.VISIBLE);
                            loader.setVisibility(View.GONE);
                        } else {
                            hintButton.setVisibility(View.GONE);
                            solutionButton.setVisibility(View.GONE);
                            loader.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });


        solutionButton.configureReviewButton();
        // Replays the rest of the solution from the current board, then puts the board back for
        // the player to try. The reset listener is removed and both buttons disabled; while
        // solutionButton is disabled, applyHint never calls endGame and animation ends do not turn
        // input back on.
        solutionButton.setOnClickListener(v -> {
            nbSolutions++;
            isClickEnabled = false;
            resetLevelButton.setOnClickListener(null);
            final Handler handler = new Handler();
            solutionButton.setEnabled(false);
            hintButton.setEnabled(false);

            // Saved so the solver can be put back at this point of its solution after the replay.
            final int idx = solver.getMainSolIndex();
            final int movesBefore = nbTotalMoves;
            int maxTurn = solver.getSolutionSize();
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.memorize_solution));

            // Snapshot of the current board, rebuilt through the solver's string form, used as the
            // target of the final reset.
            final ParserDatabase.BoardData currentBoardDate = new ParserDatabase.BoardData(boardSelected.getNbOfMoves(),
                    solver.boardToString(parking.getBitboard()),
                    boardSelected.getNbOfStates());
            // Schedules maxTurn runnables on one handler, 500 ms apart after a 4-second wait of
            // eight half-second steps. Each step but the last applies one hint; the last gets two
            // extra steps so the final hint animation can finish, then restores the board. Example
            // with maxTurn 4: hints at 4.0 s, 4.5 s and 5.0 s, restore at 6.5 s; with maxTurn 1
            // only the restore runs, at 5.0 s.
            for (int i = 0; i < maxTurn; ++i) {
                int timeout = i;
                if (timeout == maxTurn - 1) timeout += 2;
                final int finalTimeout = timeout;
                Runnable r = new Runnable() {
                    public void run() {
                        // Only the last runnable has a timeout of maxTurn + 1, so this test picks
                        // the restore step.
                        if (finalTimeout == maxTurn + 1) {
                            // solutionButton is enabled before resetBoard, so the reset's
                            // animation ends see it enabled and switch the hint button and reset
                            // listener back on.
                            solutionButton.setEnabled(true);
                            resetBoard(currentBoardDate, idx);
                            // Replayed hints are not the player's moves, and resetBoard zeroes
                            // nbTotalMoves, so the count from before the replay is put back.
                            nbTotalMoves = movesBefore;
                            isClickEnabled = true;
                            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.yourturn));
                        } else {
                            applyHint();
                        }
                    }
                };
                int waitingTime = timeout + 8;
                handler.postDelayed(r, 500L * waitingTime);
            }
        });
        startGame();
    }

    /**
     * Advances the board one step along the solver's solution: the next board from giveHint is
     * written into parking, the vehicle that differs between the old and new board is found and
     * its cell offset c computed, then its view is animated c cells along its axis and its row or
     * column updated.
     */
    private void applyHint() {
        // Board before the hint, compared with the new one to find which vehicle moved.
        char[][] boardCopy = parking.getBitboard();
        ParserDatabase.BoardData boardDataHint = new ParserDatabase.BoardData(
                boardSelected.getNbOfMoves(),
                solver.giveHint(),
                boardSelected.getNbOfStates());
        parking.setBitboard(boardDataHint.getBitboard());
        // Called in both directions to get the moved vehicle as it was before and as it is after;
        // caseDiff turns the pair into the cell offset applied below.
        Vehicle vehicleMovedBefore = solver.getMovedVehicle(boardCopy, parking.getBitboard());
        Vehicle vehicleMovedAfter = solver.getMovedVehicle(parking.getBitboard(), boardCopy);
        int c = solver.caseDiff(vehicleMovedBefore, vehicleMovedAfter);
        currentVehicleView = getVehicleViewFromList(vehicleMovedBefore);
        if (vehicleMovedBefore.isHorizontal()) {
            // A hint that would put the driver on the exit ends the game at once instead of
            // animating, but only outside a replay, while solutionButton is still enabled.
            if (solutionButton.isEnabled() && nextHintEnd(currentVehicleView.getVehicle(), c)) {
                endGame();
            } else {
                // Translates by c × cellSize pixels horizontally; the model's column changes right
                // after the animation starts, and the view's layout params follow in the
                // animation's end listener.
                translateAnimation = new TranslateAnimation(currentVehicleView.getVehicle().getParamX(),
                        currentVehicleView.getVehicle().getParamX() + c * cellSize,
                        0, 0);
                currentVehicleView.startAnimation();
                // Column offset only, as a horizontal vehicle keeps its row.
                currentVehicleView.changeVehiclePosition(0, c);


        } } else {
                translateAnimation = new TranslateAnimation(0,
                        0, currentVehicleView.getVehicle().getParamY(),
                        currentVehicleView.getVehicle().getParamY() + c * cellSize);
                currentVehicleView.startAnimation();
                // Row offset only, as a vertical vehicle keeps its column.
                currentVehicleView.changeVehiclePosition(c, 0);
            }
        }

    /**
     * True when the vehicle is the driver and shifting its last cell c columns lands it on the
     * exit cell. Example: last cell at row 2, column 3 with c = 2 gives column 5, so the next hint
     * ends the game. Only the column is shifted; applyHint calls this only for horizontal
     * vehicles.
     */
    boolean nextHintEnd(Vehicle vehicle, int c) {
        if (vehicle.isADriver()) {
            Position position = vehicle.getPositions().get(vehicle.getSize() - 1);
            if (position.x == END_CELL_ROW && position.y + c == END_CELL_COL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves every vehicle view to where the vehicle with the same letter sits in boardData,
     * animating each one whose offset is not zero, then builds a fresh Parking from boardData,
     * rewinds the solver to idx and zeroes nbTotalMoves. Each view is compared against every
     * vehicle in boardData by letter.
     */
    private void resetBoard(ParserDatabase.BoardData boardData, int idx) {
        ArrayList<Vehicle> vehicles = boardData.getVehiclesArray();
        int count = parkingLayout.getChildCount();
        parking = new Parking(boardData);
        // Stays true when no view needs to move; then no animation end will turn clicks back on,
        // so that is done directly below.
        boolean noHintAtAll = true;
        for (int n = 0; n < count; ++n) {
            View myView = parkingLayout.getChildAt(n);
            if (myView instanceof VehicleView) {
                VehicleView vehicleView = (VehicleView) myView;
                Vehicle currentVehicle = vehicleView.getVehicle();
                for (Vehicle v : vehicles) {
                    if (v.getLetter() == currentVehicle.getLetter()) {
                        int c = solver.caseDiff(currentVehicle, v);
                        if (c != 0) {
                            if (currentVehicle.isHorizontal()) {
                                // Each view's animation is assigned and started together, so the
                                // shared field holds the right animation when startAnimation reads
                                // it.
                                translateAnimation = new TranslateAnimation(currentVehicle.getParamX(),
                                        currentVehicle.getParamX() + c * cellSize,
                                        0, 0);
                                vehicleView.startAnimation();
                                vehicleView.changeVehiclePosition(0, c);
                            } else {
                                translateAnimation = new TranslateAnimation(0,
                                        0, currentVehicle.getParamY(),
                                        currentVehicle.getParamY() + c * cellSize);
                                vehicleView.startAnimation();
                                vehicleView.changeVehiclePosition(c, 0);
                            }
                            noHintAtAll = false;
                        }
                    }
                }
            }
        }
        if (noHintAtAll) isClickEnabled = true;
        // idx is 0 for a plain reset and the saved main solution index after a replay.
        solver.reset(idx);
        nbTotalMoves = 0;
    }

    /**
     * Linear scan of the grid's children for the view whose vehicle equals the given one; obstacle
     * images fail the type check, and null is returned when no vehicle view matches.
     */
    private VehicleView getVehicleViewFromList(Vehicle vehicle) {
        int count = parkingLayout.getChildCount();
        for (int n = 0; n < count; ++n) {
            View myView = parkingLayout.getChildAt(n);
            if (myView instanceof VehicleView) {
                VehicleView vehicleView = (VehicleView) myView;
                if (vehicleView.getVehicle().equals(vehicle)) {
                    return vehicleView;
                }
            }
        }
        return null;
    }

    //--------------------------------//
    //  Objects definitions and sets  //
    //--------------------------------//
    @Override
    protected void initialize() {
        // set parkingLayout on screen
        parkingLayout = findViewById(R.id.board);
        // The grid is parkingSize cells square and centred in its parent; with 108-pixel cells
        // that is 648 × 648.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(parkingSize * cellSize, parkingSize * cellSize);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        parkingLayout.setLayoutParams(params);
        //Initialise the parking and add the onDragListener to it
        parkingLayout.setOnDragListener(this);

        allVehicleViews = new ArrayList<>();

        // One image per fixed obstacle, placed by margins: left is the column (p.y) times cellSize
        // and top the row (p.x) times cellSize. Example: row 1, column 4 with 108-pixel cells
        // gives left 432 and top 108.
        for (Position p : parking.getBoard().getFixObstacle()) {
            ImageView molehill = new ImageView(this);
            molehill.setBackgroundResource(R.drawable.molehelmet);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(cellSize, cellSize);
            layoutParams.setMargins(p.y * cellSize, p.x * cellSize, 0, 0);
            molehill.setLayoutParams(layoutParams);
            parkingLayout.addView(molehill);
        }
        //Initialize and track the vehicles
        for (Vehicle vehicle : parking.getVehicles()) {
            // Each vehicle view gets the touch listener so a drag can start on it; obstacles get
            // none and cannot be dragged.
            VehicleView vehicleView = new VehicleView(this, vehicle);
            parkingLayout.addView(vehicleView);
            vehicleView.setOnTouchListener(this);
            allVehicleViews.add(vehicleView);
        }
    }


    /**
     * Picks a board for the current level: Game.currentGame.level indexes the level array from 1,
     * and a move count is drawn uniformly from min to min + levelGap - 1 until some board has
     * exactly that count. Example: entry 8 and gap 3 draw 8, 9 or 10. levelGap must be positive
     * for nextInt, and at least one board must fall in the range, or the loop keeps drawing.
     */
    private void setupGameParameters(){
        //We have to pick a 'nbOfMoves' from level depending on the currentLevel
        int[] maxLevelAvailable = Tools.intResourceArray(this, R.string.cars_max_level_available);
        int levelGap = Integer.parseInt(this.getResources().getString(R.string.cars_level_gap));
        int min = maxLevelAvailable[Game.currentGame.level - 1];
        int max = maxLevelAvailable[Game.currentGame.level - 1];
        Random rand = new Random();
        ArrayList<ParserDatabase.BoardData> boardsMatchingCriterion = new ArrayList<>();
        while (boardsMatchingCriterion.size() == 0) {
            int nbMovesSelected = rand.nextInt(levelGap) + min;
            boardsMatchingCriterion = fromNumberOfMovesToBoardsArray(nbMovesSelected);
        }
         // One board among those with the drawn move count, chosen uniformly.
         boardSelected = boardsMatchingCriterion.get(rand.nextInt(boardsMatchingCriterion.size()));
    }


    /**
     * All parsed boards whose move count equals nbMoves, in database order; empty when none match.
     */
    private ArrayList<ParserDatabase.BoardData> fromNumberOfMovesToBoardsArray(int nbMoves) {
        ArrayList<ParserDatabase.BoardData> results = new ArrayList<>();
        for (ParserDatabase.BoardData boardData : allBoards) {
            if (boardData.getNbOfMoves() == nbMoves) {
                results.add(boardData);
            }
        }
        return results;
    }

    private void updateScoreUI() {
        String scoreText = getString(R.string.score);
        scoreText += " " + getString(R.string.two_points);

    }

    /**
     * Reads the asset through a Scanner into allBoards. On an IOException only a log entry is
     * written and allBoards keeps its previous value, null on the first call, while
     * setupGameParameters, which runs next, iterates it.
     */
    private void parseDataBase() {
        InputStream file;
        try {
            file = getAssets().open("cars_database_2");
            Scanner scanner = new Scanner(file);
            ParserDatabase parser = new ParserDatabase();
            allBoards = parser.parseFileData2(scanner);
            file.close();
        } catch (IOException e) {
            Log.e(TAG, "Database parsing failed");
            e.printStackTrace();
        }
    }

    /**
     * Starts a drag on ACTION_DOWN when clicks are enabled, after working out which cell of the
     * vehicle was grabbed; any other action only performs a click and returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isClickEnabled) return false;
        currentVehicleView = (VehicleView) v;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ClipData data = ClipData.newPlainText("", "");
            CarsActivity.CustomDragShadowBuilder shadowBuilder =
                    new CarsActivity.CustomDragShadowBuilder(v, new Point((int) event.getX(), (int) event.getY()));
            if (currentVehicleView.getVehicle().isHorizontal()) {
                // The view's short side is about one cell, so dividing the touch offset by it
                // gives the grabbed cell's index. Example with 108-pixel cells: the short side is
                // 98, so x = 150 gives index 1.
                currentIndexOfPosition = (int) event.getX() / currentVehicleView.getHeight();
                Log.d(TAG, "horizontal = " + event.getX());
            } else {
                currentIndexOfPosition = (int) event.getY() / currentVehicleView.getWidth();
                Log.d(TAG, "vertical = " + event.getY());
            }
            // A touch near the far end can give an index one past the last cell, because the view
            // is shorter than size × short side, so it is clamped. Example: a two-cell vehicle is
            // 206 pixels long, and x = 200 gives 2, clamped to 1.
            if (currentVehicleView.getVehicle().getPositions().size() <= currentIndexOfPosition) {
                currentIndexOfPosition = currentVehicleView.getVehicle().getPositions().size() - 1;
            }
            originalPosition = currentVehicleView.getVehicle().getPositions().get(currentIndexOfPosition);

            // startDragAndDrop is used from Android N on and startDrag before it; the view itself
            // is passed as local state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                v.startDragAndDrop(data, shadowBuilder, v, 0);
            } else {
                v.startDrag(data, shadowBuilder, v, 0);
            }
            // Cleared here so only moves made during this drag count.
            hasMoved = false;
            return true;
        } else {
            v.performClick();
        }
        return false;
    }

    /**
     * Receives drag events on the parking layout, so event coordinates are relative to the grid.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED: {
                // Returning true on start is what keeps further drag events coming to this
                // listener.
                SoundsManager.getInstance().playSound(R.raw.cars_start_moving);
                return true;
            }
            case DragEvent.ACTION_DRAG_ENDED: {
                Log.d(TAG, "ACTION_ENDED");
                // A drag counts as one move and one answer only if it ended with hasMoved set.
                if (hasMoved) {
                    // recompute the solution in the background for the new parking state
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // Locking on solver keeps two quick drags from running setParking and
                            // solve on the same solver at the same time.
                            synchronized (solver) {
                                solver.setParking(parking);
                                solver.solve();
                            }
                        }
                    };
                    new Thread(r).start();
                    nbTotalMoves++;
                    nbAnswersTot++;
                    updateScoreUI();
                }

                // Win check: the driver is letter 'A' here, and it wins when its last cell is on
                // the exit cell. This runs before currentVehicleView is cleared because endGame
                // drives that view off screen.
                if (currentVehicleView != null) {
                    if (currentVehicleView.getVehicle().getLetter() == 'A') {
                        Position p = currentVehicleView.getVehicle().getPositions().get(currentVehicleView.getVehicle().getSize() - 1);
                        if (p.x == END_CELL_ROW
                                && p.y == END_CELL_COL) {
                            isClickEnabled = false;
                            endGame();
                        }
                    }
                }
                currentVehicleView = null;

                break;
            }
            case DragEvent.ACTION_DRAG_ENTERED: {
                break;
            }
            case DragEvent.ACTION_DRAG_EXITED: {
                break;
            }
            // Turns the finger's position into a grid cell, e.g. x = 330 with 108-pixel cells
            // gives column 3, and lets the view try to move there; coming back to the grabbed cell
            // clears hasMoved.
            case DragEvent.ACTION_DRAG_LOCATION: {
                if (currentVehicleView != null) {
                    int col = (int) event.getX() / cellSize;
                    int row = (int) event.getY() / cellSize;
                    Log.d(TAG, "destRow(" + row + ") & destCol(" + col + ")");
                    currentVehicleView.move(row, col);
                    if (originalPosition.x == row && originalPosition.y == col) {
                        hasMoved = false;
                    }
                }
                break;
            }
            case DragEvent.ACTION_DROP: {
                break;
            }
            // Other drag actions are left unhandled.
            default:
                return false;

        }
        return true;
    }


    /**
     * Scores from the counters: e.g. 12 moves against an optimal 9 give a delta of 3. Answers
     * record the move total and that delta, indications the hints against all answers, clues the
     * solution replays.
     */
    @Override
    public void calculScore() {
        super.calculScore();
        gameScore.setScores(
                this.nbTotalMoves,
                this.nbTotalMoves - this.nbMinSolution, //delta solutions
                this.nbMinSolution, //optimal solution size
                nbResetGames,
                nbHints,
                nbSolutions
        );
        gameScore.setTime(time);
        gameParams.setAnswers(nbTotalMoves, nbTotalMoves - nbMinSolution);
        gameParams.setIndications(nbHints, nbAnswersTot);
        gameParams.setClues(nbSolutions);

        Log.d(TAG, "calculScore : " + gameScore.toString());
    }

    @Override
    protected void endGame() {
        // Every button listener is removed so nothing can change the board during the win
        // animation.
        solver.changeSolvingState(true);
        resetLevelButton.setOnClickListener(null);
        hintButton.setOnClickListener(null);
        solutionButton.setOnClickListener(null);

        // The winning view is moved from the grid to the root layout at its current screen
        // coordinates, so it is no longer laid out inside the grid while it drives away.
        int[] coords = new int[2];
        currentVehicleView.getLocationOnScreen(coords);
        parkingLayout.removeView(currentVehicleView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(currentVehicleView.getWidth(), currentVehicleView.getHeight());
        params.setMargins(coords[0], coords[1], 0, 0);
        
        currentVehicleView.setLayoutParams(params);
        rootLayout.addView(currentVehicleView);

        float winAnimationMaxPercentScreenWidth = 45;
        // Travel is 45% of the screen width in dp, applied as pixels: 1920 pixels at 320 dpi is
        // 960 dp, giving 432.
        currentVehicleView.animate().translationX( (metrics.widthPixels / (metrics.densityDpi / 160f)) * winAnimationMaxPercentScreenWidth / 100)
                .setDuration(700)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                                @Override public void onAnimationStart(Animator animation) {
                                    SoundsManager.getInstance().playSound(R.raw.cars_start_moving_long);
                                }
                                @Override public void onAnimationEnd(Animator animation) {
                                    // The result is shown and sent only after the car has left,
                                    // then the view is removed from the root.
                                    showDialogsAndSendResult(0);
                                    rootLayout.removeView(currentVehicleView);
                                }
                                @Override public void onAnimationCancel(Animator animation) {}
                                @Override public void onAnimationRepeat(Animator animation) {}
        });
    }

    @Override
    protected int calcPerformance() {
        // Performance is the elapsed time when the resource flag enables it; otherwise no
        // performance is set.
        if (Tools.isResourceTrue(this, R.string.play_with_performances)) return (int) time;
        else return NO_PERFORMANCE_SET;
    }

    @Override
    public void quitGame() {
        super.quitGame();
        solver.changeSolvingState(true);
    }
    //-----------------------------------//
    //           Inner classes           //
    //-----------------------------------//
    //Draw the shadow under the vehicle
    public static class CustomDragShadowBuilder extends View.DragShadowBuilder {

        /**
         * Touch point inside the view, so the drag hotspot stays where the finger pressed.
         */
        private Point offset;

        public CustomDragShadowBuilder(View v, Point offset) {
            super(v);
            this.offset = offset;
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            // The shadow is one pixel, so almost nothing visible follows the finger; the vehicle
            // view itself is moved by VehicleView.move during the drag.
            size.set(1, 1);
            touch.set(offset.x, offset.y);
        }

    }

    //Represents a block on the Graphic User Interface, linked to a vehicle
    public class VehicleView extends View {
        private Vehicle vehicle;
        private int vehicleCellMarginView;

        public VehicleView(Context context, Vehicle vehicle) {
            super(context);
            this.vehicle = vehicle;
            // The image fills 90% of a cell and the rest is split into a margin on each side.
            // Example: 108-pixel cells give 97 and a margin of 5.
            int vehicleImageSize = (cellSize * 90) / 100;
            vehicleCellMarginView = (cellSize - vehicleImageSize) / 2;
            setVehicleView();
        }

        /**
         * Shifts the model by i rows and j columns and rebuilds its positions list; layout is not
         * touched here, the animation end listener applies it.
         */
        public void changeVehiclePosition(int i, int j) {
            vehicle.setParamX(vehicle.getParamX() + i);
            vehicle.setParamY(vehicle.getParamY() + j);
            vehicle.setPositionsArray();
        }

        /**
         * Picks the image (the driver image, else a random one from the size-two or size-three set
         * by length), rotates it a quarter turn for horizontal vehicles, then sizes and places the
         * view from the vehicle's row and column.
         */
        public void setVehicleView() {
            Bitmap vehicleBackground;
            if (vehicle.isADriver()) {
                vehicleBackground =
                        BitmapFactory.decodeResource(getResources(), R.drawable.cars_driver);
            } else {
                Random r = new Random();
                if (vehicle.getSize() <= 2) {
                    vehicleBackground =
                            BitmapFactory.decodeResource(getResources(),
                                    vehiclesSizeTwoImages.getResourceId(r.nextInt(vehiclesSizeTwoImages.length()), 0));
                } else {
                    vehicleBackground =
                            BitmapFactory.decodeResource(getResources(),
                                    vehiclesSizeThreeImages.getResourceId(r.nextInt(vehiclesSizeThreeImages.length()), 0));
                }
            }
            //rotate the image if the vehicle is horizontal
            if (vehicle.isHorizontal()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                vehicleBackground = Bitmap.createBitmap(vehicleBackground, 0, 0,
                        vehicleBackground.getWidth(), vehicleBackground.getHeight(),
                        matrix, true);
            }

            setBackground(new BitmapDrawable(getResources(), vehicleBackground));
            RelativeLayout.LayoutParams vehicleViewLayoutParams;
            if (vehicle.isHorizontal()) {
                // The long side spans size cells and the short side one cell, each less two
                // margins. Example: a horizontal three-cell vehicle with 108-pixel cells is 314 ×
                // 98.
                vehicleViewLayoutParams =
                        new RelativeLayout.LayoutParams(cellSize * vehicle.getSize() - (vehicleCellMarginView * 2)
                                , cellSize - (vehicleCellMarginView * 2));
            } else {
                vehicleViewLayoutParams =
                        new RelativeLayout.LayoutParams((cellSize - (vehicleCellMarginView * 2))
                                , cellSize * vehicle.getSize() - (vehicleCellMarginView * 2));
            }

            // Left margin follows the column (paramY) and top margin the row (paramX): row 2,
            // column 1 with 108-pixel cells gives left 113 and top 221.
            vehicleViewLayoutParams.setMargins(vehicleCellMarginView + cellSize * vehicle.getParamY()
                    , vehicleCellMarginView + cellSize * vehicle.getParamX(), 0, 0);
            setLayoutParams(vehicleViewLayoutParams);
        }

        // where destRow and destCol are where the finger currently is
        public void move(int destRow, int destCol) {

            Log.d(TAG, "Destination = (" + destRow + ", " + destCol + ")");
            Log.d(TAG, "currentIndexOfPosition = " + currentIndexOfPosition);
            // Parking decides whether the grabbed cell may move to the destination; only ALLOWED
            // changes anything.
            Position destination = new Position(destRow, destCol);
            currentVehicleMoveStatus = parking.isLegalMove(vehicle, currentIndexOfPosition,
                    destination);


            switch (currentVehicleMoveStatus) {
                case ALLOWED:
                    // After setVehicleToCheck and update, the vehicle's row and column are read to
                    // lay the view out again, so the view jumps whole cells as the finger moves.
                    parking.setVehicleToCheck(vehicle);
                    parking.update();
                    RelativeLayout.LayoutParams vehicleViewLayoutParams;
                    if (vehicle.isHorizontal()) {
                        vehicleViewLayoutParams =
                                new RelativeLayout.LayoutParams(cellSize * vehicle.getSize() - (vehicleCellMarginView * 2)
                                        , cellSize - (vehicleCellMarginView * 2));
                    } else {
                        vehicleViewLayoutParams =
                                new RelativeLayout.LayoutParams((cellSize - (vehicleCellMarginView * 2))
                                        , cellSize * vehicle.getSize() - (vehicleCellMarginView * 2));
                    }

                    vehicleViewLayoutParams.setMargins(vehicleCellMarginView + cellSize * vehicle.getParamY()
                            , vehicleCellMarginView + cellSize * vehicle.getParamX(), 0, 0);
                    setLayoutParams(vehicleViewLayoutParams);

                    bringToFront();
                    setVisibility(View.VISIBLE);
                    // The solver state is flagged on each allowed step; the background solve
                    // itself starts only when the drag ends.
                    solver.changeSolvingState(true);
                    hasMoved = true;
                    break;
                case PB_CLASH:
                    // A blocked move only sounds the horn; the view stays where it is.
                    SoundsManager.getInstance().playSound(R.raw.cars_klaxon);
                    break;
                default:
                    break;
            }
        }

        /**
         * Runs the shared translateAnimation for 600 ms on this view. The hint button is disabled
         * while it runs; at the end the layout snaps to the vehicle's updated row and column, and
         * outside a replay hints, the reset listener and clicks come back on.
         */
        public void startAnimation() {
            translateAnimation.setDuration(600);
            translateAnimation.setFillEnabled(true);
            // Kept for the listener, where this would refer to the listener itself.
            VehicleView thisView = this;

            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    CarsActivity.this.hintButton.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    Log.d(TAG, "onAnimationEnd: LAYOUT PARAM CHANGED");
                    RelativeLayout.LayoutParams vehicleViewLayoutParams;
                    if (thisView.getVehicle().isHorizontal()) {
                        vehicleViewLayoutParams =
                                new RelativeLayout.LayoutParams(cellSize * thisView.getVehicle().getSize() - (thisView.vehicleCellMarginView * 2)
                                        , cellSize - (vehicleCellMarginView * 2));
                    } else {
                        vehicleViewLayoutParams =
                                new RelativeLayout.LayoutParams((cellSize - (thisView.vehicleCellMarginView * 2))
                                        , cellSize * thisView.getVehicle().getSize() - (vehicleCellMarginView * 2));
                    }
                    vehicleViewLayoutParams.setMargins(thisView.vehicleCellMarginView + cellSize * thisView.getVehicle().getParamY()
                            , thisView.vehicleCellMarginView + cellSize * thisView.getVehicle().getParamX(), 0, 0);
                    thisView.setLayoutParams(vehicleViewLayoutParams);
                    thisView.bringToFront();
                    // solutionButton is disabled only during a solution replay, so this skips
                    // turning input back on between replayed hints.
                    if (CarsActivity.this.solutionButton.isEnabled() == true) {
                        CarsActivity.this.hintButton.setEnabled(true);

                        CarsActivity.this.resetLevelButton.setOnClickListener(v -> {
                            CarsActivity.this.isClickEnabled = false;
                            CarsActivity.this.resetBoard(boardSelected, 0);
                        });
                        CarsActivity.this.isClickEnabled = true;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(translateAnimation);
        }

        public Vehicle getVehicle() {
            return vehicle;
        }

    }

}
