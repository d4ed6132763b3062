/*
 * Runs a sudoku screen: it derives the grid size from the current level, then either generates a
 * new puzzle or restores a saved one, lays out the grid and custom keyboard, and checks each edit
 * until the board is full and solved. onCreate must set the board before setParametersByLevel
 * computes the static cell size, which both initializeGridView and setCustomGriditemParams read.
 * Edits reach the board through beforeDigitModified, onDigitEntered and updateCells. The hooks
 * printCell, correctOrWrongDigitEntered, digitDeleted, setRightKeyboard and getSudokuType let a
 * subclass draw symbols instead of digits. Saved games are a '#'-separated string written by
 * gameDescriptionToSave and parsed in onCreate and getSudokuTypeFromGPI.
 */
package com.teltano.games.legacy.games.sudoku.activities;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.sudoku.adapters.SudokuAdapter;
import com.teltano.games.legacy.games.sudoku.models.Sudoku;
import com.teltano.games.legacy.games.sudoku.models.SudokuProvider;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.CustomKeyboard;
import com.brimevel.tools.Tools;

public class SudokuActivity extends GameActivity {

    private final static String TAG = "SudokuActivity";

    protected Sudoku sudoku;

    /**
     * Pixel side of one cell, set by setParametersByLevel. It is static, so it is shared by every
     * instance.
     */
    private static int UI_SQUARE_SIZE;

    public SudokuAdapter sudokuAdapter;

    /**
     * Marker for "the cell was empty before this edit", compared against modifiedValue.
     */
    public static int editTextEmpty = -1;

    boolean gameSavedByUser;

    /**
     * Position of the most recently added digit; updateCells plays a sound only for this cell.
     */
    public int lastDigitEnteredPosition;

    /**
     * Value the cell held before the current edit, as set by beforeDigitModified.
     */
    int modifiedValue;

    int wrongDigitColor;
    int correctDigitColor;
    int beginDigitColor;
    int backgroundDifferenciationColor;

    CustomKeyboard customKeyboard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_sudoku_activity);
        // The parent may already have decided to finish, in which case no board is built.
        if (doFinish) return;

        final int difficulty;
        // With the resource flag on, difficulty is the level plus 2, so level 1 becomes 3.
        if(Tools.isResourceTrue(this, R.string.sudoku_difficult)) {
            difficulty = Game.currentGame.level + 2;
        } else {
            difficulty = Game.currentGame.level;
        }

        int squareSize;
        // Only difficulty 1 gives square size 2; with the flag on, every level uses 3.
        if(difficulty == 1) {
            squareSize = 2;
        } else {
            squareSize = 3;
        }

        gameSavedByUser = false;

        wrongDigitColor = ContextCompat.getColor(this, R.color.red);
        correctDigitColor = ContextCompat.getColor(this, R.color.sudoku_correct_digit);
        beginDigitColor = ContextCompat.getColor(this, R.color.sudoku_digit_background);
        backgroundDifferenciationColor = ContextCompat.getColor(this, R.color.sudoku_background_extra_light);

        // Read before the worker starts and may be null when nothing is saved for this person and
        // level.
        final GamePersonInfo savedSudokuInfo = getSavedDataForGame(Person.currentPerson, Game.currentGame.level, this);

        final SudokuActivity ctx = this;
        final int gameSize = squareSize;
        Thread sudokuThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(Game.currentGame.isNewGame) {
                    // check if a gameResultId is saved
                    if(savedSudokuInfo != null) {
                        // A new game still reuses a result id stored as the fourth field of an
                        // earlier save.
                        String[] data = savedSudokuInfo.getInfo1().split("#");
                        if(data.length >= 4) {
                            setResultInterrupted(Integer.valueOf(data[3].trim()));
                        }
                    }
                    SudokuProvider sudokuProvider = new SudokuProvider(ctx);
                    sudoku = sudokuProvider.generate(gameSize, difficulty, getSudokuType());
                    Log.d(TAG, "New game\n"+Tools.arrayToString(" ", sudoku.baseTable));

                    // game settings
                    time = 0L;
                }

                else {
                    // joue partie sauvergardée
                    Log.d(TAG, "Saved game\n" + savedSudokuInfo.getInfo1());

                    // Fields follow gameDescriptionToSave: board, base table, type, result id,
                    // then an optional online game id. Resuming requires a saved entry to exist.
                    String[] data = savedSudokuInfo.getInfo1().split("#");

                    // game result id (stored in gamePersonInfo1)
                    if(data.length >= 4) {
                        gameResultId = Integer.valueOf(data[3].trim());
                        Log.d(TAG, "Get result id from GPI : " + gameResultId);

                        // get online game data, if exists
                        if(data.length == 5) {
                            Game.currentGame.onlineGameId = Integer.valueOf(data[4].trim());
                            Game.currentGame.onlineMode = true;
                        }
                    }

                    // sudoku
                    sudoku = new Sudoku(data[0], data[1]);

                    // game settings
                    time = Long.valueOf(savedSudokuInfo.getInfo2());
                }
            }
        });
        sudokuThread.start();

        try {
            // Joined at once, so onCreate blocks until sudoku is set; every step below reads it.
            sudokuThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Must run before initializeGridView, which sizes the grid from UI_SQUARE_SIZE.
        setParametersByLevel();

        initializeGridView();

        initialize();

        addQuitButtonOnRight();

        // Receives the square size (2 or 3), not the board side.
        customKeyboard = setRightKeyboard(squareSize);
        customKeyboard.showCustomKeyboard(findViewById(android.R.id.content));


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, after onCreate has already read the saved entry.
        removeSavedGame();
    }

    public CustomKeyboard setRightKeyboard(int squareSize) {
        KeyboardView keyboardView = findViewById(R.id.custom_sudoku_keyboard);
        if(squareSize == 2) {
            return new CustomKeyboard(this, keyboardView, R.xml.numeric_sudoku_four_digits);
        } else {
            return new CustomKeyboard(this, keyboardView, R.xml.numeric_sudoku);
        }
    }

    public void initializeGridView()
    {
        GridView gridView = findViewById(R.id.sudoku_gridview);

        // Set size of gridView
        int wSpacing = (int) (5 * getResources().getDisplayMetrics().density);
        int hSpacing = (int) (5 * getResources().getDisplayMetrics().density);

        // The grid is the side times the cell size, plus three gaps of 5 dp to make room for the
        // block offsets in setCustomGriditemParams.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(sudoku.squareSize*UI_SQUARE_SIZE + wSpacing*3, sudoku.squareSize*UI_SQUARE_SIZE + hSpacing*3);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int left = 30;
        params.setMargins(left, 0, 0, 0);

        gridView.setLayoutParams(params);
        gridView.setColumnWidth(UI_SQUARE_SIZE);
        gridView.setNumColumns(sudoku.squareSize);
        gridView.setHorizontalSpacing(-1);
        gridView.setVerticalSpacing(-1);

        // Instantiate and set adapter
        sudokuAdapter = new SudokuAdapter(this, sudoku);
        gridView.setAdapter(sudokuAdapter);

        gridView.setBackground(ContextCompat.getDrawable(this, R.drawable.sudoku_puzzle_background));


    }

    public void setParametersByLevel()
    {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        float widthRate = 6.0f;
        // Uses the screen height less one sixth. For example, a height of 1200 gives 1000, which
        // makes a cell 111 px on a 9-wide board or 250 px on a 4-wide one.
        int width = size.y;
        width = (int) (width-width/widthRate);
        UI_SQUARE_SIZE = (int) (width / sudoku.squareSize);
    }

    public void associateKeyboard(EditText cell) {
        // customKeyboard is assigned only at the end of onCreate, so cells must register after
        // that.
        customKeyboard.registerEditText(cell);
    }

    public void onDigitEntered(Editable editable, int position, EditText int_square) {
        Log.d(TAG, "onDigitEntered " + editable);

        if(editable.length() > 0) {
            // The text must hold only digits, or parseInt throws.
            int value = Integer.parseInt(editable.toString());
            // A digit equal to the value held before the edit is not added again.
            if (modifiedValue != value) {
                sudoku.addDigitTable(position, value);
                lastDigitEnteredPosition = position;
                sudokuAdapter.notifyDataSetChanged();
            }
        } else {
            onDigitEnteredOnEmptyCell(position, int_square);
        }

        // The solve check runs only once no zero is left. isGameOver stops the result from being
        // sent twice.
        if (sudoku.numberOf(0) == 0) {
            if (sudoku.isSolved()) {
                if (!isGameOver)
                    showDialogsAndSendResult(0);
            }
        }
    }

    public void onDigitEnteredOnEmptyCell(int pos, EditText cell) {
        // Only a cell that held a value before the edit has a board entry to remove.
        if(modifiedValue != editTextEmpty){
            sudoku.removeDigitTable(pos);
            sudokuAdapter.notifyDataSetChanged();
        } else {
            cell.setTextColor(correctDigitColor);
        }

    }

    public void beforeDigitModified(int value) {
        modifiedValue = value;
    }

    public void updateCells(EditText et, int position, ImageView imgV) {
        Log.d("TESST", "updateCells: ");
        if(!et.getText().toString().equals("")) {

            // Row and column come from the flat index; on a 9-wide board, position 20 gives x 2, y
            // 2.
            int x = position / sudoku.squareSize;
            int y = position % sudoku.squareSize;

            int value = Integer.parseInt(et.getText().toString());

            // delete
            if(value == 0) {
                Log.d("TESST", "IF: ");
                digitDeleted(position, imgV, et);
            }

            // new value
            else {
                Log.d("TESST", "else: ");

                if(sudoku.isValid(x, y)) {
                    // play correct sound
                    if(position == this.lastDigitEnteredPosition) {
                        SoundsManager.getInstance().playSoundForCorrectAnswer();
                    }

                    correctOrWrongDigitEntered(position, value, imgV, et, true);

                } else {
                    // play wrong sound
                    if(position == this.lastDigitEnteredPosition) {
                        SoundsManager.getInstance().playSoundForWrongAnswer();
                    }

                    correctOrWrongDigitEntered(position, value, imgV, et, false);
                }

            }
        }
    }


    @Override
    public void initialize(){

        gameMode = Game.currentGame.mode;
        Log.d(TAG, "initialize: " + gameScore.getGameMode());
    }


    @Override
    protected void addQuitButton() {
        addQuitButtonOnRight();
    }

    @Override
    public void quitGame() {
        // Code 3 ends the game as a quit, while a solved board sends 0.
        showDialogsAndSendResult(3);
    }

    @Override
    public void saveCurrentGame() {
        // The board is pruned before the parent saves, and gameSavedByUser is set only after the
        // save returns.
        sudoku.deleteUncorrectDigits();
        super.saveCurrentGame();
        gameSavedByUser = true;
    }

    @Override
    protected String gameDescriptionToSave() {
        // Produces fields such as "board# base# type # id", matching the indices read in onCreate.
        String description = sudoku.toString()+"# "
                +Tools.arrayToString(" ", sudoku.baseTable)+"# "
                +getSudokuType();// type
        description += addIdsToDescription(" # "); // add result id, and eventually, onlineGameId if online mode
        Log.d(TAG, "gameDescriptionToSave\n"+description);
        return description;
    }

    /**
     * Sets the shared mode from the type in the third field and returns it. Null data, fewer than
     * three fields or any other type all give "digits".
     */
    public static String getSudokuTypeFromGPI(GamePersonInfo data) {
        if(data != null) {
            String[] sudokuInfos = data.getInfo1().split("#");
            if (sudokuInfos.length >= 3) { // usual case
                // trim is needed because the "# " separator leaves a leading space.
                int type = Integer.valueOf(sudokuInfos[2].trim());
                if (type == Sudoku.SUDOKU_TYPE_FORMS) {
                    Game.currentGame.mode = "forms";
                } else {
                    Game.currentGame.mode = "digits";
                }
            } else {
                Game.currentGame.mode = "digits";
            }
        } else {
            Game.currentGame.mode = "digits";
        }

        Log.d(TAG, "getTypeSavedDataForSudoku : " + Game.currentGame.mode);
        return Game.currentGame.mode;
    }

    @Override
    protected ViewGroup getGameLayout() {
        return findViewById(R.id.root_sudoku);
    }

    protected int getSudokuType() {
        return Sudoku.SUDOKU_TYPE_DIGITS;
    }

    @Override
    protected int calcPerformance() {
        // Performance is the elapsed time, narrowed to int.
        return (int) time;
    }


    /**
     * The digit screen marks correctness by text colour only; the position and image are unused
     * here.
     */
    public void correctOrWrongDigitEntered(int pos, final int value, ImageView int_square_img, EditText cell, boolean isCorrect) {
        if(!isCorrect)
            cell.setTextColor(wrongDigitColor);
        else
            cell.setTextColor(correctDigitColor);
    }

    /**
     * Does nothing in this class.
     */
    public void blink(EditText cell, boolean isOn) {

    }

    /**
     * Does nothing here; SudofunActivity overrides it to clear the cell.
     */
    public void digitDeleted(int pos, ImageView int_square_img, EditText cell) {

    }

    public void printCell(final ImageView imgV, EditText cell, int position, int digit) {
        // begin digits
        if(!sudoku.baseTable[position].equals("0") ) {
            cell.setFocusable(false);
            cell.setText(digit != 0 ? String.valueOf(digit) : "");
            cell.getBackground().setColorFilter(beginDigitColor, PorterDuff.Mode.MULTIPLY);
        }
        else {

            cell.setText(digit != 0 ? String.valueOf(digit) : "");
        }

    }

    public void setCustomGriditemParams(View view, int position) {
        int wSpacing = (int) (5 * getResources().getDisplayMetrics().density);

        int size = UI_SQUARE_SIZE;
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));

        // Every cell moves by one gap, plus one more for each block boundary it passes. On a
        // 9-wide board with 3-wide blocks, column 4 moves two gaps and column 7 moves three. On a
        // 4-wide board, the third-block test is never met.
        view.setTranslationX(wSpacing);
        view.setTranslationY(wSpacing);

        if ((position % sudoku.squareSize) >= (sudoku.subSquareSize)) {
            view.setTranslationX(wSpacing*2);
        }

        if ((position % sudoku.squareSize) >= (sudoku.subSquareSize * 2)) {
            view.setTranslationX(wSpacing*3);
        }

        if ((position / sudoku.squareSize) >= (sudoku.subSquareSize)) {
            view.setTranslationY(wSpacing*2);
        }

        if ((position / sudoku.squareSize) >= (sudoku.subSquareSize * 2)) {
            view.setTranslationY(wSpacing*3);
        }

    }

}
