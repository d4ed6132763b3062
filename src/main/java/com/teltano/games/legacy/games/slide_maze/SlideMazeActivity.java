/*
 * Runs a grid maze game in which the player slides across cells and each move carries them as far
 * as the maze lets them go. A maze comes from the provider named in resources, and the screen is
 * split into a board on the left and the controls on the right. Each move button asks the maze for
 * the new cell, animates the player there in pixels, and then checks for traps, the move quota and
 * the goal. Round counters add up in finishGame and go to the score in calculScore. ZEN mode plays
 * five mazes in a row, while ACCURACY mode plays a single maze that must be solved in exactly the
 * target number of moves.
 */
package com.teltano.games.legacy.games.slide_maze;

import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.slide_maze.models.DrawView;
import com.teltano.games.legacy.games.slide_maze.models.SlideMaze;
import com.teltano.games.legacy.games.slide_maze.provider.SlideMazeProvider;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.tools.ui.Colorize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class SlideMazeActivity extends GameActivity {

    private static final String TAG = "MazeActivity";
    /**
     * Shared by every instance and reused on each end-of-round path display; the static block sets
     * the fade to 2000 ms.
     */
    private static AlphaAnimation fadeIn = new AlphaAnimation(0, 1);

    static {
        fadeIn.setDuration(2000);
    }

    private Random rnd = new Random();
    // Définition des caractéristiques de jeu
    private SlideMaze maze;
    /**
     * Overlay view that draws the solution or the player's path; it is removed before a new round
     * or when continue is pressed.
     */
    DrawView sol;
    /**
     * Cells whose type is VOID, PATH or START, rebuilt by each call to addTextures.
     */
    private ArrayList<ImageView> pathCells;
    // Game variables
    private int nbRows;
    private int nbCols;
    private int nbLives;
    /**
     * Target move count for the current level; in ACCURACY mode a round counts only if the goal is
     * reached in exactly this many moves.
     */
    private int nbSteps;
    /**
     * Sum over rounds of the smaller of nbSteps and the moves the player used.
     */
    private int nbMinSteps;
    /**
     * Sum of nbMovesRoundPlayer over finished rounds; the move count of a round that ends in a
     * reset is not added.
     */
    private int nbMovesAllRoundPlayer;
    /**
     * Counts every move across all rounds and is never cleared, so it includes failed attempts.
     */
    private int nbTotalMovesPlayer;
    /**
     * Moves in the current attempt, set back to zero on each reset, trap or quota failure.
     */
    private int nbMovesRoundPlayer;
    /**
     * Counts manual resets that actually moved the player and automatic resets after a broken
     * ACCURACY quota.
     */
    private int nbReset;
    private int nbDeaths;
    private int nbTotalDeaths;
    private int nbTraps;
    /**
     * Number of times the solution was revealed with the button; any value above zero makes
     * calcPerformance report no performance.
     */
    private int displayedSol;
    /**
     * Grid positions the player has reached in the current attempt, starting with the start point,
     * later drawn as the player's path.
     */
    private ArrayList<Pair<Integer, Integer>> playerMoves;
    private boolean displayScore;
    /**
     * Milliseconds per cell crossed, so the duration of a slide grows with its length.
     */
    private int playerSpeed;
    /**
     * Side in pixels of one square cell, shared by the grid, the player view and every pixel
     * conversion.
     */
    private int cellDimension;
    /**
     * Blocks the move and reset buttons while a slide is running, so the maze and the view cannot
     * get out of step.
     */
    private boolean isAnimating = false;
    protected DisplayMetrics metrics;
    /**
     * Fraction of the screen height kept above the board; 0.2 leaves 80% for the board.
     */
    protected static float topMarginScaling = 0.2f;
    /**
     * Pixel offset {left, top} of cell (0,0) on screen, set by scaleGameBoard and used for every
     * position conversion.
     */
    int[] gameBoardAbsPosition;
    // Modes de jeu
    public static int ZEN = 0;
    /**
     * Also serves as an index into modeName, so mode values must stay 0 and 1.
     */
    public static int ACCURACY = 1;
    private static String modeName[] = {"ZEN", "ACCURACY"};

    // Sound management raw files ints
    private int[] sfx = {R.raw.slide_maze_sfx_death_trap, R.raw.slide_maze_sfx_end};

    // UI Elements
    RelativeLayout root;
    RelativeLayout gameBoardContainer;
    GridLayout gameBoard;
    LinearLayout buttonLayout;
    ImageView playerIv;
    ColorizableButton buttonUp;
    ColorizableButton buttonDown;
    ColorizableButton buttonLeft;
    ColorizableButton buttonRight;
    Button reset;
    AnimationDrawable playerFrameAnimation;
    LinearLayout livesContainer;
    TextView currentPerfsTv;
    TextView instructionTv;
    ColorizableButton showSolution;
    /**
     * Fixed order up, left, right, down; changeButtonVisibility reads legal-move flags by index in
     * this same order.
     */
    ArrayList<ColorizableButton> allButtonsMove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops early when the parent activity has already decided to close.
        if (doFinish) return;

        Log.e(TAG, "Mode : " + ((Game.currentGame.allPurposeParameter == ZEN) ? "Detente" : "Precis"));

        setContentView(R.layout.game_slide_maze_layout);

        // Vrai si l'affichage du score est activé OU en mode précision
        displayScore = Tools.isResourceTrue(this, R.string.score_display)
                || Game.currentGame.allPurposeParameter == ACCURACY;

        // Reveal counter starts at zero for each new activity.
        displayedSol = 0;

        root = (RelativeLayout) findViewById(R.id.root);
        gameBoardContainer = findViewById(R.id.game_board_container);
        gameBoard = findViewById(R.id.game_board);
        buttonLayout = findViewById(R.id.buttons_layout);
        reset = (Button) findViewById(R.id.reset);
        currentPerfsTv = findViewById(R.id.current_perfs);
        instructionTv = findViewById(R.id.message);
        showSolution = findViewById(R.id.button_show_answer);
        continueButton = (Button) findViewById(R.id.continuer);
        playerIv = (ImageView) findViewById(R.id.player);
        playerFrameAnimation = (AnimationDrawable) playerIv.getDrawable();
        playerFrameAnimation.stop();

        playerSpeed = getResources().getInteger(R.integer.slide_maze_player_speed);
        nbLives = getResources().getInteger(R.integer.slide_maze_lives);

        playerMoves = new ArrayList<>();

        // Levels start at 1, so level 1 reads index 0 of each comma list; the four lists must have
        // an entry for every level.
        nbRows = Tools.intResourceArray(this, R.string.slide_maze_nb_rows)[Game.currentGame.level - 1];
        nbCols = Tools.intResourceArray(this, R.string.slide_maze_nb_columns)[Game.currentGame.level - 1];
        nbSteps = Tools.intResourceArray(this, R.string.slide_maze_nb_steps)[Game.currentGame.level - 1];
        nbTraps = Tools.intResourceArray(this, R.string.slide_maze_nb_death_trap)[Game.currentGame.level - 1];

        // If the provider cannot build a maze, onCreate returns without calling initialize, so no
        // board or controls are set up.
        try {
            maze = SlideMazeProvider.getMazeProvider(getResources().getString(R.string.slide_maze_provider)).getMaze(this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Seeds the move history so that drawPath has a starting point for the first segment.
        playerMoves.add(maze.getStartPoint());

        metrics = new DisplayMetrics();

        initialize();
    }

    @Override
    protected void initialize() {

        initSounds();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example on a 1080-pixel-high screen: margin 54, board height 864 and top margin 216.
        int margin = (int) (metrics.heightPixels * 0.05f);
        int gameBoardHeight = (int) (metrics.heightPixels * (1 - topMarginScaling));
        int topMargin = metrics.heightPixels - gameBoardHeight;

        // Must run before addButtons, because addButtons reads gameBoardAbsPosition to place the
        // control column.
        scaleGameBoard(gameBoardHeight, topMargin, margin, nbRows, nbCols);

        // Buttons take 20% of the usable board height and their spacing takes 5%; with 864 and 54
        // that gives 162 and 40.
        addButtons((int) ((gameBoardHeight - margin) * 0.2f), (int) (0.05f * (gameBoardHeight - margin)), margin);

        if (displayScore) {
            livesContainer = (LinearLayout) findViewById(R.id.lives_container);
            addLives();

            if (Game.currentGame.allPurposeParameter == ACCURACY) {
                paramText(margin);
            }
        }


        // Limits the instruction text to 60% of the width and 15% of the height so it stays clear
        // of the board.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) instructionTv.getLayoutParams();
        instructionTv.setWidth((int)(metrics.widthPixels * 0.6f));
        instructionTv.setMaxHeight((int)(metrics.heightPixels * 0.15f));
        instructionTv.setLayoutParams(lp);


        // The grid must be filled after scaleGameBoard has set cellDimension and the row and
        // column counts.
        addTextures(nbRows, nbCols);

        int[] absPos = getPlayerAbsPosition();
        Log.d(TAG, "Player position on screen : " + absPos[0] + " " + absPos[1]);
        Log.d(TAG, "Start point at : " + String.valueOf(maze.getStartPoint().first) + " " + String.valueOf(maze.getStartPoint().second));
        Log.d(TAG, "End point at : " + String.valueOf(maze.getEndPoint().first) + " " + String.valueOf(maze.getEndPoint().second));

        // Sets absolute X and Y, not translation, so later slides add to this base through
        // translationXBy and translationYBy.
        playerIv.setX(absPos[0]);
        playerIv.setY(absPos[1]);

        initButtons();

        // Shows only the arrows for directions the maze currently allows.
        changeButtonVisibility(maze.getLegalMoves());

        nbMovesRoundPlayer = 0;

        // startGame comes from GameActivity, and the mode branch below then sets the number of
        // mazes to play.
        startGame();

        // En mode précision, un seul labyrinthe est joué.
        // Sinon (mode zen), plusieurs labyrinthes sont enchaînés
        if (Game.currentGame.allPurposeParameter == ACCURACY) {
            // ACCURACY offers no solution reveal and no maze counter, since only one maze is
            // played.
            showSolution.setVisibility(View.INVISIBLE);
            this.counterTV.setVisibility(View.INVISIBLE);
            // In ZEN mode addChallenges calls nextRoundGame, which replaces the maze loaded in
            // onCreate and rebuilds the grid.
            nbChallenges =  1;
        } else {
            addChallenges();
        }
    }

    @Override
    protected void  nextRoundGame() {
        // The parent handles round progression; this method then rebuilds the board for a fresh
        // maze.
        super.nextRoundGame();

        // Removes the path overlay left from the previous round, if any.
        if (sol != null )
            root.removeView(sol);


        // A provider failure leaves the previous board shown and stops the rebuild, since the
        // catch returns.
        try {
            maze = SlideMazeProvider.getMazeProvider(getResources().getString(R.string.slide_maze_provider)).getMaze(this);
            playerMoves.clear();
            if (livesContainer != null)
                livesContainer.removeAllViews();
            instructionTv.setText(getResources().getString(R.string.description_game_slide_maze));
            // The new maze's current player position is taken as the first point of the history.
            playerMoves.add(maze.getPlayerPosition());

            // Life icons come back only when the level has traps; onCreate adds them without
            // checking nbTraps.
            if (displayScore && nbTraps > 0) {
                addLives();
            }

            // Clears the lock in case the previous round ended during an animation.
            isAnimating = false;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Old cells must be removed before adding new ones, otherwise the GridLayout would hold
        // two sets of cells.
        gameBoard.removeAllViews();

        addTextures(nbRows, nbCols);

        int[] absPos = getPlayerAbsPosition();

        Log.d(TAG, "Player position on screen : " + absPos[0] + " " + absPos[1]);
        Log.d(TAG, "Start point at : " + String.valueOf(maze.getStartPoint().first) + " " + String.valueOf(maze.getStartPoint().second));
        Log.d(TAG, "End point at : " + String.valueOf(maze.getEndPoint().first) + " " + String.valueOf(maze.getEndPoint().second));

        playerIv.setX(absPos[0]);
        playerIv.setY(absPos[1]);

        // Restores the arrows hidden by finishGame and shows the controls again for the new maze.
        changeButtonVisibility(maze.getLegalMoves());

        buttonLayout.setVisibility(View.VISIBLE);
        reset.setVisibility(View.VISIBLE);
        showSolution.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Costs one life only when lives are shown and icons remain, and returns true once nbDeaths
     * reaches nbLives after finishing the round.
     */
    private boolean die() {
        // Without displayScore nbDeaths never grows here, so die cannot end the round.
        if (displayScore && livesContainer.getChildCount() != 0)
        {
            nbDeaths++;
            livesContainer.removeViewAt(0);
        }

        // Exact equality; for example with 3 lives the third death ends the round.
        if (nbDeaths == nbLives)
        {
            finishGame();
            return true;
        }

        return false;
    }

    /**
     * Ends the current maze after a win or after lives run out, adds the round totals, and either
     * waits for the continue button or moves on by itself after a delay.
     */
    private void finishGame() {
        playerIv.setRotation(0);

        // In score mode the path is drawn for review; otherwise a toast is shown, with a note
        // added when more mazes remain.
        if (displayScore) {
            showExpectedPath();
        } else {
            String text = getResources().getString(R.string.slide_maze_well_played);
            if (this.currentChallengeRound < this.nbChallenges) {
                text += "\n" + getResources().getString(R.string.slide_maze_more);
            }
            Tools.showToastBackgroundWhite(getApplicationContext(), text);
        }

        // Round totals must be added before the counters below are zeroed.
        nbMovesAllRoundPlayer += nbMovesRoundPlayer;
        // Adds the smaller of target and used moves; for example target 6 with 8 moves used adds
        // 6, and 4 moves used adds 4.
        nbMinSteps += (nbSteps < nbMovesRoundPlayer) ?  nbSteps: nbMovesRoundPlayer;
        nbTotalDeaths += nbDeaths;
        nbMovesRoundPlayer = 0;
        nbDeaths = 0;

        // When mazes remain, continue is wired to start the next round; the end sound plays here.
        if (nbLives > 0) {
            SoundsManager.getInstance().playSound(sfx[1]);

            // On the last round this listener is replaced just below by the one that shows the
            // final dialogs.
            if (currentChallengeRound < nbChallenges)
                continueButton.setOnClickListener(v -> {
                    nextRoundGame();
                });
        }

        // Hides all four arrows so no move can start once the round is over.
        changeButtonVisibility(new boolean[]{false, false, false, false});
        reset.setVisibility(View.INVISIBLE);

        // After the last maze, gameOver runs and continue leads to the result dialogs with 0
        // passed on.
        if (this.currentChallengeRound >= this.nbChallenges) {
            this.gameOver();
            continueButton.setOnClickListener(v -> {
                this.showDialogsAndSendResult(0);
            });
        }

        // Without score display no continue button is shown, so the next maze or the final dialogs
        // follow after 5000 ms.
        if (!displayScore){
            if (this.currentChallengeRound < this.nbChallenges) {
                Handler handler = new Handler();
                handler.postDelayed(this::nextRoundGame, 5000);
            }
            else {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    this.gameOver();
                    this.showDialogsAndSendResult(0);
                }, 5000);
            }
        } else {
            continueButton.setVisibility(View.VISIBLE);
        }

        buttonLayout.setVisibility(View.INVISIBLE);
        showSolution.setVisibility(View.INVISIBLE);
    }

    /**
     * Sizes the board container to 70% of the width, less a margin, and fits square cells into the
     * smaller of the width and height share.
     */
    protected void scaleGameBoard(int gameBoardHeight , int topMargin , int margin , int nRows , int nCols) {

        // Example on 1920 by 1080 with margin 54: the width is 1344 minus 54, which is 1290.
        int gameBoardWidth = (int)(metrics.widthPixels *0.7f) - margin;
        gameBoardHeight -= margin;
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(gameBoardWidth , gameBoardHeight);

        rlp.leftMargin = margin;
        rlp.topMargin = topMargin;
        rlp.addRule(RelativeLayout.ALIGN_LEFT);
        gameBoardContainer.setLayoutParams(rlp);
        gameBoardContainer.setGravity(Gravity.TOP);

        // With 8 columns and 6 rows, 1290 / 8 = 161 and 810 / 6 = 135, so the cell is 135 - 2 =
        // 133 pixels.
        int maxCellSizeW = gameBoardWidth / nCols;
        int maxCellSizeH = (gameBoardHeight) / nRows;

        // The 2-pixel reduction keeps the grid slightly smaller than its container.
        cellDimension = Math.min(maxCellSizeW, maxCellSizeH) - 2;

        RelativeLayout.LayoutParams boardParams = new RelativeLayout.LayoutParams(cellDimension * nCols, cellDimension * nRows);

        gameBoard.setLayoutParams(boardParams);
        gameBoard.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        gameBoard.setRowCount(nRows);
        gameBoard.setColumnCount(nCols);

        // Matches the container's margins, so cell (0,0) is drawn at this screen offset.
        gameBoardAbsPosition = new int[]{margin, topMargin};

        // The player view is exactly one cell, so it covers a single tile at any position.
        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(cellDimension, cellDimension);

        playerIv.setLayoutParams(playerParams);
        playerIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Builds the arrow pad in the right column: up, a row with left and right, then down, with
     * reset and continue placed under it.
     */
    private void addButtons(int buttonSize, int margin, int horizontalMargins) {
        buttonUp = new ColorizableButton(this);
        buttonLeft = new ColorizableButton(this);
        buttonRight = new ColorizableButton(this);
        buttonDown = new ColorizableButton(this);

        // The list order must match the order of the flags passed to changeButtonVisibility.
        allButtonsMove = new ArrayList<>(Arrays.asList(buttonUp, buttonLeft, buttonRight, buttonDown));

        buttonUp.setTag("button_up");
        buttonLeft.setTag("button_left");
        buttonRight.setTag("button_right");
        buttonDown.setTag("button_down");

        // Each button is shrunk by its own margin; for example 162 - 40 gives a 122-pixel button.
        buttonSize -= margin;

        LinearLayout.LayoutParams vrllp = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        vrllp.setMargins(margin, margin, margin, margin);

        buttonUp.setLayoutParams(vrllp);
        buttonDown.setLayoutParams(vrllp);

        // The left and right buttons sit at opposite edges of the middle row, with a wider inner
        // margin on the right one.
        RelativeLayout.LayoutParams hrllp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        hrllp.setMargins(margin / 2, 0, 0, 0);
        hrllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonLeft.setLayoutParams(hrllp);

        hrllp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        hrllp.setMargins((int)(1.5f * margin), 0, margin / 2, 0);
        hrllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonRight.setLayoutParams(hrllp);

        buttonUp.configureNextButton();
        // The up and down arrows reuse the next-arrow style, rotated by -90 and 90 degrees.
        buttonUp.setRotation(-90);

        buttonLeft.configurePreviousButton();

        buttonRight.configureNextButton();

        buttonDown.configureNextButton();
        buttonDown.setRotation(90);

        Colorize.colorizeBackground(continueButton, getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));

        buttonUp.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
        buttonLeft.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
        buttonRight.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
        buttonDown.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));

        showSolution.refreshPressedColor();
        buttonUp.refreshPressedColor();
        buttonLeft.refreshPressedColor();
        buttonRight.refreshPressedColor();
        buttonDown.refreshPressedColor();

        showSolution.configureReviewButton();

        // The middle row holds left and right side by side between up and down.
        RelativeLayout mid = new RelativeLayout(this);

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mid.setLayoutParams(rllp);

        mid.addView(buttonLeft);
        mid.addView(buttonRight);

        // Reset and continue share one set of layout params, so they occupy the same spot and are
        // shown one at a time.
        rllp = new RelativeLayout.LayoutParams((int)(metrics.widthPixels * 0.3f) - (2 * horizontalMargins), (buttonSize + margin) / 2);
        rllp.addRule(RelativeLayout.BELOW, buttonLayout.getId());
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rllp.setMargins(horizontalMargins, (int) (metrics.heightPixels * topMarginScaling), horizontalMargins, margin);

        reset.setLayoutParams(rllp);
        continueButton.setLayoutParams(rllp);

        // The solution button is pushed right by the quit button's width plus twice its margin, so
        // the two do not overlap.
        float offsetMargin = getResources().getDimension(R.dimen.quit_button_margin);
        float offset = 2 * offsetMargin + getResources().getDimension(R.dimen.quit_button_width);

        rllp = (RelativeLayout.LayoutParams) showSolution.getLayoutParams();
        rllp.setMargins((int) offset, (int) offsetMargin, 0, 0);

        rllp = new RelativeLayout.LayoutParams((int)(metrics.widthPixels * 0.3f) - (2 * horizontalMargins), ViewGroup.LayoutParams.WRAP_CONTENT);
        rllp.leftMargin = horizontalMargins;
        rllp.rightMargin = horizontalMargins;
        rllp.bottomMargin = horizontalMargins;
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayout.setLayoutParams(rllp);
        buttonLayout.setGravity(Gravity.CENTER);
        // Lines the pad up with the top of the board.
        buttonLayout.setY(gameBoardAbsPosition[1]);

        // Adding order gives the vertical stack: up, middle row, down.
        buttonLayout.addView(buttonUp);
        buttonLayout.addView(mid);
        buttonLayout.addView(buttonDown);

        buttonUp.invalidate();
        buttonLeft.invalidate();
        buttonRight.invalidate();
        buttonDown.invalidate();
    }

    /**
     * Fills the lives box with one icon per life, each a square of side min(width / nbLives,
     * height); nbLives must be above zero because it divides the width.
     */
    private void addLives() {
        int w = (int) (metrics.widthPixels * 0.15f);
        int h = (int) (metrics.heightPixels * 0.15f);

        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) livesContainer.getLayoutParams();
        rllp.width = w;
        rllp.height = h;
        rllp.rightMargin = (int)getResources().getDimension(R.dimen.quit_button_margin);

        livesContainer.setLayoutParams(rllp);
        // For example a 288 by 162 box with 3 lives gives 96-pixel icons.
        livesContainer.setWeightSum(nbLives);
        LinearLayout.LayoutParams llp;
        // The same params object is shared by every icon, which is fine because they all have the
        // same size.
        llp = new LinearLayout.LayoutParams(
                Math.min(w / nbLives, h),
                Math.min(w / nbLives, h)
        );

        for (int i = 0; i < nbLives; i++) {
            ImageView life = new ImageView(this);
            life.setLayoutParams(llp);
            life.setBackgroundResource(R.drawable.slide_maze_player_1);

            life.setScaleType(ImageView.ScaleType.FIT_CENTER);
            livesContainer.addView(life);
        }
    }

    /**
     * Sets up the ZEN run of several mazes and starts the first one.
     */
    private void addChallenges() {
        // Afficher le nombre de labyrinthes restants / à faire
        progression = getResources().getString(R.string.games);
        // ZEN mode always plays five mazes.
        nbChallenges = 5;
        currentChallengeRound = 0;
        nextRoundGame();
    }

    /**
     * Places the performance text at the bottom right, 30% of the width less the margins, then
     * shows the starting moves-left count.
     */
    private void paramText(int margin) {
        currentPerfsTv.setLayoutParams(

                new RelativeLayout.LayoutParams(
                        (int) (metrics.widthPixels * 0.3f) - (2 * margin),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );

        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) currentPerfsTv.getLayoutParams();
        rllp.setMargins(margin, 0, margin, margin);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        currentPerfsTv.setLayoutParams(rllp);
        currentPerfsTv.setVisibility(View.VISIBLE);

        updatePerfs();

        // Announces the move target for this maze in a toast.
        if (displayScore)
            Tools.showToastBackgroundWhite(
                    getApplicationContext(),
                    getResources().getString(R.string.slide_maze_objective_announcement, nbSteps)
            );
    }

    /**
     * Registers the trap sound at index 0 of sfx and the end sound at index 1 with the shared
     * sound pool; playSound calls use those indices.
     */
    private void initSounds() {
        ArrayList<Integer> soundsIds = new ArrayList<>();
        for (int sound : sfx) {
            soundsIds.add(sound);
        }

        SoundsManager.getInstance().initializeSoundPoolWithAdditionalSounds(this, soundsIds, () -> { /* Do Nothing */ });
    }

    /**
     * Only ACCURACY mode shows moves left; for example target 6 with 2 moves used shows 4, and the
     * same number selects the plural form.
     */
    private void updatePerfs() {

        if (Game.currentGame.allPurposeParameter == ACCURACY) {
            instructionTv.setText(getResources().getQuantityString(
                    R.plurals.slide_maze_perfs,
                    nbSteps - nbMovesRoundPlayer,
                    nbSteps - nbMovesRoundPlayer
            ));
        }
    }

    /**
     * Creates one ImageView per cell in row-major order and gives it a texture according to the
     * maze cell type.
     */
    private void addTextures(int nRow, int nCol) {

        gameBoard.setBackgroundResource(R.color.slide_maze_board_background);

        pathCells = new ArrayList<>();

        // Wall and trap textures are chosen at random from these resource arrays, so the same maze
        // can look different each time.
        TypedArray mazeWalls = getResources().obtainTypedArray(R.array.maze_wall);
        TypedArray deathTraps = getResources().obtainTypedArray(R.array.maze_death_trap);
        Drawable goal = getResources().getDrawable(R.drawable.maze_goal);
        getResources().getColor(R.color.slide_maze_board_background);
        int c2 = getResources().getColor(R.color.slide_maze_board_background_dark);

        // A single loop walks the whole grid: at the last column j is set to -1 so the j++ below
        // brings it back to 0 on the next row.
        int i = 0, j = 0;
        while(i < nRow) {

            ImageView currentCell = new ImageView(this);

            GridLayout.LayoutParams glp = new GridLayout.LayoutParams();
            glp.width = cellDimension;
            glp.height = cellDimension;
            glp.rowSpec = GridLayout.spec(i);
            glp.columnSpec = GridLayout.spec(j);

            currentCell.setLayoutParams(glp);
            currentCell.setScaleType(ImageView.ScaleType.FIT_CENTER);
            currentCell.bringToFront();
            // Cells whose row and column sum is even get the darker color, giving a checkerboard.
            if ((i + j) % 2 == 0) currentCell.setBackgroundColor(c2);

            gameBoard.addView(currentCell);

            // The board is read as [row][column], and the texture drawn depends on the cell type.
            switch (maze.getMazeBoard()[i][j]) {
                case VOID:
                case PATH:
                case START:
                    // Path cells keep the plain background
                    pathCells.add(currentCell);
                    break;
                case OBSTACLE:
                    // Add texture for walls
                    currentCell.setImageResource(mazeWalls.getResourceId(rnd.nextInt(mazeWalls.length()), 0));
                    break;
                case DEATH_TRAP:
                    // Add texture for death traps
                    currentCell.setImageResource(deathTraps.getResourceId(rnd.nextInt(deathTraps.length()), 0));
                    break;
                case END:
                    // Add texture for goal
                    currentCell.setImageDrawable(goal);
                    break;
                default:
                    break;
            }

            // For 3 columns, j goes 0, 1, 2, then the row advances and j restarts at 0.
            if (j == nCol - 1) {
                i++;
                j = -1;
            }

            j++;
        }
    }

    /**
     * Wires the continue, reveal, four move and reset buttons; the move listeners share one
     * pattern and differ only in direction.
     */
    private void initButtons() {

        // The first continue action only closes the solution overlay and brings back the controls;
        // finishGame replaces it later.
        continueButton.setOnClickListener(v -> {
            if (sol != null) {root.removeView(sol);}
            continueButton.setVisibility(View.INVISIBLE);
            showSolution.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            reset.setVisibility(View.VISIBLE);
        });

        // A reveal hides the moves, shows the solution path and counts it, which later blocks the
        // performance result.
        showSolution.setOnClickListener(v -> {
            reset.setVisibility(View.INVISIBLE);
            buttonLayout.setVisibility(View.INVISIBLE);
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(v1 -> {
                if (sol != null) {root.removeView(sol);}
                continueButton.setVisibility(View.INVISIBLE);
                showSolution.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                reset.setVisibility(View.VISIBLE);
            });
            showExpectedPath();
            displayedSol++;
        });

        // For each move the old pixel position is read before moving, the new one after, and the
        // pixel difference is passed to the animation.
        buttonUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnimating) {return;}

                if (maze.isMoveLegal(SlideMaze.Direction.UP)) {
                    Pair<Integer, Integer> oldPos = maze.getPlayerPosition();
                    // This must run before moveUp, because afterwards the maze already reports the
                    // new position.
                    int oldX = getPlayerAbsPosition()[0];
                    int oldY = getPlayerAbsPosition()[1];
                    Pair<Integer, Integer> newPos = maze.moveUp();
                    playerMoves.add(newPos);
                    int newXVal = getPlayerAbsPosition(newPos)[0];
                    int newYVal = getPlayerAbsPosition(newPos)[1];

                    // Displacement on axis
                    int dX = newXVal - oldX;
                    int dY = newYVal - oldY;

                    // Number of cases crossed
                    int dC = Math.abs(oldPos.first - newPos.first + oldPos.second - newPos.second);

                    // Only one coordinate changes in a straight slide, so the absolute sum is the
                    // number of cells crossed; for example (2,5) to (2,1) gives 4.
                    animatePlayer(dX, dY, dC, SlideMaze.Direction.UP);
                }
            }
        });
        // Same flow as up, with the left direction.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnimating) {return;}

                if (maze.isMoveLegal(SlideMaze.Direction.LEFT)) {
                    Pair<Integer, Integer> oldPos = maze.getPlayerPosition();
                    int oldX = getPlayerAbsPosition()[0];
                    int oldY = getPlayerAbsPosition()[1];
                    Pair<Integer, Integer> newPos = maze.moveLeft();
                    playerMoves.add(newPos);
                    int newXVal = getPlayerAbsPosition(newPos)[0];
                    int newYVal = getPlayerAbsPosition(newPos)[1];

                    // Displacement on axis
                    int dX = newXVal - oldX;
                    int dY = newYVal - oldY;

                    // Number of cases crossed
                    int dC = Math.abs(oldPos.first - newPos.first + oldPos.second - newPos.second);

                    animatePlayer(dX, dY, dC, SlideMaze.Direction.LEFT);
                }
            }
        });
        // Same flow as up, with the right direction.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnimating) {return;}

                if (maze.isMoveLegal(SlideMaze.Direction.RIGHT)) {
                    Pair<Integer, Integer> oldPos = maze.getPlayerPosition();
                    int oldX = getPlayerAbsPosition()[0];
                    int oldY = getPlayerAbsPosition()[1];
                    Pair<Integer, Integer> newPos = maze.moveRight();
                    playerMoves.add(newPos);
                    int newXVal = getPlayerAbsPosition(newPos)[0];
                    int newYVal = getPlayerAbsPosition(newPos)[1];

                    // Displacement on axis
                    int dX = newXVal - oldX;
                    int dY = newYVal - oldY;

                    // Number of cases crossed
                    int dC = Math.abs(oldPos.first - newPos.first + oldPos.second - newPos.second);

                    animatePlayer(dX, dY, dC, SlideMaze.Direction.RIGHT);
                }
            }
        });
        // Same flow as up, with the down direction.
        buttonDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnimating) {return;}

                if (maze.isMoveLegal(SlideMaze.Direction.DOWN)) {
                    Pair<Integer, Integer> oldPos = maze.getPlayerPosition();
                    int oldX = getPlayerAbsPosition()[0];
                    int oldY = getPlayerAbsPosition()[1];
                    Pair<Integer, Integer> newPos = maze.moveDown();
                    playerMoves.add(newPos);
                    int newXVal = getPlayerAbsPosition(newPos)[0];
                    int newYVal = getPlayerAbsPosition(newPos)[1];

                    // Displacement on axis
                    int dX = newXVal - oldX;
                    int dY = newYVal - oldY;

                    // Number of cases crossed
                    int dC = Math.abs(oldPos.first - newPos.first + oldPos.second - newPos.second);

                    animatePlayer(dX, dY, dC, SlideMaze.Direction.DOWN);
                }
            }
        });
        // Sends the player back to the start; a reset from a position other than the start counts
        // and may cost a life.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAnimating) {return;}

                // Pressing reset while already reset changes no counters and costs no life.
                if (!maze.isReset()) {
                    nbReset++;
                    // A life is lost when lives are shown and traps exist, or in ACCURACY mode.
                    if ((displayScore && nbTraps != 0) || Game.currentGame.allPurposeParameter == ACCURACY)
                    {
                        nbDeaths++;
                        livesContainer.removeViewAt(0);
                    }
                }
                // The view jumps straight to the start without animation, and the history restarts
                // from the start point.
                maze.resetPlayer();
                int[] newPos = getPlayerAbsPosition();
                playerIv.setX(newPos[0]);
                playerIv.setY(newPos[1]);
                playerIv.setRotation(0);
                boolean[] moves = maze.getLegalMoves();
                changeButtonVisibility(moves);
                nbMovesRoundPlayer = 0;
                playerMoves.clear();
                playerMoves.add(maze.getStartPoint());
                // When this reset used the last life, the round ends.
                if (nbDeaths == nbLives)
                {
                    finishGame();
                }
                updatePerfs();
            }
        });
    }

    /**
     * Slides the player view, updates counters and, once the slide's time is up, checks the maze
     * state; returns the slide duration in ms.
     */
    private int animatePlayer(int dX, int dY, int dCases, SlideMaze.Direction direction) {

        // For example 3 cells at 150 ms per cell gives 450 ms.
        int travelTime = dCases * playerSpeed;
        Log.i(TAG, "animatePlayer: dCells " + dCases + " over " + (playerSpeed * dCases) +  " ms");

        // The sprite points up at 0 degrees and turns to face the direction of travel.
        switch (direction) {
            case UP:
                playerIv.setRotation(0);
                break;
            case LEFT:
                playerIv.setRotation(-90);
                break;
            case RIGHT:
                playerIv.setRotation(90);
                break;
            case DOWN:
                playerIv.setRotation(180);
                break;
        }

        // Relative translation from the current spot, at constant speed so each cell takes the
        // same time.
        playerIv.animate()
                .translationXBy(dX)
                .translationYBy(dY)
                .setDuration(playerSpeed * dCases)
                .setInterpolator(new LinearInterpolator())
        ;

        // Arrows stay hidden during the slide and come back when the delayed check runs.
        changeButtonVisibility(new boolean[]{false, false, false, false});

        // Both counters grow before the trap check, so a move that hits a trap still counts in
        // nbTotalMovesPlayer.
        isAnimating = true;
        nbMovesRoundPlayer++;
        nbTotalMovesPlayer++;

        // A maze that is back in its reset state right after the move means the attempt failed, so
        // the history and round count start over.
        if (maze.isReset()) {
            nbMovesRoundPlayer = 0;
            playerMoves.clear();
            playerMoves.add(maze.getStartPoint());
            // When that cost the last life, the round is already finished and no animation or
            // delayed check is started.
            if (die()) {
                return travelTime;
            }
        }

        updatePerfs();

        // Runs the walking frames for the length of the slide; the delayed task stops them.
        playerFrameAnimation.start();

        playerIv.animate().start();

        // Posts to the current thread's looper, so the check runs on the UI thread once the slide
        // should be done.
        android.os.Handler handler = new android.os.Handler();

        // Handle the moves left / reset of maze
        handler.postDelayed(() -> {

            // ACCURACY failure: the target is reached without arriving at the goal, or the goal is
            // reached in a count other than the target.
            playerFrameAnimation.stop();
            // For example with a target of 4, a 4th move that misses the goal resets the player,
            // and reaching the goal in 3 moves resets too.
            if (Game.currentGame.allPurposeParameter == ACCURACY && ((nbMovesRoundPlayer >= nbSteps && !maze.isFinish()) || (maze.isFinish() && nbMovesRoundPlayer != nbSteps)))
            {
                maze.resetPlayer();
                nbMovesRoundPlayer = 0;
                nbReset++;
                playerMoves.clear();
                playerMoves.add(maze.getPlayerPosition());
                int[] newPos = getPlayerAbsPosition();
                Log.d(TAG, "animatePlayer: PlayerIvPos : " + playerIv.getX() + " " + playerIv.getY());
                Log.d(TAG, "animatePlayer: MoveTo : " + newPos[0] + " " + newPos[1]);

                playerIv.animate().cancel();
                playerIv.setRotation(0);
                playerIv.setX(newPos[0]);
                playerIv.setY(newPos[1]);
                Log.d(TAG, "animatePlayer: PlayerIvPos : " + playerIv.getX() + " " + playerIv.getY());
                instructionTv.setText(getResources().getString(R.string.slide_maze_wrong));
                isAnimating = false;

                changeButtonVisibility(maze.getLegalMoves());

                // A quota failure costs a life the same way as a trap.
                die();
            } else {
                boolean[] moves = maze.getLegalMoves();
                Log.i(TAG, "animatePlayer: Maze got reset : " + maze.isReset());

                // After a trap, the trap sound plays and the view snaps back to the start instead
                // of staying at the trap cell.
                if (maze.isReset()) {
                    SoundsManager.getInstance().playSound(sfx[0]);
                    int[] newPos = getPlayerAbsPosition();
                    Log.d(TAG, "animatePlayer: PlayerIvPos : " + playerIv.getX() + " " + playerIv.getY());
                    Log.d(TAG, "animatePlayer: MoveTo : " + newPos[0] + " " + newPos[1]);

                    playerIv.animate().cancel();
                    playerIv.setRotation(0);
                    playerIv.setX(newPos[0]);
                    playerIv.setY(newPos[1]);
                    Log.d(TAG, "animatePlayer: PlayerIvPos : " + playerIv.getX() + " " + playerIv.getY());
                }
                isAnimating = false;
                changeButtonVisibility(moves);
                // A successful finish ends the round only after the slide has played out.
                if (maze.isFinish())
                    finishGame();
            }

        }, travelTime);

        return travelTime;
    }

    /**
     * Converts a grid position to the pixel position of its top-left corner: first sets X and
     * second sets Y; for example (2,3) with 133-pixel cells and offset (54,216) gives (320,615).
     */
    private int[] getPlayerAbsPosition(Pair<Integer, Integer> pos) {
        return new int[]{
                pos.first * cellDimension + gameBoardAbsPosition[0],
                pos.second * cellDimension + gameBoardAbsPosition[1]
        };
    }

    /**
     * Same conversion for the maze's current player position.
     */
    private int[] getPlayerAbsPosition() {
        return getPlayerAbsPosition(maze.getPlayerPosition());
    }

    /**
     * Index i of legalMoves drives button i in allButtonsMove, so the flags must be in up, left,
     * right, down order and hold at most four entries.
     */
    private void changeButtonVisibility(boolean[] legalMoves) {

        for (int i = 0 ; i < legalMoves.length ; i++) {
            allButtonsMove.get(i).setVisibility(legalMoves[i] ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Turns one or two lists of grid points into line segments for the overlay view, one segment
     * between each pair of consecutive points.
     */
    private DrawView drawPath(ArrayList<Pair<Integer, Integer>> pathList, ArrayList<Pair<Integer, Integer>> coachPathList) {

        // Four floats per segment and one segment fewer than points; for example 3 points give 8
        // floats, and the list needs at least one point.
        float[] p = new float[(pathList.size() * 4) - 4];
        float[] coachP = (coachPathList != null) ? new float[(coachPathList.size() * 4) - 4] : null;
        Pair<Integer, Integer> from;
        Pair<Integer, Integer> to;
        DrawView newSolutionView;
        int index = 0;
        int i = 1;
        // The player or solution path goes through the centre of each cell.
        while(i < pathList.size()) {

            from = pathList.get(i - 1);
            to = pathList.get(i);

            p[index] = from.first * cellDimension + gameBoardAbsPosition[0] + cellDimension / 2;
            p[index + 1] = from.second * cellDimension + gameBoardAbsPosition[1] + cellDimension / 2;
            p[index + 2] = to.first * cellDimension + gameBoardAbsPosition[0] + cellDimension / 2;
            p[index + 3] = to.second * cellDimension + gameBoardAbsPosition[1] + cellDimension / 2;

            index += 4;

            Log.d(TAG, "showExpectedPath: From " + from.first + ", " + from.second + " to " + to.first + ", " + to.second);
            i++;
        }

        // The second path is drawn at one third of the cell, so it runs beside the first instead
        // of on top of it.
        if (coachPathList != null) {
            index = 0;
            i = 1;
            while(i < coachPathList.size()) {

                from = coachPathList.get(i - 1);
                to = coachPathList.get(i);

                coachP[index] = from.first * cellDimension + gameBoardAbsPosition[0] + cellDimension / 3f;
                coachP[index + 1] = from.second * cellDimension + gameBoardAbsPosition[1] + cellDimension / 3f;
                coachP[index + 2] = to.first * cellDimension + gameBoardAbsPosition[0] + cellDimension / 3f;
                coachP[index + 3] = to.second * cellDimension + gameBoardAbsPosition[1] + cellDimension / 3f;

                index += 4;

                Log.d(TAG, "showExpectedPath: From " + from.first + ", " + from.second + " to " + to.first + ", " + to.second);
                i++;
            }
        }

        // The line width is a tenth of a cell; coachP is null when there is no second path.
        newSolutionView = new DrawView(this);
        newSolutionView.setStrokeWidth(cellDimension / 10f);
        newSolutionView.setPtsLines(p);
        newSolutionView.setCoachPtsLines(coachP);

        return newSolutionView;
    }

    /**
     * Before the goal is reached it draws the maze's solution corners; after the goal it draws the
     * player's own moves and may add the solution next to them.
     */
    protected void showExpectedPath() {

        showSolution.setVisibility(View.INVISIBLE);

        // These corner points are what the reveal button shows.
        ArrayList<Pair<Integer, Integer>> cornerList = maze.getCorners();
        ArrayList<Pair<Integer, Integer>> coachCornerList = null;

        // Once finished, the player's history is drawn in place of the solution.
        if (maze.isFinish()) {
            cornerList = playerMoves;
            // The solution is added with a hint when the move count, which is points minus one,
            // differs from the target and the player's path has more points than the solution's
            // corners, or in the other condition given.
            if (cornerList.size() - 1 != nbSteps && ((!displayScore && Game.currentGame.allPurposeParameter != ZEN) || playerMoves.size() > maze.getCorners().size())) {
                coachCornerList = maze.getCorners();
                instructionTv.setText(getResources().getString(R.string.slide_maze_better_sol));
            } else {
                instructionTv.setText(getResources().getString(R.string.gagne));
            }
        }

        // Builds the overlay and puts it on top of the board so the lines show above the cells.
        sol = drawPath(cornerList, coachCornerList);

        root.addView(sol);
        sol.bringToFront();
        sol.invalidate();

        // Only the end-of-round path fades in; a mid-game reveal appears at once.
        if (maze.isFinish())
            sol.startAnimation(fadeIn);
    }

    /**
     * Passes the totals built up over all rounds to the score, tagged with the mode name, then
     * sets the answers and clues for the game parameters.
     */
    @Override
    public void calculScore() {
        super.calculScore();
        gameScore.setScores(nbMovesAllRoundPlayer, nbTotalMovesPlayer, nbMinSteps,  nbReset, nbTotalDeaths, displayedSol);
        gameScore.setGameMode(modeName[Game.currentGame.allPurposeParameter]);
        Log.d(TAG, "calculScore : " + gameScore.toString());
        // The second answer value is score 2 minus score 1, as they are set from the six totals
        // above.
        gameParams.setAnswers(gameScore.getScore1(), gameScore.getScore2() - gameScore.getScore1());
        gameParams.setClues(displayedSol);
    }

    /**
     * Reports elapsed time as performance only when the solution was never revealed.
     */
    @Override
    protected int calcPerformance(){
        if (displayedSol == 0)
            return (int)time;
        else
            return GameActivity.NO_PERFORMANCE_SET;
    }
}
