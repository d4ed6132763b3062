/*
 * Builds the quizzle grid of ROWS by COLS buttons inside the activity's table layout, over the
 * quizzle picture, and restores each cell from a saved state string. Cells are indexed row-major,
 * index = row * COLS + col, and the same order is used for each cell's challenge, the saved state
 * entries and getBoxesState. The constructor builds the table, then attaches listeners: an
 * unanswered cell launches the question activity with request code 0 and records its position in
 * btn_pos for the activity's onActivityResult, and the activity's answer thumbnail opens the guess
 * dialog.
 */
package com.teltano.games.legacy.games.quizzle.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.teltano.games.R;
import com.teltano.games.legacy.common.models.GlideApp;
import com.teltano.games.legacy.games.quizzle.activities.QCMCustomDialogActivity;
import com.teltano.games.legacy.games.quizzle.activities.QuizzleGameActivity;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;

import java.util.Arrays;

/**
 * Board class
 */
public class Board {
    private static final String TAG = Board.class.getSimpleName();
    private Context context;
    private TableLayout tl;
    private TableRow[] tab_rows;
    private Button[][] buttons;
    private GameQuizzle game;
    /**
     * One cell's width and height in pixels, computed in createBoard.
     */
    private int[] dims;
    private int width = 0, height = 0;

    private QuizzleGameActivity gact;
    private ImageView answer;
    /**
     * Row and column of the last tapped cell, written by the grid listener and read by the
     * activity when the question result comes back.
     */
    public int[] btn_pos = new int[2];

    private int ROWS;
    private int COLS;

    // Le nom de la catégorie générale
    private final String cultureCat = "culture";

    /**
     * Codes stored per cell in the saved grid string and produced by getBoxesState.
     */
    private static final int QUESTION_NOT_ANSWERED = 0;
    private static final int QUESTION_ANSWERED_WRONG = 1;
    private static final int QUESTION_ANSWERED_RIGHT = 2;

    /**
     * Two frame colours alternated by (row + col) % 2, giving a checkerboard of cells.
     */
    private int[] frameBackgroundColors = {R.color.quizzle_frame_background1, R.color.quizzle_frame_background2};

    /**
     * Constructor
     * @param context
     * @param game
     * @param savedGrid
     */
    Board(Context context, GameQuizzle game, String savedGrid) {
        this.context = context;

        // The context must be a QuizzleGameActivity; its grid size, screen size and answerView are
        // read here.
        gact = (QuizzleGameActivity) context;
        ROWS = gact.getRows();
        COLS = gact.getCols();
        this.game = game;
        this.width = gact.getWidth();
        this.height = gact.getHeight();
        // createBoard runs before answer is read and before setListeners, which needs both the
        // buttons and the answer view; answerView must already be set on the activity.
        createBoard();
        answer = gact.answerView;
        setListeners(savedGrid);
    }

    /**
     * Creates the grid of the game
     */
    private void createBoard() {
        Log.d(TAG, "createBoard");
        // Creattion of the grid dynamically, the images are added as the background of the grid
        tab_rows = new TableRow[ROWS];
        buttons = new Button[ROWS][COLS];
        dims = new int[2];
        // Each cell is the screen divided by the grid, e.g. 1920 by 1080 on a 4 by 4 grid gives
        // 480 by 270 pixels.
        dims[0] = width / COLS;
        dims[1] = height / ROWS;

        tl = gact.findViewById(R.id.myTableLayout);
        // The picture becomes the table's background, so it shows wherever buttons are invisible.
        setBackgroundPicture();
        createRows();
        createButtons();
        addButtonsToRows();
        addRowsToTableLayout();
    }

    /**
     * Creates the rows
     */
    private void createRows() {
        for (int row = 0; row < tab_rows.length; row++) {
            tab_rows[row] = addRow();
        }
    }

    /**
     * Creates a row
     * @return
     */
    private TableRow addRow() {
        TableRow r = new TableRow(this.context);
        // MATCH_PARENT with weight 1 shares the table's height equally among rows.
        r.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
        return r;
    }

    /**
     * Creates the buttons of the grid
     */
    private void createButtons() {
        int nrows = buttons.length;
        int ncols = buttons[0].length;
        // One LayoutParams object with weight 1 is shared by every button, so all cells get the
        // same size.
        TableRow.LayoutParams buttonLayoutParams = new TableRow.LayoutParams(dims[0], dims[1], 1.0f);
        for (int row = 0; row < nrows; row++) {
            for (int col = 0; col < ncols; col++) {
                buttons[row][col] = new Button(this.context);
                buttons[row][col].setLayoutParams(buttonLayoutParams);
                buttons[row][col].setTextColor(ContextCompat.getColor(context, R.color.black));
            }
        }
    }

    /**
     * Adds the buttons to the rows
     */
    private void addButtonsToRows() {
        int nrows = buttons.length;
        int ncols = buttons[0].length;

        for (int i = 0; i < nrows; i++) {
            for (int j = 0; j < ncols; j++) {
                tab_rows[i].addView(buttons[i][j]);
            }
        }
    }

    /**
     * Return the state of the grid
     * @return
     */
    public String getBoxesState() {
        // Builds a comma-separated row-major list of codes, e.g. "0,2,1,...": a clickable cell is
        // 0, an unclickable invisible cell is 2 and an unclickable visible cell is 1.
        String s_boxes = "";
        for (int i = 0; i < this.ROWS; i++) {
            for (int j = 0; j < this.COLS; j++) {
                // Vérifie si la case est déjà cliquée (et répondue)
                if (gact.quizzleWithImageButtons) {
                    if (buttons[i][j].isClickable()) {
                        s_boxes += QUESTION_NOT_ANSWERED;
                    } else {
                        if (buttons[i][j].getVisibility() == View.INVISIBLE) {
                            s_boxes += QUESTION_ANSWERED_RIGHT;
                        } else {
                            s_boxes += QUESTION_ANSWERED_WRONG;
                        }
                    }
                } else {
                    if (buttons[i][j].isClickable()) {
                        s_boxes += QUESTION_NOT_ANSWERED;
                    } else {
                        if (buttons[i][j].getVisibility() == View.INVISIBLE) {
                            s_boxes += QUESTION_ANSWERED_RIGHT;
                        } else {
                            s_boxes += QUESTION_ANSWERED_WRONG;
                        }
                    }
                }
                // The comma is left out only when i * j equals (COLS - 1) * (ROWS - 1); on the 4
                // by 4 grid that value 9 is reached only at the last cell (3, 3), so the list has
                // no trailing comma.
                if (i * j != (COLS - 1) * (ROWS - 1)) {
                    s_boxes += ",";
                }
            }
        }
        Log.d(TAG, "Boxes state : " + s_boxes);
        return s_boxes;
    }


    /**
     * Adds the rows to the table layout
     */
    private void addRowsToTableLayout() {
        TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f);

        for (TableRow row : tab_rows) {
            tl.addView(row, rowLayoutParams);
        }
    }

    /**
     * Sets the background on the grid depending on the picture
     */
    private void setBackgroundPicture() {
        Log.d(TAG, "setBackgroundPicture");
        if (game.currentQuizzle != null) {
            // The activity's image loader is tried first; when it reports failure and the quizzle
            // has a path, Glide downloads STIMART_URL plus the path and sets it as the table
            // background asynchronously once ready.
            boolean imageLoaded = ((QuizzleGameActivity) context).imageLoader.loadImageBackground(game.currentQuizzle.image, tl);

            if (!imageLoaded && game.currentQuizzle.path != null) {
                Log.d(TAG, "setBackgroundPicture with Glide library");
                SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        tl.setBackground(resource);
                    }
                };

                GlideApp.with((QuizzleGameActivity) context).load(ConnectionConstants.STIMART_URL + game.currentQuizzle.path).into(target);
            }
        }
    }

    /**
     * Associate the click buttons depending on the state of the grid, then fill it
     * @param savedGrid
     */
    private void setListeners(String savedGrid) {
        Log.d(TAG, "savedGrid : " + savedGrid);
        int[] savedGridArray;
        // If the grid isn't empty (board not completed), I parse the string to an array
        if (savedGrid != null && !savedGrid.equals("")) {
            savedGridArray = new int[savedGrid.split(",").length];
            for (int i = 0; i < savedGrid.split(",").length; i++) {
                savedGridArray[i] = Integer.parseInt(savedGrid.split(",")[i]);
            }
        } else {
            // Si la grille vient d'etre initialisee (nouvelle partie), on creee la grille initiale et on la remplit
            savedGridArray = new int[COLS * ROWS];
            // Null or empty input gives every cell QUESTION_NOT_ANSWERED.
            Arrays.fill(savedGridArray, QUESTION_NOT_ANSWERED);
        }

        // The thumbnail opens the guess dialog only while the picture is not yet answered.
        View.OnClickListener imageQuestionListener = view -> {
            if (!game.getImgAnswered()) {
                gact.createInputDialog();
            }
        };

        answer.setOnClickListener(imageQuestionListener);

        View.OnClickListener gridQuestionListener = view -> {
            // When the game start no box is clicked
            if (!gact.questionChoosed && !game.getImgAnswered() && view.isClickable()) {
                gact.questionChoosed = true;
                btn_pos = ButtonLogic.findButton(view, buttons);
                // Row-major challenge index, e.g. row 2, column 1 gives 4 * 2 + 1 = 9, sent to the
                // question activity as "index".
                int index = COLS * btn_pos[0] + btn_pos[1];
                Intent intent;
                Class activity = QCMCustomDialogActivity.class; // default qcm activity

                Log.d(TAG, "Check which qcm activity to use");
                String nextActivity = context.getResources().getString(R.string.custom_qcm_dialog_activity);
                Log.d(TAG, "class name = " + nextActivity);

                // A non-empty custom_qcm_dialog_activity string names an Activity class that
                // replaces QCMCustomDialogActivity; it is instantiated only to get its class, and
                // any exception keeps the default.
                if (nextActivity != null && !nextActivity.isEmpty()) {
                    try {
                        Log.d(TAG, "Try to use custom qcm activity");
                        activity = ((Activity) Class.forName(nextActivity).newInstance()).getClass();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                gact.stopChronoOnPause = false;
                intent = new Intent(context, activity);
                intent.putExtra("index", index);
                // Request code 0 is the one onActivityResult in the activity checks.
                gact.startActivityForResult(intent, 0);
            }
        };

        int index = 0;
        for (int buttonsRow = 0; buttonsRow < buttons.length; buttonsRow++) {
            for (int buttonsCol = 0; buttonsCol < COLS; buttonsCol++) {
                String message;
                // Challenges are fetched in the same row-major order as the saved states, so index
                // always equals buttonsRow * COLS + buttonsCol.
                String category = game.getChallenge(buttonsRow * COLS + buttonsCol).getCategory();
                // A missing or plain "culture" category becomes "culture_" plus the alternate app
                // language, so resource names look like quizzle_cat_culture_fr.
                if ((category == null) || (category.equals(cultureCat))) {
                    category = cultureCat + "_" + AppManager.getAppManager().getLangAlter();
                }

                // Sets the image for the buttons
                if (gact.quizzleWithImageButtons) {
                    String uri = "quizzle_cat_" + category;
                    Log.d(TAG, "uri : " + uri);
                    // Lecture du fichier du common en cas d'erreur de location du drawable
                    int resId = context.getResources().getIdentifier(uri, "drawable", context.getPackageName());

                    if (resId == 0) {
                        resId = context.getResources().getIdentifier("quizzle_cat_culture_fr", "drawable", context.getPackageName());
                    }

                    if (resId == 0) {
                        resId = context.getResources().getIdentifier("quizzle_cat_culture", "drawable", context.getPackageName());
                    }

                    Drawable d = context.getResources().getDrawable(resId);

                    int answerState = savedGridArray[index];
                    // Unanswered cells show the category picture on the right and get the question
                    // listener; answered cells get no listener and are made unclickable, wrong
                    // ones with a plain frame colour and right ones hidden.
                    if (answerState == QUESTION_NOT_ANSWERED) {
                        buttons[buttonsRow][buttonsCol].setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                        buttons[buttonsRow][buttonsCol].setOnClickListener(gridQuestionListener);

                    } else if (answerState == QUESTION_ANSWERED_WRONG) {
                        buttons[buttonsRow][buttonsCol].setBackgroundColor(context.getResources().getColor(frameBackgroundColors[(buttonsRow + buttonsCol) % 2]));
                        buttons[buttonsRow][buttonsCol].setClickable(false);

                    } else if (answerState == QUESTION_ANSWERED_RIGHT) {
                        ButtonLogic.btnSetInvisible(buttons[buttonsRow][buttonsCol]);
                        buttons[buttonsRow][buttonsCol].setClickable(false);
                    }

                } else {
                    message = "cat_" + category;
                    // Text mode shows the category name from the string cat_<category>, falling
                    // back to cat_culture when it does not exist.
                    int resId = context.getResources().getIdentifier(message, "string", context.getPackageName());
                    if (resId == 0) {
                        //	In the case where the category doesn't exist
                        message = "cat_" + "culture";
                        resId = context.getResources().getIdentifier(message, "string", context.getPackageName());
                    }
                    buttons[buttonsRow][buttonsCol].setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.quizzle_box_text_size));
                    buttons[buttonsRow][buttonsCol].setTypeface(Typeface.DEFAULT_BOLD);
                    buttons[buttonsRow][buttonsCol].setTextColor(context.getResources().getColor(R.color.quizzle_category_name));

                    int answerState = savedGridArray[index];
                    if (answerState == QUESTION_NOT_ANSWERED) {
                        buttons[buttonsRow][buttonsCol].setText(context.getResources().getString(resId));
                        buttons[buttonsRow][buttonsCol].setOnClickListener(gridQuestionListener);

                    } else if (answerState == QUESTION_ANSWERED_WRONG) {
                        buttons[buttonsRow][buttonsCol].setText("");
                        buttons[buttonsRow][buttonsCol].setBackgroundResource(R.drawable.quizzle_cadre_hide);
                        buttons[buttonsRow][buttonsCol].setClickable(false);

                    } else if (answerState == QUESTION_ANSWERED_RIGHT) {
                        ButtonLogic.btnSetInvisible(buttons[buttonsRow][buttonsCol]);
                        buttons[buttonsRow][buttonsCol].setClickable(false);
                    }
                }

                // To add the frame to the cell
                if (ROWS * COLS > 0) {
                    // Only unanswered cells get a frame here: the alternating colour in image
                    // mode, the quizzle_cadre drawable in text mode.
                    if (savedGridArray[index] == QUESTION_NOT_ANSWERED) {
                        if (gact.quizzleWithImageButtons) {
                            buttons[buttonsRow][buttonsCol].setBackgroundColor(context.getResources().getColor(frameBackgroundColors[(buttonsRow + buttonsCol) % 2]));
                        } else {
                            buttons[buttonsRow][buttonsCol].setBackgroundResource(R.drawable.quizzle_cadre);
                        }
                    }
                }
                // Advances once per cell, keeping index equal to buttonsRow * COLS + buttonsCol.
                index++;
            }
        }
    }

    /**
     * Getter button (on grid)
     * @return
     */
    public Button[][] getButtons() {
        return buttons;
    }

}
