/*
 * Runs the colour/form game for two players side by side, each with their own question, answer
 * row, round index and score. initialize builds each player's option cards, tagged with option
 * index and player. initRound(player) then loads challenges[playersRound[player]][player] into
 * that player's panel. checkAnswer scores each tap +1 or -1. In buzzerMode the first right answer,
 * or two misses, ends the round for both players. Otherwise each player moves through ten rounds
 * alone, and endOfRound calls endGame to show win, lose or tie on both halves. currentChallenge is
 * shared, so checkAnswer and initRound point it at the acting player's challenge before it is
 * read.
 */
package com.teltano.games.legacy.games.colorform.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeShape;
import com.teltano.games.legacy.games.Shape;
import com.teltano.games.legacy.games.ShapeProvider;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.utils.StimartTextView;

import java.util.Arrays;

public class ColorFormActivityTwoPlayers extends ColorFormActivity implements View.OnClickListener {
    private static final String TAG = "ColorFormActivity2P";
    private final Handler uiThreadHandler = new Handler();

    // For bonus computing
    private static final int BONUS_FIRST = 2; // points added to the player who finishes all rounds first
    /**
     * Hides the inherited field of the same name; every method here uses this one, indexed
     * [round][player].
     */
    private ChallengeShape[][] challenges;

    boolean buzzerMode; // otherwise, the second player will have to guess as well
    /**
     * Set once the current buzzer round is decided, so later taps are ignored until initRound
     * clears it.
     */
    boolean roundFinished;

    // View variables
    RelativeLayout backgroundPlayers[];
    View backgrounds[];
    /**
     * Sized by Game.nbPlayer here, then replaced with two-element arrays in initLayoutVariables.
     */
    LinearLayout answerLayouts[] = new LinearLayout[Game.nbPlayer];
    LinearLayout resultScreen; // result screen in buzzer mode
    LinearLayout[] questionLayouts = new LinearLayout[Game.nbPlayer];
    ImageView symbolImageViews[];
    ImageView answerImageViews[][];
    StimartTextView titleTextViews[];

    // Game variables
    int[] playersRound = new int[Game.nbPlayer];
    /**
     * Per-player arrays: scores can go below zero, because each wrong answer subtracts one;
     * alreadyAnswered blocks a player's taps until their flag is cleared.
     */
    int[] scores = new int[Game.nbPlayer];
    boolean[] alreadyAnswered = new boolean[Game.nbPlayer];


    @Override
    protected void onCreate(Bundle savedInstance){
        // The parent onCreate runs this class's overrides of setContentViewWithLayout,
        // initLayoutVariables and initialize, so both first rounds are loaded before the lines
        // below run.
        super.onCreate(savedInstance);
        Log.d(TAG, "onCreate()");

        if (doFinish) return;

        // Set only after initialize. The first initRound calls see false and clear each player's
        // flag, which leaves all flags false, as a fresh buzzer round does.
        buzzerMode = Game.dualSpeed;
        delayNewQuestion = getResources().getInteger(R.integer.colorform_duration_delay_new_round);
    }

    @Override
    protected void setContentViewWithLayout() {
        setContentView(R.layout.game_colorform_multi_layout);
    }

    @Override
    protected void initLayoutVariables() {
        // Index 0 is player 1 and index 1 is player 2. These arrays must be filled before
        // super.initLayoutVariables, because it calls setBackgroundColor, which is overridden here
        // to read backgrounds.
        resultScreen = findViewById(R.id.resultScreen);
        backgroundPlayers = new RelativeLayout[]{
                findViewById(R.id.player1),
                findViewById(R.id.player2)
        };
        questionLayouts = new LinearLayout[]{
                findViewById(R.id.questionFirst),
                findViewById(R.id.questionSecond)
        };
        titleTextViews = new StimartTextView[]{
                findViewById(R.id.titleFirstTv),
                findViewById(R.id.titleSecondTv)
        };
        symbolImageViews = new ImageView[]{
                findViewById(R.id.currentSymbol),
                findViewById(R.id.currentSymbolSecond)
        };
        answerLayouts = new LinearLayout[]{
                findViewById(R.id.layoutAnswers),
                findViewById(R.id.layoutAnswersSecond)
        };
        backgrounds = new View[]{
                findViewById(R.id.background_player1),
             findViewById(R.id.background_player2)
        };
        showTimer = false;
        super.initLayoutVariables();
    }

    @Override
    protected void initialize() {
        Log.d(TAG, "initialize");
        // The same round-delay resource times every reveal on this screen.
        delayWrongAnswer = getResources().getInteger(R.integer.colorform_duration_delay_new_round);
        nbShapes = Game.currentGame.level + 2;
        // One row of nbShapes images per player. The parent's answerCardViews is not filled here;
        // cards are reached through each image's parent's parent instead.
        answerImageViews = new ImageView[Game.nbPlayer][nbShapes];
        Shape.initShape(this);

        // Ten rounds, matching the round index 9 that endOfRound treats as the last.
        ShapeProvider shapeProvider = new ShapeProvider(10, nbShapes, Game.currentGame.allPurposeParameter);
        challenges = shapeProvider.getChallenges(Game.nbPlayer);

        //set of ImageViews corresponding to the potential answers
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int)getResources().getDimension(R.dimen.colorform_shape_dimen),
                (int)getResources().getDimension(R.dimen.colorform_shape_dimen));

        lp.setMargins(25,0,25,0);

        for (int i = 0; i < Game.nbPlayer; i++) {
            for (int j = 0; j < nbShapes; j++) {
                ImageView imageView = new ImageView(this);
                // checkAnswer reads both tags to know which option was tapped and on whose panel.
                imageView.setTag(R.id.index, j);
                imageView.setTag(R.id.player, i);
                imageView.setOnClickListener(this);

                CardView outerCv = new CardView((this));
                outerCv.setCardElevation(0);

                outerCv.setContentPadding(8,8,8,8);
                outerCv.setRadius(15);
                CardView innerCv = new CardView((this));
                innerCv.setCardElevation(0);
                innerCv.setRadius(15);
                innerCv.addView(imageView);
                outerCv.addView(innerCv);
                answerLayouts[i].addView(outerCv,lp);
                answerImageViews[i][j] = imageView;
            }
        }
        // Each player starts at playersRound 0.
        for (int i = 0; i < Game.nbPlayer; i++) {
            initRound(i);
        }
    }

    @Override
    protected void setBackgroundColor(){
        // Player 1's half gets the darker background and player 2's the light one. initRound calls
        // this to undo the failure colour set after a buzzer miss.
        backgrounds[0].setBackgroundColor(getResources().getColor(R.color.colorform_background));
        backgrounds[1].setBackgroundColor(getResources().getColor(R.color.colorform_background_light));
    }

    /**
     * Shows this player's answers and hides the result overlay. It clears answered flags: all of
     * them in buzzer mode, where the round is shared, or only this player's otherwise.
     * fillImageView restores option colours and visibility after graying or fading.
     */
    private void initRound(int player) { // creating the challenge
        setBackgroundColor();
        answerLayouts[player].setVisibility(View.VISIBLE);
        resultScreen.setVisibility(View.GONE);

        if(buzzerMode) {
            Arrays.fill(alreadyAnswered,false);
        }
        else alreadyAnswered[player] = false;

        roundFinished = false;

        // Display instructions
        currentChallenge = challenges[playersRound[player]][player];
        // Same title choice as setInstruction, written to this player's title; an unknown mode
        // leaves the old text.
        switch (currentChallenge.getMode()) {
            case 0: // color
                titleTextViews[player].setText(getText(R.string.mode_color));
                break;
            case 1: // form
                titleTextViews[player].setText(getText(R.string.mode_form));
                break;
            case 2: // color and form
                titleTextViews[player].setText(getText(R.string.color_and_form));
                break;
        }

        fillImageView(answerImageViews[player], symbolImageViews[player]);
    }

    @Override
    public void checkAnswer(ImageView answer){
        // getting the option index and the player of the answer clicked on
        int choice = (int) answer.getTag(R.id.index);
        int playerNumber = (int) answer.getTag(R.id.player);
        // Point the shared currentChallenge at the tapping player's challenge first, because the
        // reveal methods read it.
        currentChallenge  = challenges[playersRound[playerNumber]][playerNumber];

        ChallengeShape[] challengeFM = new ChallengeShape[Game.nbPlayer];
        // Holds each player's current challenge, used to gray options on both panels in buzzer
        // mode.
        for(int i= 0; i<Game.nbPlayer; ++i) challengeFM[i] = challenges[playersRound[i]][i];
        Shape correctForm = currentChallenge.getQuestion();
        int currentMode = currentChallenge.getMode();

        if (!roundFinished) { // to avoid multiples scores and animations due to spam clicking after a right answer is clicked in buzzer mode
            // A player who has answered waits. In buzzer mode that lasts until the round is
            // decided; otherwise it lasts until their own next round clears the flag.
            if (!alreadyAnswered[playerNumber]) {
                // right answer
                if (currentChallenge.getOption(choice).isValidAnswer(correctForm, currentMode)) {
                    scores[playerNumber]++;

                    SoundsManager.getInstance().playSoundForCorrectAnswer();

                    // Player wins
                    if (buzzerMode) {
                        // The first right answer decides the round for both players. On every
                        // panel, options that do not match the tapping player's question are
                        // grayed. The winner's half turns success, the other failure, and the
                        // result overlay shows.
                        roundFinished = true;

                        for (int i = 0; i < Game.nbPlayer; i++) {
                            // gray out the wrong options
                            for (int j = 0; j < answerImageViews[i].length; j++) {
                                if (!challengeFM[i].getOption(j).isValidAnswer(correctForm, currentMode)) {
                                    answerImageViews[i][j].setColorFilter(ContextCompat.getColor(this, R.color.colorform_gray));
                                }
                            }
                            int backgroundColor = playerNumber == i ? R.color.success_background : R.color.failure_background;
                            backgroundPlayers[i].setBackgroundColor(ContextCompat.getColor(this, backgroundColor));
                        }
                        resultScreen.setVisibility(View.VISIBLE);
                    } else {
                        alreadyAnswered[playerNumber] = true;
                    }
                    // The chosen card is painted wrong first and then repainted right by the
                    // reveal loop, because it matches.
                    showCorrectAnswer(playerNumber, choice);
                } else { // wrong answer
                    scores[playerNumber]--;
                    SoundsManager.getInstance().playSoundForWrongAnswer();

                    alreadyAnswered[playerNumber] = true;

                    if (buzzerMode) {
                        for (ImageView imageView : answerImageViews[playerNumber]) {
                            imageView.setColorFilter(ContextCompat.getColor(this, R.color.colorform_gray));
                        }

                        // The round ends only once every player has missed. Example: player 0
                        // misses, flags become [true,false], so player 0's answers are hidden and
                        // player 1 plays on. If player 1 also misses, flags become [true,true] and
                        // showCorrectAnswer ends the round for both.
                        roundFinished = true;

                        Log.d(TAG, "Should loop");
                        for (boolean b : alreadyAnswered) {
                            if (!b) {
                                roundFinished = false;
                                break;
                            }
                        }

                        backgrounds[playerNumber].setBackgroundColor(getResources().getColor(R.color.failure_background));
                        if (roundFinished) {
                            showCorrectAnswer(playerNumber, choice);
                        } else {
                            showCorrectAnswerAndHide(playerNumber, choice);

                        }

                    } else {
                        // Outside buzzer mode, a miss still reveals the answer and then moves only
                        // this player on.
                        showCorrectAnswer(playerNumber, choice);
                    }
                }
            }
        }
    }

    /**
     * Animation of the correct answer + endOfRound
     * @param playerNumber the number of the player
     * @param choice the position of the player's choice
     */
    private void showCorrectAnswer(int playerNumber,int choice){
        ((CardView)answerImageViews[playerNumber][choice].getParent().getParent()).setCardBackgroundColor(getResources().getColor(R.color.buttons_wrong));
        // Works on this player's own cards. Each matching option is framed right and posts a
        // delayed endOfRound(playerNumber), followed by resetting the picked and matching frames
        // to white.
        for(int i=0;i<nbShapes;i++){
            if (currentChallenge.getOption(i).isValidAnswer(currentChallenge.getQuestion(),currentChallenge.getMode())){
                ((CardView)answerImageViews[playerNumber][i].getParent().getParent()).setCardBackgroundColor(getResources().getColor(R.color.buttons_right));
                int li = i;
                new Handler().postDelayed(() -> {
                    endOfRound(playerNumber);
                    ((CardView)answerImageViews[playerNumber][choice].getParent().getParent()).setCardBackgroundColor(Color.WHITE);
                    ((CardView)answerImageViews[playerNumber][li].getParent().getParent()).setCardBackgroundColor(Color.WHITE);
                }, delayWrongAnswer);
            }
        }
    }

    /**
     * Show the animation correct answer, then hide the player's answers
     * @param playerNumber number (id) of the player
     * @param choice chosen answer position
     */
    private void showCorrectAnswerAndHide(int playerNumber,int choice){

        ((CardView)answerImageViews[playerNumber][choice].getParent().getParent()).setCardBackgroundColor(getResources().getColor(R.color.buttons_wrong));
        // Used for a buzzer miss while the other player can still answer. The framing is the same,
        // but after the delay this player's answer row is hidden instead of the round advancing.
        for(int i=0;i<nbShapes;i++){
            if (currentChallenge.getOption(i).isValidAnswer(currentChallenge.getQuestion(),currentChallenge.getMode())){
                ((CardView)answerImageViews[playerNumber][i].getParent().getParent()).setCardBackgroundColor(getResources().getColor(R.color.buttons_right));
                int li = i;
                new Handler().postDelayed(() -> {
                    ((CardView)answerImageViews[playerNumber][choice].getParent().getParent()).setCardBackgroundColor(Color.WHITE);
                    ((CardView)answerImageViews[playerNumber][li].getParent().getParent()).setCardBackgroundColor(Color.WHITE);
                    answerLayouts[playerNumber].setVisibility(View.GONE);
                }, delayWrongAnswer);
            }
        }
    }


    @Override
    public void onClick(View view) {
        // There is no input lock here; repeated taps are filtered in checkAnswer by roundFinished
        // and alreadyAnswered.
        checkAnswer((ImageView) view);
    }

    /**
     * Method launched at the end of the round
     * @param playerNumber the number of the player whose round ends
     */
    private void endOfRound(int playerNumber){
        if(buzzerMode){
            // Round index 9 is the tenth and last. In buzzer mode both players share the round
            // index, so both advance together.
            if(playersRound[playerNumber] == 9){ // the end
                endGame();
            }
            else{
                for (int i = 0; i< Game.nbPlayer; i++){
                    playersRound[i]++;
                    initRound(i);
                }
            }
        }
        else{
            // Example: player 0 finishes index 9 while player 1 is on index 6, so player 0 gains
            // BONUS_FIRST and their panel is hidden. When player 1 finishes index 9, no other
            // answer row is visible, so endGame runs.
            if (playersRound[playerNumber] == 9) {
                // check whether another player still has rounds left
                for (int i = 0; i < Game.nbPlayer; i++) {
                    // The first player to finish the last round gets BONUS_FIRST and their panel is
                    // hidden. The game ends when the second player finishes, because by then no
                    // other panel is still shown.
                    if (i != playerNumber && answerLayouts[i].getVisibility() == View.VISIBLE) { // The player currently playing finished first and gets the bonus
                        scores[playerNumber] += BONUS_FIRST;
                        questionLayouts[playerNumber].setVisibility(View.GONE);
                        answerLayouts[playerNumber].setVisibility(View.GONE);
                        return;
                    }
                }
                endGame();
            } else {
                playersRound[playerNumber]++;
                initRound(playerNumber);
            }
        }
    }

    @Override
    protected String twoPlayersScore() {
        // Only the scores at index 0 and 1 are compared; equal scores give the equality text.
        if(scores[0] > scores[1]) return getString(R.string.player1_win);
        else if(scores[0] < scores[1]) return getString(R.string.player2_win);
        else return getString(R.string.equality);
    }

    @Override
    protected void endGame(){
        TextView player1winText = findViewById(R.id.resultPlayer1);
        TextView player2winText = findViewById(R.id.resultPlayer2);

        LinearLayout mainScreen = findViewById(R.id.gameScreen);

        if(scores[0] > scores[1]) {
            player1winText.setText(R.string.win);
            player2winText.setText(R.string.lose);
            backgroundPlayers[0].setBackgroundColor(getResources().getColor(R.color.success_background));
            backgroundPlayers[1].setBackgroundColor(getResources().getColor(R.color.failure_background));
        }
        else if(scores[0] == scores[1]) {
            player1winText.setText(R.string.equality);
            player2winText.setText(R.string.equality);
            backgroundPlayers[0].setBackgroundColor(getResources().getColor(R.color.success_background));
            backgroundPlayers[1].setBackgroundColor(getResources().getColor(R.color.success_background));
        }
        else {
            player1winText.setText(R.string.lose);
            player2winText.setText(R.string.win);
            backgroundPlayers[0].setBackgroundColor(getResources().getColor(R.color.failure_background));
            backgroundPlayers[1].setBackgroundColor(getResources().getColor(R.color.success_background));
        }
        player1winText.setVisibility(View.VISIBLE);
        player2winText.setVisibility(View.VISIBLE);
        // The game screen is made invisible and the result overlay shown before the base class's
        // result flow starts.
        mainScreen.setVisibility(View.INVISIBLE);
        resultScreen.setVisibility(View.VISIBLE);

        showDialogsAndSendResult(0);
    }

    @Override
    protected ViewGroup getGameLayout() {
        return findViewById(R.id.ecranprincipal);
    }
}
