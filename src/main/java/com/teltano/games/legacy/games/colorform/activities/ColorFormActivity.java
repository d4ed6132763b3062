/*
 * Runs a single-player round game in which the player taps the option that matches a shown symbol
 * by colour, by form or by both. onCreate sets the layout and reads per-level flags. initialize
 * then draws the challenges, builds one tappable card per option and starts the first round. Each
 * round loads challenges[currentRound][0] into the views. A tap passes through onClick, which
 * locks input with buttonsEnabled, to checkAnswer. A right answer or a revealed answer leads to
 * endOfRound, which advances or ends the game. A retry unlocks input when its animation ends.
 */
package com.teltano.games.legacy.games.colorform.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeShape;
import com.teltano.games.legacy.games.ColorAndShapeActivity;
import com.teltano.games.legacy.games.Shape;
import com.teltano.games.legacy.games.ShapeProvider;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;
import com.brimevel.utils.StimartTextView;

public class ColorFormActivity extends ColorAndShapeActivity
        implements View.OnClickListener {
    private static final String TAG = "ColorFormActivity";
    /**
     * Number of rounds in a game outside challenge mode; endOfRound treats round index
     * TOTAL_ROUNDS-1, that is 9, as the last.
     */
    protected static final int TOTAL_ROUNDS = 10;
    /**
     * Options shown per round, set in initialize to level + 2, so level 1 gives 3 cards and level
     * 3 gives 5.
     */
    protected int nbShapes;

    /**
     * Index of the current row in challenges; initRound resets it to 0 only when it has run past
     * the drawn rows.
     */
    int currentRound = 0;
    /**
     * Input lock: onClick clears it before checking. It is set again after delayNewQuestion when a
     * round advances, or when the retry animation ends. It is never set again after endGame.
     */
    private boolean buttonsEnabled = true;
    /**
     * Milliseconds: delayNewQuestion times the move on after a right answer, delayWrongAnswer the
     * reveal or retry feedback after a wrong one.
     */
    protected long delayNewQuestion, delayWrongAnswer;

    ImageView currentSymbol;

    /**
     * Parallel arrays of length nbShapes: slot i holds the image tagged with index i and the outer
     * card whose background acts as that image's coloured frame.
     */
    ImageView answerImageViews[];
    CardView answerCardViews[];

    LinearLayout answerLayout;
    StimartTextView titleTv;

    /**
     * Indexed [round][player]; this screen only ever reads column 0.
     */
    ChallengeShape challenges[][];

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentViewWithLayout();
        // When doFinish is set, the rest of the setup is skipped, so no views are looked up and no
        // game is started.
        if (doFinish) return;

        // Views must be found before initialize adds answer cards to answerLayout and initRound
        // fills them.
        initLayoutVariables();
        startGame();
        initialize();
    }

    protected void setContentViewWithLayout() {
        setContentView(R.layout.game_colorform_layout);
    }

    protected void initLayoutVariables() {
        setBackgroundColor();

        currentSymbol = findViewById(R.id.current_symbol);
        answerLayout = findViewById(R.id.layoutAnswers);
        titleTv = findViewById(R.id.titleTv);

        boolean[] hasChrono = Tools.booleanResourceArray(this, R.string.colorform_chrono);
        // Per-level flag arrays are indexed by level - 1, so level 1 reads entry 0.
        useTimer = hasChrono[Game.currentGame.level - 1];

        boolean[] mustDisplayChrono = Tools.booleanResourceArray(this, R.string.colorform_chrono_display);
        showTimer = mustDisplayChrono[Game.currentGame.level - 1];
    }

    @Override
    protected void initialize() {
        Log.d(TAG, "initialize");
        gameMode = Game.currentGame.mode;

        nbShapes = Game.currentGame.level + 2;
        Shape.initShape(this);

        // The returned array is indexed [round][player], which is how initRound reads it.
        ShapeProvider shapeProvider = new ShapeProvider(TOTAL_ROUNDS, nbShapes, Game.currentGame.allPurposeParameter);
        challenges = shapeProvider.getChallenges(Game.nbPlayer);
        answerCardViews = new CardView[nbShapes];
        answerImageViews = new ImageView[nbShapes];
        //set of ImageViews corresponding to the potential answers
        for (int i = 0; i < nbShapes; i++) {
            generateAnswersLayout(i);
        }

        // The fast delay paces the next question; the slower one times wrong-answer feedback.
        delayNewQuestion = getResources().getInteger(R.integer.duration_delay_new_question_fast);
        delayWrongAnswer = getResources().getInteger(R.integer.duration_delay_new_question);

        initSounds();
        initRound();
    }

    /**
     * Overridden by the two-player subclass, which paints each player's half separately.
     */
    protected void setBackgroundColor() {
        View backgroundView = findViewById(R.id.gameScreen);
        backgroundView.setBackgroundColor(getResources().getColor(R.color.colorform_background_light));
    }

    @Override
    protected void initRound() { // creating the challenge
        Log.d(TAG, "initRound");

        // A fresh set is drawn and the counter restarts at 0 in two cases. One is when the counter
        // has passed the drawn rows, as happens in challenge mode, where endOfRound never ends the
        // game. The other is when no challenge is set yet.
        if (currentRound >= challenges.length || currentChallenge == null) {
            ShapeProvider shapeProvider = new ShapeProvider(TOTAL_ROUNDS, nbShapes, Game.currentGame.allPurposeParameter);
            currentRound = 0;
            challenges = shapeProvider.getChallenges(Game.nbPlayer);
        }

        // currentChallenge must be set before super.initRound, because setInstruction and
        // fillImageView both read it.
        currentChallenge = challenges[currentRound][0];

        super.initRound();
        answerLayout.setPadding(0,25, 0, 25);
    }

    @Override
    protected void setInstruction() {
        // displaying the text corresponding to the question
        switch (currentChallenge.getMode()) {
            case 0: // color
                titleTv.setText(getText(R.string.mode_color));
                break;
            case 1: // form
                titleTv.setText(getText(R.string.mode_form));
                break;
            case 2: // color and form
                titleTv.setText(getText(R.string.color_and_form));
                break;
        }
    }

    // Initiate Views
    private void generateAnswersLayout(int index) {
        // Each option is an ImageView inside an inner rounded card, which sits in an outer card
        // with 8 px content padding. Colouring the outer card therefore shows as a frame. The
        // image's parent's parent is that outer card, which tryAgain relies on.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int)getResources().getDimension(R.dimen.colorform_shape_dimen),
                (int)getResources().getDimension(R.dimen.colorform_shape_dimen));
        lp.setMargins(25,0,25,0);

        CardView outerCv = new CardView((this));
        outerCv.setCardElevation(0);

        outerCv.setContentPadding(8,8,8,8);
        outerCv.setRadius(15);
        CardView innerCv = new CardView((this));
        innerCv.setCardElevation(0);
        innerCv.setRadius(15);
        ImageView imageView = new ImageView(this);
        imageView.setOnClickListener(this);
        innerCv.addView(imageView);
        outerCv.addView(innerCv);
        // checkAnswer reads this tag to map a tapped image back to its option index.
        imageView.setTag(R.id.index, index);
        answerLayout.addView(outerCv, lp);
        answerImageViews[index] = imageView;
        answerCardViews[index] = outerCv;
    }

    // filling the ImageViews displaying the possible answers and the question
    @Override
    protected void fillImageView() {
        fillImageView(answerImageViews, currentSymbol);
    }

    /**
     * The views are parameters so the two-player subclass can fill each player's panel with the
     * same code. Each option's colour is applied as a colour filter over its drawable resource.
     * Every image is made visible again, which undoes the INVISIBLE left by tryAgain.
     */
    protected void fillImageView(ImageView[] answerImageViews, ImageView currentSymbol) {
        for (int i = 0; i < nbShapes; i++) {
            answerImageViews[i].setColorFilter(currentChallenge.getOption(i).getColor());
            answerImageViews[i].setImageResource(currentChallenge.getOption(i).getType());
            answerImageViews[i].setVisibility(View.VISIBLE);
        }

        currentSymbol.setColorFilter(currentChallenge.getQuestion().getColor());
        currentSymbol.setImageResource(currentChallenge.getQuestion().getType());
    }

    /**
     * Checks if OnClick(ImageView) of users on possible answers corresponds
     * to the expected answer
     *
     * @param answer the ImageVew corresponding to the answer
     */
    public void checkAnswer(ImageView answer) {
        // index of the option chosen by the user
        int choice = (int) answer.getTag(R.id.index);
        Log.d(TAG,"checkAnswer " + choice);

        // good answer
        if (currentChallenge.isValid(choice)) {
            // Right answer: count it, frame the card in the right colour, then after
            // delayNewQuestion restore white and continue through endOfRound.
            nbRightAnswers += 1;

            SoundsManager.getInstance().playSoundForCorrectAnswer();

            answerCardViews[choice].setCardBackgroundColor(getResources().getColor(R.color.buttons_right));

            int choiceLoc = choice;
            new Handler().postDelayed(() -> {
                answerCardViews[choiceLoc].setCardBackgroundColor(Color.WHITE);
                endOfRound();
            }, delayNewQuestion);
        } else {
            nbWrongAnswers += 1;

            SoundsManager.getInstance().playSoundForWrongAnswer();

            // Wrong answer is counted first. The level flag then decides: true reveals the correct
            // option and moves on, false marks the wrong pick and leaves the same question open
            // for another try.
            if (Tools.booleanResourceArray(this, R.string.color_form_go_to_next_if_error)[Game.currentGame.level - 1]) {
                showCorrectAnswer(choice);
            } else {
                tryAgain(answer);
            }
        }
    }

    /**
     * Show the correct answer next to the wrong one, then go to the next round
     * @param choice the linear position of the wrong answer
     */
    private void showCorrectAnswer(int choice) {
        // Display wrong answer
        answerCardViews[choice].setCardBackgroundColor(getResources().getColor(R.color.buttons_wrong));

        // find the good answer and highlight it
        for (int i=0;i<nbShapes;i++) {
            // Every option that matches the question under the current mode is framed right, and
            // each one posts its own delayed task that ends the round and clears both frames.
            if (currentChallenge.getOption(i).isValidAnswer(currentChallenge.getQuestion(),currentChallenge.getMode())){
                answerCardViews[i].setCardBackgroundColor(getResources().getColor(R.color.buttons_right));

                int li = i;
                new Handler().postDelayed(() -> {
                    endOfRound();
                    answerCardViews[li].setCardBackgroundColor(Color.WHITE);
                    answerCardViews[choice].setCardBackgroundColor(Color.WHITE);
                }, delayWrongAnswer);
            }
        }
    }

    /**
     * Display a transition animation when the user's answer
     * is a wrong one
     *
     * @param imageView the ImageView corresponding to the answer chosen
     */
    private void tryAgain(final ImageView imageView) {
        // The fade runs for delayWrongAnswer ms, the same length as the empty view animation below
        // that drives it.
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOut.setDuration(delayWrongAnswer);
        // On start, the listener frames the outer card in the wrong colour and fades both the
        // image and the card. On end, it hides the picked image so it cannot be tapped again,
        // resets the frame to white and unlocks input.
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator anim) {
                ((CardView)imageView.getParent().getParent()).setCardBackgroundColor(getResources().getColor(R.color.buttons_wrong));
                imageView.startAnimation(fadeOut);
                ((CardView)imageView.getParent().getParent()).startAnimation(fadeOut);
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                imageView.setVisibility(View.INVISIBLE);
                ((CardView)imageView.getParent().getParent()).setCardBackgroundColor(Color.WHITE);
                buttonsEnabled = true;
            }
        };
        // A property animation with no property changes acts as a timer of delayWrongAnswer ms;
        // its start and end fire the listener above.
        imageView.animate().setDuration(delayWrongAnswer).setListener(listener).start();

        SoundsManager.getInstance().playSoundForWrongAnswer();
    }

    private void endOfRound() {
        // Challenge mode never ends here; otherwise round index 9 is the last. Input unlocks only
        // after delayNewQuestion, while initRound refreshes the board at once.
        if (isChallengeMode || currentRound != TOTAL_ROUNDS-1) {
            // reinitialize layout variable buttonsEnabled
            enableButtonsAfterDelay(delayNewQuestion);
            currentRound += 1;
            initRound();
        } else {
            endGame();
        }
    }

    /**
     * Enable clicking on options again after [delay]ms
     * @param delay delay
     */
    private void enableButtonsAfterDelay(long delay) {
        new Handler().postDelayed(() -> buttonsEnabled = true, delay);
    }

    @Override
    public void calculScore() {
        // Adds the game mode to the base score and records gameScore's first score as the number
        // of challenges.
        super.calculScore();
        gameScore.setGameMode(gameMode);
        Log.d(TAG, "calculScore : " + gameScore.toString());
        gameParams.setNbChallenges(gameScore.getScore1());
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while feedback is running; the lock is released by
        // enableButtonsAfterDelay or by tryAgain's listener.
        if (buttonsEnabled) {
            buttonsEnabled = false;
            checkAnswer((ImageView) view);
        }
    }

    @Override
    protected void endGame() {
        showDialogsAndSendResult(0);
    }

    @Override
    protected int calcPerformance() {
        // The right-answer count is returned only when performances are on globally and this
        // level's entry in colorform_with_performances is true.
        if (Tools.isResourceTrue(this, R.string.play_with_performances)) {
            boolean[] noPerf = Tools.booleanResourceArray(this, R.string.colorform_with_performances);
            if (noPerf[Game.currentGame.level - 1]) {
                return nbRightAnswers;
            }
        }
        return NO_PERFORMANCE_SET;
    }

    @Override
    protected ViewGroup getGameLayout() {
        return findViewById(R.id.ecranprincipal);
    }
}
