/*
 * Runs a tile-placing puzzle on a square board with a start marker and an end marker, where the
 * player moves tiles from a side tray onto the board until the Board reports it solved. onCreate
 * sizes the layout from the display, builds or restores the Board on a worker thread that it joins
 * at once, and then draws the grid, tray, markers, counters and buttons. Each player action runs
 * as a pair of calls: one changes the Board, and the other moves the matching ImageView between
 * the grid and props arrays, whose indices mirror Board content and propositions. Hints cost
 * pepettes, a balance stored in a GamePersonInfo record, and solving a board either starts a new
 * one in funny mode or pays the prize and reports the result.
 */
package com.teltano.games.legacy.games.walker.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.walker.models.Board;
import com.teltano.games.legacy.games.walker.models.BoardProvider;
import com.teltano.games.legacy.games.walker.models.Cell;
import com.teltano.games.legacy.games.walker.models.Direction;
import com.teltano.games.legacy.games.walker.models.Tile;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.Colorize;
import com.brimevel.tools.ui.ImageTextButton;

import java.util.ArrayList;
import java.util.Random;

public class WalkerGameActivity extends GameActivity {
    private static final String TAG = "WalkerGameActivity";

    /**
     * One view per board cell, indexed [x][y] like board.getContent(). It is null where the cell
     * is empty, so a null test here is how touches and hints tell free cells from occupied ones.
     */
    private ImageView[][] grid;

    /**
     * Horizontal shift applied to the grid, the white square and the board tiles. It is 16 for
     * root tags other than "JOE" and "COCO", and 0 for those two.
     */
    private int offsetGridEdith = 0;
    private float rightLayoutOffset = 0;
    /**
     * Vertical shift added to every grid-related Y coordinate and subtracted again from touch
     * coordinates in onGridTouch.
     */
    private float offsetGrid;

    /**
     * height is 90% and width is 60% of the screen. Most layout sizes are fractions of width or of
     * min(width, height).
     */
    private float height;
    private float width;
    private float maxY;
    private float maxX;
    /**
     * The selected board tile, or null. The click listeners only set it while selectedProp is -1,
     * so at most one kind of selection is active at a time.
     */
    private Cell selectedOnBoard;
    /**
     * Index into props of the selected tray tile, or -1 when none is selected.
     */
    private int selectedProp;
    private RelativeLayout rightLayout;
    private View whiteSquare;
    private View lightSquare;
    private LinearLayout remainingHints;
    /**
     * Pepettes added to the balance when the game ends, picked by difficulty from a resource
     * array.
     */
    int pepettesPrize;
    private TextView remainingTilesTV;
    private ImageTextButton removeAll;
    /**
     * Mirrors the visibility of removeAll so that showRemoveAll and hideRemoveAll only touch the
     * view when the state changes.
     */
    private boolean removeAllHidden;
    private ImageTextButton hint;
    private RelativeLayout rootLayout;
    private ImageView rubberButton;
    private ImageView end;
    private ImageView start;
    /**
     * Tray views; slot k matches board.getPropositions()[k]. A slot is null while its tile sits on
     * the board, and removeImage reuses such slots.
     */
    private ImageView[] props;
    private int maxHints = 3;
    private int difficulty;
    /**
     * gridStart and gridEnd are 2/15 and 13/15 of min(width, height), so the grid side length is
     * 11/15 of it.
     */
    private float gridStart;
    private float gridEnd;
    /**
     * Player's pepette balance. It defaults to 20 and is replaced by the stored value in
     * setMoneyEarnedByPlayer.
     */
    private int nbRemainingClues;
    /**
     * Id of the stored balance record, or -1 when no record was found.
     */
    private int gpiId;
    private float length;
    /**
     * Boards solved so far in a funny-mode session, starting at 1. resetGame uses it to raise the
     * difficulty.
     */
    private int step = 1;
    int hintCost = 3;
    private Board board;
    private Random random;
    /**
     * Indices into board.getaSolution() of cells already given as hints or fixed on a restored
     * board. Its size is compared against maxHints.
     */
    private ArrayList<Integer> knownHints;
    private boolean isDeviceTablet;
    private int buttonWidth;
    private int lightSquareWidth;
    private int lightSquareHeight;
    private SoundsManager soundsManager;
    private DrawGrid drawGrid;
    /**
     * Tiles still missing from the board: solution length minus tiles placed. It goes negative
     * when more tiles are placed than the path needs, and the label has wording for that.
     */
    private int nbRemainingTiles;
    /**
     * Number of tray tiles that belong to no solution: propositions minus solution length.
     */
    private int nbIntrus;
    boolean funny;
    private int maxStep;
    /**
     * Tiles to place when the board was first drawn, passed to the score parameters in
     * calculScore.
     */
    private int nbTilesToPlace;

    /**
     * One params object shared by every board tile, sized to 99% of a cell.
     */
    RelativeLayout.LayoutParams layoutParamsBoard;
    RelativeLayout.LayoutParams layoutParamsProp ;

    @Override
    public void initialize() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have decided to close the activity, in which case no setup
        // runs.
        if (doFinish) {
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        maxX = displayMetrics.widthPixels;
        maxY = displayMetrics.heightPixels;
        isDeviceTablet = Tools.isDeviceATablet(this);
        Log.d("maxX", "" + maxX);
        Log.d("maxY", "" + maxY);
        // Example on a 1920x1080 screen: width = 1152, height = 972, gridStart = 2*972/15 = 129.6,
        // gridEnd = 842.4, length = 712.8.
        width = maxX * 0.6f;
        height = maxY * .9f;
        gridStart = 2 * Float.min(width, height) / 15;
        gridEnd = 13 * Float.min(width,height) / 15;
        length = gridEnd -gridStart;
        // The extra term is positive only when maxY exceeds 0.625 * maxX. For 1024x768 it is (1 -
        // 768/640) * -600 = 120, so offsetGrid = 170; for 1280x800 the ratio is exactly 1 and
        // offsetGrid stays 50.
        if(isDeviceTablet){
            //modify the 600 to adapt the offset to tablet's various dimension
            offsetGrid = 50 + Math.max((1-(maxY/(maxX*0.625f)))* (-600), 0);
        }else{
            offsetGrid = Tools.dpToPixels(this, 36);
        }
        Log.d("maxX/maxY", "" + maxX/maxY);
        Log.d("offsetGrid", "" + offsetGrid);
        random = new Random();
        knownHints = new ArrayList<>();
        // Levels are 1-based, while difficulty indexes resource arrays from 0.
        difficulty = Game.currentGame.level - 1;
        pepettesPrize = Tools.intResourceArray(this, R.string.walker_pepettes_prize_diff)[difficulty];

        // Read before the thread starts, so the runnable can capture it as a final local.
        final GamePersonInfo savedWalkerInfo = getSavedDataForGame(Person.currentPerson, Game.currentGame.level, this);
        // The board is built off the main thread, but join() below blocks onCreate until it
        // finishes, so board and time are set before anything is drawn.
        Thread generate = new Thread(new Runnable() {
            public void run() {
                // For a new game, a leftover record with exactly five dash-separated fields
                // carries the id of an unfinished result, which is reported as interrupted before
                // a fresh board is generated and the time restarts at zero.
                if (Game.currentGame.isNewGame) {
                    if (savedWalkerInfo != null) {
                        String[] splitInfo1 = savedWalkerInfo.getInfo1().split("-");
                        if(splitInfo1.length == 5){
                            setResultInterrupted(Integer.valueOf(splitInfo1[4].trim()));
                        }
                    }
                    generateLevelAccordingToDifficulty(difficulty);
                    time = Long.valueOf(0);
                } else {
                    // For a resumed game, info1 is the saved board string followed by ids. Index 4
                    // holds the result id, and a sixth field holds an online game id that also
                    // switches online mode on; info2 holds the elapsed time.
                    String tempBoardString = savedWalkerInfo.getInfo1();
                    String[] splitInfo1 = tempBoardString.split("-");
                    int nbInfo = splitInfo1.length;
                    if(nbInfo>=5){
                        gameResultId = Integer.valueOf(splitInfo1[4].trim());
                        Log.d(TAG, "Get result id from GPI : " + gameResultId);
                        if (nbInfo == 6) {
                            Game.currentGame.onlineGameId = Integer.valueOf(splitInfo1[5].trim());
                            Game.currentGame.onlineMode = true;
                        }
                    }
                    board = new Board(tempBoardString, getResources().getInteger(R.integer.walker_board_dimension));
                    time = Long.valueOf(savedWalkerInfo.getInfo2());
                }
            }
        });
        generate.start();

        try {
            generate.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("Time", Long.toString(time));

        //Construction de la liste des cases fixées
        ArrayList<Cell> tempFixed = new ArrayList<>();
        for(int i = 0;i<board.getDimension();i++){
            for(int j = 0;j<board.getDimension();j++){
                if(board.getContent()[i][j]!=null && board.getContent()[i][j].isFixed()){
                    tempFixed.add(new Cell(i, j));
                }
            }
        }
        //Mthode permettant de récupérer les indices
        for(Cell temp : tempFixed){
            // indexOf relies on Cell equality. A fixed cell that is missing from the solution
            // gives -1, which is logged; the result is added either way.
            if(board.getaSolution().indexOf(temp) <0) {
                Log.d("ERROR", "!!!!!!!!!!!!!!!!!!!!!!");
            }
            knownHints.add(board.getaSolution().indexOf(temp));
        }

        selectedOnBoard = null;
        selectedProp = -1;
        nbRemainingClues = 20;
        // May overwrite the default of 20 with the stored balance. It must run before drawInfo
        // displays it.
        setMoneyEarnedByPlayer();
        Log.d("nbRemainingClues", ""+ nbRemainingClues);
        // The content view must be set before any findViewById call below.
        setContentView(R.layout.game_walker_layout);

        rootLayout = findViewById(R.id.root);
        rightLayout = findViewById(R.id.right_layout);
        funny = Tools.isResourceTrue(this, R.string.walker_funny_display);
        Log.d(TAG,"onCreate: funny" + funny );

        // Outside funny mode maxStep stays 0, so finishGame ends the game on the first solved
        // board.
        if(funny){
            maxStep = getResources().getInteger(R.integer.walker_maxStep);
        }

        // The root tag picks between two layout variants. "JOE" and "COCO" shift the right panel
        // by 30; the others shift the grid by 16.
        if(rootLayout.getTag().equals("JOE") || rootLayout.getTag().equals("COCO")){
            rightLayoutOffset = 30;
        }else{
            offsetGridEdith = 16;
        }

        // Example: with length 712.8 and a dimension of 6, each tile is 712.8*0.99/6 ≈ 117 px
        // square, leaving a 1% gap inside its cell.
        layoutParamsBoard = new RelativeLayout.LayoutParams(
                (int) (length*0.99f/board.getDimension()),
                (int) (length*0.99f/board.getDimension()));

        // Tray tile size. The variant without the JOE/COCO tags overrides it in drawImageProp.
        layoutParamsProp =  new RelativeLayout.LayoutParams(
                (int) (width / 15),
                (int) (width / 15));

        drawGrid = rootLayout.findViewById(R.id.draw_grid);
        drawGrid.setX( drawGrid.getX() + offsetGridEdith );

        remainingTilesTV = findViewById(R.id.remainingTilesTV);
        // The order matters. drawSquares sets lightSquareWidth, which buttonWidth needs below, and
        // the grid and props arrays must exist before drawContent and drawProps fill them.
        drawSquares();
        grid = new ImageView[board.getDimension()][board.getDimension()];
        props = new ImageView[board.getPropositions().length];
        drawContent();
        drawProps();

        // Both counts are taken after restored tiles are on the board. nbRemainingTiles changes
        // with play, while nbTilesToPlace keeps this starting value.
        nbRemainingTiles = board.getLength() - getNbTilesOnBoard();
        nbTilesToPlace = board.getLength() - getNbTilesOnBoard();
        nbIntrus = board.getPropositions().length - board.getLength();
        // JOE/COCO buttons are sized from the light square panel; the other variant uses one
        // column's share of width.
        if(rootLayout.getTag().equals("JOE") || rootLayout.getTag().equals("COCO")){
            buttonWidth = lightSquareWidth/2 + 10;
        }else{
            buttonWidth = Math.round(width / board.getDimension());
        }
        drawInfo();
        drawStartEnd();
        addButtons();
        initializeTouchListenerGrid();
        // The sound manager is only used from later user actions, so it can be set up last.
        SoundsManager.createInstance();
        soundsManager = SoundsManager.getInstance();

    }

    @Override
    protected void onStart() {
        super.onStart();
        removeSavedGame();
    }

    /**
     * Puts tray tile k into cell (i,j) on the Board, moves its view into grid, and ends the game
     * if that completes the path. The isGameOver test avoids finishing an already finished game.
     */
    private void placePropOnBoard(int k, int i, int j, boolean isFixed){
        board.put(i, j, k);
        placeImage(k, i, j, isFixed);
        hideOrShowRemoveAll();
        if(board.isSolved() && !isGameOver){
            finishGame();
        }
    }
    /**
     * Replaces the tile at (i,j) with tray tile k. The current tile first returns to the first
     * free tray slot, and only then is the tray tile placed, so the cell is empty when
     * placePropOnBoard runs.
     */
    private void exchangeBoardProp(int k, int i, int j){
        removeFromBoard(i, j);
        placePropOnBoard(k, i, j, false);
        if(board.isSolved() && !isGameOver){
            finishGame();
        }
    }
    private void removeFromBoard(int i, int j) {
        board.remove(i, j);
        removeImage(i, j);
        hideOrShowRemoveAll();
    }

    /**
     * Handler for the remove-all button. It sends every non-fixed tile back to the tray, leaves
     * hints in place, and clears any selection, since the selected tile may just have been
     * removed. grid.length serves as both bounds because the board is square.
     */
    public void removeAllExceptHints(View view) {
        for (int i = 0; i < grid.length; ++i) {
            for (int j = 0; j < grid.length; ++j) {
                if (grid[i][j] != null) {
                    if(!board.getContent()[i][j].isFixed()) {
                        board.getContent()[i][j].setFixed(false);
                        grid[i][j].setBackgroundColor(0);
                        removeFromBoard(i, j);
                    }
                }
            }
        }
        // The wrong-answer sound is used as feedback for clearing the board.
        soundsManager.playSoundForWrongAnswer();
        hideOrShowRemoveAll();
        selectedOnBoard = null;
        selectedProp = -1;
        rubberButton.setImageResource(R.drawable.eraser_disabled);
    }
    /**
     * Moves a tile from (i,j) to the empty cell (i1,j1). isFixed is true only when a hint
     * relocates a tile, which draws it without a click listener.
     */
    private void moveOnBoard(int i, int j, int i1, int j1, boolean isFixed){
        board.move(i, j, i1, j1);
        moveImage(i, j, i1, j1, isFixed);
        hideOrShowRemoveAll();
        if(board.isSolved() && !isGameOver){
            finishGame();
        }
    }
    /**
     * Swaps two board tiles. The remaining-tile count does not change, so only the solved check
     * follows.
     */
    private void exchangeOnBoard(int i, int j, int i1, int j1){
        board.changeTilesOnBoard(i, j, i1, j1);
        changeImages(i, j, i1, j1);
        if(board.isSolved() && !isGameOver){
            finishGame();
        }
    }
    private void placeImage(int k, int i, int j, boolean isFixed){
        // The view is detached from the layout first because drawImageBoard adds it again, and
        // Android rejects adding a view that already has a parent.
        rootLayout.removeView(props[k]);
        drawImageBoard(i, j, props[k], isFixed);
        grid[i][j] = props[k];
        logPositions();
        // A null slot marks the tray position as free for removeImage to reuse.
        props[k] = null;
        nbRemainingTiles--;
        updateNbRemainingTiles();
    }
    /**
     * Returns the view at (i,j) to the tray. It looks for a slot whose view is gone but whose
     * Board proposition is filled again, which only holds after board.remove has run, as
     * removeFromBoard does before calling this.
     */
    private void removeImage(int i, int j){
        int k;
        for(k = 0; k < props.length; ++k){
            if(props[k] == null && board.getPropositions()[k] != null){
                break;
            }
        }
        // no free proposition slot: leave the image where it is
        if(k >= props.length){
            return;
        }
        rootLayout.removeView(grid[i][j]);
        drawImageProp(k, grid[i][j]);
        props[k] = grid[i][j];
        grid[i][j] = null;
        nbRemainingTiles++;
        updateNbRemainingTiles();
    }
    /**
     * The view is redrawn at the new cell so that drawImageBoard gives it a click listener bound
     * to the new coordinates. The count does not change; the update just refreshes the label.
     */
    private void moveImage(int i, int j, int i1, int j1, boolean isFixed){
        rootLayout.removeView(grid[i][j]);
        drawImageBoard(i1, j1, grid[i][j], isFixed);
        grid[i1][j1] = grid[i][j];
        grid[i][j] = null;
        updateNbRemainingTiles();
    }
    /**
     * Both views are detached before either is re-added. Redrawing gives each one a listener bound
     * to its new cell, because the listener captures i and j.
     */
    private void changeImages(int i, int j, int i1, int j1){
        ImageView view = grid[i1][j1];
        rootLayout.removeView(view);
        rootLayout.removeView(grid[i][j]);
        grid[i1][j1] = grid[i][j];
        grid[i][j] = view;
        drawImageBoard(i, j, grid[i][j], false);
        drawImageBoard(i1, j1, grid[i1][j1], false);
        updateNbRemainingTiles();
    }

    /**
     * Positions the white grid background and sizes the light panel. With width 1152 the panel is
     * 1152/2 + 1152/30 ≈ 614 by 460 px.
     */
    private void drawSquares(){
        whiteSquare = findViewById(R.id.white_square);
        RelativeLayout.LayoutParams paramsWhite = new RelativeLayout.LayoutParams((int)length, (int)length);
        whiteSquare.setLayoutParams(paramsWhite);
        whiteSquare.setX(gridStart + offsetGridEdith);
        whiteSquare.setY(gridStart + offsetGrid);

        lightSquareWidth = (int) (width/2 + width/30);
        lightSquareHeight = (int) (width * 2 / 5);
        lightSquare = findViewById(R.id.light_square);
        RelativeLayout.LayoutParams paramsLight = new RelativeLayout.LayoutParams(lightSquareWidth, lightSquareHeight);
        lightSquare.setLayoutParams(paramsLight);

        Log.d("drawsSquares", "drawSquares: " + rootLayout.getTag());

        if(rootLayout.getTag().equals("JOE") || rootLayout.getTag().equals("COCO")){
            rightLayout.setX(width);

        }else{
            rightLayout.setX(width * 16 /15);
        }

        rightLayout.setY(gridStart + offsetGrid);

        lightSquare.setX(rightLayoutOffset);
        lightSquare.setY(Float.min(width, height + offsetGrid)/20 + 10);

    }

    /**
     * Creates one view per occupied board cell. Fixed tiles get the hint background and, through
     * drawImageBoard, no click listener.
     */
    private void drawContent(){
        for(int i = 0; i < board.getDimension(); ++i){
            for(int j = 0; j < board.getDimension(); ++j){
                if(board.getContent()[i][j] != null){
                    ImageView image = new ImageView(this);
                    image.setImageResource(assignImage(board.getContent()[i][j]));
                    if(board.getContent()[i][j].isFixed()){
                        image.setBackgroundColor(getResources().getColor(R.color.walker_background_hint));
                    }
                    drawImageBoard(i, j, image, board.getContent()[i][j].isFixed());
                    grid[i][j] = image;
                }
            }
        }
    }
    /**
     * Creates a view for each non-null proposition, keeping slot k aligned with the Board's
     * proposition array.
     */
    private void drawProps(){
        int nbProps = board.getPropositions().length;
        for(int k = 0; k < nbProps; ++k){
            if(board.getPropositions()[k] != null){
                ImageView image = new ImageView(this);
                image.setImageResource(assignImage(board.getPropositions()[k]));
                drawImageProp(k, image);
                props[k] = image;
            }
        }
    }

    /**
     * Draws the start marker left of the grid at x = 0 and the end marker at gridEnd, in the rows
     * given by board.getStart() and board.getEnd().
     */
    private void drawStartEnd(){

        int length_btn;
        if(rootLayout.getTag().equals("COCO")){
            length_btn = Math.round(length / (board.getDimension()+2));
        }else{
             length_btn = Math.round(length / board.getDimension());
        }
        RelativeLayout.LayoutParams startParam = new RelativeLayout.LayoutParams(length_btn, length_btn);
        start = new ImageView(this);
        start.setImageResource(R.drawable.walker_start);
        start.setLayoutParams(startParam);
        start.setX(0);
        // Dividing by dimension - 0.2 makes the row step a bit larger than a cell. With length
        // 712.8 and dimension 6 the step is 122.9 px against a cell size of 118.8.
        start.setY(gridStart + board.getStart() * length/(board.getDimension()-0.2f) + offsetGrid);
        rootLayout.addView(start);

        end = new ImageView(this);
        end.setImageResource(R.drawable.walker_end);
        end.setLayoutParams(startParam);
        end.setX(gridEnd);
        end.setY(gridStart + board.getEnd() * length/(board.getDimension()-0.2f) + offsetGrid);
        rootLayout.addView(end);
    }

    /**
     * Lays out the remaining-tile label and the pepette counter. The counter sits in the right
     * half of the light panel, whose width comes from drawSquares.
     */
    private void drawInfo(){

        ViewGroup.LayoutParams paramsNbRemainingTiles = remainingTilesTV.getLayoutParams();
        paramsNbRemainingTiles.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        remainingTilesTV.setLayoutParams(paramsNbRemainingTiles);
        remainingTilesTV.setGravity(Gravity.TOP);
        updateNbRemainingTiles();


        remainingHints = findViewById(R.id.remaining_hints);
        if(rootLayout.getTag().equals("JOE") || rootLayout.getTag().equals("COCO")){
            remainingHints.setX(buttonWidth/7 + (lightSquareWidth)/2 + rightLayoutOffset);
        }else{
            remainingHints.setX(buttonWidth/12 + (lightSquareWidth)/2);
        }
        remainingHints.setY(width / 20 + 10);

        RelativeLayout.LayoutParams layParam = (RelativeLayout.LayoutParams) remainingHints.getLayoutParams();
        layParam.width = (lightSquareWidth)/2;


        ImageView pepette = findViewById(R.id.pepette);
        pepette.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (width / 15),
                (int) (width / 15)));
        pepette.setImageResource(R.drawable.geo_pepette);

        TextView nbRemainingClues_tw = findViewById(R.id.remaining_pepettes);
        LinearLayout.LayoutParams nbRemClueParams = new LinearLayout.LayoutParams((int) (width/6),
                (int) (width / 15));
        nbRemClueParams.leftMargin = 10;
        nbRemainingClues_tw.setLayoutParams(nbRemClueParams);
        nbRemainingClues_tw.setTypeface(null, Typeface.BOLD);
        nbRemainingClues_tw.setText(getResources().getString(R.string.number_remaining_pepettes, nbRemainingClues));
    }
    /**
     * Picks plural, singular, zero, minus-one or negative wording. For -3, odd_ones_negative is
     * given 3, so the text always shows a positive count.
     */
    private void updateNbRemainingTiles() {
        String text;
        if (nbRemainingTiles > 1) {
            text = getResources().getString(R.string.odd_ones, nbRemainingTiles);
        } else {
            if (nbRemainingTiles == 1) {
                text = getResources().getString(R.string.odd_one);
            } else {
                if (nbRemainingTiles == 0) {
                    text = getResources().getString(R.string.odd_ones_all);
                } else {
                    if (nbRemainingTiles == -1) {
                        text = getResources().getString(R.string.odd_one_negative);
                    } else {
                        if (nbRemainingTiles < -1) {
                            text = getResources().getString(R.string.odd_ones_negative, -nbRemainingTiles);
                        } else {
                            text = "";
                        }
                    }
                }
            }
        }
        text = updateNbIntrus(text);
        remainingTilesTV.setText(text);
    }
    /**
     * Adds the intruder count only while the number of placed tiles is not exactly right.
     */
    private String updateNbIntrus(String string) {
        if (nbRemainingTiles != 0) {
            if (nbIntrus == 1) {
                string = string + ", " + getResources().getString(R.string.one_intruder);
            } else {
                if (nbIntrus > 1) {
                    string = string + ", " + getResources().getString(R.string.several_intruders, nbIntrus);
                }
            }
        };
        return string;
    }

    /**
     * Example with length 712.8, dimension 6 and i = 2: x = 237.6 + 129.6 + offsetGridEdith +
     * 1.19. The last term centres the 99%-sized tile in its cell, and y follows the same pattern
     * with offsetGrid.
     */
    private void drawImageBoard(final int i, final int j, ImageView image, boolean fixed) {
        image.setLayoutParams(layoutParamsBoard);
        image.setX( (length*i / board.getDimension()) + gridStart + offsetGridEdith + (length*0.01f/board.getDimension()));
        image.setY( (length*j / board.getDimension()) + gridStart + (length*0.01f/board.getDimension()) + offsetGrid);
        rootLayout.addView(image);

        if(!fixed) {
            // With nothing selected, a tap selects this tile and enables the rubber. With a tray
            // tile selected, that tile replaces this one. With a board tile selected, the two are
            // swapped, and tapping the same tile again just deselects it.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedProp == -1 && selectedOnBoard == null) {
                        rubberButton.setImageResource(R.drawable.eraser);
                        selectedOnBoard = new Cell(i, j);
                        grid[i][j].setBackgroundColor(getResources().getColor(R.color.walker_selected));
                    } else if (selectedOnBoard == null) {
                        rubberButton.setImageResource(R.drawable.eraser_disabled);
                        props[selectedProp].setBackgroundColor(0);
                        exchangeBoardProp(selectedProp, i, j);
                        selectedProp = -1;
                    } else {
                        rubberButton.setImageResource(R.drawable.eraser_disabled);
                        grid[selectedOnBoard.x][selectedOnBoard.y].setBackgroundColor(0);
                        if (i != selectedOnBoard.x || j != selectedOnBoard.y) {
                            exchangeOnBoard(selectedOnBoard.x, selectedOnBoard.y, i, j);
                        }
                        selectedOnBoard = null;
                    }
                }
            });
        }
    }
    /**
     * Places tray slot k on a grid of its own: five per row spaced width/10 for JOE/COCO, or three
     * per row spaced width/6 otherwise. For example, k = 4 lands in column 1 of row 1 in the
     * three-column layout.
     */
    private void drawImageProp(final int k, ImageView image) {
        image.setLayoutParams(layoutParamsProp);
        if(rootLayout.getTag().equals("JOE") || rootLayout.getTag().equals("COCO")){
            image.setX((width * 15.5f / 15) + ((k % 5) * (width/10)) + rightLayoutOffset);
            image.setY((Float.min(width, height) * 3 / 15) + ((k / 5) * (Float.min(width, height) / 10)) + offsetGrid);
        }else{
            image.setX((width * 16.4f / 15) + ((k % 3) * (width/6)));
            image.setY((Float.min(width, height) * 3 / 15) + ((k / 3) * (Float.min(width, height) / 6)) + offsetGrid + 20);
            image.getLayoutParams().width =  Math.round(Float.min(width, height) / 7);
            image.getLayoutParams().height = Math.round(Float.min(width, height) / 7);
        }
        image.setBackgroundColor(Color.WHITE);
        rootLayout.addView(image);
        // Selecting a tray tile restores the white background of the previous one. If a board tile
        // is selected instead, the tapped tray tile replaces it on the board.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedOnBoard == null) {
                    if(selectedProp > -1 && props[selectedProp] != null) {
                        props[selectedProp].setBackgroundColor(Color.WHITE);
                    };
                    selectedProp = k;
                    props[k].setBackgroundColor(getResources().getColor(R.color.walker_selected));
                } else {
                    grid[selectedOnBoard.x][selectedOnBoard.y].setBackgroundColor(0);
                    exchangeBoardProp(k, selectedOnBoard.x, selectedOnBoard.y);
                    selectedOnBoard = null;
                    rubberButton.setImageResource(R.drawable.eraser_disabled);
                }
            }
        });
    }
    private void showRemoveAll() {
        if(removeAllHidden){
            removeAll.setVisibility(View.VISIBLE);
            removeAllHidden = false;
        }
    }
    private void hideRemoveAll() {
        if(!removeAllHidden){
            removeAll.setVisibility(View.INVISIBLE);
            removeAllHidden = true;
        }
    }
    /**
     * The button is visible only while the board holds at least one tile that is not a hint.
     */
    private void hideOrShowRemoveAll() {
        if(board.containsTileExceptHint()){
            showRemoveAll();
            Log.d("HideOrShow", "SHOW");
        } else {
            hideRemoveAll();
            Log.d("HideOrShow", "HIDE");
        }
    }

    /**
     * Styles the remove-all and hint buttons with the dark walker colour and a variant derived
     * with factor 0.7, then sizes them from buttonWidth.
     */
    private void addButtons(){
        int main_color = getResources().getColor(R.color.walker_background_dark);
        int secondary_color = Colorize.alterColorLuminosity(main_color, 0.7f);
        LinearLayout btnLayout = findViewById(R.id.buttons_layout );
        btnLayout.setY(width / 15);

        removeAll = findViewById(R.id.remove_all);
        removeAll.colorize(secondary_color, main_color);
        removeAll.setTextColor(Color.WHITE);
        removeAll.invalidate();
        if(rootLayout.getTag().equals("JOE") || rootLayout.getTag().equals("COCO")){
            removeAll.getLayoutParams().width = buttonWidth;
        }else{
            removeAll.setX(buttonWidth/10);
            removeAll.getLayoutParams().width = buttonWidth;
            removeAll.getLayoutParams().height = buttonWidth;
            removeAll.convertToEhpad();
        }

        // Initial visibility is set directly because removeAllHidden starts false and
        // showRemoveAll would do nothing.
        if(board.containsTileExceptHint()){
            removeAllHidden = false;
        }else {
            removeAll.setVisibility(View.INVISIBLE);
            removeAllHidden = true;
        }

        hint = findViewById(R.id.hint);
        hint.colorize(secondary_color, main_color);
        hint.setTextColor(Color.WHITE);
        hint.invalidate();
        if(rootLayout.getTag().equals("JOE") || rootLayout.getTag().equals("COCO")){
            hint.getLayoutParams().width = buttonWidth;
        }else{
            hint.getLayoutParams().width = buttonWidth;
            hint.getLayoutParams().height = buttonWidth;
            hint.convertToEhpad();
        }

        rubberButton = findViewById(R.id.rubber);
        setViewSize(rubberButton);

    }
    /**
     * Makes the view a square of width/8, for example 144 px when width is 1152.
     */
    public void setViewSize(View imageView) {
        int size = Math.round(width / 8);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = size;
        params.width = size;
        imageView.setLayoutParams(params);
    }
    /**
     * Only a selected board tile can be erased. A selected tray tile is ignored, and the tile goes
     * back to the tray through removeFromBoard.
     */
    public void onClickRubber(View view){
        if(selectedOnBoard != null){
            grid[selectedOnBoard.x][selectedOnBoard.y].setBackgroundColor(Color.TRANSPARENT);
            removeFromBoard(selectedOnBoard.x, selectedOnBoard.y);
            selectedOnBoard=null;
            rubberButton.setImageResource(R.drawable.eraser_disabled);
        }
    }
    private void initializeTouchListenerGrid(){
        drawGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onGridTouch(event);
            }
        });
    }
    /**
     * Handles taps on empty grid cells; occupied cells are handled by their own image listeners.
     * Returning false leaves the event unconsumed, so the grid gets no further events of that
     * gesture.
     */
    private boolean onGridTouch(MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            // Touch coordinates are relative to drawGrid, so the vertical grid offset is removed
            // before mapping them to a cell.
            Cell selectedCell = drawGrid.getTouchedSquare(event.getX(), event.getY()- offsetGrid);
            Log.d(TAG, "Cell touched ("+selectedCell.x+","+selectedCell.y+")");
            rubberButton.setImageResource(R.drawable.eraser_disabled);
            if(selectedCell.x >= 0 && selectedCell.x < board.getDimension() && selectedCell.y >= 0 && selectedCell.y < board.getDimension()){
                if(selectedProp == -1 && selectedOnBoard == null) {
                    // Nothing selected, or below an occupied cell, means there is nothing to place
                    // here.
                    return false;
                } else if(selectedProp == -1){
                    if(grid[selectedCell.x][selectedCell.y] != null){
                        return false;
                    } else {
                        grid[selectedOnBoard.x][selectedOnBoard.y].setBackgroundColor(Color.TRANSPARENT);
                        moveOnBoard(selectedOnBoard.x, selectedOnBoard.y, selectedCell.x, selectedCell.y, false);
                        selectedOnBoard = null;
                    }
                } else {
                    if(grid[selectedCell.x][selectedCell.y] != null){
                        return false;
                    } else {
                        // Each tile placed from the tray counts as a right answer, whether or not
                        // it fits the solution.
                        nbRightAnswers++;
                        placePropOnBoard(selectedProp, selectedCell.x, selectedCell.y, false);
                        // Clears the white tray background the view carries onto the board.
                        grid[selectedCell.x][selectedCell.y].setBackgroundColor(Color.TRANSPARENT);
                        selectedProp = -1;
                    }
                }
                return true;
            } else if(selectedOnBoard != null){
                grid[selectedOnBoard.x][selectedOnBoard.y].setBackgroundColor(Color.TRANSPARENT);
                removeFromBoard(selectedOnBoard.x, selectedOnBoard.y);
                selectedOnBoard=null;
                return true;
            }
        }
        return false;
    }

    public void onClickHint(View view) {
        // The balance must stay above zero after paying. With hintCost 3, a balance of 3 is
        // refused because 3 - 3 is not greater than 0.
        if(knownHints.size() < maxHints && nbRemainingClues-hintCost>0) {
            getNewHint();
            nbRemainingClues-=hintCost;
            nbRightAnswers++;
            // Relies on child 1 of remainingHints being the counter text view, after the pepette
            // image.
            TextView nbHints = (TextView) remainingHints.getChildAt(1);
            nbHints.setText(getResources().getString(R.string.number_remaining_pepettes, nbRemainingClues));
        } else {
            if(knownHints.size() < maxHints){
                Tools.showToastBackgroundWhite(this, getString(R.string.need_pepette));
            } else {
                Tools.showToastBackgroundWhite(this, getString(R.string.walker_max_hint, maxHints));
            }
        }
    }
    /**
     * Reveals one random solution cell that is not yet known and fixes the right tile there,
     * taking it from the tray or from wherever it sits on the board.
     */
    private void getNewHint() {
        Log.d("GetNewHint", "GetNewHint start");
        if(knownHints.size() < maxHints) {
            int newHintIndex;
            // i is drawn from [0, length - known), and the loop walks the solution indices
            // cyclically, skipping known ones, until it reaches the (i+1)-th unknown index.
            // Example: solution size 5, known {1}, i = 2 gives 0, then 2, then 3, so index 3 is
            // chosen.
            int i = random.nextInt(board.getLength() - knownHints.size());
            newHintIndex = -1;
            for (int j = 0; j <= i; ++j) {
                do {
                    newHintIndex = (newHintIndex + 1) % board.getaSolution().size();
                } while (knownHints.contains(newHintIndex));
            }
            Tile tile = board.getHint(newHintIndex);
            Cell cell = (Cell) board.getaSolution().get(newHintIndex);
            knownHints.add(newHintIndex);
            int propIndex;
            // propIndex ends at props.length when the hinted tile is not in the tray, which means
            // it is already on the board.
            for (propIndex = 0; propIndex < props.length; ++propIndex) {
                if (tile.equals(board.getPropositions()[propIndex])) {
                    break;
                }
            }
            logPropositions();
            Log.d("GetNewHint", "Tile = " + tile.toString() + "\nCell = (" + cell.x + "," + cell.y + ")\nk = " + propIndex);
            if (propIndex >= props.length) {
                // Finds the first board cell holding an equal tile. If it is already on the target
                // cell it is only marked; otherwise the target is cleared and the tile is moved
                // there as fixed. Setting k and l to grid.length ends both loops.
                for (int k = 0; k < grid.length; ++k) {
                    for (int l = 0; l < grid.length; ++l) {
                        if (tile.equals(board.getContent()[k][l])) {
                            if (k == cell.x && l == cell.y) {
                                grid[k][l].setBackgroundColor(getResources().getColor(R.color.walker_background_hint));
                            } else {
                                removeFromBoard(cell.x, cell.y);
                                grid[k][l].setBackgroundColor(getResources().getColor(R.color.walker_background_hint));
                                moveOnBoard(k, l, cell.x, cell.y, true);
                            }
                            // The moved view still has its board click listener, since a fixed
                            // redraw adds none, so it is removed here to lock the hint.
                            grid[cell.x][cell.y].setOnClickListener(null);
                            board.getContent()[cell.x][cell.y].setFixed(true);
                            k = grid.length;
                            l = grid.length;
                        }
                    }
                }
                soundsManager.playSoundForCorrectAnswer();
            } else {
                // The target cell is emptied first, returning any tile there to the tray, so
                // placePropOnBoard finds it free. A selection pointing at the hinted tray tile is
                // dropped.
                removeFromBoard(cell.x, cell.y);
                props[propIndex].setBackgroundColor(getResources().getColor(R.color.walker_background_hint));
                if (selectedProp == propIndex) {
                    selectedProp = -1;
                }
                placePropOnBoard(propIndex, cell.x, cell.y, true);
                // Removes the click listener the view got in the tray, since drawing a fixed tile
                // adds no new one.
                grid[cell.x][cell.y].setOnClickListener(null);
                board.getContent()[cell.x][cell.y].setFixed(true);
                soundsManager.playSoundForCorrectAnswer();
            }
            hideOrShowRemoveAll();
            logPropositions();
            Log.d("GetNewHint", "GetNewHint");
        }
    }

    /**
     * Maps the tile's pair of directions to a drawable, ignoring the fixed flag. Any tile that
     * matches none of the five listed pairs gets the south-west image.
     */
    private int assignImage(Tile word) {
        if(word.equalsIgnoringFixed(new Tile(Direction.NORTH, Direction.EAST, false))) {
            return R.drawable.walker_ne;
        } else if(word.equalsIgnoringFixed(new Tile(Direction.NORTH, Direction.SOUTH, false))) {
            return R.drawable.walker_vertical;
        } else if(word.equalsIgnoringFixed(new Tile(Direction.NORTH, Direction.WEST, false))) {
            return R.drawable.walker_nw;
        } else if(word.equalsIgnoringFixed(new Tile(Direction.SOUTH, Direction.EAST, false))) {
            return R.drawable.walker_se;
        } else if(word.equalsIgnoringFixed(new Tile(Direction.WEST, Direction.EAST, false))) {
            return R.drawable.walker_horizontal;
        } else {
            return R.drawable.walker_sw  ;
        }
    }
    /**
     * The local props holds the Board's propositions and hides the field, whose length sets the
     * loop bound. A line break follows every fifth entry.
     */
    private void logPropositions(){
        Tile[] props = board.getPropositions();
        String tag = "";
        for (int i = 0; i < this.props.length; i++){
            if(props[i] != null){
                tag += i + ":" + props[i].toString() + ", ";
            }else{
                tag += i + ":" + "null" + ", ";
            }
            if(i%5 == 4){
                tag += "\n";
            }
        }
        Log.d(TAG, tag);
    }
    private void logPositions(){
        for (int i = 0; i < grid.length; ++i){
            for (int j = 0; j < grid.length; ++j){
                if (grid[i][j] != null){
                    Log.d("("+i+","+j+")", "("+grid[i][j].getX()+","+grid[i][j].getY()+")");
                }
            }
        }
    }

    /**
     * Reads the minimum and maximum path lengths and intruder counts for the given difficulty from
     * resource arrays, and replaces board with a newly generated level.
     */
    private void generateLevelAccordingToDifficulty(int difficulty){
        Log.d("ALEX", "generateLevelAccordingToDifficulty: ");
        int[] minLength = Tools.intResourceArray(this,R.string.walker_min_length);
        int[] maxLength = Tools.intResourceArray(this,R.string.walker_max_length);
        int[] minIntrus = Tools.intResourceArray(this,R.string.walker_min_odds);
        int[] maxIntrus = Tools.intResourceArray(this,R.string.walker_max_odds);
        board = BoardProvider.getPlacingLevel(this, getResources().getInteger(R.integer.walker_board_dimension),
                minLength[difficulty], maxLength[difficulty], minIntrus[difficulty], maxIntrus[difficulty]);
    }

    /**
     * onCreate splits this same string on dashes when resuming, reading the result id at index 4
     * and an online game id at index 5.
     */
    @Override
    protected String gameDescriptionToSave() {
        String toSave = board.toStringWithCurrentState() + addIdsToDescription("-");
        Log.d(TAG, "gameDescriptionToSave\n" + toSave);
        return toSave;
    }

    /**
     * Stores the pepette balance, including any prize added by finishGame, in the record that
     * setMoneyEarnedByPlayer reads. It then scores right answers and hints used, and records hints
     * against the starting tile count.
     */
    @Override
    public void calculScore() {
        super.calculScore();

        extractor.open();
            extractor.setGamePersonInfo(gpiId, Person.currentPerson,33,-1, String.valueOf(nbRemainingClues), null);
        extractor.close();

        gameScore.setScores(nbRightAnswers,-1,-1,-1, knownHints.size(),-1);
        Log.d(TAG,"calculScore : " + gameScore.toString());

        gameParams.setIndications(knownHints.size(), nbTilesToPlace);
        Log.d(TAG,"calculScore : " + gameParams.toString());
    }

    /**
     * Example with maxStep 3 in funny mode: solving at step 1 moves to step 2 and a new board
     * appears after one second, the same happens at step 2, and the third solve pays the prize and
     * shows the result after two seconds.
     */
    private void finishGame() {
        Log.d("TestGame", "finishGame step: " + step + " maxStep " + maxStep + " funny " + funny);
         if(step<maxStep && funny){
            step++;
            Tools.showToastBackgroundWhite(this, getResources().getString(R.string.scroll_finished_good));
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    resetGame();
                }
            }, 1000);
        } else {
             Tools.showToastBackgroundWhite(this, getString(R.string.walker_pepettes_prize, pepettesPrize));
             nbRemainingClues += pepettesPrize;
            new CountDownTimer(2000, 2000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    showDialogsAndSendResult(0);
                }
            }.start();
        }
    }

    @Override
    public void quitGame() {
        // Quitting reports the result with code 3, while a solved game reports code 0.
        showDialogsAndSendResult(3);
    }

    /**
     * Loads the pepette balance from the record with the same keys that calculScore writes. A
     * missing record, null info1 or unparsable text leaves the current value.
     */
    public void setMoneyEarnedByPlayer(){
        gpiId = -1;
        extractor.open();
        GamePersonInfo gpi = extractor.getGamePersonInfo(Person.currentPerson, 33, -1);
        extractor.close();
        if(gpi != null){
            gpiId = gpi.getId();
            if(gpi.getInfo1() != null){
                try{
                    nbRemainingClues = Integer.parseInt(gpi.getInfo1());
                    Log.d(TAG,"nbRemainingClues set to " + nbRemainingClues);
                }catch(Exception ex){
                    Log.e(TAG,"nbRemainingClues could not be loaded and will be on default value." +
                            "\nDATA WHERE PEPETTE SHOULD BE : " + gpi.getInfo1());
                }

            }else{
                Log.d(TAG,"nbRemainingClues could not be loaded and will be on default value.");
            }
        }

    }

    /**
     * Counts fixed and movable tiles alike.
     */
    public int getNbTilesOnBoard(){
        int nb = 0;
        Tile[][] boardState = board.getContent();
        for(Tile[] row : boardState){
            for(Tile tile : row){
                if(tile != null){
                    ++nb;
                }
            }
        }
        return nb;
    }

    @Override
    protected ViewGroup getGameLayout() {
        return findViewById(R.id.root);
    }

    /**
     * Removes every board, tray and marker view, then draws a new board for the next funny-mode
     * step. Tiles that are not fixed are first taken off the Board.
     */
    private void resetGame() {
        Log.d("ALEX", "clearLayout: " + grid.length);
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid.length; j++) {
                if (grid[i][j] != null) {
                    if (!board.getContent()[i][j].isFixed()) {
                        Log.d(TAG, "grid[" + i + "][" + j + "]");
                        board.getContent()[i][j].setFixed(true);
                        board.remove(i, j);
                    }
                    rootLayout.removeView(grid[i][j]);
                    grid[i][j] = null;
                }
            }
        }
        for (int k = 0; k < props.length; k++) {
            if (props[k] != null) {
                rootLayout.removeView(props[k]);
            }
        }
        rootLayout.removeView(start);
        rootLayout.removeView(end);
        selectedOnBoard = null;
        selectedProp = -1;
        // step has already been raised by finishGame. With difficulty 0, step 2 stays at 0, steps
        // 3 and 4 use 1, and step 5 uses 2; the difficulty field itself does not change.
        if (5 > step && step > 2 && difficulty < 2) {
            generateLevelAccordingToDifficulty(difficulty + 1);
        }else if(step == 5 && difficulty < 1){
            generateLevelAccordingToDifficulty(difficulty + 2);
        } else {
            generateLevelAccordingToDifficulty(difficulty);
        }

        nbRemainingTiles = board.getLength() - getNbTilesOnBoard();
        nbIntrus = board.getPropositions().length - board.getLength();

        drawSquares();
        // The tray array is reallocated because a new level may have a different number of
        // propositions. The grid array keeps the fixed board dimension.
        props = new ImageView[board.getPropositions().length];
        drawContent();
        drawProps();
        drawStartEnd();
        time = 0;
        hideOrShowRemoveAll();
        updateNbRemainingTiles();

    }

    @Override
    protected int calcPerformance() {
        // Performance is the elapsed time truncated to an int.
        int performance = (int) time;
        return performance;
    }

    public Board getBoard() {
        return board;
    }

    /**
     * The setters below only change fields; views already drawn keep their positions.
     */
    public void setBoard(Board board) {
        this.board = board;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getGridStart() {
        return gridStart;
    }

    public float getGridEnd() {
        return gridEnd;
    }

    public float getOffsetGrid() {
        return offsetGrid;
    }

    public void setOffsetGrid(float offsetGrid) {
        this.offsetGrid = offsetGrid;
    }

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
    }
}
