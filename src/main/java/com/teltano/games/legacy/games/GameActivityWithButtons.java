/*
 * Runs a single-player quiz screen: each question shows four answer buttons in a two-by-two grid,
 * and in animal mode an image sits inside each button. onCreate sets up the layout and buttons,
 * then loadData fetches the questions on a background thread and shows the first one on the UI
 * thread. A click is scored by checkAnswer, the right and wrong buttons are coloured, and
 * gameNextStep runs after a delay until gameIsOver. The Previous and Next buttons let the player
 * review past questions, using the answers saved in responses, or skip the current one.
 * Text-to-speech reads the title and then each option in turn through onSpeechDone.
 */
package com.teltano.games.legacy.games;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.utils.TextToSpeechManager;

import java.util.Objects;

/**
 * Base activity for four-option games; subclasses supply the layout through
 * setContentViewWithLayout and can override getIdImage, setButtonParameters and the other
 * protected hooks.
 */
public abstract class GameActivityWithButtons extends GameActivity
        implements View.OnClickListener, TextToSpeechManager.TextToSpeechListener {

    private static final String TAG = "GameActivityWithButtons";
    protected int nbPlayers = 1;
    /**
     * Handler bound to the thread that creates the activity, which is the UI thread.
     */
    protected final Handler uiThreadHander = new Handler();
    public TextView title;
    protected ImageView backgroundImage;
    /**
     * Indexed [player][option]; only row 0 is filled, with four buttons, so option i of the
     * current question is always shown on buttonOptionsPlayer[0][i].
     */
    protected Button[][] buttonOptionsPlayer;
    /**
     * Per player, the button showing the right answer after a click; checkAnswer or onClick sets
     * it, then onClick colours it.
     */
    protected Button[] btnCorrectAnswerPlayer = new Button[1];
    protected ColorizableButton buttonPrevious, buttonNext;
    /**
     * Field initializers run in order, so nbPlayers is already 1 and this array has one slot; its
     * runtime type is ChallengeQuestion[], so storing any other Challenge subtype throws
     * ArrayStoreException.
     */
    protected Challenge[] challenges = new ChallengeQuestion[nbPlayers];
    protected ProgressDialog progressDialog;

    protected int width;
    protected int height;

    protected boolean isButtonsEnabled;

    protected ImageView[][] ivOptionsPlayer;

    protected int buttonTextDefaultColor;
    protected float buttonTextSize, buttonTextSmall, buttonTextLarge;
    protected ColorizableButton audioDescriptionButton;
    protected int nbButtons;
    /**
     * Index of the option being read aloud; -1 means the title is being read or nothing is, so the
     * next onSpeechDone starts at option 0.
     */
    int questionToRead = -1;
    protected int delayNewQuestion;
    /**
     * Answer index chosen for each question, kept for review; -1 marks a skipped question. It is
     * sized in onCreate once loadData has set nbQuestions.
     */
    protected int[] responses;
    /**
     * Question currently on screen; it is lower than indexCurrentChallenge while the player
     * reviews earlier questions.
     */
    protected int indexCurrentPosition;
    /**
     * Question that is still waiting for an answer; showChallenge enables the buttons only at or
     * past this index.
     */
    protected int indexCurrentChallenge;
    protected int nbQuestions;
    protected int buttonDefaultDrawable;
    protected int buttonPreviousDrawableId, buttonNextDrawableId;
    /**
     * These four margins are percentages of the screen width or height, set by setButtonParameters
     * and turned into pixels by positionButtons.
     */
    protected int buttonMarginLeft1; //Top-Left button
    protected int buttonMarginLeft2; //Top-Right button
    protected int buttonMarginTop1; //Top-Left button
    protected int buttonMarginTop2; //Bottom-Left button
    protected int answerWidth;
    protected int answerHeight;
    protected ChallengeProvider challengeProvider;
    protected boolean chronoOn;
    protected ChallengeGame currentChallengeGame;
    protected boolean isDifficult = false;
    protected boolean isGameAnimal = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent sets doFinish when the activity is already closing, so no views or data are
        // set up.
        if (doFinish)
            return;

        delayNewQuestion = getResources().getInteger(R.integer.duration_delay_new_question);
        // The layout must be set before any findViewById call below.
        setContentViewWithLayout();
        title = findViewById(R.id.gameTitle);
        if (Objects.equals(Game.currentGame.mode, "animal")) {
            isGameAnimal = true;
        }

        // initialize creates currentChallengeGame, which loadData's thread uses, so it must run
        // first.
        initialize();
        initializeGameButtons();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Chargement en cours");
        progressDialog.show();

        // loadData assigns nbQuestions before it starts its thread, so responses gets the right
        // size on the next line; no click can reach responses before onCreate returns, because the
        // first question is shown through runOnUiThread.
        loadData();
        responses = new int[nbQuestions];
    }

    /**
     * A positive drawable id loads a nine-patch background into the root layout; zero or a
     * negative value falls back to the game's light background colour.
     */
    protected void setBackground(int idDrawableBackground) {

        RelativeLayout root = findViewById(R.id.root);

        if (idDrawableBackground > 0) {
            imageLoader.loadNinePatchBackground(idDrawableBackground, root);
        } else {
            root.setBackgroundColor(getResources().getColor(Game.currentGame.colorGameBackgroundLightId));
        }

    }

    /**
     * Fetches the questions off the UI thread and hands every view change back through
     * runOnUiThread; the progress dialog stays up until one of the two outcomes dismisses it.
     */
    protected void loadData() {

        nbQuestions = ChallengeGame.standardChallengeLength;

        new Thread() {
            public void run() {
                final ChallengeQuestion[] challenges = challengeProvider.getChallenges(Game.currentGame.level, ChallengeGame.standardChallengeLength, isDifficult);

                // No questions came back, so the player sees a message and the activity closes
                // instead of showing an empty board.
                if (challenges == null) {
                    runOnUiThread(() -> {
                        Tools.showToastBackgroundWhite(getApplicationContext(), GameActivityWithButtons.this.getString(R.string.passynchro_res));
                        progressDialog.dismiss();
                        finish();
                    });
                } else {

                    for (ChallengeQuestion q : challenges) {
                        Log.d(TAG, "challenges : " + q.toStringWithOptions());
                    }

                    currentChallengeGame.setChallenges(challenges);
                    // The round index of player 0 becomes both the position on screen and the
                    // pending question, so the first question is shown as answerable.
                    indexCurrentPosition = currentChallengeGame.getRoundPlayer(0);
                    indexCurrentChallenge = indexCurrentPosition;
                    GameActivityWithButtons.this.challenges[0] = (ChallengeQuestion) currentChallengeGame.getNextChallenge(0);
                    Log.d(TAG, "challenge loaded : " + GameActivityWithButtons.this.challenges[0].toString());
                    runOnUiThread(() -> {
                        showChallenge((ChallengeQuestion) GameActivityWithButtons.this.challenges[0], indexCurrentPosition);
                        progressDialog.dismiss();
                    });
                }
            }
        }.start();
    }

    @Override
    protected void initialize() {
        Log.d("GameActivityWithButtons", "initialize");
        // Resets the score, turns the chrono on and builds a one-argument ChallengeGame with play
        // style 0 and the standard number of rounds.
        gameScore.setScore3(0);
        chronoOn = true;
        currentChallengeGame = new ChallengeGame<>(1);
        currentChallengeGame.setStyleDeJeu(0);
        currentChallengeGame.setNumRounds(ChallengeGame.standardChallengeLength);
    }

    /**
     * Loads both sizes in pixels; setButtonParameters then picks one of them, so this must run
     * first.
     */
    protected void setButtonTextSize() {
        buttonTextLarge = getResources().getDimension(R.dimen.text_size_answer_large);
        buttonTextSmall = getResources().getDimension(R.dimen.text_size_answer_small);
    }

    /**
     * Wires the audio button, the four answer buttons and the navigation buttons, then sizes and
     * places the answers from the screen metrics. The order matters: the text sizes and screen
     * size must be known before setButtonParameters, and its results before any images or buttons
     * are positioned.
     */
    public void initializeGameButtons() {

        audioDescriptionButton = findViewById(R.id.audio_description);
        if (audioDescriptionButton != null) {
            // Without a speech engine the audio button is hidden, but it still gets its click
            // listener below.
            if (!TextToSpeechManager.engineIsOn()) {
                audioDescriptionButton.setVisibility(View.GONE);
            } else {
                // Switches speech to the game language when a main language is set; onDestroy
                // switches back.
                if (AppManager.getAppManager().getMainLang() != null)
                    TextToSpeechManager.handleMultipleLanguagesActivity(Game.language, AppManager.getAppManager().getMainLang());
                audioDescriptionButton.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
                audioDescriptionButton.refreshPressedColor();
                audioDescriptionButton.configureAudioDescriptionButton();
            }
            // Toggles reading: a click while speaking stops it, otherwise the title is read first
            // and onSpeechDone then goes through the options from index 0.
            audioDescriptionButton.setOnClickListener(view -> {
                if (TextToSpeechManager.isSpeaking()) {
                    TextToSpeechManager.stop();
                } else {
                    TextToSpeechManager.setListener(this);
                    questionToRead = -1;
                    TextToSpeechManager.speak(title.getText().toString());
                }
            });
        }

        buttonDefaultDrawable = R.drawable.background_button_option;

        buttonTextDefaultColor = getResources().getColor(R.color.black);

        setButtonTextSize();

        int[] buttonIds = new int[]{R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4};

        nbButtons = buttonIds.length;//4
        Log.d(TAG, "nbButtons = " + nbButtons);

        buttonOptionsPlayer = new Button[nbPlayers][nbButtons];

        // Each button's tag becomes its option index 0 to 3 in one-player games; otherwise the tag
        // from the layout is kept, and getButtonTag reads it either way.
        for (int i = 0; i < buttonOptionsPlayer[0].length; i++) {
            Log.d(TAG, "Looping to set button at index " + i + " ; found tag " + findViewById(buttonIds[i]).getTag());
            buttonOptionsPlayer[0][i] = findViewById(buttonIds[i]);
            buttonOptionsPlayer[0][i].setOnClickListener(this);
            if (Game.nbPlayer == 1) {
                Log.d(TAG, "Should not go here");
                buttonOptionsPlayer[0][i].setTag(i);
            }
        }

        // Layouts without navigation buttons make findViewById return null and the calls below
        // throw; the catch leaves buttonPrevious or buttonNext null, so other code checks them for
        // null before use.
        if (Game.nbPlayer < 2) {
            Log.d(TAG, "Should not go here either");
            try {
                NavigationButtonListener nbl = new NavigationButtonListener();

                buttonPrevious = findViewById(R.id.buttonPrevious);

                buttonPrevious.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
                buttonPrevious.refreshPressedColor();
                buttonPrevious.setOnClickListener(nbl);
                buttonPrevious.configurePreviousButton();
                // Nothing comes before the first question, so Previous starts disabled; Next stays
                // enabled because it also skips the current question.
                enableButtonPrevious(false);

                buttonNext = findViewById(R.id.buttonNext);
                buttonNext.setOnClickListener(nbl);
                buttonNext.setNormalColor(getResources().getColor(Game.currentGame.colorGameBackgroundDarkId));
                buttonNext.refreshPressedColor();
                buttonNext.configureNextButton();
                enableButtonNext(true);
            } catch (Exception e) {
                //Button not initialized, this is OK
            }
        }

        setSystemSoundEffectDisabledPlayer(0);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        setButtonParameters();

        // Percent to pixels with integer division: on a 1920 by 1080 screen in the large layout,
        // marginLeft1 is 1920 * 7 / 100 = 134 and marginTop2 is 1080 * 52 / 100 = 561.
        int marginLeft1 = width * buttonMarginLeft1 / 100; //Top-Left button
        int marginTop1 = height * buttonMarginTop1 / 100; //Top-Left button
        int marginLeft2 = width * buttonMarginLeft2 / 100; //Top-Right button
        int marginTop2 = height * buttonMarginTop2 / 100; //Bottom-Left button

        // Image views exist only in animal mode; ivOptionsPlayer stays null otherwise, which
        // gameIsOver checks.
        if (isGameAnimal) {
            ivOptionsPlayer = new ImageView[nbPlayers][nbButtons];
            positionImageViews(marginLeft1, marginTop1, marginLeft2, marginTop2);
        }

        //POSITION BUTTON AND IMAGE FOR ONE PLAYER
        positionButtons();

        for (int i = 0; i < nbButtons; i++) {
            //CHANGE APPEARANCE
            setButtonAppearance(buttonOptionsPlayer[0][i], buttonTextSize);
        }
    }

    /**
     * Turns off the system click sound on each of this player's buttons, since SoundsManager plays
     * its own sounds on an answer.
     */
    public void setSystemSoundEffectDisabledPlayer(int i) {
        Log.e(TAG, "setSystemSoundEffectDisabledPlayer");
        for (int j = 0; j < nbButtons; j++) {
            buttonOptionsPlayer[i][j].setSoundEffectsEnabled(false);
        }
    }

    /**
     * Removing the listener stops onSpeechDone from reading the next option after a click or
     * navigation.
     */
    private void resetTextToSpeech() {
        TextToSpeechManager.stop();
        TextToSpeechManager.removeListener();
        clearButtonAnimation();
        questionToRead = -1;
    }

    /**
     * Picks the large layout only for three app sub-names when the game asks for large buttons;
     * everything else uses the smaller layout. Width and height must already be set.
     */
    protected void setButtonParameters() {
        if ((getResources().getString(R.string.app_sub_name).equals("EHPAD") || getResources().getString(R.string.app_sub_name).equals("COCO_1") || getResources().getString(R.string.app_sub_name).equals("PAPY")) && Game.currentGame.hasLargeButtons) {
            answerWidth = width * 40 / 100;
            // On wide screens the height is a quarter of the screen: 1920 by 1080 gives a ratio of
            // 1.78, so the buttons are 768 by 270; at a ratio of 1.7 or less, the height is 0.391
            // of the width.
            if ((float) width / height > 1.7)
                answerHeight = height * 25 / 100;
            else
                answerHeight = ((int) (answerWidth * 0.391));
            buttonMarginTop1 = 22; //Top-Left button
            buttonMarginTop2 = 52; //Bottom-Left button
            buttonMarginLeft1 = 7; //Top-Left button
            buttonMarginLeft2 = 53; //Top-Right button
            buttonTextSize = buttonTextLarge;
        } else {

            // Small layout: on a 1280-pixel-wide screen the button is 396 wide and (int) (396 *
            // 0.302) = 119 high.
            answerWidth = width * 31 / 100;
            answerHeight = ((int) (answerWidth * 0.302));
            buttonMarginTop1 = 28; //Top-Left button
            buttonMarginTop2 = 48; //Bottom-Left button
            buttonMarginLeft1 = 13; //Top-Left button
            buttonMarginLeft2 = 56; //Top-Right button
            buttonTextSize = buttonTextSmall;
        }
    }

    /**
     * Places the grid: buttons 0 and 1 share the top row, 2 and 3 the bottom row, and 0 and 2
     * share the left column.
     */
    public void positionButtons() {

        int marginLeft1 = width * buttonMarginLeft1 / 100; //Top-Left button
        int marginTop1 = height * buttonMarginTop1 / 100; //Top-Left button
        int marginLeft2 = width * buttonMarginLeft2 / 100; //Top-Right button
        int marginTop2 = height * buttonMarginTop2 / 100; //Bottom-Left button

        setPositionButton(0, marginLeft1, marginTop1);
        setPositionButton(1, marginLeft2, marginTop1);
        setPositionButton(2, marginLeft1, marginTop2);
        setPositionButton(3, marginLeft2, marginTop2);
    }


    /**
     * Places one square image per option, half a button high, in the same grid slots as the
     * buttons.
     */
    public void positionImageViews(int marginLeft1, int marginTop1, int marginLeft2, int marginTop2) {

        RelativeLayout root = findViewById(R.id.root);
        int sizeImage = answerHeight / 2;
        ivOptionsPlayer[0][0] = createImageView(root, marginLeft1, marginTop1, sizeImage);
        ivOptionsPlayer[0][1] = createImageView(root, marginLeft2, marginTop1, sizeImage);
        ivOptionsPlayer[0][2] = createImageView(root, marginLeft1, marginTop2, sizeImage);
        ivOptionsPlayer[0][3] = createImageView(root, marginLeft2, marginTop2, sizeImage);
    }

    public void setButtonAppearance(Button b, float size) {

        Log.d(TAG, "setButtonAppearance ; Button tag = " + b.getTag());

        // Resets the look of a button that may have been coloured right or wrong, and bringToFront
        // moves it to the end of its parent's child list.
        b.setBackgroundResource(buttonDefaultDrawable);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        b.setTypeface(null, Typeface.BOLD);
        b.setVisibility(View.VISIBLE);
        b.setEnabled(true);
        b.bringToFront();
    }


    /**
     * isButtonsEnabled tracks only player 0, so showChallenge can skip enabling or disabling when
     * the state already matches.
     */
    public void enableButtonsPlayer(int player, boolean b) {

        for (int i = 0; i < nbButtons; i++) {

            buttonOptionsPlayer[player][i].setEnabled(b);
        }
        if (player == 0)
            isButtonsEnabled = b;
    }

    public void enableButtonPrevious(boolean b) {
        buttonPrevious.setEnabled(b);
    }

    public void enableButtonNext(boolean b) {
        buttonNext.setEnabled(b);
    }


    /**
     * Fills the four buttons with the question's options and default colours. A position at or
     * past the pending question stays answerable; an earlier one is shown read-only, with the
     * right option yellow if it was skipped, or green with the chosen wrong option in red.
     */
    protected void showChallenge(Challenge challenge, int position) {

        Log.i(TAG, "showChallenge() :" + position);
        ChallengeQuestion challengeQuestion = (ChallengeQuestion) challenge;
        for (int i = 0; i < nbButtons; i++) {
            buttonOptionsPlayer[0][i].setText((String) challengeQuestion.getOption(i));


            Log.i(TAG, "animal_text :" + (String) challengeQuestion.getOption(i));
            buttonOptionsPlayer[0][i].setBackgroundResource(buttonDefaultDrawable);
            buttonOptionsPlayer[0][i].setTextColor(getResources().getColor(R.color.black));
            if (isGameAnimal) {
                int idImg = getIdImage(challengeQuestion, i);
                ivOptionsPlayer[0][i].setImageResource(idImg);
            }
        }

        //CHECK IF IT HAS BEEN ANSWERED
        if (position >= indexCurrentChallenge) {
            if (!isButtonsEnabled)
                enableButtonsPlayer(0, true);
        } else {
            if (isButtonsEnabled)
                enableButtonsPlayer(0, false);
            //SHOW RIGHT ANSWER
            if (responses[position] == -1) //No answer
            {
                // responses holds -1 only for questions skipped with Next.
                buttonOptionsPlayer[0][challengeQuestion.getAnswerIndex()].setBackgroundResource(R.drawable.button_yellow);
            } else {
                buttonOptionsPlayer[0][challengeQuestion.getAnswerIndex()].setBackgroundResource(R.drawable.button_right);
                buttonOptionsPlayer[0][challengeQuestion.getAnswerIndex()].setTextColor(getResources().getColor(R.color.white));

                //SHOW WRONG ANSWER
                if (responses[position] != challengeQuestion.getAnswerIndex()) {
                    buttonOptionsPlayer[0][responses[position]].setBackgroundResource(R.drawable.button_wrong);
                    buttonOptionsPlayer[0][responses[position]].setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
    }

    /**
     * Fills the given player's buttons from challenges[i], resets their colours and enables them;
     * the text comes from the challenge, not from the answers saved for review.
     */
    protected void setButtonsWithCurrentChallengePlayer(int i) {

        Log.d(TAG, "setButtonsWithCurrentChallengePlayer");

        for (int j = 0; j < nbButtons; j++) {

            buttonOptionsPlayer[i][j].setText((String) ((ChallengeQuestion) challenges[i]).getOption(j));
            buttonOptionsPlayer[i][j].setBackgroundResource(buttonDefaultDrawable);
            buttonOptionsPlayer[i][j].setTextColor(buttonTextDefaultColor);
        }
        enableButtonsPlayer(i, true);

    }

    /**
     * Scores a click by option index and updates both the game's per-player counters and the
     * activity totals. Player 1's index is shifted by 4, so a tag of 6 checks option 2. On a wrong
     * answer, the button showing the right option is saved for onClick to colour.
     */
    protected boolean checkAnswer(int player, int responseIndex) {

        ChallengeQuestion currentChallenge = (ChallengeQuestion) challenges[player];

        if (currentChallenge.isValid(player == 1 ? responseIndex - 4 : responseIndex)) {
            currentChallengeGame.incrementNbRightAnswers(player);
            nbRightAnswers++;
            return true;
        } else {
            currentChallengeGame.incrementNbWrongAnswers(player);
            nbWrongAnswers++;
            btnCorrectAnswerPlayer[player] = buttonOptionsPlayer[player][currentChallenge.getAnswerIndex()];
            return false;
        }
    }

    /**
     * Scores an answer by text, ignoring case; a null text returns false without counting. On a
     * wrong answer it looks for the button whose text matches the right answer exactly, and leaves
     * btnCorrectAnswerPlayer null if none does.
     */
    protected boolean checkAnswer(int player, String s) {

        if (s != null) {
            String rightAnswer = ((ChallengeQuestion) challenges[player]).getAnswer();
            if (!s.equalsIgnoreCase(rightAnswer)) {
                nbWrongAnswers++;
                currentChallengeGame.incrementNbWrongAnswers(player);
                btnCorrectAnswerPlayer[player] = null;
                for (int i = 0; i < nbButtons; i++) {
                    if (rightAnswer.equals(String.valueOf(buttonOptionsPlayer[player][i].getText()))) {
                        btnCorrectAnswerPlayer[player] = buttonOptionsPlayer[player][i];
                        return false;
                    }
                }
                return false;
            } else {
                nbRightAnswers++;
                currentChallengeGame.incrementNbRightAnswers(player);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Handles an answer click. Everything is disabled first so the player cannot click again
     * during the delay before the next question; the result is scored and coloured, then the game
     * either ends or moves on after delayNewQuestion milliseconds.
     */
    public void onClick(View v) {

        //reset audio description
        resetTextToSpeech();

        int playerID = 0;

        enableButtonsPlayer(playerID, false);

        if (buttonNext != null)
            enableButtonNext(false);
        if (buttonPrevious != null)
            enableButtonPrevious(false);

        if (v != null) {
            int indexResponse;

            indexResponse = getButtonTag(v);
            // The chosen index is saved under the pending question so that showChallenge can show
            // it again when the player reviews.
            if (Game.nbPlayer == 1)
                responses[indexCurrentChallenge] = indexResponse; //answers store for review

            Button buttonClicked = (Button) v;
            Log.e("indexResponse", "" + indexResponse);
            String response = String.valueOf(buttonClicked.getText());

            if (checkAnswer(0, indexResponse)) {
                Log.e(TAG, "playSoundForCorrectAnswer");
                SoundsManager.getInstance().playSoundForCorrectAnswer();
                // On a right answer the clicked button is the correct one; on a wrong answer
                // checkAnswer has already pointed btnCorrectAnswerPlayer at the right option, so
                // the line after this branch colours the right option green in both cases.
                btnCorrectAnswerPlayer[playerID] = buttonClicked;
            } else {
                Log.e(TAG, "playSoundForWrongAnswer");

                SoundsManager.getInstance().playSoundForWrongAnswer();

                buttonClicked.setBackgroundResource(R.drawable.button_wrong);
                buttonClicked.setTextColor(getResources().getColor(R.color.white));
            }

            btnCorrectAnswerPlayer[playerID].setBackgroundResource(R.drawable.button_right);
            btnCorrectAnswerPlayer[playerID].setTextColor(getResources().getColor(R.color.white));

            Log.d("Challenge", "update buzzers color");

            // Finish the question
            Log.d(TAG, "onClick: call addAnswer for player 0");
            // The button text, not its index, is recorded as the answer.
            currentChallengeGame.addAnswer(0, response);


            // The game ends only when isGameOver reports true for both player slots.
            if ((currentChallengeGame.isGameOver(0) && currentChallengeGame.isGameOver(1))) {
                if (buttonNext != null) {
                    enableButtonNext(false);
                }
                Log.d(TAG, "onClick: call gameIsOver");
                gameIsOver();
            } else { //NEXT QUESTION
                Log.d(TAG, "onClick: start delay before call gameNextStep");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.d(TAG, "run: call gameNextStep");
                        gameNextStep(0);
                    }
                }, delayNewQuestion);
            }
        }
    }


    /**
     * The tag can be a String from the layout, parsed as a number, or an Integer set in code; a
     * null tag throws NullPointerException when it is unboxed.
     */
    protected int getButtonTag(View v) {
        Log.e("v.getTag()", "" + v.getTag());

        if (v.getTag() instanceof String)
            return Integer.parseInt((String) v.getTag());
        return (int) v.getTag();

    }

    /**
     * Moves the game to its next round: the position and pending index both come from the round
     * counter, so any review position is dropped and the new question is shown as answerable.
     */
    protected void gameNextStep(int playerId) {
        Log.d(TAG, "gameNextStep player " + playerId);

        if (buttonPrevious != null)
            enableButtonPrevious(true);
        if (buttonNext != null)
            enableButtonNext(true);

        indexCurrentPosition = currentChallengeGame.getRoundPlayer(playerId);
        indexCurrentChallenge = indexCurrentPosition;
        challenges[playerId] = (ChallengeQuestion) currentChallengeGame.getNextChallenge(playerId);
        showChallenge((ChallengeQuestion) challenges[playerId], indexCurrentPosition);
    }

    /**
     * Hides the answers and any images so that nothing can be clicked while
     * showDialogsAndSendResult shows the result for player 0.
     */
    public void gameIsOver() {
        Log.d(TAG, "gameIsOver");

        //MASQUER TOUS LES BOUTONS
        for (int i = 0; i < nbButtons; i++) {
            buttonOptionsPlayer[0][i].setVisibility(View.INVISIBLE);
            if (ivOptionsPlayer != null && ivOptionsPlayer[0][i] != null) {
                ivOptionsPlayer[0][i].setVisibility(View.INVISIBLE);
            }
        }

        showDialogsAndSendResult(0);
    }

    protected abstract void setContentViewWithLayout();

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Stops any reading and restores the main speech language that initializeGameButtons may
        // have changed.
        TextToSpeechManager.stop();
        if (AppManager.getAppManager().getMainLang() != null)
            TextToSpeechManager.switchLanguage(AppManager.getAppManager().getMainLang());
    }

    /**
     * Sets each answer button to the same answerWidth by answerHeight size, placed at the given
     * pixel offsets from the top-left of the root layout.
     */
    public void setPositionButton(int index, int marginLeft, int marginTop) {
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(answerWidth, answerHeight);
        buttonParams.topMargin = marginTop;
        buttonParams.leftMargin = marginLeft;
        buttonOptionsPlayer[0][index].setLayoutParams(buttonParams);
    }

    /**
     * Centres the image vertically in its button: the image is half the button height, so it is
     * offset by a quarter of that height. With a 768 by 270 button the image is 135 pixels, moved
     * down by 67 and right by 768 - 150 = 618, ending 15 pixels inside the button's right edge.
     */
    public ImageView createImageView(RelativeLayout root, int marginLeft, int marginTop, int sizeImage) {
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(sizeImage, sizeImage);
        imageParams.topMargin = marginTop + sizeImage / 2;
        imageParams.leftMargin = marginLeft + answerWidth - sizeImage * 10 / 9;
        ImageView iv = new ImageView(this);
        iv.setLayoutParams(imageParams);
        root.addView(iv);
        // The raised elevation draws the image above the button under it.
        ViewCompat.setElevation(iv, 10);
        return iv;
    }

    @Override
    public void onSpeechDone() {
        clearButtonAnimation();
        if (questionToRead < nbButtons - 1) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
            questionToRead++;
            buttonOptionsPlayer[0][questionToRead].startAnimation(anim);
            // Options come from the question at indexCurrentPosition, so a question under review
            // is read correctly.
            TextToSpeechManager.speak((String) currentChallengeGame.getChallenges()[indexCurrentPosition].getOption(questionToRead));
        } else {
            TextToSpeechManager.removeListener();
            questionToRead = -1;
        }
    }

    private void clearButtonAnimation() {
        for (Button button : buttonOptionsPlayer[0]) {
            button.clearAnimation();
        }
    }

    /**
     * Default image id of 0 for each option; an override supplies the drawable shown next to
     * option i in animal mode.
     */
    public int getIdImage(ChallengeQuestion challengeQuestion, int i) {
        return 0;
    }

    /**
     * Handles Previous and Next. Previous only moves back through questions already seen. Next
     * either moves forward through reviewed questions or, past the pending one, skips it and
     * counts it as wrong.
     */
    class NavigationButtonListener implements View.OnClickListener {

        public void onClick(View v) {

            if (v.getId() == (R.id.buttonPrevious)) {
                //reset audio description
                resetTextToSpeech();

                // Position 0 is the first question, so Previous is disabled there; moving back
                // always leaves something ahead, so Next is enabled again.
                indexCurrentPosition--;
                if (indexCurrentPosition == 0) {
                    enableButtonPrevious(false);
                }
                if (!buttonNext.isEnabled()) {
                    enableButtonNext(true);
                }
                showChallenge((ChallengeQuestion) currentChallengeGame.getChallenges()[indexCurrentPosition], indexCurrentPosition);


            } else if (v.getId() == (R.id.buttonNext)) {

                //reset audio description
                resetTextToSpeech();

                indexCurrentPosition++;
                // Moving past the pending question skips it: it is saved as -1, counted as a wrong
                // answer and recorded with empty text, then the game ends or shows the next
                // question.
                if (indexCurrentPosition > indexCurrentChallenge) {
                    responses[indexCurrentChallenge] = -1; //answers store for review
                    indexCurrentChallenge++;
                    nbWrongAnswers++;

                    Log.d(TAG, "onClick: call addAnswer for player 0");
                    currentChallengeGame.addAnswer(0, "");
                    enableButtonNext(true);
                    if (currentChallengeGame.isGameOver(0) && currentChallengeGame.isGameOver(1)) {
                        if (buttonNext != null) {
                            enableButtonNext(false);
                        }
                        Log.d(TAG, "onClick: call gameIsOver");
                        gameIsOver();
                    } else {
                        Log.d(TAG, "onClick: call gameNextStep");
                        gameNextStep(0);
                    }
                } else {
                    // Still inside questions already seen, so the next one is shown read-only with
                    // its saved answer.
                    showChallenge((ChallengeQuestion) currentChallengeGame.getChallenges()[indexCurrentPosition], indexCurrentPosition);
                }
                if (!buttonPrevious.isEnabled()) {
                    enableButtonPrevious(true);
                }
            }
            Log.d("indexCurrentPosition", "" + indexCurrentPosition);
        }

    }
}
