/*
 * Runs a quizzle round on a 4 by 4 grid of category buttons over a picture, plus an answer
 * thumbnail at the top right. onCreate sizes the thumbnail, then builds a GameQuizzle whose board
 * launches a question activity with request code 0 for each tapped cell. onActivityResult scores
 * that result against the cell held in the board's btn_pos. Tapping the thumbnail opens a dialog
 * for guessing the picture's title; a right guess hides the grid and plays the wait animation,
 * whose end shows the description. Once right plus wrong question counts reach the grid size, the
 * thumbnail moves to the screen centre.
 */
package com.teltano.games.legacy.games.quizzle.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameImageActivity;
import com.teltano.games.legacy.games.quizzle.models.ButtonLogic;
import com.teltano.games.legacy.games.quizzle.models.GameQuizzle;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ImageTextButton;

/**
 * GameImageActivity pour le quizzle
 */
public class QuizzleGameActivity extends GameImageActivity implements Animation.AnimationListener {
    private static final String TAG = QuizzleGameActivity.class.getSimpleName();

    /**
     * Result codes a question activity is expected to return; any other code leaves the score and
     * the button unchanged but still clears questionChoosed.
     */
    public final static int RESULT_CODE_GOOD_ANSWER = 1;
    public final static int RESULT_CODE_WRONG_ANSWER = 2;

    private int width, height;
    private final static int COLS = 4;
    private final static int ROWS = 4;

    // Maximum number of questions possible, depending on the size of the grid
    public int nbrQuestions = getCols() * getRows();

    /**
     * Built in initializeGame; holds the board, the current quizzle and the random titles listed
     * in the answer dialog.
     */
    public GameQuizzle game;

    /**
     * Read from a boolean resource in initialize; the board uses it to choose between category
     * pictures and category names on the grid buttons.
     */
    public boolean quizzleWithImageButtons;

    public ImageView answerView;
    Dialog dialogAnswerQuestion;
    public int answer;

    /**
     * Set by the board when a grid button opens a question and cleared in onActivityResult, so
     * only one question activity is open at a time.
     */
    public boolean questionChoosed;

    // Number of answer attempts
    private int trials = 0;

    // Animations
    Animation wait;

    private int answer_width, answer_height;

    @Override
    public void onCreate(Bundle savedInstanceState) throws IllegalArgumentException {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_quizzle_layout);

        Log.d(TAG, "onCreate()");
        // The early return skips all game setup when doFinish is already set after super.onCreate.
        if (doFinish) {
            return;
        }
        initialize();

        // Scores start at zero: score1 counts right questions, score2 wrong questions, score3
        // wrong picture guesses, and score4 is the perfect-game flag set in calculScore.
        gameScore.setScores(0, 0);
        gameScore.setScore3(0);
        gameScore.setScore4(0);

        gameMode = Game.currentGame.mode;
        // nbChallenges equals the grid size, 16 for the fixed 4 by 4 grid.
        nbChallenges = getRows() * getCols();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // Get the size of the answer
        answer_height = height / 9;
        // The thumbnail is square with a side of one ninth of the screen height, e.g. 120 px on a
        // 1080 px tall screen.
        answer_width = answer_height;

        // Configure the view of the answer in the layout
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(answer_width, answer_height);
        int answer_top = answer_height / 4;
        // The left margin leaves a gap of a quarter side between the thumbnail and the right edge:
        // a 120 px side gives a top margin of 30 and a left margin of width minus 150.
        int answer_right = answer_width * 5 / 4;
        params.topMargin = answer_top;
        params.leftMargin = width - answer_right;
        answerView = findViewById(R.id.answer_quizzle);
        answerView.setLayoutParams(params);
        answerView.bringToFront();
        // Kept hidden until onActivityResult finds every question answered.
        answerView.setVisibility(View.GONE);

        // Must run after answerView is assigned, because the Board built by the game reads
        // answerView to attach its click listener.
        initializeGame();
    }

    @Override
    public void initialize() {
        Log.d(TAG, "initialize");
        quizzleWithImageButtons = Tools.isResourceTrue(this, R.string.quizzle_with_image_button);

        wait = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wait);
        // The listener is this activity, so onAnimationEnd shows the description once the wait
        // animation finishes.
        wait.setAnimationListener(this);
        wait.setDuration(getResources().getInteger(R.integer.duration_puzzle_quizzle_wait_anim));

        super.initialize();
    }

    /**
     * Intianlizes the game by generating the board and the elements depending on the level*
     */
    public void initializeGame() {
        // A new GameQuizzle is created on each call and loads the level of the current game.
        game = new GameQuizzle(this, null);
        game.loadGame(Game.currentGame.level);
    }

    /**
     * Called when the level is loaded
     */
    public void finishInitialisation() {
        currentGameImage = game.currentQuizzle;
        // A missing quizzle ends the activity with the passynchro_res message.
        if (currentGameImage == null) {
            quitCurrentActivity(getString(R.string.passynchro_res));
        } else {
            if (Game.getBilingualManager() != null) {
                String language;
                // Looks for a string array resource named after the game mnemonic plus
                // "Languages"; when it exists, its entry at Game.language is used, otherwise the
                // app language.
                int res_id = getResources().getIdentifier(Game.currentGame.mnemonic + "Languages", "array", getPackageName());
                if (res_id != 0) {
                    String[] langtmp = getResources().getStringArray(res_id);
                    language = langtmp[Game.language];
                } else {
                    language = AppManager.getAppManager().getLang();
                }

                // The language code also picks the flag name, e.g. "flag_fr" for language "fr".
                currentGameImage.flagName = "flag_" + language;

                // Set description
                Game.getBilingualManager().setBilingualDescription(currentGameImage, this, language);
            }
        }
    }

    public int getCols() {
        return COLS;
    }

    public int getHeight() {
        return height;
    }

    public int getRows() {
        return ROWS;
    }

    public int getTrials() {
        return trials;
    }

    public int getWidth() {
        return width;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult()");
        // Request code 0 is the one the board uses when launching a question, and btn_pos still
        // points at the cell that was tapped.
        if (requestCode == 0) {
            Button currentButton = game.board.getButtons()[game.board.btn_pos[0]][game.board.btn_pos[1]];
            Log.i(TAG, "Result code: " + resultCode);

            if (resultCode == QuizzleGameActivity.RESULT_CODE_GOOD_ANSWER) {
                gameScore.incrementScore1();
                nbRightAnswers++;
                // A right answer counts in score1 and nbRightAnswers and flickers the cell with
                // true.
                ButtonLogic.setButtonFlickering(currentButton, true, this);

            } else {
                if (resultCode == QuizzleGameActivity.RESULT_CODE_WRONG_ANSWER) {
                    gameScore.incrementScore2();
                    nbWrongAnswers++;
                    // A wrong answer counts in score2 and makes the cell unclickable, which
                    // getBoxesState later records as answered wrong while it stays visible.
                    currentButton.setClickable(false);
                    ButtonLogic.setButtonFlickering(currentButton, false, this);
                }
            }
            // Clearing the flag lets the board open the next question.
            questionChoosed = false;
        }
        // Launch the animation of the answer when the game is finished
        if (isGameQuestionsFinished()) {
            answerView.setVisibility(View.VISIBLE);
            RelativeLayout layout = findViewById(R.id.root);
            // After 4 seconds the thumbnail's centre in the window is measured and moved onto the
            // middle of SCREEN_WIDTH by SCREEN_HEIGHT, growing to 1.5 times over 3 seconds.
            layout.postDelayed(() -> {
                int[] coords = new int[2];
                answerView.getLocationInWindow(coords);

                int targetCenterX = SCREEN_WIDTH / 2;
                int targetCenterY = SCREEN_HEIGHT / 2;
                float translateX = targetCenterX - (coords[0] + answerView.getWidth() / 2);
                float translateY = targetCenterY - (coords[1] + answerView.getHeight() / 2);

                answerView.animate().translationX(translateX).translationY(translateY)
                        .scaleX(1.5f).scaleY(1.5f).setDuration(3000).start();
            }, 4000);
        }
    }

    protected boolean isGameQuestionsFinished() {
        // True once right plus wrong answers reach nbrQuestions, 16 for the 4 by 4 grid; wrong
        // picture guesses in score3 do not count.
        return nbrQuestions <= gameScore.getScore1() + gameScore.getScore2();
    }

    /**
     * Ids of the dialog's radio buttons by child position, rebuilt each time the dialog is
     * created; entries for children that are not radio buttons stay 0.
     */
    int[] radioButtonsId;

    /**
     * Platform Games Function
     * Creates a popup answer the questions
     */
    public void createInputDialog() {
        dialogAnswerQuestion = new Dialog(QuizzleGameActivity.this, R.style.DialogFullscreen);
        dialogAnswerQuestion.setContentView(R.layout.game_quizzle_dialog_choose_answer);
        dialogAnswerQuestion.setCanceledOnTouchOutside(false);

        RadioGroup radioGroup = dialogAnswerQuestion.findViewById(R.id.radiogroup);
        int nbrRadioButtons = radioGroup.getChildCount();

        radioButtonsId = new int[nbrRadioButtons];
        for (int i = 0; i < nbrRadioButtons; i++) {
            View element = radioGroup.getChildAt(i);
            if (element instanceof RadioButton) {
                RadioButton radio = (RadioButton) element;
                radioButtonsId[i] = radio.getId();
                // Only as many options as there are random titles are shown; extra radio buttons
                // are blanked and hidden.
                if (i < game.randomTitles.length) {
                    radio.setText(game.randomTitles[i]);
                    radio.setVisibility(View.VISIBLE);
                } else {
                    radio.setText("");
                    radio.setVisibility(View.GONE);
                }
            }
        }

        ImageTextButton confirm = dialogAnswerQuestion.findViewById(R.id.button_confirm);
        // The confirm button style depends on app_sub_name: converted for "EHPAD", white text for
        // "COMPETITION", unchanged otherwise.
        if (getResources().getString(R.string.app_sub_name).equals("EHPAD")) {
            confirm.convertToEhpad();
        } else if (getResources().getString(R.string.app_sub_name).equals("COMPETITION")) {
            confirm.setTextColor(getResources().getColor(R.color.white));
        }

        confirm.setSoundEffectsEnabled(false);
        confirm.setOnClickListener((view -> {
            Log.d(TAG, "onClick() - button confirm");
            // index stays -1 when no option is checked, and that value is passed to verifyAnswer.
            int index = -1;
            if (radioGroup.getCheckedRadioButtonId() != -1) {
                Log.d(TAG, "An answer was chosen");
                index = radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId()));
                int checked_id = radioGroup.getCheckedRadioButtonId();
                // The position found in radioButtonsId replaces the indexOfChild value, so index
                // follows the order of randomTitles.
                for (int i = 0; i < radioButtonsId.length; i++) {
                    if (radioButtonsId[i] == checked_id) {
                        index = i;
                        break;
                    }
                }
            }
            Log.d(TAG, "onClick() - button confirm : index :" + index + ",null");
            System.out.println("game.currentQuizzle : " + game.currentQuizzle);
            // Every confirm counts as a trial, right or wrong, even with nothing checked.
            trials++;
            if (game.verifyAnswer(index)) {
                Log.d(TAG, "Right answer");
                setPictureRightAnswer();

            } else {
                Log.d(TAG, "Wrong answer");
                // A wrong guess adds to score3, which blocks the perfect-game flag in calculScore,
                // and the dialog closes so the player can keep opening questions.
                gameScore.incrementScore3();
                SoundsManager.getInstance().playSoundForWrongAnswer();
                Tools.showToastBackgroundWhite(QuizzleGameActivity.this, getResources().getString(R.string.incorrect_answer));
                dialogAnswerQuestion.dismiss();
            }
        }));

        ScrollView sv = dialogAnswerQuestion.findViewById(R.id.ScrlView);

        Button buttonUp = dialogAnswerQuestion.findViewById(R.id.button_scroll_up);
        // The two buttons jump the option list to its top or bottom.
        buttonUp.setOnClickListener((view) -> sv.fullScroll(View.FOCUS_UP));
        Button buttonDown = dialogAnswerQuestion.findViewById(R.id.button_scroll_down);
        buttonDown.setOnClickListener((view) -> sv.fullScroll(View.FOCUS_DOWN));

        dialogAnswerQuestion.show();
    }

    /**
     * Animation when the answer is right
     */
    protected void setPictureRightAnswer() {
        SoundsManager.getInstance().playSoundForCorrectAnswer();
        Tools.showToastBackgroundWhite(QuizzleGameActivity.this, getResources().getString(R.string.correct_answer) + " \"" + game.currentQuizzle.title + "\"");
        try {
            // changeAllButtonsTo declares InterruptedException, so the dismissal and the animation
            // start sit in the same try block and are skipped if it throws.
            ButtonLogic.changeAllButtonsTo("invisible", game.board.getButtons());
            dialogAnswerQuestion.dismiss();
            // The wait animation ends in onAnimationEnd, which shows the description.
            answerView.startAnimation(wait);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void calculScore() {
        super.calculScore();
        // The game has perfect score if there is no mistake
        if (gameScore.getScore3() == 0 && gameScore.getGameStatus() != 1) {
            gameScore.setScore4(1);
        }
        Log.d(TAG, "calculScore : " + gameScore.toString());
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        showDescription(R.drawable.quizzle_play_sound_description, R.drawable.quizzle_zoom_in, R.drawable.quizzle_zoom_out);
        Log.d("test", "dialog3 showed");
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }
}
