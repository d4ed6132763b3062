/*
 * Runs the two-player variant of the shape game. Each player has a push button, a copy of the
 * current symbol and an instruction label, with player 1 at the top of the layout and player 2 at
 * the bottom. A press checks whether a valid shape lies between the two vertical lines. The first
 * valid one scores for the pressing player, disables both buttons, animates with a vertical offset
 * that depends on that player, and ends the round. A miss shakes and briefly disables only that
 * player's button. One scores array feeds the score labels, the final win, lose or tie screen and
 * the end message, which is shown three seconds after the result screen.
 */
package com.teltano.games.legacy.games.shapebox.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.utils.StimartTextView;

// multiplayer
public class ShapeBoxActivityTwoPlayers extends ShapeBoxActivity {
    protected static final String TAG = "ShapeBoxActivityTwoPlay";

    /**
     * The second player's symbol view, kept identical to the first one by fillImageView.
     */
    ImageView currentSymbol2;

    LinearLayout resultScreen;
    TextView scorePlayer1, scorePlayer2;
    /**
     * Index 0 is player 1's area and index 1 is player 2's; gameIsOver colors their backgrounds
     * with the result.
     */
    RelativeLayout[] backgroundPlayers;
    StimartTextView titleTv2;
    Button pushButtonPlayer2;

    /**
     * Created along with the activity, so it posts to the main thread's looper; gameIsOver uses it
     * to get from its sleeping thread back to the UI.
     */
    private final Handler uiThreadHandler = new Handler();

    /**
     * One score per player, indexed by the number stored in each push button's tag; counts start
     * at zero and only checkAnswer raises them.
     */
    int[] scores = new int[Game.nbPlayer];

    // Layout

    @Override
    protected void setContentViewWithLayout() {
        setContentView(R.layout.game_shapebox_multi_layout);
    }

    @Override
    protected void setParameters() {
        super.setParameters();
        // Set after the superclass parameters, so the two-player game never runs in challenge mode
        // whatever the superclass chose.
        isChallengeMode = false;
    }

    @Override
    protected void getGraphicElements() {
        super.getGraphicElements();

        titleTv2 = findViewById(R.id.titleTv2);
        // Both buttons come from the multiplayer layout, and onClick tells them apart only by
        // their tags.
        pushButton = findViewById(R.id.push_button);
        pushButtonPlayer2 = findViewById(R.id.push_button_second_player);

        // get Result Screen Title & Layout

        resultScreen = findViewById(R.id.resultScreen);
        backgroundPlayers = new RelativeLayout[]{
                findViewById(R.id.player1), findViewById(R.id.player2)
        };
        currentSymbol2 = findViewById(R.id.current_symbol2);
    }

    @Override
    protected void getScoreLayout() {
        scorePlayer1 = findViewById(R.id.score_player1);
        scorePlayer2 = findViewById(R.id.score_player2);
    }

    @Override
    protected void setButtonWidth() {
        // PushButton Layout
        int pushButtonWidth = (int) (verticalLineX * 2);    // size of the central area
        // Each button gets the width of the band between the two vertical lines, twice
        // verticalLineX; with verticalLineX at 150 px each button is 300 px wide.
        RelativeLayout.LayoutParams pushButtonParams = (RelativeLayout.LayoutParams) pushButton.getLayoutParams();
        pushButtonParams.width = pushButtonWidth;
        pushButton.setLayoutParams(pushButtonParams);

        // secondPushButton Layout
        RelativeLayout.LayoutParams pushButtonSecondParams = (RelativeLayout.LayoutParams) pushButtonPlayer2.getLayoutParams();
        pushButtonSecondParams.width = pushButtonWidth;
        pushButtonPlayer2.setLayoutParams(pushButtonSecondParams);
    }

    // Listeners

    @Override
    public void onClick(View buttonClicked) {   // the button's tag holds the player index
        // The tag must parse as an int or Integer.parseInt throws; its value indexes scores, so 0
        // and 1 are the usable values.
        checkAnswer(Integer.parseInt(buttonClicked.getTag().toString()), buttonClicked);
    }

    // Game behavior

    @Override
    protected void startGame() {
        super.startGame();
        // Shows the starting scores once the superclass has started the game.
        setScore();
    }

    @Override
    protected void initRound() {
        // Hides the result panel so it is not left over the game while a round is prepared.
        resultScreen.setVisibility(View.GONE);
        super.initRound();
    }

    @Override
    protected void fillImageView() {
        super.fillImageView();

        // second player's copy of the current symbol
        currentSymbol2.setColorFilter(currentChallenge.getQuestion().getColor());
        currentSymbol2.setImageResource(currentChallenge.getQuestion().getType());
    }

    @Override
    protected void setInstruction() {
        // set the instruction values in both pushbuttons
        switch (currentChallenge.getMode()) {
            // Mode 0 asks for color, 1 for form and 2 for both; any other mode leaves both labels
            // with their previous text.
            case 0:
                titleTv.setText(getText(R.string.mode_color));
                titleTv2.setText(getText(R.string.mode_color));
                break;
            case 1:
                titleTv.setText(getText(R.string.mode_form));
                titleTv2.setText(getText(R.string.mode_form));
                break;
            case 2:
                titleTv.setText(getText(R.string.color_and_form));
                titleTv2.setText(getText(R.string.color_and_form));
                break;
        }
    }

    /**
     * A shape counts as between the lines only if it is visible and its whole width lies inside
     * width / 2 ± verticalLineX. With width 1000 and verticalLineX 150 the band runs from 350 to
     * 650, so a 200 px shape at x 400 (ending at 600) qualifies and one at x 500 (ending at 700)
     * does not. Shapes are scanned in index order and the first valid one in the band wins.
     * Invalid shapes in the band are only logged, and if none is valid the pressing player is
     * penalized.
     */
    protected void checkAnswer(int player, View buttonClicked) {
        Log.d(TAG, "checkAnswer");
        for (int i = 0; i < answerImageViews.length; i++) {
            ImageView answerImageView = answerImageViews[i];
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) answerImageView.getLayoutParams();
            if (answerImageView.getVisibility() == View.VISIBLE
                    && (int) answerImageView.getX() >= (int) (width / 2f - verticalLineX)       // starts after the left line
                    && (int) answerImageView.getX() + params.width <= (int) (width / 2f + verticalLineX)) // ends before the right line
            {
                Log.d(TAG, "---> shape " + i + " is between the lines and visible <---");
                if (currentChallenge.isValid(i)) {                           // picture in the lines: animation from lines to the middle
                    Log.d(TAG, "---> RIGHT ANSWER <---");
                    SoundsManager.getInstance().playSoundForCorrectAnswer();
                    // The point goes to the player whose button was pressed, then both buttons are
                    // disabled so neither player can answer again during the animation.
                    scores[player]++;
                    disableButton(pushButton);
                    disableButton(pushButtonPlayer2);
                    rightShapeAnimation(i, player);
                    // endOfRound refreshes the score labels, so the increment must come before it.
                    endOfRound();
                    Log.d(TAG, "checkAnswer: NOT SHAKE");
                    return;     // give the hand to next Round, not shake
                } else {
                    Log.d(TAG, "---> WRONG ANSWER <---");
                }
            }
        }

        // no right answer found
        Log.d(TAG, "checkAnswer: SHAKE IT !");
        // Reached when no visible shape in the band is valid, including when the band is empty.
        SoundsManager.getInstance().playSoundForWrongAnswer();
        wrongAnswerButtonAnimation(buttonClicked);
    }

    /**
     * Hides every other shape and animates the right one. The rotation and both translations are
     * queued on the view's single ViewPropertyAnimator and start together when start() is called;
     * the listener hides the shape once they finish.
     */
    protected void rightShapeAnimation(int rightImageViewIndex, int player) {
        for (int i = 0; i < answerImageViews.length; i++) {
            ImageView answerImageView = answerImageViews[i];
            if (i != rightImageViewIndex) {
                answerImageView.clearAnimation();
                answerImageView.setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) answerImageView.getLayoutParams();
                answerImageView.animate()
                        .rotation(0)
                        .setDuration(1500);
                // The vertical target differs only in the sign of imgSize: with height 1600, a 200
                // px shape and imgSize 200, player 1 gets a translationY of 800 - 100 + 200 = 900
                // and player 2 gets 800 - 100 - 200 = 500.
                if (player == 0) {   // player 1 at top screen, player 2 at bottom
                    answerImageView.animate()
                            .translationY(height / 2f - (float) params.height / 2 + (float) imgSize) // from the top
                            .setDuration(2000);
                } else {     // player 2 at bottom
                    answerImageView.animate()
                            .translationY(height / 2f - (float) params.height / 2 - (float) imgSize) // from the bottom
                            .setDuration(2000);
                }
                // The loop variable is copied to a final local so the listener can hide the same
                // shape.
                final int index = i;
                    // With width 1000 and a 200 px shape, translationX is 800 - 200 = 600.
                    answerImageView.animate()
                            .translationX((int) (0.8 * width) - params.width)
                            .setDuration(2000)
                            // to be executed at the end of the above animations
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    answerImageViews[index].setVisibility(View.GONE);
                                }
                            }).start();
            }
        }
    }

    protected void disableButton(View button) {
        button.setEnabled(false);
    }

    @Override
    protected void enableButton() {
        pushButton.setEnabled(true);
        pushButtonPlayer2.setEnabled(true);
    }

    protected void wrongAnswerButtonAnimation(View buttonClicked) {
        // Only the pressing player's button is locked, so the other player can still answer; after
        // buttonDelay ms, enableButton turns both buttons back on.
        disableButton(buttonClicked);
        Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        buttonClicked.startAnimation(shakeAnimation);
        Handler handler = new Handler();
        // This Handler is created on the main thread, so enableButton also runs there.
        handler.postDelayed(this::enableButton, buttonDelay);
    }

    @Override
    protected void endOfRound() {
        Log.d(TAG, "endOfRound: currentRound = " + currentRound + " & nbChallenges = " + nbChallenges);
        // Refreshes the labels before the superclass decides what comes next.
        setScore();
        super.endOfRound();
    }

    @Override
    protected void endGame() {
        // Replaces the superclass end of game entirely: the repeating task is stopped and the
        // two-player result screen takes over.
        stopRepeatingTask();
        gameIsOver();
    }

    @Override
    protected void setScore() {
        // startGame also calls this method, so it returns quietly when the score views have not
        // been looked up yet.
        if (scorePlayer1 == null || scorePlayer2 == null) {
            return;
        }
        String score1String = getString(R.string.score) + getString(R.string.two_points) + scores[0];
        String score2String = getString(R.string.score) + getString(R.string.two_points) + scores[1];
        scorePlayer1.setText(score1String);
        scorePlayer2.setText(score2String);
    }

    @Override
    protected String twoPlayersScore() {
        String message;
        // Ties, including 0 to 0, give the equality message.
        if (scores[0] > scores[1]) {
            message = getString(R.string.player1_win);
        } else if (scores[0] < scores[1]) {
            message = getString(R.string.player2_win);
        } else {
            message = getString(R.string.equality);
        }
        return message;
    }

    /**
     * A tie gives both areas the success background. The result screen is shown at once and the
     * game screen is made invisible. A background thread then sleeps 3000 ms and posts
     * showDialogsAndSendResult(0) through uiThreadHandler, since views may only be touched on the
     * main thread.
     */
    protected void gameIsOver() {

        TextView resultPlayer1 = findViewById(R.id.resultPlayer1);
        TextView resultPlayer2 = findViewById(R.id.resultPlayer2);
        RelativeLayout gameScreen = findViewById(R.id.gameScreen);

        if (scores[0] > scores[1]) {
            resultPlayer1.setText(R.string.win);
            resultPlayer2.setText(R.string.lose);
            backgroundPlayers[0].setBackgroundColor(getResources().getColor(R.color.success_background));
            backgroundPlayers[1].setBackgroundColor(getResources().getColor(R.color.failure_background));
        } else if (scores[0] == scores[1]) {
            resultPlayer1.setText(R.string.equality);
            resultPlayer2.setText(R.string.equality);
            backgroundPlayers[0].setBackgroundColor(getResources().getColor(R.color.success_background));
            backgroundPlayers[1].setBackgroundColor(getResources().getColor(R.color.success_background));
        } else {
            resultPlayer1.setText(R.string.lose);
            resultPlayer2.setText(R.string.win);
            backgroundPlayers[0].setBackgroundColor(getResources().getColor(R.color.failure_background));
            backgroundPlayers[1].setBackgroundColor(getResources().getColor(R.color.success_background));
        }

        // Launch the result screen, stop game screen (but leave time on top)
        resultPlayer1.setVisibility(View.VISIBLE);
        resultPlayer2.setVisibility(View.VISIBLE);
        gameScreen.setVisibility(View.INVISIBLE);
        resultScreen.setVisibility(View.VISIBLE);

        // Leave time on screen for 3 sec
        new Thread() {
            public void run() {
                try {
                    // An interruption only prints the stack trace; the dialog is still posted
                    // right afterwards.
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Show dialogBox for score + exit
                uiThreadHandler.post(() -> showDialogsAndSendResult(0));
            }
        }.start();
    }

    @Override
    protected int calcPerformance() {   // no performance in 2 players mode
        return NO_PERFORMANCE_SET;
    }
}
