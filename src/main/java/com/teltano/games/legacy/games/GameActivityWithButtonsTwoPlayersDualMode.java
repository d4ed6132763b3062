package com.teltano.games.legacy.games;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.stimart.utils.SoundsManager;

/**
 * Dual mode: both players answer the same question on the board and the first click decides who
 * gets the point.
 */
public class GameActivityWithButtonsTwoPlayersDualMode extends GameActivityWithButtonsTwoPlayers {
    protected RelativeLayout playerBackground;
    protected RelativeLayout opponentBackground;
    protected int lightColorId, normalColorId;

    boolean isFirst = true;
    boolean goToNext = false;
    int delayHideBoard = 400;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // we take the initialization from GameActivity, but we realize some particular initialization
        if (doFinish){
            return;
        }

        delayNewQuestion = getResources().getInteger(R.integer.duration_delay_new_question_dual);
    }


    @Override
    public void onClick(View v) {
        int playerId;
        int opponentId;
        // disable every answer buttons
        for (int p = 0; p < nbPlayers; p++) {
            enableButtonsPlayer(p, false);
        }
        // decide which player just clicked by correcting their IDs and assigning attributes
        int optionId = Integer.parseInt((String) v.getTag());
        Button btn = (Button) v;
        String btnText = String.valueOf(btn.getText());

        if (optionId < nbButtons) {
            playerId = 0;
            opponentId = 1;
            playerBackground = findViewById(R.id.player1);
            opponentBackground = findViewById(R.id.player2);
        } else {
            playerId = 1;
            opponentId = 0;
            playerBackground = findViewById(R.id.player2);
            opponentBackground = findViewById(R.id.player1);
        }

        // Uses the button tag as the option index; player 2's tags are nbButtons or more.
        boolean playerChose = checkAnswer(playerId, getButtonTag(v));

        // if answer was wrong and first, allow the other opponent to try
        if (!playerChose && isFirst) {

            enableButtonsPlayer(opponentId, true);
            playerBackground.setBackgroundColor(getResources().getColor(R.color.failure_background));

            // After some time, remove the question
            int indexPlayer = playerId;
            new Thread() {
                public void run() {
                    try {
                        sleep(delayHideBoard);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        GameActivityWithButtonsTwoPlayersDualMode
                                .this
                                .runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        visiblePlayer(indexPlayer, View.INVISIBLE);
                                    }
                                });
                    }
                }
            }.start();
        }

        // The answer was correct and first
        else if (isFirst) {
            // the opponent gets an empty answer for this challenge
            currentChallengeGame.addAnswer(opponentId, "");
            playerBackground.setBackgroundColor(getResources().getColor(R.color.success_background));
            opponentBackground.setBackgroundColor(getResources().getColor(R.color.failure_background));
        } else if (playerChose) {
            playerBackground.setBackgroundColor(getResources().getColor(R.color.success_background));
            opponentBackground.setBackgroundColor(getResources().getColor(R.color.failure_background));

        }
        // Record properly the player's answer
        Button correctBtn = btnCorrectAnswerPlayer[playerId];

        // Recorded for every click, so after a first miss and second chance both players have one
        // answer for the challenge.
        currentChallengeGame.addAnswer(playerId, btnText);
        //Now, give the proper feedback.
        if (playerChose) {
            SoundsManager.getInstance().playSoundForCorrectAnswer();
            btn.setBackgroundResource(R.drawable.button_right);
            btn.setTextColor(getResources().getColor(R.color.white));

        } else {
            SoundsManager.getInstance().playSoundForWrongAnswer();
            btn.setBackgroundResource(R.drawable.button_wrong);
            btn.setTextColor(getResources().getColor(R.color.white));

            // highlight the correct answer for the player who didn't know it
            correctBtn.setBackgroundResource(R.drawable.button_right);
            correctBtn.setTextColor(getResources().getColor(R.color.white));

        }
        // determine to enable game movement
        // if first round
        boolean goToNextOrNot = true;
        // After a first miss the round waits for the opponent; isFirst goes back to true once the
        // second answer comes in.
        if (!playerChose && isFirst) {
            goToNextOrNot = false; // next round won't begin
            isFirst = false;
        } else {
            isFirst = true;
        }
        goToNext = goToNextOrNot;

        // If the game is not over yet, wait a moment and start the new challenge
        if (goToNext) {
            new Thread() {
                public void run() {
                    try {
                        sleep(delayNewQuestion);

                    } catch (Exception e) {
                    }

                    // Both players advance together, so the no-arg gameNextStep is used rather
                    // than the per-player override.
                    uiThreadHander.post(() -> gameNextStep()); // play next part of the game
                }
            }.start();
        }
    }

    public void gameNextStep() {
        if (currentChallengeGame.isGameOver(0) && currentChallengeGame.isGameOver(1)) {
            super.gameIsOver();
        } else {
            setBackgroundColors();
            // Set the buttons with the currentChallenge
            for (int p = 0; p < nbPlayers; p++) {
                // set the answers visible
                visiblePlayer(p, View.VISIBLE);
                enableButtonsPlayer(p, true);

                // Get the next challenge
                challenges[p] = (ChallengeQuestion) currentChallengeGame.getNextChallenge(p);

                setButtonsWithCurrentChallengePlayer(p);
            }
        }
    }

    @Override
    protected void setContentViewWithLayout() {
        super.setContentViewWithLayout();

        // change back to neutral color at the start
        setBackgroundColors();

    }

    /**
     * Player 1 gets the light color and player 2 the normal one, set up by subclasses through the
     * color ids.
     */
    protected void setBackgroundColors(){
        RelativeLayout layout1 = findViewById(R.id.player1);
        RelativeLayout layout2 = findViewById(R.id.player2);
        layout1.setBackgroundColor(getResources().getColor(lightColorId));
        layout2.setBackgroundColor(getResources().getColor(normalColorId));
    }

}
