/*
 * Runs a two-player memory game in which each player sees a random set of squares flash on a
 * personal grid, memorizes it and then taps the same squares from memory. The activity reads the
 * level and screen size into static fields that both players share. Once the layout exists it
 * builds two `Player` objects, one per half of the screen. Each `Player` runs its own state
 * machine on the shared handler, going from full-grid flash to model display to play to delayed
 * validation. The per-player animation callbacks advance that state machine. When both players
 * have finished every grid, the first player to finish compares the two scores, colours each side
 * as winner, loser or draw, and then hands off to the inherited result dialogs.
 */
package com.teltano.games.legacy.games.crazychessboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.animations.ExtendedProgressBar;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.crazychessboard.adapters.ViewAdapter;
import com.teltano.games.legacy.games.crazychessboard.utils.AnimationInterface;
import com.teltano.games.legacy.games.crazychessboard.utils.ViewAnim;
import com.teltano.stimart.utils.MathRandom;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;

import java.util.Arrays;

/**
 * "Chessboard" game for two players.
 */
public class ChessboardActivityTwoPlayers extends GameActivity implements AnimationInterface {

    /**
     * Button tags stored on a player's start button to tell the click listener whether it is
     * acting as "next" (model memorized) or as "return" (show the model again).
     */
    public static final Integer BUTTON_NEXT = 0;
    public static final Integer BUTTON_RETURN = 1;
    /**
     * Values of `Player.state`; `onAnimFinished` uses the current value to decide what happens
     * when a batch of square animations ends.
     */
    public static final int PREPARE_GRID = 1, SHOW_MODEL = 2, START_PLAYING = 3;
    /**
     * Created in `onCreate` with no looper argument, so it posts to the main thread; both players
     * and all delayed steps share this single instance.
     */
    public static Handler handler;
    public static int GRID_COLUMNS;                // number of columns
    public static int GRID_NUMBERS;                // number of grids
    /**
     * Shared by both players but only read inside `initializeGridModel` right after being filled,
     * so each player's model lives in its own checkboxes rather than here.
     */
    public static int[] goodSquareIndexes;         // array of model squares indexes
    public static int ANIM_SPEED;                  // square's animation speed
    public static int SQUARES_TO_FIND;             // number of right squares
    /**
     * Starts as a resource dimension in `setParametersByLevel` but is always overwritten at the
     * end of that method by a size computed from the screen.
     */
    public static float SQUARE_SIZE;               // square size
    public static int SQUARES_VISIBILITY;            // duration for which good squares are visible
    public static int TIME_BEFORE_GRID_VALIDATION;    // duration before a grid is automatically validated
    /**
     * Total squares per grid, the square of `GRID_COLUMNS`; it sizes each player's arrays, so it
     * must be set before any `Player` is constructed.
     */
    public static int squareNumbers;
    public static boolean AUTOMATIC_STARTUP_MODE;  // difficult mode with countdown for showing model
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    /**
     * Delay in milliseconds between a grid's validation message and the start of the next grid.
     */
    public static int duration;
    /**
     * Shared by both `Player` instances; the player whose final grid makes it reach 2 is the one
     * that schedules scoring and the result dialogs.
     */
    private int nbOfPlayersFinished;
    /**
     * Passed to `calculScore` as the model-review count; the per-player review counts are kept in
     * each `Player`'s own field of the same name.
     */
    private int nbShowModel = 0;
    private ExtendedProgressBar timerProgressBar, timerProgressBar2;
    private TextView resultTV, resultTV2, infoGameTv, infoGameTv2, message2,
            message, gridNumberTv2, gridNumberTv, goodAnswersTv2, goodAnswersTv, numberOfAnswersTv,
            numberOfAnswersTv2;
    private GridView gridView, gridView2;
    private ColorizableButton startButton, startButton2;
    private LinearLayout title, title2;
    private RelativeLayout rootChessBoard, getRootChessBoard2;
    /**
     * Each one is wired to the other through `setOtherPlayer` so the last player to finish can
     * score both.
     */
    private Player player1, player2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_chessboard_activity_two_players);
        // When the inherited `doFinish` flag is set, setup stops after the content view, so no
        // handler, players or grid are created.
        if (doFinish) {
            return;
        }
        handler = new Handler();

        // Read before any grid finishes, because `gridFinishedRunnable` uses it as the pause
        // before the next grid.
        duration = getResources().getInteger(R.integer.duration_chessboard);
        nbOfPlayersFinished = 0;

        getLayoutElements();

        // Registers the checked and unchecked square drawables before any `CustomCheckBox` is
        // built by the players.
        CustomCheckBox.configure(R.drawable.background_chessboard_gridbox_element_checked,
                R.drawable.background_chessboard_gridbox_element_not_checked);

        // Defers the rest of the setup until layout is done, because the square size depends on
        // the measured height of `infoGameTv`.
        getParametersAndDrawGrid();
    }


    /**
     * Compute variables once it is sure the layout has been drawn to screen
     */
    public void getParametersAndDrawGrid() {
        // The listener removes itself on its first call, so the parameters and players are set up
        // exactly once even though global layout fires repeatedly.
        ViewTreeObserver vto = infoGameTv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                infoGameTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //initialize game parameters
                setParametersByLevel(Game.currentGame.level);

                // Size progressBar
                placeProgressBar(timerProgressBar);
                // Both bars are configured before the players are built, since each `Player` only
                // keeps a reference to its bar.
                placeProgressBar(timerProgressBar2);

                // Must run after `setParametersByLevel`, because the constructor sizes its arrays
                // from `squareNumbers` and lays out the grid from `SQUARE_SIZE` and
                // `GRID_COLUMNS`.
                player1 = new Player(rootChessBoard, title, gridView, startButton, gridNumberTv, message, goodAnswersTv, numberOfAnswersTv,
                        infoGameTv, resultTV, timerProgressBar, getApplicationContext());

                player2 = new Player(getRootChessBoard2, title2, gridView2, startButton2, gridNumberTv2, message2, goodAnswersTv2, numberOfAnswersTv2,
                        infoGameTv2, resultTV2, timerProgressBar2, getApplicationContext());

                // The links are set after both players exist, and are needed when the final grid
                // triggers the comparison of both scores.
                player1.setOtherPlayer(player2);
                player2.setOtherPlayer(player1);

                initialize();
            }
        });
    }


    /**
     * set difficulty and duration parameters
     */
    public void setParametersByLevel(int level) {
        // Screen size is refreshed first because the square size calculation at the end of this
        // method reads `SCREEN_WIDTH` and `SCREEN_HEIGHT`.
        getScreenDimensions();
        // Three configuration sets are chosen by resource flags: a difficult one with an automatic
        // countdown, a "funny display" one and a default one. Levels other than 1 to 3 match no
        // case and leave the grid fields at their previous values.
        if (Tools.isResourceTrue(this, R.string.chessboard_difficult)) {
            AUTOMATIC_STARTUP_MODE = true;
            switch (level) {
                case 1:
                    SQUARE_SIZE = getResources().getDimension(R.dimen.chessboard_square_size_large_two_players);
                    GRID_COLUMNS = 4;
                    SQUARES_TO_FIND = 4;
                    ANIM_SPEED = 300;
                    GRID_NUMBERS = 5;
                    TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(R.integer.duration_chessboard_time_before_grid_validation);
                    break;
                case 2:
                    SQUARE_SIZE = getResources().getDimension(R.dimen.chessboard_square_size_medium_two_players);
                    GRID_COLUMNS = 4;
                    SQUARES_TO_FIND = 6;
                    ANIM_SPEED = 300;
                    GRID_NUMBERS = 5;
                    TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(R.integer.duration_chessboard_time_before_grid_validation);
                    break;
                case 3:
                    SQUARE_SIZE = getResources().getDimension(R.dimen.chessboard_square_size_small_two_players);
                    GRID_COLUMNS = 5;
                    SQUARES_TO_FIND = 7;
                    ANIM_SPEED = 300;
                    GRID_NUMBERS = 5;
                    TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(R.integer.duration_chessboard_time_before_grid_validation);
                    break;
            }
        } else {
            // In these two non-difficult sets, `AUTOMATIC_STARTUP_MODE` is false, so a player must
            // press the next button after the model is shown instead of waiting for a countdown.
            AUTOMATIC_STARTUP_MODE = false;
            if (Tools.isResourceTrue(this, R.string.chessboard_funny_display)) {
                switch (level) {
                    case 1:
                        SQUARE_SIZE = getResources().getDimension(R.dimen.chessboard_square_size_extra_large_two_players);
                        GRID_COLUMNS = 3;
                        SQUARES_TO_FIND = 3;
                        ANIM_SPEED = 500;
                        GRID_NUMBERS = 5;
                        TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(R.integer.duration_chessboard_time_before_grid_validation);
                        break;
                    case 2:
                        SQUARE_SIZE = getResources().getDimension(R.dimen.chessboard_square_size_medium);
                        GRID_COLUMNS = 4;
                        SQUARES_TO_FIND = 6;
                        ANIM_SPEED = 500;
                        GRID_NUMBERS = 5;
                        TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(R.integer.duration_chessboard_time_before_grid_validation);
                        break;
                    case 3:
                        SQUARE_SIZE = getResources().getDimension(R.dimen.chessboard_square_size_medium_two_players);
                        GRID_COLUMNS = 5;
                        SQUARES_TO_FIND = 7;
                        ANIM_SPEED = 500;
                        GRID_NUMBERS = 5;
                        TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(R.integer.duration_chessboard_time_before_grid_validation);
                        break;
                }
            } else {
                switch (level) {
                    case 1:
                        SQUARE_SIZE = getResources().getDimension(R.dimen.chessboard_square_size_extra_large_two_players);
                        GRID_COLUMNS = 3;
                        SQUARES_TO_FIND = 3;
                        ANIM_SPEED = 500;
                        GRID_NUMBERS = 5;
                        TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(R.integer.duration_chessboard_time_before_grid_validation);
                        break;
                    case 2:
                        SQUARE_SIZE = getResources().getDimension(R.dimen.chessboard_square_size_medium_two_players);
                        GRID_COLUMNS = 4;
                        SQUARES_TO_FIND = 4;
                        ANIM_SPEED = 500;
                        GRID_NUMBERS = 5;
                        TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(R.integer.duration_chessboard_time_before_grid_validation);
                        break;
                    case 3:
                        SQUARE_SIZE = getResources().getDimension(R.dimen.chessboard_square_size_medium_two_players);
                        GRID_COLUMNS = 4;
                        SQUARES_TO_FIND = 6;
                        ANIM_SPEED = 500;
                        GRID_NUMBERS = 5;
                        TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(R.integer.duration_chessboard_time_before_grid_validation);
                        break;
                }
            }
        }
        // This visibility time is used in every mode, but only the automatic mode uses it as the
        // model display countdown.
        SQUARES_VISIBILITY = getResources().getInteger(R.integer.duration_chessboard_square_visibility);

        // Each player gets three fifths of the screen height minus two info lines, and half of the
        // width. For example, on a 1080x1920 screen with a 60 px info line, the height is 1152 -
        // 120 = 1032 and the width is 540.
        double availablePlayerHeight = ((double) SCREEN_HEIGHT) * 3 / 5 - 2 * (infoGameTv.getHeight());
        double availablePlayerWidth = ((double) SCREEN_WIDTH) / 2;

        // The smaller dimension divided by the column count gives a square grid that fits.
        // Continuing the example with 4 columns, min(1032, 540) / 4 = 135 px per square.
        SQUARE_SIZE = (int) (Math.min(availablePlayerHeight, availablePlayerWidth) / GRID_COLUMNS);
        // For example, 4 columns give 16 squares and 5 columns give 25.
        squareNumbers = (int) Math.pow(GRID_COLUMNS, 2);
    }


    /**
     * Size the progress bar and configure it for the current game
     */
    protected void placeProgressBar(ExtendedProgressBar timerProgressBar) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        double height = displaymetrics.heightPixels;

        ViewGroup.LayoutParams paramsProgressBar = timerProgressBar.getLayoutParams();
        // The bar height is 75% of 5% of the screen height, truncated at both steps. For example,
        // a height of 1920 gives 96, then 72 px.
        paramsProgressBar.height = (int) (((int) (0.05 * height)) * 0.75);
        timerProgressBar.setLayoutParams(paramsProgressBar);

        // Configuration depends on the current game's mnemonic, so the same call styles the bar
        // per game.
        Tools.setProgressBar(this, timerProgressBar, Game.currentGame.mnemonic);

        // Raised above sibling views so the countdown stays visible over the grid area.
        timerProgressBar.bringToFront();
    }


    /**
     * Left empty because the players build and start their own grids from the grid layout
     * listener.
     */
    @Override
    public void initialize() {
    }


    @Override
    public void calculScore() {
        // Only right answers, wrong answers and the activity-level review count are reported; the
        // last three slots are passed as -1.
        gameScore.setScores(nbRightAnswers, nbWrongAnswers, nbShowModel, -1, -1, -1);
    }

    /**
     * Required by `AnimationInterface` but empty; square animations report to their `Player`,
     * which was passed to each `ViewAnim`.
     */
    @Override
    public void onAnimFinished(Object tag, CustomCheckBox customCheckBox) {

    }

    @Override
    protected String twoPlayersScore() {
        // Relies on the scores set by the delayed runnable after both players finish; before that,
        // both scores are 0 and this returns the draw string.
        if (player1.getScore() > player2.getScore()) {
            return getString(R.string.player1_win);
        } else if (player1.getScore() < player2.getScore()) {
            return getString(R.string.player2_win);
        } else {
            return getString(R.string.equality);
        }
    }

    @Override
    protected void addQuitButton() {
        // Places the quit button on the right side of the layout.
        addQuitButtonOnRight();
    }

    @Override
    protected ViewGroup getGameLayout() {
        // Returns the first player's root, which shares its id with the main chessboard layout.
        return (ViewGroup) findViewById(R.id.root_chessboard);
    }

    /**
     * Looks up each view twice, once plainly and once with the `2` suffix ids, matching the two
     * mirrored player halves of the layout.
     */
    private void getLayoutElements() {
        timerProgressBar = findViewById(R.id.progressBarCountdown);
        resultTV = findViewById(R.id.resultTV);
        gridView = findViewById(R.id.gridview);
        startButton = findViewById(R.id.chessboard_button_next);
        gridNumberTv = findViewById(R.id.textView_title);
        message = findViewById(R.id.textView_message);
        goodAnswersTv = findViewById(R.id.textView_subtitle);
        numberOfAnswersTv = findViewById(R.id.textView_numberOfAnswers);
        infoGameTv = findViewById(R.id.textInfoGame);
        title = findViewById(R.id.title);
        rootChessBoard = findViewById(R.id.root_chessboard);
        timerProgressBar2 = findViewById(R.id.progressBarCountdown2);
        resultTV2 = findViewById(R.id.resultTV2);
        gridView2 = findViewById(R.id.gridview2);
        startButton2 = findViewById(R.id.chessboard_button_next2);
        gridNumberTv2 = findViewById(R.id.textView_title2);
        message2 = findViewById(R.id.textView_message2);
        goodAnswersTv2 = findViewById(R.id.textView_subtitle2);
        numberOfAnswersTv2 = findViewById(R.id.textView_numberOfAnswers2);
        infoGameTv2 = findViewById(R.id.textInfoGame2);
        title2 = findViewById(R.id.title2);
        getRootChessBoard2 = findViewById(R.id.root_chessboard2);


    }


    @Override
    protected void getScreenDimensions() {
        // Uses the default display's full pixel size, not the size of this activity's content
        // area.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        SCREEN_WIDTH = displaymetrics.widthPixels;
        SCREEN_HEIGHT = displaymetrics.heightPixels;
    }

    /**
     * Holds one player's grid, views and progress, and drives that player's cycle: flash all
     * squares, show the model, play, validate, then the next grid. It is an inner class so it can
     * use the activity's handler, static parameters and `nbOfPlayersFinished`.
     */
    public class Player implements AnimationInterface {

        /**
         * Recomputed by `verifyAnswers` on each tap; the review button uses it to decide whether
         * checked squares must be flashed away.
         */
        private int nbSquaresChecked = 0;
        /**
         * Starts at 1; `initializeGridModel` creates the checkbox wrappers only when this is 1,
         * and reuses them for later grids.
         */
        private int currentGrid = 1;
        private int goodAnswers = 0;
        private int badAnswers = 0;
        /**
         * `state` holds `PREPARE_GRID`, `SHOW_MODEL` or `START_PLAYING`; `score` is 0 until both
         * players finish, then it becomes a value from 0 to 10.
         */
        private int state, score;
        /**
         * `animationCounterOUT` counts the square animations of the current batch that have not
         * yet reported completion. `nbRightSquares` and `nbWrongSquares` add up over all grids,
         * and `nbShowModel` counts model reviews.
         */
        private int animationCounterOUT, nbRightSquares, nbWrongSquares, nbShowModel;
        /**
         * True while a delayed validation is pending, so that the next tap can cancel it.
         */
        private boolean handlerGridFinished = false;
        /**
         * Set when the player fills the last grid; it makes `gridFinishedRunnable` end the game
         * instead of preparing another grid.
         */
        private boolean gameFinished = false;
        private GridView gridView;
        private RelativeLayout rootChessboard;
        private LinearLayout title;
        private TextView gridNumberTv, resultTV, message, goodAnswersTv, numberOfAnswersTv, infoGameTv;
        private Context context;
        private CustomCheckBox[] allCustomCheckBoxes;
        private ViewAnim[] animOfAllCustomCheckBoxes;
        private ColorizableButton startButton;
        private ExtendedProgressBar timerProgressBar;
        private Runnable showGridModelRunnable, hideGridModelRunnable, gridFinishedRunnable, resetGridRunnable;
        private Player otherPlayer;

        public Player(RelativeLayout rootChessboard, LinearLayout title, GridView gridView, ColorizableButton colorizableButton,
                      TextView gridNumberTv, TextView message, TextView goodAnswersTv, TextView numberOfAnswersTv,
                      TextView infoGameTv, TextView resultTV, ExtendedProgressBar timerProgressBar, Context context) {
            this.rootChessboard = rootChessboard;
            this.title = title;
            this.gridView = gridView;
            this.startButton = colorizableButton;
            this.gridNumberTv = gridNumberTv;
            this.message = message;
            this.goodAnswersTv = goodAnswersTv;
            this.numberOfAnswersTv = numberOfAnswersTv;
            this.infoGameTv = infoGameTv;
            // Both arrays stay empty until the first model build, which wraps each grid child;
            // they are indexed by grid position.
            this.allCustomCheckBoxes = new CustomCheckBox[squareNumbers];
            this.animOfAllCustomCheckBoxes = new ViewAnim[squareNumbers];
            this.resultTV = resultTV;
            this.timerProgressBar = timerProgressBar;
            this.context = context;
            // `initializeGridView` must run before `initialUI`, because it installs the grid
            // layout listener that starts the first model.
            initializeGridView();
            initialUI();
            setRunnableVariables();
        }

        public int getNbShowModel() {
            return nbShowModel;
        }

        public int getScore() {
            return score;
        }

        public int getNbRightSquares() {
            return nbRightSquares;
        }

        public int getNbWrongSquares() {
            return nbWrongSquares;
        }

        public boolean isGameFinished() {
            return gameFinished;
        }

        public TextView getResultTV() {
            return resultTV;
        }

        public LinearLayout getTitle() {
            return title;
        }

        public RelativeLayout getRootChessboard() {
            return rootChessboard;
        }

        public void buildAndShowNewGrid() {
            // Posts the model-building step on the shared handler, using the medium animation time
            // as the timing value.
            handler.postAtTime(showGridModelRunnable, context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        }

        /***
         * method that initializes the gridView with unchecked squares, disabled until the player can play
         */
        public void initializeGridView() {
            // The size is truncated to whole pixels; grid width and height both use the column
            // count, so the grid is always square.
            int desampledSquareSize = (int) (SQUARE_SIZE);
            int desampledGridWidth = GRID_COLUMNS * desampledSquareSize;
            int desampledGridHeight = GRID_COLUMNS * desampledSquareSize;
            // The grid is centred in the player's half of the layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(desampledGridWidth, desampledGridHeight);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            gridView.setLayoutParams(layoutParams);
            gridView.setColumnWidth(desampledSquareSize);
            gridView.setNumColumns(GRID_COLUMNS);
            // Negative spacing makes adjacent squares overlap by a pixel, so their borders appear
            // as one line.
            gridView.setHorizontalSpacing(-1);
            gridView.setVerticalSpacing(-1);
            // The adapter is given the square size, the total square count and the unchecked
            // drawable, so every square starts empty.
            gridView.setAdapter(new ViewAdapter(context, desampledSquareSize, GRID_COLUMNS * GRID_COLUMNS, R.drawable.background_chessboard_gridbox_element_not_checked));
            gridView.setOnItemClickListener(itemClickListener);

            // The grid stays disabled until the model has been shown and hidden, so taps cannot
            // happen during the memorizing phase.
            gridView.setEnabled(false);
            // The first model is built only after layout, because `initializeGridModel` wraps
            // `gridView.getChildAt(i)`, which needs the children to exist.
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(getGridViewGlobalLayoutListener(gridView));
        }

        /***
         * method selecting randomly which squares will be the model
         */
        public void initializeGridModel() {
            // Works as a flag: 0 while model squares remain unmatched, 1 once all
            // `SQUARES_TO_FIND` are found. This keeps the array from being read past its end.
            int nextGoodSquareIndex = 0; // index used to stop test once the last good square is found
            int goodCount = 0; // how many squares have been found to be good squares

            // Draws `SQUARES_TO_FIND` indexes in the range 0 to `squareNumbers - 1`.
            goodSquareIndexes = MathRandom.randomArray(0, squareNumbers - 1, SQUARES_TO_FIND);
            // Sorting lets the ascending loop below match each index in turn with a single cursor,
            // `goodCount`. For example, {7, 1, 4} becomes {1, 4, 7}, and matches happen at i = 1,
            // 4 and 7.
            Arrays.sort(goodSquareIndexes);

            // for each element of gridView, initialize the associated square to be the model or not
            for (int i = 0; i < squareNumbers; i++) {
                boolean model;
                // Because `&&` short-circuits, the array is not read once the flag is 1. With 9
                // squares and indexes {1, 4, 7}, `goodCount` goes 0→1 at i=1, 1→2 at i=4 and 2→3
                // at i=7, then the flag is set.
                if ((nextGoodSquareIndex == 0) && (i == goodSquareIndexes[goodCount])) {
                    model = true;
                } else {
                    model = false;
                }
                // On the first grid each square gets a checkbox and an animation that reports back
                // to this player. Later grids only change which squares are in the model.
                if (currentGrid == 1) {
                    allCustomCheckBoxes[i] = new CustomCheckBox(gridView.getChildAt(i), model);
                    animOfAllCustomCheckBoxes[i] = new ViewAnim(ANIM_SPEED, allCustomCheckBoxes[i], this);
                } else {
                    allCustomCheckBoxes[i].setModelCheckBox(model);
                }

                // get ready to look for the next good square
                if (model) {
                    // When `goodCount` reaches `SQUARES_TO_FIND`, the flag is raised and the
                    // remaining squares become non-model.
                    goodCount++;
                    if (goodCount == SQUARES_TO_FIND) {
                        nextGoodSquareIndex = 1;
                    }
                }
            }
        }

        /**
         * Little scenario for state machine
         */

        public void setRunnableVariables() {
            // Builds a fresh model, then flashes only its squares. In `SHOW_MODEL`, the tag-0
            // animation callback checks them, so they appear.
            showGridModelRunnable = new Runnable() {
                @Override
                public void run() {
                    initializeGridModel();
                    // Set before the animations start, so every callback from this batch sees
                    // `SHOW_MODEL`.
                    state = SHOW_MODEL;
                    startGridModelCheckedAnimation();
                }
            };

            // Posted by the tap listener once exactly `SQUARES_TO_FIND` squares are checked, so
            // right plus wrong always equals `SQUARES_TO_FIND`.
            gridFinishedRunnable = new Runnable() {
                @Override
                public void run() {
                    // With exactly `SQUARES_TO_FIND` squares checked, the right answers are the
                    // total minus the wrong ones. For example, 4 to find with 1 wrong adds 3 right
                    // and 1 wrong.
                    nbRightSquares += (SQUARES_TO_FIND - badAnswers);
                    nbWrongSquares += badAnswers;
                    // On the last grid the player's game views are hidden, and the shared finished
                    // counter is increased.
                    if (gameFinished) {
                        message.setVisibility(View.VISIBLE);
                        message.setText(context.getResources().getString(R.string.chessboard_game_finished));
                        makeGameViewsInvisible(Player.this);
                        nbOfPlayersFinished++;
                        // The player whose finish brings the counter to 2 scores both players. The
                        // first step runs after 2 s, and the dialogs follow at 4 s, so the
                        // coloured result is visible before the dialogs.
                        if (nbOfPlayersFinished == 2) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Each grid adds `SQUARES_TO_FIND` to right plus wrong, so the
                                    // divisor is positive. Integer division truncates: with 20
                                    // squares in total and 17 right, 170 / 20 = 8.
                                    setScore(10 * nbRightSquares / (nbRightSquares + nbWrongSquares));
                                    otherPlayer.setScore(10 * otherPlayer.getNbRightSquares() / (otherPlayer.getNbRightSquares() + otherPlayer.getNbWrongSquares()));
                                    if (getScore() > otherPlayer.getScore()) {
                                        setAsWinner(Player.this);
                                        setAsLoser(otherPlayer);
                                    } else if (getScore() == otherPlayer.getScore()) {
                                        setAsDraw(Player.this);
                                        setAsDraw(otherPlayer);
                                    } else {
                                        setAsLoser(Player.this);
                                        setAsWinner(otherPlayer);
                                    }

                                }
                            }, 2000);
                            // Logs both players' review counts and totals, then passes 0 to the
                            // inherited result flow.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("Show_results", "Show model : " + nbShowModel + " Nb good answers : " + nbRightSquares + " Nb bad answers : " + nbWrongSquares);
                                    Log.i("Show_results", "Show model : " + otherPlayer.getNbShowModel() + " Nb good answers : " + otherPlayer.getNbRightSquares() + " Nb bad answers " + otherPlayer.getNbWrongSquares());
                                    showDialogsAndSendResult(0);

                                }
                            }, 4000);
                        }

                    } else {
                        // On a grid that is not the last, further taps are blocked and the
                        // counters are hidden. The message then says whether the grid was solved
                        // with no mistakes.
                        gridView.setEnabled(false);
                        startButton.setVisibility(View.INVISIBLE);
                        goodAnswersTv.setVisibility(View.INVISIBLE);
                        numberOfAnswersTv.setVisibility(View.INVISIBLE);
                        // "Good" requires every model square to be checked with no wrong ones; any
                        // wrong square selects the other message.
                        if ((goodAnswers == SQUARES_TO_FIND) && (badAnswers == 0)) {
                            message.setVisibility(View.VISIBLE);
                            message.setText(context.getResources().getString(R.string.grid_finished_good));
                        } else { // if there is at least a wrong answer
                            message.setVisibility(View.VISIBLE);
                            message.setText(context.getResources().getString(R.string.grid_finished_wrong));
                        }
                        // The next grid starts after `duration` milliseconds, which leaves the
                        // message on screen in the meantime.
                        handler.postDelayed(resetGridRunnable, duration);
                    }
                }
            };

            // Kept as a field so that it is the same object posted from `gridFinishedRunnable`.
            resetGridRunnable = new Runnable() {
                @Override
                public void run() {
                    prepareNextGrid();
                }
            };

            // Used only in automatic mode, after the countdown of `SQUARES_VISIBILITY`. It hides
            // the bar and moves to play.
            hideGridModelRunnable = new Runnable() {
                @Override
                public void run() {
                    timerProgressBar.setVisibility(View.GONE);
                    // In `START_PLAYING` the tag-0 callback unchecks each flashed model square,
                    // which clears the model from view before play starts.
                    state = START_PLAYING;
                    startGridModelCheckedAnimation();
                    showNbAnswersUI();
                }
            };
        }

        /**
         * Colours the given player's whole side and title with the success colour, and sets the
         * win text.
         */
        private void setAsWinner(Player player) {
            player.getRootChessboard().setBackgroundColor(getResources().getColor(R.color.success_background));
            player.getTitle().setBackgroundColor(getResources().getColor(R.color.success_background));
            player.getResultTV().setText(context.getResources().getString(R.string.win));
        }

        /**
         * A draw uses the same success colour as a win; only the text differs.
         */
        private void setAsDraw(Player player) {
            player.getRootChessboard().setBackgroundColor(getResources().getColor(R.color.success_background));
            player.getTitle().setBackgroundColor(getResources().getColor(R.color.success_background));
            player.getResultTV().setText(context.getResources().getString(R.string.equality));
        }

        private void setAsLoser(Player player) {
            player.getRootChessboard().setBackgroundColor(getResources().getColor(R.color.failure_background));
            player.getTitle().setBackgroundColor(getResources().getColor(R.color.failure_background));
            player.getResultTV().setText(context.getResources().getString(R.string.lose));
        }

        /**
         * Hides the grid, button and counters at once, but hides the message only after 2 s, so
         * the "game finished" text stays readable.
         */
        private void makeGameViewsInvisible(final Player player) {
            player.getGridView().setVisibility(View.INVISIBLE);
            player.getStartButton().setVisibility(View.INVISIBLE);
            player.getGridNumberTv().setVisibility(View.INVISIBLE);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.getMessage().setVisibility(View.INVISIBLE);
                }
            }, 2000);
            player.getGoodAnswersTv().setVisibility(View.INVISIBLE);
            player.getNumberOfAnswersTv().setVisibility(View.INVISIBLE);
            player.getInfoGameTv().setVisibility(View.INVISIBLE);
        }

        /**
         * start flash animation on each square, countdown the animation counter
         */
        public void startGridAnimation() {
            // Every square is animated, so the counter starts at `squareNumbers`. The batch ends
            // when the last callback brings it back to 0.
            animationCounterOUT = squareNumbers;
            for (int i = 0; i < squareNumbers; i++) {
                animOfAllCustomCheckBoxes[i].startAnimation();
            }
        }

        /**
         * start flash animation on each square that belongs to the model
         */
        public void startGridModelCheckedAnimation() {
            // The counter is set to `SQUARES_TO_FIND`, which matches the number of model squares
            // flashed, since each model has exactly that many.
            animationCounterOUT = SQUARES_TO_FIND;
            for (int i = 0; i < squareNumbers; i++) {
                if (animOfAllCustomCheckBoxes[i].getCustomCheckBox().isModelCheckBox()) {
                    animOfAllCustomCheckBoxes[i].startAnimation();
                }
            }
        }

        /**
         * start flash animation on each square if it is checked, countdown the animation counter
         */
        public void startGridCheckedAnimation() {
            // The counter is increased once per checked square, so it equals the number of
            // animations started.
            animationCounterOUT = 0;
            for (int i = 0; i < squareNumbers; i++) {
                if (animOfAllCustomCheckBoxes[i].getCustomCheckBox().isChecked()) {
                    animationCounterOUT++;
                    animOfAllCustomCheckBoxes[i].startAnimation();
                }
            }
        }

        /**
         * Establish differences between model and user grid to define good and wrong answers
         */
        public void verifyAnswers() {
            // Counts are rebuilt from the checkboxes each time, not updated step by step, so
            // unchecking a square is reflected too.
            nbSquaresChecked = 0;
            goodAnswers = 0;
            badAnswers = 0;
            for (int i = 0; i < squareNumbers; i++) {
                if (allCustomCheckBoxes[i].isChecked()) {
                    nbSquaresChecked++;
                    if (allCustomCheckBoxes[i].isModelCheckBox()) {
                        goodAnswers++;
                    } else {
                        badAnswers++;
                    }
                }
            }
        }

        /**
         * moves to the next grid and starts animation to flash all squares
         */
        public void prepareNextGrid() {
            // Only `goodAnswers` is reset here; the other counts are rebuilt by `verifyAnswers` on
            // the next tap.
            goodAnswers = 0;
            currentGrid++;
            // Shows the new grid as "current on total", for example grid 2 of 5.
            gridNumberTv.setText(context.getResources().getString(R.string.grid_number) + " " + currentGrid + " " + context.getResources().getString(R.string.on) + " " + GRID_NUMBERS);
            message.setVisibility(View.VISIBLE);
            message.setText(context.getResources().getString(R.string.chessboard_learn));
            // When this full-grid flash ends, `onAnimFinished` sees `PREPARE_GRID` and builds the
            // next model.
            state = PREPARE_GRID;
            startGridAnimation();
        }

        @Override
        public void onAnimFinished(Object tag, CustomCheckBox customCheckBox) {
            // Tag 0 changes a square's checked state; tag 1 counts down the current batch and, at
            // zero, moves on according to `state`.
            switch ((Integer) tag) {
                case 0:
                    if (state == SHOW_MODEL) {
                        // In `SHOW_MODEL`, an unchecked square becomes checked, and a checked one
                        // stays checked only if it is in the model. During a review, wrong picks
                        // are cleared and the model squares are shown.
                        customCheckBox.setChecked(!customCheckBox.isChecked() || customCheckBox.isModelCheckBox());
                    } else {
                        // In `PREPARE_GRID` and `START_PLAYING`, every flashed square is
                        // unchecked, which clears the grid.
                        customCheckBox.setChecked(false);
                    }
                    break;
                case 1:
                    // One anim has finished, decrement the counter
                    animationCounterOUT--;
                    // Acts only when the last animation of the batch has reported.
                    if (animationCounterOUT == 0) {
                        // After the full-grid flash, the next model is built.
                        if (state == PREPARE_GRID) {
                            buildAndShowNewGrid(); // all squares are invisible, we can start all customCheckBoxes end create a new grid
                        } else if (state == SHOW_MODEL) {
                            // all good squares are visible, Go back to full squares hide
                            if (!AUTOMATIC_STARTUP_MODE) {
                                // In manual mode the button becomes "next", and the player chooses
                                // when to hide the model and play.
                                startButton.setTag(BUTTON_NEXT);
                                startButton.configureNextButton();
                                startButton.setVisibility(View.VISIBLE);
                            } else {
                                // In automatic mode a countdown runs for `SQUARES_VISIBILITY`, and
                                // `hideGridModelRunnable` fires when it ends.
                                configureProgressBar();
                                handler.postDelayed(hideGridModelRunnable, SQUARES_VISIBILITY);
                            }
                            // Hides the answer counters while the model is on screen.
                            setModelUI();
                        } else if (state == START_PLAYING) {
                            // Taps are only enabled once the model has been hidden. The button
                            // becomes "return", which lets the player review the model.
                            gridView.setEnabled(true);
                            startButton.setTag(BUTTON_RETURN);
                            startButton.configureReviewButton();
                            startButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }

        /**
         * The returned listener removes itself on its first call, so the first model is built only
         * once per grid view.
         */
        private ViewTreeObserver.OnGlobalLayoutListener getGridViewGlobalLayoutListener(final GridView grid) {
            return new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    buildAndShowNewGrid();
                }
            };
        }

        /**
         * Set the UI to model: hide the answer counters.
         */
        public void setModelUI() {
            // Used while the model is displayed, so the count of the previous attempt is not
            // shown.
            goodAnswersTv.setVisibility(View.INVISIBLE);
            numberOfAnswersTv.setVisibility(View.INVISIBLE);
        }

        public void showNbAnswersUI() {
            goodAnswersTv.setVisibility(View.VISIBLE);
            numberOfAnswersTv.setVisibility(View.VISIBLE);

            // The size is given in pixels, so it does not scale with the user's font setting.
            numberOfAnswersTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);
            numberOfAnswersTv.setTextColor(context.getResources().getColor(R.color.black));

            // Shows only the correctly checked squares, not the total checked.
            numberOfAnswersTv.setText(String.valueOf(goodAnswers));
            gridNumberTv.setText(context.getResources().getString(R.string.grid_number) + " " + currentGrid + " " + context.getResources().getString(R.string.on) + " " + GRID_NUMBERS);

            // `GONE` frees the message's space while the player is answering.
            message.setVisibility(View.GONE);
        }

        /**
         * Sets the button's tag to `BUTTON_NEXT` with the button still hidden. The click listener
         * casts the tag to `Integer`, so the tag must be set before the first click.
         */
        private void initialUI() {
            startButton.configureNextButton();
            startButton.setOnClickListener(beginButtonCLickListener);
            startButton.setTag(BUTTON_NEXT);
            startButton.setVisibility(View.INVISIBLE);
            goodAnswersTv.setVisibility(View.INVISIBLE);
            numberOfAnswersTv.setVisibility(View.INVISIBLE);
            gridNumberTv.setText(context.getResources().getString(R.string.grid_number) + " " + currentGrid + " " + context.getResources().getString(R.string.on) + " " + GRID_NUMBERS);
            message.setVisibility(View.VISIBLE);
            message.setText(context.getResources().getString(R.string.chessboard_learn));
        }

        /**
         * Set the view's parameters for the show model countdown.
         */
        protected void configureProgressBar() {

            // Shows this player's bar and makes it count down over `SQUARES_VISIBILITY`.
            timerProgressBar.setVisibility(View.VISIBLE);
            timerProgressBar.convertToCountdown(SQUARES_VISIBILITY);
            timerProgressBar.updateSecondarySmooth(SQUARES_VISIBILITY);

        }

        /**
         * Both button roles share this listener; the view's tag selects the role.
         */
        private View.OnClickListener beginButtonCLickListener = new View.OnClickListener() {
            public void onClick(View view) {
                gridView.setEnabled(false);
                startButton.setVisibility(View.INVISIBLE);
                goodAnswersTv.setVisibility(View.INVISIBLE);
                numberOfAnswersTv.setVisibility(View.INVISIBLE);
                gridNumberTv.setText(context.getResources().getString(R.string.grid_number) + " " + currentGrid + " " + context.getResources().getString(R.string.on) + " " + GRID_NUMBERS);
                message.setVisibility(View.VISIBLE);
                message.setText(context.getResources().getString(R.string.chessboard_learn));
                // The primitive `tag` makes the comparisons below unbox the `Integer` constants,
                // so they compare values rather than object identity.
                int tag = (Integer) view.getTag();
                // Same steps as `hideGridModelRunnable`, but started by the player in manual mode.
                if (tag == BUTTON_NEXT) { // the model has been memorized
                    state = START_PLAYING; // start playing the grid
                    startGridModelCheckedAnimation();
                    showNbAnswersUI();
                } else if (tag == BUTTON_RETURN) { // the player asks to review the model

                    // Reviewing cancels any pending validation, so a grid with exactly
                    // `SQUARES_TO_FIND` checks is not scored while the model is displayed.
                    handler.removeCallbacks(gridFinishedRunnable);

                    infoGameTv.setText("");
                    goodAnswers = 0;
                    // Each review is counted, and the count is logged at the end of the game.
                    nbShowModel++;
                    // If any squares are checked, they are flashed too, so the `SHOW_MODEL`
                    // callback can clear the wrong ones. The model flash started next resets the
                    // batch counter to `SQUARES_TO_FIND`.
                    if (nbSquaresChecked != 0) {
                        startGridCheckedAnimation(); // start flashing checked squares
                    }
                    state = SHOW_MODEL; // we need to show model again
                    startGridModelCheckedAnimation();
                    setModelUI(); // play grid with same model
                }
            }
        };

        /**
         * Needed before the final grid ends, because the scoring runnable reads and writes the
         * other player's score.
         */
        public void setOtherPlayer(Player otherPlayer) {
            this.otherPlayer = otherPlayer;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public GridView getGridView() {
            return gridView;
        }

        public ColorizableButton getStartButton() {
            return startButton;
        }

        public TextView getGridNumberTv() {
            return gridNumberTv;
        }

        public TextView getInfoGameTv() {
            return infoGameTv;
        }

        public TextView getMessage() {
            return message;
        }

        public TextView getGoodAnswersTv() {
            return goodAnswersTv;
        }

        public TextView getNumberOfAnswersTv() {
            return numberOfAnswersTv;
        }

        /**
         * Handles each tap on an enabled grid: it updates the square, recounts, refreshes the
         * counters, and restarts the delayed validation.
         */
        private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each square's position in the adapter matches its index in
                // `allCustomCheckBoxes`, as set up by `initializeGridModel`.
                allCustomCheckBoxes[position].check();
                verifyAnswers();
                // With more than `SQUARES_TO_FIND` checked, a warning is shown and validation is
                // not scheduled until the count drops back.
                if (nbSquaresChecked > SQUARES_TO_FIND) {
                    infoGameTv.setText(context.getResources().getString(R.string.too_many_squares));
                } else {
                    infoGameTv.setText("");
                }
                showNbAnswersUI();

                // Any tap cancels a pending validation, so the delay restarts from the latest tap.
                if (handlerGridFinished) {
                    handler.removeCallbacks(gridFinishedRunnable);
                    handlerGridFinished = false;
                }
                // Validation is scheduled only when the count equals `SQUARES_TO_FIND` exactly;
                // fewer or more checked squares leave nothing pending.
                if (!handlerGridFinished && (nbSquaresChecked == SQUARES_TO_FIND)) {
                    // The last grid marks the game finished before the delay, so
                    // `gridFinishedRunnable` takes its end-of-game path.
                    if (currentGrid == GRID_NUMBERS) {
                        gameFinished = true;
                    }
                    // The player has `TIME_BEFORE_GRID_VALIDATION` milliseconds to change a square
                    // before the grid is scored.
                    handler.postDelayed(gridFinishedRunnable, TIME_BEFORE_GRID_VALIDATION);
                    handlerGridFinished = true;
                }
            }

        };


    }
}
