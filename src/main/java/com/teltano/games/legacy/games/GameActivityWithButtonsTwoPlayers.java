/*
 * Runs a two-player version of the button quiz on one screen, with a second set of four answer
 * buttons, a label and a timer per player. Per-player arrays sized by nbPlayers are allocated
 * before the superclass setup runs. loadData fetches challenges on a worker thread and then fills
 * both players' buttons on the UI thread. Player 1's clicks go to the superclass handler, while
 * player 2's are scored here and advance with gameNextStep(1). The game ends when both players
 * have no challenge left or the optional 60-second timer finishes; gameIsOver then compares
 * right-answer counts and shows win, lose or draw.
 */
package com.teltano.games.legacy.games;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.CountDownTimerPausable;
import com.teltano.stimart.common.models.ScreenSize;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;

public abstract class GameActivityWithButtonsTwoPlayers extends GameActivityWithButtons implements View.OnClickListener {
    private static final String TAG = "GameActivityWithBtns2P";

    /**
     * Set to false by gameNextStep once a player has no challenge left; nothing shown here reads
     * it.
     */
    public boolean isPlayer1finish;
    protected TextView[] playerTV;
    protected TextView[] timerTV;

    //METHODS

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate so that nbPlayers is already 2 and the player arrays exist,
        // sized for two players, during the superclass setup.
        updateForPlayerTwo();

        super.onCreate(savedInstanceState);
    }

    /**
     * Reallocates every per-player array using the current nbButtons, so it must run after
     * nbButtons has its value; any content previously stored in these arrays is dropped.
     */
    public void updateForPlayerTwo() {

        nbPlayers = 2;

        playerTV = new TextView[nbPlayers];

        timerTV = new TextView[nbPlayers];

        buttonOptionsPlayer = new Button[nbPlayers][nbButtons];
        btnCorrectAnswerPlayer = new Button[nbPlayers];
        challenges = new ChallengeQuestion[nbPlayers];
    }


    private void initializeTVs() {
        // Index 0 is player 1 and index 1 is player 2 in both id arrays, matching the first index
        // of buttonOptionsPlayer.
        int[] idTvsPlayers = {R.id.gameTitle, R.id.whichisintruder2};
        int[] timerTvsId = new int[]{R.id.timerPlayer1, R.id.timerPlayer2};

        for (int i = 0; i < nbPlayers; i++) {
            playerTV[i] = findViewById(idTvsPlayers[i]);
            timerTV[i] = findViewById(timerTvsId[i]);

            if (!showTimer) {
                timerTV[i].setVisibility(View.GONE);
            } else {
                timerTV[i].setVisibility(View.VISIBLE);
            }
        }


    }


    @Override
    protected void setContentViewWithLayout() {
        setContentView(R.layout.game_activity_with_buttons_two_players);
    }


    /**
     * Initialize
     */
    @Override
    protected void initialize() {
        // Superclass initialization runs first; the player registration, the hidden title and the
        // timer build on what it set up.
        super.initialize();

        // update for currentChallengeGame, so we know there are 2 players
        currentChallengeGame.addPlayer();


        // hide the title to replace with titles of players
        title.setVisibility(View.GONE);

        if (useTimer) {
            // Counts down 60000 ms and ticks every 1000 ms; both players share this one timer.
            countDownTimer = new CountDownTimerPausable(60000, 1000) {
                public void onTick(long millisUntilFinished) {

                    if (showTimer) {
                        for (int playerTimer = 0; playerTimer < nbPlayers; playerTimer++) {
                            // Integer division truncates, so 59999 ms remaining is shown as "59"
                            // on both timer views.
                            String timer = "" + millisUntilFinished / 1000;
                            timerTV[playerTimer].setText(timer);

                        }
                    }
                    Log.d("chronometer", "seconds remaining: " + millisUntilFinished / 1000);


                }

                public void onFinish() {

                    if (showTimer) {
                        for (int playerTimer = 0; playerTimer < nbPlayers; playerTimer++) {
                            timerTV[playerTimer].setText("0");

                        }
                    }
                    Log.d("chronometer", "End of chronometer !");
                    // A timeout ends the game for both players, even if neither has finished their
                    // challenges.
                    gameIsOver();
                }
            }.start();
        }
    }

    @Override
    protected void loadData() {
        //getting the new challenges
        Thread thread = new Thread() {
            // Runs off the UI thread because getChallenges may block; every view change is posted
            // back to the UI thread.
            public void run() {
                //getting all parameters
                ChallengeQuestion[] currentChallenges = challengeProvider.getChallenges(
                        Game.currentGame.level,
                        ChallengeGame.standardChallengeLength,
                        isDifficult);


                // With no challenges the game cannot start, so a toast is shown, the progress
                // dialog closed and the activity finished; the return keeps the worker thread from
                // reaching the challenge loop.
                if (currentChallenges == null) {
                    GameActivityWithButtonsTwoPlayers.this.runOnUiThread(
                            () -> {
                                Tools.showToastBackgroundWhite(getApplicationContext(),
                                        getString(R.string.passynchro_res));
                                progressDialog.dismiss();
                                finish();
                            }
                    );
                    return;
                } else {
                    // ADD TO currentChallengeGame
                    currentChallengeGame.setChallenges(currentChallenges);
                }

                // set the first challenge
                for(int viewId=0; viewId <nbPlayers;viewId++) {
                    // Each player draws their own first challenge by player index from the shared
                    // challenge game.
                    challenges[viewId] = currentChallengeGame.getNextChallenge(viewId);
                }

                // Views may only be changed on the UI thread, so labels, timers and buttons are
                // revealed in this posted block.
                uiThreadHander.post(
                        () -> {

                            for (int viewId = 0; viewId < nbPlayers; viewId++) {
                                playerTV[viewId].setVisibility(View.VISIBLE);
                            }

                            if (useTimer) {
                                for (int viewId = 0; viewId < nbPlayers; viewId++) {

                                    timerTV[viewId].setVisibility(View.VISIBLE);
                                }
                            }

                            // set the first challenge
                            for(int viewId=0; viewId <nbPlayers;viewId++) {
                                // Fills each player's buttons from challenges[viewId], which the
                                // worker thread has already set.
                                setButtonsWithCurrentChallengePlayer(viewId);
                            }

                            // end of loading
                            progressDialog.dismiss();

                        });
            }
        };
        thread.start();
    }


    @Override
    protected void setButtonParameters() {

        // Buttons take 31% of the screen width and 15% of its height; for example, on a 1000 x 800
        // screen that is 310 x 120.
        answerWidth = width * 31 / 100;
        answerHeight = height * 15 / 100;
        buttonMarginTop1 = 62;
        buttonMarginTop2 = 80;
        buttonMarginLeft1 = 13;
        buttonMarginLeft2 = 56;
        // The base text size of 30 is scaled by the screen-height factor and truncated to an int.
        buttonTextSize = (int) (30 * ScreenSize.screenSizeH);

    }

    @Override
    public void positionButtons() {
        /* player 1 */
        setPositionButton(0, width * 13 / 100, height * 3 / 100 + 90);
        // Player 1's grid uses columns at 13% and 56% of the width and rows at 3% and 21% of the
        // height, shifted down by 90. On a 1000 x 800 screen, button 1 lands at left 560 and top
        // 24 + 90 = 114.
        setPositionButton(1, width * 56 / 100, height * 3 / 100 + 90);
        setPositionButton(2, width * 13 / 100, height * 21 / 100 + 90);
        setPositionButton(3, width * 56 / 100, height * 21 / 100 + 90);
    }

    public void positionButtonsPlayer2() {
        /* button Player 2 */
        RelativeLayout.LayoutParams btnA_params = new RelativeLayout.LayoutParams(answerWidth, answerHeight);
        // Player 2 uses the same grid as player 1 without the 90 offset; each button gets its own
        // params object of the answer size.
        btnA_params.topMargin = height * 3 / 100;
        btnA_params.leftMargin = width * 13 / 100;
        buttonOptionsPlayer[1][0].setLayoutParams(btnA_params);

        RelativeLayout.LayoutParams btnB_params = new RelativeLayout.LayoutParams(answerWidth, answerHeight);
        btnB_params.topMargin = height * 3 / 100;
        btnB_params.leftMargin = width * 56 / 100;
        buttonOptionsPlayer[1][1].setLayoutParams(btnB_params);

        RelativeLayout.LayoutParams btnC_params = new RelativeLayout.LayoutParams(answerWidth, answerHeight);
        btnC_params.topMargin = height * 21 / 100;
        btnC_params.leftMargin = width * 13 / 100;
        buttonOptionsPlayer[1][2].setLayoutParams(btnC_params);

        RelativeLayout.LayoutParams btnD_params = new RelativeLayout.LayoutParams(answerWidth, answerHeight);
        btnD_params.topMargin = height * 21 / 100;
        btnD_params.leftMargin = width * 56 / 100;
        buttonOptionsPlayer[1][3].setLayoutParams(btnD_params);

        RelativeLayout.LayoutParams player2_title_params = new RelativeLayout.LayoutParams(answerWidth, answerHeight);
        // Player 2's label and timer share a row at 30% of the height, with the label in the right
        // column and the timer in the left one.
        player2_title_params.topMargin = height * 30 / 100;
        player2_title_params.leftMargin = width * 56 / 100;
        playerTV[1].setLayoutParams(player2_title_params);

        RelativeLayout.LayoutParams player2_timer_params = new RelativeLayout.LayoutParams(answerWidth, answerHeight);
        player2_timer_params.topMargin = height * 30 / 100;
        player2_timer_params.leftMargin = width * 13 / 100;
        timerTV[1].setLayoutParams(player2_timer_params);
    }

    /**
     * Initialize the buttons for the game.
     */
    @Override
    public void initializeGameButtons() {
        // The superclass sets up player 1's buttons first; the label and timer views must be
        // looked up before player 2's buttons are built.
        super.initializeGameButtons();

        // link to the views
        initializeTVs();
        initializeGameButtonsForPlayer2();

    }

    private void initializeGameButtonsForPlayer2() {
        int[] idAnswersPlayer2 = {R.id.btnAnswer5, R.id.btnAnswer6, R.id.btnAnswer7, R.id.btnAnswer8};

        for (int i = 0; i < nbButtons; i++) {
            // Player 2's four buttons are looked up by fixed ids, so nbButtons is expected to be
            // at most 4 here.
            buttonOptionsPlayer[1][i] = findViewById(idAnswersPlayer2[i]);
            buttonOptionsPlayer[1][i].setOnClickListener(this);

            // The Integer tag is set only when Game.nbPlayer equals 1.
            if (Game.nbPlayer == 1) {
                buttonOptionsPlayer[1][i].setTag(Integer.valueOf(i));
            }
        }

        // disable the system click sound on the buttons of player 2
        setSystemSoundEffectDisabledPlayer(1);

        // Needs answerWidth and answerHeight, so setButtonParameters must have run before this
        // point.
        positionButtonsPlayer2();

        for (int i = 0; i < nbButtons; i++) {
            //size and height
            setButtonAppearance(buttonOptionsPlayer[1][i], buttonTextSize);
        }
    }


    @Override
    public void onClick(View v) {
        // Tag contains the option index; indexes from nbButtons on belong to player 2
        int optionId = Integer.parseInt((String) v.getTag());

        // Tags below nbButtons belong to player 1 and are handled entirely by the superclass,
        // including its own follow-up.
        if (optionId < nbButtons) {
            super.onClick(v);
            return;
        }

        int playerId = 1;

        // Player 2's buttons are disabled right away so a second tap cannot score the same
        // challenge twice.
        enableButtonsPlayer(playerId, false);
        Button btn = (Button) v;
        String btnText = String.valueOf(btn.getText());

        if (checkAnswer(playerId, optionId)) { // If the answer is correct
            SoundsManager.getInstance().playSoundForCorrectAnswer();
            // Give the good appearance to the button
            btn.setBackgroundResource(R.drawable.button_right);
            btn.setTextColor(getResources().getColor(R.color.white));

            // Remembers the tapped button as this challenge's correct one for player 2.
            btnCorrectAnswerPlayer[playerId] = btn;

        } else { // If wrong answer
            SoundsManager.getInstance().playSoundForWrongAnswer();
            btn.setBackgroundResource(R.drawable.button_wrong);
            btn.setTextColor(getResources().getColor(R.color.white));

            // highlight the correct answer
            btnCorrectAnswerPlayer[playerId].setBackgroundResource(R.drawable.button_right);
            btnCorrectAnswerPlayer[playerId].setTextColor(getResources().getColor(R.color.white));
        }

        // Records the button's text as player 2's answer for the current challenge.
        currentChallengeGame.addAnswer(playerId, btnText);

        // check if a game (one player) is over for each player
        if (currentChallengeGame.isGameOver(0) && currentChallengeGame.isGameOver(1)) {
            gameIsOver();
        } else {
            // If the game is not over yet, wait a moment and start the new challenge
            new Handler().postDelayed(() -> gameNextStep(1), delayNewQuestion);
        }
    }

    @Override
    public void gameNextStep(int playerId) {
        // check if a game (one player) is over for each player
        if (currentChallengeGame.isGameOver(playerId)) {
            // A player who has run out of challenges has their label and buttons hidden while the
            // other player continues.
            isPlayer1finish = false;
            visiblePlayer(playerId,View.INVISIBLE);
        } else {
            // Get the next challenge
            challenges[playerId] = currentChallengeGame.getNextChallenge(playerId);


            // Set the buttons with the currentChallenge
            setButtonsWithCurrentChallengePlayer(playerId);
        }
    }


    @Override
    public void gameIsOver() {
        // Stop the timer
        if (countDownTimer != null) {
            // Cancelling prevents a later onFinish from calling gameIsOver a second time.
            countDownTimer.cancel();
        }

        // clear the texte : timer and player 1/player 2
        for (int i = 0; i < nbPlayers; i++) {
            timerTV[i].setText("");
            playerTV[i].setText("");
        }

        // show the results
        TextView resultPlayer1 = findViewById(R.id.resultPlayer1);
        TextView resultPlayer2 = findViewById(R.id.resultPlayer2);


        RelativeLayout player1Layout = findViewById(R.id.player1);
        RelativeLayout player2Layout = findViewById(R.id.player2);

        // More right answers wins; for example, 7 right for player 1 against 5 for player 2 colors
        // player 1's area as a win and player 2's as a loss, and equal counts give a draw.
        if (currentChallengeGame.getNbRightAnswers(0) > currentChallengeGame.getNbRightAnswers(1)) {
            setWinnerLayouts(player1Layout, resultPlayer1);
            setLooserLayouts(player2Layout, resultPlayer2);
        } else if (currentChallengeGame.getNbRightAnswers(0) == currentChallengeGame.getNbRightAnswers(1)) {
            setDrawLayouts(player1Layout, player2Layout, resultPlayer1, resultPlayer2);
        } else {
            setWinnerLayouts(player2Layout, resultPlayer2);
            setLooserLayouts(player1Layout, resultPlayer1);
        }

        // set the result visible for 2 players

        resultPlayer2.setVisibility(View.VISIBLE);
        resultPlayer1.setVisibility(View.VISIBLE);


        // The chrono is not running anymore
        if (chronoOn) chronoOn = false;

        // make every thing used for the game disappear
        for (int i=0; i<nbPlayers; i++) {
            // Hides each player's label and answer buttons; timers were already emptied above.
            visiblePlayer(i, View.INVISIBLE);
        }

        // after 3s show the dialog
        new Thread() {
            public void run() {

                try {
                    // The result screen stays visible for three seconds; an interruption is
                    // ignored, so the dialog is then shown sooner.
                    sleep(3000);
                } catch (Exception e) {
                }

                // The dialog must be shown from the UI thread, so the call is posted back through
                // uiThreadHander.
                uiThreadHander.post(() -> showDialogsAndSendResult(0));
            }
        }.start();

        Log.d("test reponse","" + currentChallengeGame.getAnswers(0));

    }

    private void setWinnerLayouts(RelativeLayout playerLayout, TextView resultPlayer) {
        playerLayout.setBackgroundColor(
                getResources().getColor(R.color.success_background)
        );

        resultPlayer.setText(R.string.win);
    }

    private void setLooserLayouts(RelativeLayout playerLayout, TextView resultPlayer) {
        playerLayout.setBackgroundColor(
                getResources().getColor(R.color.failure_background)
        );
        resultPlayer.setText(R.string.lose);
    }

    private void setDrawLayouts(RelativeLayout playerLayout1, RelativeLayout player2Layout,
                                TextView resultPlayer1, TextView resultPlayer2) {

        // In a draw both areas get the success color and the same equality text.
        resultPlayer1.setText(R.string.equality);
        resultPlayer2.setText(R.string.equality);

        playerLayout1.setBackgroundColor(
                getResources().getColor(R.color.success_background)
        );
        player2Layout.setBackgroundColor(
                getResources().getColor(R.color.success_background)
        );
    }

    @Override
    protected void restartGame() {
        // Only closes the extractor when one exists; nothing else is reset here.
        if (extractor != null) {
            extractor.close();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before teardown so its callbacks stop touching views of a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    // make the title and the buttons of a player visible or not
    public void visiblePlayer(int playerId, int visibility) {
        // The timer view is not included, so visibility changes here leave it as it is.
        playerTV[playerId].setVisibility(visibility);
        for (int i = 0; i < nbButtons; i++) {
            buttonOptionsPlayer[playerId][i].setVisibility(visibility);
        }
    }

    @Override
    protected String twoPlayersScore() {
        // Uses the same comparison as gameIsOver, so this text always agrees with the result shown
        // on screen.
        int score1 = currentChallengeGame.getNbRightAnswers(0);
        int score2 = currentChallengeGame.getNbRightAnswers(1);

        if (score1 > score2) {
            return getString(R.string.player1_win);
        } else if (score1 < score2) {
            return getString(R.string.player2_win);
        } else {
            return getString(R.string.equality);
        }
    }

}
