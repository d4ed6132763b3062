/*
 * Runs a visual memory game: a square grid briefly shows a random pattern of checked cells, the
 * player reproduces it by tapping cells, and each grid is scored before the next one is built.
 * setParametersByLevel fills public static settings (grid size, cells to find, timings) that the
 * rest of the class reads. Control moves through the state field (PREPARE_GRID, SHOW_MODEL,
 * START_PLAYING) and delayed Runnables on one shared Handler. Each phase starts a batch of cell
 * animations, and onAnimFinished moves to the next phase once the batch counter reaches zero.
 * Tapping, validating and rebuilding repeat until GRID_NUMBERS grids are done.
 */
package com.teltano.games.legacy.games.crazychessboard;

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
 * Passes itself to each ViewAnim it creates, one per cell, so that the end of each cell animation
 * comes back through onAnimFinished and drives the game's phases.
 */
public class ChessboardActivity extends GameActivity implements AnimationInterface {

    private static final int TO_BE_SQUARE_SIZE_AT_LARGE = R.dimen.chessboard_square_size_large;
    private static final int TO_BE_SQUARE_SIZE_AT_MEDIUM = R.dimen.chessboard_square_size_medium;
    private static final int TO_BE_SQUARE_SIZE_AT_SMALL = R.dimen.chessboard_square_size_small;
    /**
     * Cell side in pixels, read from a dimension resource by setParametersByLevel; the grid view's
     * width and height are GRID_COLUMNS times this value.
     */
    public static float SQUARE_SIZE;

    /**
     * Levels 1 to 3 in every mode use this value, so a game has 5 grids.
     */
    private static final int NUMBER_GRIDNUMBERS_AT_LARGE = 5;

    /**
     * Number of grids in one game; the validation that follows the grid with this number ends the
     * game instead of building another.
     */
    public static int GRID_NUMBERS;

    //Le nombre de colonnes de la grille
    public static int GRID_COLUMNS;
    //Le nombre de sous-carrés au total
    public static int squareNumbers;

    /**
     * Level 1 in automatic mode also uses 4 as its column count; both manual tables subtract 1
     * from it to get 3 columns and 3 cells to find.
     */
    private static final int NUMBER_OF_SQUARES_TO_FIND_LARGE = 4;
    private static final int NUMBER_OF_SQUARES_TO_FIND_MEDIUM = 6;
    private static final int NUMBER_OF_SQUARES_TO_FIND_SMALL = 7;
    /**
     * How many cells the model checks; reaching exactly this many ticks on the player's grid
     * schedules the delayed validation.
     */
    public static int SQUARES_TO_FIND;

    /**
     * All three levels point at the same resource, so the model display time does not change with
     * level.
     */
    private static final int TO_BE_SQUARES_VISIBILITY_LARGE = R.integer.duration_chessboard_square_visibility;
    private static final int TO_BE_SQUARES_VISIBILITY_MEDIUM = R.integer.duration_chessboard_square_visibility;
    private static final int TO_BE_SQUARES_VISIBILITY_SMALL = R.integer.duration_chessboard_square_visibility;
    /**
     * Time in milliseconds the model stays visible in automatic mode; the progress bar countdown
     * is configured with the same value.
     */
    public static int SQUARES_VISIBILITY;

    private static final int TO_BE_TIME_BEFORE_GRID_VALIDATION_AT_LARGE = R.integer.duration_chessboard_time_before_grid_validation;
    private static final int TO_BE_TIME_BEFORE_GRID_VALIDATION_AT_MEDIUM = R.integer.duration_chessboard_time_before_grid_validation;
    private static final int TO_BE_TIME_BEFORE_GRID_VALIDATION_AT_SMALL = R.integer.duration_chessboard_time_before_grid_validation;
    /**
     * Delay in milliseconds between the player reaching SQUARES_TO_FIND ticks and the grid being
     * scored; any tap inside that window cancels it.
     */
    public static int TIME_BEFORE_GRID_VALIDATION;

    /**
     * The automatic table sets level 1 to 300 directly instead of using 500, so every automatic
     * level animates at 300; both manual tables use 500 at every level.
     */
    private static final int TO_BE_ANIM_SPEED_AT_LARGE = 500;
    private static final int TO_BE_ANIM_SPEED_AT_MEDIUM = 300;
    private static final int TO_BE_ANIM_SPEED_AT_SMALL = 300;
    /**
     * Duration handed to every cell's ViewAnim when initializeGridModel creates it on the first
     * grid.
     */
    public static int ANIM_SPEED;

    //Nombre de sous-carrés de la grille qui seront cochés par l'utilisateur
    private int nbSquaresChecked = 0;
    /**
     * Sorted indexes of the model cells for the current grid, regenerated by initializeGridModel
     * before each model display.
     */
    private int[] goodSquareIndexes;

    //Statements
    public static final int PREPARE_GRID = 1;
    /**
     * Values stored in state; onAnimFinished reads the value both during a cell animation and when
     * the last animation of a batch ends.
     */
    public static final int SHOW_MODEL = 2;
    public static final int START_PLAYING = 3;

    //Le numéro de la grille à l'écran
    private int currentGrid = 1;
    /**
     * Per-grid counts recomputed by verifyAnswers after each tap; gridFinishedRunnable adds them
     * to the game totals.
     */
    private int goodAnswers = 0;
    private int badAnswers = 0;
    /**
     * Number of times the player asked to see the model again; calculScore reports it as the clue
     * count.
     */
    private int nbShowModel = 0;
    private int nbClick = 0;

    // Boolean used to ensure the good functionning in the callback
    private boolean handlerGridFinished = false;
    /**
     * Set by the tap that schedules validation on the last grid, so gridFinishedRunnable ends the
     * game instead of preparing another grid.
     */
    private boolean gameFinished = false;
    /**
     * Limits the learning toast to once per grid in manual mode; gridFinishedRunnable clears it
     * before the next grid.
     */
    private boolean learnToastShowed = false;

    // In this mode the model is hidden automatically after a countdown
    public static boolean AUTOMATIC_STARTUP_MODE;

    //Vues composant la grille de carrés
    private CustomCheckBox allCustomCheckBoxes[];
    /**
     * Parallel to allCustomCheckBoxes: entry i animates cell i and reports back through
     * onAnimFinished.
     */
    private ViewAnim animOfAllCustomCheckBoxes[];


    //Handler utilisé pour le déroulé de la partie
    public static Handler handler;
    /**
     * Pause in milliseconds between a grid's result toast and the start of the next grid.
     */
    public static int duration;
    private ExtendedProgressBar timerProgressBar;

    //La vue grille de carrés
    private GridView gridView;
    private TextView infoGameTv;

    //Bouton Commencer et Recommencer
    private ColorizableButton startButton;

    /**
     * Tags stored on startButton so its single click listener can tell whether it hides the model
     * to start play or shows the model again.
     */
    public static final Integer BUTTON_NEXT = 0;
    public static final Integer BUTTON_RETURN = 1;

    //Autre variables de la vue
    private TextView gridNumberTv;
    private TextView goodAnswersTv;
    private TextView numberOfAnswersTv;


    //Nombre d'animations de cases encore en cours
    private int animationCounterOUT;

    //Etat actuel de la partie
    private int state;

    //Runnables utilisés pour le déroulé de la partie
    private Runnable showGridModelRunnable;
    private Runnable hideGridModelRunnable;
    private Runnable gridFinishedRunnable;
    private Runnable resetGridRunnable;

    /**
     * ***************************************************************************************************************************************************************************************************************************************************************************************************
     * LIFECYCLE
     * ***************************************************************************************************************************************************************************************************************************************************************************************************
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_chessboard_activity);

        // When the inherited doFinish flag is set, setup stops right after the layout is inflated.
        if (doFinish)
            return;

        // A Handler created with no argument binds to the main thread's Looper; it is static so
        // every Runnable and callback posts to the same queue.
        handler = new Handler();
        duration = getResources().getInteger(R.integer.duration_chessboard);

        getLayoutElements();
        placeProgressBar();

        // Must run before initializeGridView and the array allocations below, which size
        // themselves from GRID_COLUMNS and squareNumbers.
        setParametersByLevel(Game.currentGame.level);

        initializeGridView();

        initialBind();
        setModelUI();

        // Sets the drawables shared by every CustomCheckBox; this must happen before any cell is
        // checked or unchecked.
        CustomCheckBox.configure(
                R.drawable.background_chessboard_gridbox_element_checked,
                R.drawable.background_chessboard_gridbox_element_not_checked);

        // Only allocated here; initializeGridModel fills them on the first grid, after layout,
        // which happens after onCreate returns.
        allCustomCheckBoxes = new CustomCheckBox[squareNumbers];
        animOfAllCustomCheckBoxes = new ViewAnim[squareNumbers];

        //Initialize des runnables
        setRunnableVariables();

        // initialize does nothing; play starts from the grid view's first global layout callback
        // registered in initializeGridView.
        initialize();
    }

    /**
     * ***************************************************************************************************************************************************************************************************************************************************************************************************
     * SET UP AND INITIALISATION
     * ***************************************************************************************************************************************************************************************************************************************************************************************************
     */


    //Set des variables concernant la difficulté du jeu
    public void setParametersByLevel(int level) {

        // The difficult flag selects automatic mode, where the model hides itself after
        // SQUARES_VISIBILITY; otherwise the funny-display flag picks one of two manual tables. A
        // level other than 1 to 3 leaves the previous static values in place.
        if (Tools.isResourceTrue(this, R.string.chessboard_difficult)) {
            AUTOMATIC_STARTUP_MODE = true;
            switch (level) {
                case 1:
                    SQUARE_SIZE = getResources().getDimension(TO_BE_SQUARE_SIZE_AT_LARGE);
                    // Level 1 in automatic mode: 4 columns, so 16 cells with 4 to find.
                    GRID_COLUMNS = NUMBER_OF_SQUARES_TO_FIND_LARGE;
                    SQUARES_TO_FIND = NUMBER_OF_SQUARES_TO_FIND_LARGE;
                    SQUARES_VISIBILITY = getResources().getInteger(TO_BE_SQUARES_VISIBILITY_LARGE);
                    ANIM_SPEED = 300;
                    GRID_NUMBERS = NUMBER_GRIDNUMBERS_AT_LARGE;
                    TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(TO_BE_TIME_BEFORE_GRID_VALIDATION_AT_LARGE);
                    break;
                case 2:
                    SQUARE_SIZE = getResources().getDimension(TO_BE_SQUARE_SIZE_AT_MEDIUM);
                    GRID_COLUMNS = 4;
                    SQUARES_TO_FIND = NUMBER_OF_SQUARES_TO_FIND_MEDIUM;
                    SQUARES_VISIBILITY = getResources().getInteger(TO_BE_SQUARES_VISIBILITY_MEDIUM);
                    ANIM_SPEED = TO_BE_ANIM_SPEED_AT_MEDIUM;
                    GRID_NUMBERS = NUMBER_GRIDNUMBERS_AT_LARGE;
                    TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(TO_BE_TIME_BEFORE_GRID_VALIDATION_AT_MEDIUM);
                    break;
                case 3:
                    SQUARE_SIZE = getResources().getDimension(TO_BE_SQUARE_SIZE_AT_SMALL);
                    GRID_COLUMNS = 5;
                    SQUARES_TO_FIND = NUMBER_OF_SQUARES_TO_FIND_SMALL;
                    SQUARES_VISIBILITY = getResources().getInteger(TO_BE_SQUARES_VISIBILITY_SMALL);
                    ANIM_SPEED = TO_BE_ANIM_SPEED_AT_SMALL;
                    GRID_NUMBERS = NUMBER_GRIDNUMBERS_AT_LARGE;
                    TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(TO_BE_TIME_BEFORE_GRID_VALIDATION_AT_SMALL);
                    break;
            }
        } else {
            AUTOMATIC_STARTUP_MODE = false;
            if (Tools.isResourceTrue(this, R.string.chessboard_funny_display)) {
                switch (level) {
                    case 1:
                        SQUARE_SIZE = getResources().getDimension(R.dimen.chessboard_square_size_extra_large);
                        // Manual level 1: 3 columns, so 9 cells with 3 to find.
                        GRID_COLUMNS = NUMBER_OF_SQUARES_TO_FIND_LARGE - 1;
                        SQUARES_TO_FIND = NUMBER_OF_SQUARES_TO_FIND_LARGE - 1;
                        ANIM_SPEED = TO_BE_ANIM_SPEED_AT_LARGE;
                        GRID_NUMBERS = NUMBER_GRIDNUMBERS_AT_LARGE;
                        TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(TO_BE_TIME_BEFORE_GRID_VALIDATION_AT_LARGE);
                        break;
                    case 2:
                        SQUARE_SIZE = getResources().getDimension(TO_BE_SQUARE_SIZE_AT_MEDIUM);
                        GRID_COLUMNS = NUMBER_OF_SQUARES_TO_FIND_MEDIUM - 2;
                        SQUARES_TO_FIND = NUMBER_OF_SQUARES_TO_FIND_MEDIUM;
                        ANIM_SPEED = TO_BE_ANIM_SPEED_AT_LARGE;
                        GRID_NUMBERS = NUMBER_GRIDNUMBERS_AT_LARGE;
                        TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(TO_BE_TIME_BEFORE_GRID_VALIDATION_AT_MEDIUM);
                        break;
                    case 3:
                        // Tools.isDeviceATablet chooses between the medium and small cell size for
                        // the 5 by 5 grid.
                        SQUARE_SIZE = Tools.isDeviceATablet(this) ? getResources().getDimension(R.dimen.chessboard_square_size_medium) : getResources().getDimension(R.dimen.chessboard_square_size_small);
                        GRID_COLUMNS = 5;
                        SQUARES_TO_FIND = NUMBER_OF_SQUARES_TO_FIND_SMALL;
                        ANIM_SPEED = TO_BE_ANIM_SPEED_AT_LARGE;
                        GRID_NUMBERS = NUMBER_GRIDNUMBERS_AT_LARGE;
                        TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(TO_BE_TIME_BEFORE_GRID_VALIDATION_AT_SMALL);
                        break;
                }
            } else {
                switch (level) {
                    case 1:
                        SQUARE_SIZE = getResources().getDimension(R.dimen.chessboard_square_size_extra_large);
                        GRID_COLUMNS = NUMBER_OF_SQUARES_TO_FIND_LARGE - 1;
                        SQUARES_TO_FIND = NUMBER_OF_SQUARES_TO_FIND_LARGE - 1;
                        ANIM_SPEED = TO_BE_ANIM_SPEED_AT_LARGE;
                        GRID_NUMBERS = NUMBER_GRIDNUMBERS_AT_LARGE;
                        TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(TO_BE_TIME_BEFORE_GRID_VALIDATION_AT_LARGE);
                        break;
                    case 2:
                        SQUARE_SIZE = getResources().getDimension(TO_BE_SQUARE_SIZE_AT_MEDIUM);
                        GRID_COLUMNS = NUMBER_OF_SQUARES_TO_FIND_LARGE;
                        SQUARES_TO_FIND = NUMBER_OF_SQUARES_TO_FIND_LARGE;
                        ANIM_SPEED = TO_BE_ANIM_SPEED_AT_LARGE;
                        GRID_NUMBERS = NUMBER_GRIDNUMBERS_AT_LARGE;
                        TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(TO_BE_TIME_BEFORE_GRID_VALIDATION_AT_LARGE);
                        break;
                    case 3:
                        SQUARE_SIZE = getResources().getDimension(TO_BE_SQUARE_SIZE_AT_MEDIUM);
                        GRID_COLUMNS = 4;
                        SQUARES_TO_FIND = NUMBER_OF_SQUARES_TO_FIND_MEDIUM;
                        ANIM_SPEED = TO_BE_ANIM_SPEED_AT_LARGE;
                        GRID_NUMBERS = NUMBER_GRIDNUMBERS_AT_LARGE;
                        TIME_BEFORE_GRID_VALIDATION = getResources().getInteger(TO_BE_TIME_BEFORE_GRID_VALIDATION_AT_LARGE);
                        break;
                }
            }
        }
        // The grid is always square: 3 columns give 9 cells, 4 give 16, 5 give 25.
        squareNumbers = (int) Math.pow(GRID_COLUMNS, 2);
    }

    //Lance la construction de la grille après un court délai
    public void buildAndShowNewGrid() {
        // Called on the first layout and again when a grid's clearing animation ends; the wait is
        // the platform's medium animation time.
        handler.postDelayed(showGridModelRunnable, getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    //Récupération des éléments graphiques
    private void getLayoutElements() {
        timerProgressBar = findViewById(R.id.progressBarCountdown);
        gridView = findViewById(R.id.gridview);
        startButton = findViewById(R.id.chessboard_button_next);
        gridNumberTv = (TextView) findViewById(R.id.textView_title);
        goodAnswersTv = (TextView) findViewById(R.id.textView_subtitle);
        numberOfAnswersTv = (TextView) findViewById(R.id.textView_numberOfAnswers);
        infoGameTv = (TextView) findViewById(R.id.textInfoGame);
    }

    //Mise en place de la barre de progression
    protected void configureProgressBar() {

        // On rend visible la progressBar
        timerProgressBar.setVisibility(View.VISIBLE);
        // The countdown uses SQUARES_VISIBILITY, the same delay after which hideGridModelRunnable
        // is run in automatic mode.
        timerProgressBar.convertToCountdown(SQUARES_VISIBILITY);
        timerProgressBar.updateSecondarySmooth(SQUARES_VISIBILITY);
    }

    protected void placeProgressBar() {
        //Récupération de la hauteur de l'écran en pixels
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;

        // Placement de la barre de progression
        ViewGroup.LayoutParams parameter = timerProgressBar.getLayoutParams();
        // Bar height is 75% of 5% of the screen height, truncated twice: a 1920-pixel screen gives
        // 96, then 72 pixels.
        parameter.height = (int) ((int) (height * 0.05) * 0.75);
        timerProgressBar.setLayoutParams(parameter);

        Tools.setProgressBar(this, timerProgressBar, Game.currentGame.mnemonic);
        timerProgressBar.bringToFront();
    }

    //Initialisation de l'état initial des éléments graphiques
    private void initialBind() {
        //Association du bouton Commencer/Recommencer au clique
        startButton.configureNextButton();
        startButton.setOnClickListener(beginButtonCLickListener);
        // Starts tagged BUTTON_NEXT and hidden; onAnimFinished shows it once the model animation
        // ends in manual mode.
        startButton.setTag(BUTTON_NEXT);
        startButton.setVisibility(View.INVISIBLE);
        gridNumberTv.setText(getResources().getString(R.string.grid_number)+"\n"+
                currentGrid+" "+getResources().getString(R.string.on)+" "+GRID_NUMBERS);
    }

    /**
     * Puts the score area into its model label state, used whenever the model is on screen.
     */
    public void setModelUI() {
        goodAnswersTv.setVisibility(View.INVISIBLE);
        numberOfAnswersTv.setVisibility(View.VISIBLE);
        numberOfAnswersTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp30));
        numberOfAnswersTv.setTextColor(getResources().getColor(R.color.black));
        numberOfAnswersTv.setText(getResources().getString(R.string.chessboard_model));
    }

    /**
     * Shows the live count of correctly ticked cells in a fixed 100-pixel font while the player is
     * answering.
     */
    public void setAnswersUI() {
        goodAnswersTv.setVisibility(View.VISIBLE);
        numberOfAnswersTv.setVisibility(View.VISIBLE);
        numberOfAnswersTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100f);
        numberOfAnswersTv.setTextColor(getResources().getColor(R.color.black));
        numberOfAnswersTv.setText(String.valueOf(goodAnswers));
    }

    public void resetUI() {
        goodAnswersTv.setVisibility(View.INVISIBLE);
        numberOfAnswersTv.setVisibility(View.INVISIBLE);
    }

    //Initialisation de la grille et de l'adapter à remplir
    public void initializeGridView() {
        //Initialisation de la taille de la grille
        int sizeOfGridView;
        sizeOfGridView = (int) SQUARE_SIZE;

        //Set de la taille de la grille
        RelativeLayout.LayoutParams sizeOfGrid = new RelativeLayout.LayoutParams(GRID_COLUMNS * sizeOfGridView, GRID_COLUMNS * sizeOfGridView);
        // The grid view is sized to hold exactly GRID_COLUMNS cells of SQUARE_SIZE in each
        // direction and is centred in its parent.
        sizeOfGrid.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sizeOfGrid.addRule(RelativeLayout.CENTER_VERTICAL);

        gridView.setLayoutParams(sizeOfGrid);
        gridView.setColumnWidth(sizeOfGridView);
        gridView.setNumColumns(GRID_COLUMNS);
        gridView.setHorizontalSpacing(-1);
        gridView.setVerticalSpacing(-1);

        // The adapter receives GRID_COLUMNS squared cells, all starting with the unchecked
        // background.
        gridView.setAdapter(new ViewAdapter(this, sizeOfGridView, GRID_COLUMNS * GRID_COLUMNS, R.drawable.background_chessboard_gridbox_element_not_checked));
        gridView.setOnItemClickListener(itemClickListener);
        // Taps stay disabled until the START_PLAYING animation ends.
        gridView.setEnabled(false);

        // Play starts from the first global layout, once the cells exist as child views that
        // initializeGridModel can wrap by index.
        gridView.getViewTreeObserver().
                addOnGlobalLayoutListener(
                        getGridViewGlobalLayoutListener(gridView)
                );

    }

    //Re-initialisation de la grille
    public void initializeGridModel() {

        //Génère un tableau de nombres aléatoires choisis au sein du nombre de carrés composant la grille, la quantité
        // sera la même que le nombre de cases à cocher.
        goodSquareIndexes = MathRandom.randomArray(0, squareNumbers - 1, SQUARES_TO_FIND);

        // Trie le tableau des index des carrés à trouver
        Arrays.sort(goodSquareIndexes);

        // Walks every cell once with a cursor into the sorted indexes: a cell belongs to the model
        // when it equals the next unmatched index. Example with 9 cells and indexes [1, 4, 7]:
        // cells 1, 4 and 7 match, goodCount reaches 3, and the flag then stops further reads so
        // the cursor never indexes past the chosen entries.
        boolean allGoodBoxesFound = false;
        int goodCount = 0;
        for (int squareIndex = 0; squareIndex < squareNumbers; squareIndex++) {
            //Application de l'index
            boolean goodBox = !allGoodBoxesFound && squareIndex == goodSquareIndexes[goodCount];

            //Vérification de la première grille atteinte
            if (currentGrid == 1) {
                // First grid only: wraps each laid-out cell view and creates its animator; later
                // grids reuse both and only change which cells belong to the model.
                allCustomCheckBoxes[squareIndex] = new CustomCheckBox(gridView.getChildAt(squareIndex), goodBox);
                animOfAllCustomCheckBoxes[squareIndex] = new ViewAnim(ANIM_SPEED, allCustomCheckBoxes[squareIndex], this);
            } else {
                // Ticks are not reset here because the PREPARE_GRID animation before this has
                // already set every cell unchecked in onAnimFinished.
                allCustomCheckBoxes[squareIndex].setModelCheckBox(goodBox);
            }

            //Incrémentation du compteur de carrés à cocher
            if (goodBox) {
                goodCount++;
                if (goodCount == SQUARES_TO_FIND)
                    allGoodBoxesFound = true;
            }
        }
    }

    /**
     * Creates the four Runnables once, so the same gridFinishedRunnable instance can later be
     * cancelled with removeCallbacks; they must exist before the first layout posts
     * showGridModelRunnable.
     */
    public void setRunnableVariables() {
        //Lien de la construction de la grille avec la fonction handler associée
        showGridModelRunnable = new Runnable() {
            public void run() {
                //Création du modèle puis affichage de celui-ci
                initializeGridModel();
                // state must be SHOW_MODEL before the animation starts, because onAnimFinished
                // reads it both during and at the end of each cell animation.
                state = SHOW_MODEL;
                startGridModelCheckedAnimation();
            }
        };

        gridFinishedRunnable = new Runnable() {
            @Override
            public void run() {

                // On compte les bonnes et mauvaises réponses
                nbRightAnswers += goodAnswers;
                nbWrongAnswers += badAnswers;

                Log.d("CHESSBOARD", "run: "+badAnswers);

                // gameFinished was set by the tap that scheduled this run on the last grid.
                if (gameFinished) {
                    // Si toutes les grilles ont été résolues alors, on arrête le jeu et on affiche le score
                    showDialogsAndSendResult(0);
                } else {
                    // La grille et le bouton Suivant ne doivent plus clickable
                    gridView.setEnabled(false);
                    startButton.setVisibility(View.INVISIBLE);

                    // On vérifie si les réponses sont toutes bonnes
                    if (goodAnswers == SQUARES_TO_FIND && badAnswers == 0) {
                        Tools.showToastBackgroundWhite(ChessboardActivity.this, getResources().getString(R.string.grid_finished_good));
                    } else {
                        Tools.showToastBackgroundWhite(ChessboardActivity.this, getResources().getString(R.string.grid_finished_wrong));
                    }
                    // Lets the learning toast appear again on the next grid.
                    learnToastShowed = false;
                    // On prépare la nouvelle grille
                    handler.postDelayed(resetGridRunnable, duration);
                }
            }
        };

        resetGridRunnable = new Runnable() {
            @Override
            public void run() {
                // Running prepareNextGrid through this Runnable delays it by duration milliseconds
                // after the result toast.
                prepareNextGrid();
            }
        };

        hideGridModelRunnable = new Runnable() {
            @Override
            public void run() {
                // Automatic mode's end of the model display: performs the same steps as the Next
                // button, without it being pressed.
                state = START_PLAYING;
                startGridModelCheckedAnimation();
                setAnswersUI();
            }
        };
    }

    /**
     * ***************************************************************************************************************************************************************************************************************************************************************************************************
     * CHECKED BOX ANIMATIONS
     * ***************************************************************************************************************************************************************************************************************************************************************************************************
     */


    //Lance l'animation de toutes les cases de la grille
    public void startGridAnimation() {
        // Every cell animates, so the counter starts at squareNumbers and the phase ends when the
        // last one reports finishing.
        animationCounterOUT = squareNumbers;
        for (int pos = 0; pos < squareNumbers; pos++) {
            animOfAllCustomCheckBoxes[pos].startAnimation();
        }
    }

    //Lance l'animation des cases du modèle
    public void startGridModelCheckedAnimation() {
        // Only cells flagged as model cells are animated; the countdown for this phase starts at
        // SQUARES_TO_FIND.
        animationCounterOUT = SQUARES_TO_FIND;
        for (int pos = 0; pos < squareNumbers; pos++) {
            if (animOfAllCustomCheckBoxes[pos].getCustomCheckBox().isModelCheckBox())
                animOfAllCustomCheckBoxes[pos].startAnimation();
        }
    }

    //Lance l'animation des cases cochées par le joueur
    public void startGridCheckedAnimation() {
        // The number of ticked cells is counted while their animations start; callers only run
        // this when at least one cell is ticked.
        animationCounterOUT = 0;
        for (int pos = 0; pos < squareNumbers; pos++) {
            if (animOfAllCustomCheckBoxes[pos].getCustomCheckBox().isChecked()) {
                animationCounterOUT++;
                animOfAllCustomCheckBoxes[pos].startAnimation();
            }
        }
    }

    /**
     * ***************************************************************************************************************************************************************************************************************************************************************************************************
     * MECANICS
     * ***************************************************************************************************************************************************************************************************************************************************************************************************
     */

    /**
     * *********** Survey to verify the player's answers *********
     */
    public void verifyAnswers() {
        // Recounts from scratch on every tap, so unticking a cell is handled the same way as
        // ticking one. Example: model {2, 5, 9} with ticks on 2, 5 and 7 gives nbSquaresChecked 3,
        // goodAnswers 2, badAnswers 1.
        nbSquaresChecked = 0;
        goodAnswers = 0;
        badAnswers = 0;
        for (int pos = 0; pos < squareNumbers; pos++) {
            if (allCustomCheckBoxes[pos].isChecked()) {

                //Compteur de carrés cochés
                nbSquaresChecked++;

                //Incrémentation des points si le carré coché est identique au carré coché défini au préalable dans le modèle de grille
                if (allCustomCheckBoxes[pos].isModelCheckBox()) {
                    goodAnswers++;
                } else {
                    badAnswers++;
                }
            }
        }
    }

    /**
     * Disables taps, advances currentGrid, hides the score and starts the PREPARE_GRID animation,
     * whose end in onAnimFinished calls buildAndShowNewGrid.
     */
    public void prepareNextGrid() {
        //Désactivation du clique sur la grille
        gridView.setEnabled(false);
        //Enleve le compteur de points
        goodAnswers = 0;
        currentGrid++;
        gridNumberTv.setText(getResources().getString(R.string.grid_number) + " " + currentGrid + " " + getResources().getString(R.string.on) + " " + GRID_NUMBERS);

        resetUI();
        //Passage à la construction de la prochaine grille
        state = PREPARE_GRID;
        startGridAnimation();
    }


    /**
     * ***************************************************************************************************************************************************************************************************************************************************************************************************
     * LISTENER
     * ***************************************************************************************************************************************************************************************************************************************************************************************************
     */

    private ViewTreeObserver.OnGlobalLayoutListener getGridViewGlobalLayoutListener(final GridView grid) {
        // Returns a one-shot listener that unregisters itself before starting the first grid;
        // global layout fires again on later layout passes and would otherwise start grids
        // repeatedly.
        return new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                buildAndShowNewGrid();
            }
        };
    }

    //Callback du rendu de l'animation
    @Override
    public void onAnimFinished(Object eventArg, CustomCheckBox customCheckBox) {

        // Each cell animation reports twice: code 0 during the animation to swap the cell's look,
        // and code 1 when it finishes.
        switch ((Integer) eventArg) {

            //Mise à jour de l'état de la case pendant l'animation
            case 0:
                if (state == SHOW_MODEL) {
                    // During SHOW_MODEL a ticked cell that is not in the model is cleared and
                    // every other animated cell is shown checked; in other phases animated cells
                    // are cleared. Example: a wrong tick turns off, while a right tick or an
                    // unticked model cell turns on.
                    customCheckBox.setChecked((customCheckBox.isChecked() && !customCheckBox.isModelCheckBox()) ? false : true);
                } else {
                    customCheckBox.setChecked(false);
                }
                break;

            //Fin de l'animation d'une case
            case 1:
                // Only the last cell of the batch to finish triggers the phase transition below.
                animationCounterOUT--;
                if (animationCounterOUT == 0) {
                    switch (state) {
                        case PREPARE_GRID:
                            buildAndShowNewGrid();
                            break;
                        case SHOW_MODEL:
                            // Manual mode waits for the Next button; the learning toast is shown
                            // only once per grid.
                            if (!AUTOMATIC_STARTUP_MODE) {
                                if (!learnToastShowed) {
                                    learnToastShowed = true;
                                    Tools.showToastBackgroundWhite(this, getResources().getString(R.string.chessboard_learn));
                                }
                                startButton.setTag(BUTTON_NEXT);
                                startButton.configureNextButton();
                                startButton.setVisibility(View.VISIBLE);
                            } else {
                                // Automatic mode starts the countdown bar and schedules the model
                                // to hide after SQUARES_VISIBILITY.
                                configureProgressBar();
                                handler.postDelayed(hideGridModelRunnable, SQUARES_VISIBILITY);
                            }
                            //Changement du nombre de points
                            setModelUI();
                            break;
                        // The model is hidden at this point: taps are enabled, and the button
                        // switches to BUTTON_RETURN, which shows the model again and counts a
                        // clue.
                        case START_PLAYING:
                            //Les carrés sont enfin accessibles au joueur
                            gridView.setEnabled(true);

                            //Re_association du bouton Commencer au clique
                            startButton.setTag(BUTTON_RETURN);
                            startButton.configureReviewButton();
                            startButton.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                break;
        }
    }

    //Ecoute l'event du clique sur n'importe quelle case
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Each tap toggles the cell, recounts, updates the warning and score, then reschedules
        // validation.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //Appel de la fonction verifyAnswers après un clique sur un carré
            allCustomCheckBoxes[position].check();
            verifyAnswers();
            nbClick++;
            // Ticking more than SQUARES_TO_FIND cells only shows a warning; validation waits until
            // the count is exactly right again.
            if (nbSquaresChecked > SQUARES_TO_FIND) {
                infoGameTv.setText(getResources().getString(R.string.too_many_squares));
            } else {
                infoGameTv.setText("");
            }
            //Changement du nombre de points
            setAnswersUI();

            // Cancel the pending grid validation when the player changes the selection
            if (handlerGridFinished) {
                // Any tap cancels a pending validation, so a grid is scored only after the player
                // leaves it unchanged for TIME_BEFORE_GRID_VALIDATION.
                handler.removeCallbacks(gridFinishedRunnable);
                handlerGridFinished = false;
            }

            // Example with 4 to find: the fourth tick posts gridFinishedRunnable; a fifth tick
            // cancels it, and nothing new is posted until the count returns to 4.
            if (!handlerGridFinished && (nbSquaresChecked == SQUARES_TO_FIND)) {
                // On vérifie si c'était la dernière grille du jeu
                if (currentGrid == GRID_NUMBERS) {
                    // Le booleen gameFinished passe à true
                    gameFinished = true;
                }
                handler.postDelayed(gridFinishedRunnable, TIME_BEFORE_GRID_VALIDATION);
                handlerGridFinished = true;
            }
        }
    };


    /**
     * ***************************************************************************************************************************************************************************************************************************************************************************************************
     * ACTIVITY BASE METHODS
     * ***************************************************************************************************************************************************************************************************************************************************************************************************
     */
    @Override
    public void initialize() {
    }

    @Override
    public void calculScore() {
        super.calculScore();
        // Reports the cumulative right and wrong answers and the number of model re-displays; the
        // re-display count is also stored as the clue count.
        gameScore.setScores(nbRightAnswers, nbWrongAnswers, nbShowModel, -1, -1, -1);
        Log.d("ChessboardActivity", "calculScore: "+gameScore.toString() +" nbClick : "+nbClick+" nbRightAnswers : "+nbRightAnswers);
        gameParams.setClues(nbShowModel);
    }

    @Override
    protected void addQuitButton() {
        addQuitButtonOnRight();
    }

    @Override
    protected ViewGroup getGameLayout() {
        return findViewById(R.id.root_chessboard);
    }

    private View.OnClickListener beginButtonCLickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Hides the button and blocks taps first, so nothing can be pressed while the
            // following animations run.
            startButton.setVisibility(View.INVISIBLE);
            gridView.setEnabled(false);

            int buttonTag = (Integer) v.getTag();

            // BUTTON_NEXT: the model is on screen, and animating its cells in START_PLAYING
            // unchecks them and hands the grid to the player.
            if (buttonTag == BUTTON_NEXT) {

                //Masquage du modèle et début de la partie
                state = START_PLAYING;
                startGridModelCheckedAnimation();
                setAnswersUI();
            } else if (buttonTag == BUTTON_RETURN) {

                //Affichage du modèle
                handler.removeCallbacks(gridFinishedRunnable);
                infoGameTv.setText("");
                goodAnswers = 0;
                // Each re-display of the model counts as a clue in calculScore.
                nbShowModel++;
                // Animating the ticked cells in SHOW_MODEL clears wrong ticks, while right ones
                // stay checked next to the model cells.
                if (nbSquaresChecked != 0)
                    startGridCheckedAnimation();
                state = SHOW_MODEL;
                startGridModelCheckedAnimation();
                setModelUI();
            }
        }
    };
}
