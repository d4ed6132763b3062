/*
 * Runs the two-player variant of the memory game by overriding the base game's turn, scoring and
 * ending hooks. The two player buttons are disabled and act only as score displays and turn
 * markers: the button of the player whose turn it is gets enabled and animated. currentIndexPlayer
 * is the shared state. startToast picks the first player, switchPlayer alternates it, and addPoint
 * credits it with a pair. The game ends when the two pair counts together cover every card.
 * endGame then shows a split win/lose screen before handing off the final result.
 */
package com.teltano.games.legacy.games.memory;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.utils.MathRandom;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ImageTextButton;

public class MemoryActivityTwoPlayers extends MemoryActivity {
    public final static String TAG = "MemoryTwoPlayers";

    protected TextView score;
    protected ImageTextButton player1Btn, player2Btn;

    /**
     * Holds 1 or 2. It decides which counter addPoint increments and which button is treated as
     * active.
     */
    protected int currentIndexPlayer = 1;

    /**
     * These are counts of matched pairs, not cards. isGameOver doubles their sum to compare it
     * with the card count.
     */
    protected int playerOneCorrectAnswer = 0, playerTwoCorrectAnswer = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        player1Btn = (ImageTextButton) findViewById(R.id.player1);
        player2Btn = (ImageTextButton) findViewById(R.id.player2);
        // The buttons are made visible here, so this mode shows them on the shared layout.
        player1Btn.setVisibility(View.VISIBLE);
        player2Btn.setVisibility(View.VISIBLE);

        int color = getResources().getColor(Game.currentGame.colorGameBackgroundDarkId);
        player1Btn.colorize(color,color);
        player2Btn.colorize(color,color);

        // Both start disabled. startToast later enables only the button of the randomly chosen
        // first player.
        player1Btn.setEnabled(false);
        player2Btn.setEnabled(false);

        player1Btn.setTextColor(Color.WHITE);
        player2Btn.setTextColor(Color.WHITE);

        // Fills both buttons with their initial zero-pair scores.
        setPlayersButton();

    }

    @Override
    protected void switchPlayer(){
        if (currentIndexPlayer == 1) {
            currentIndexPlayer = 2;
            player2Btn.setEnabled(true);
            player1Btn.setEnabled(false);
            animateButton(player2Btn);
            Tools.showToastBackgroundWhite(this,getString(R.string.switch_player_turn,"2"));
        } else {
            currentIndexPlayer = 1;
            player1Btn.setEnabled(true);
            player2Btn.setEnabled(false);
            animateButton(player1Btn);
            Tools.showToastBackgroundWhite(this,getString(R.string.switch_player_turn,"1"));
        }
    }

    @Override
    protected void addPoint() {
        if (currentIndexPlayer == 1) {
            playerOneCorrectAnswer += 1;
        } else {
            playerTwoCorrectAnswer += 1;
        }
        setPlayersButton();

        // The toast is skipped on the final pair, so the end-of-game flow is not preceded by a
        // continue message.
        if(!isGameOver()) {
            Tools.showToastBackgroundWhite(this, getString(R.string.player_turn_continue, getString(R.string.player) + " " + currentIndexPlayer));
        }
    }

    public void setPlayersButton(){
        // The count is passed twice: once to choose the plural form (for example singular for 1,
        // plural for 3) and once as the format argument. Html.fromHtml renders any markup in the
        // resulting string.
        player1Btn.setText(Html.fromHtml(getString(R.string.memory_scores, getString(R.string.player1), getResources().getQuantityString(R.plurals.memory_pair, playerOneCorrectAnswer,playerOneCorrectAnswer))));
        player2Btn.setText(Html.fromHtml(getString(R.string.memory_scores, getString(R.string.player2), getResources().getQuantityString(R.plurals.memory_pair, playerTwoCorrectAnswer,playerTwoCorrectAnswer))));
    }

    @Override
    protected boolean isGameOver() {
        // Each found pair removes two cards from play. With 12 cards and scores of 4 and 2, (4 +
        // 2) * 2 = 12, so the game is over.
        return cards.size() == (playerOneCorrectAnswer + playerTwoCorrectAnswer)*2;
    }

    @Override
    public void endGame() {
        // Both steps are posted to the same Handler. The ending screen waits secondFlipDelay so
        // the last flipped pair can be seen, and the result step runs after a fixed 3000 ms.
        final Handler mHandler = new Handler();
        mHandler.postDelayed(this::addDualModeEndingLayout, secondFlipDelay);

        // The result is sent with 0 as its argument.
        mHandler.postDelayed(()-> showDialogsAndSendResult(0), 3000);
    }

    public void animateButton(ImageTextButton button){
        Animation turnAnim = AnimationUtils.loadAnimation(MemoryActivityTwoPlayers.this, R.anim.rotate_animation);
        button.startAnimation(turnAnim);
    }

    @Override
    protected void startToast(){
        // Whichever value is drawn, only a result of 1 enables player one. Any other value takes
        // the player two branch.
        currentIndexPlayer = MathRandom.chooseRandom(1, 2);
        Tools.showToastBackgroundWhite(this,getString(R.string.random_resulted_player, currentIndexPlayer));
        if (currentIndexPlayer == 1) {
            player1Btn.setEnabled(true);
            animateButton(player1Btn);
        } else {
            player2Btn.setEnabled(true);
            animateButton(player2Btn);
        }
        Log.d("Riendespecial", "startToast: Random = " + currentIndexPlayer);
    }

    @Override
    protected int calcPerformance() {
        // No performance is computed for the two players mode, so a default value is used.
        return NO_PERFORMANCE_SET;
    }

    @Override
    protected String twoPlayersScore() {
        int playerOneCorrectAnswer = this.playerOneCorrectAnswer;
        int playerTwoCorrectAnswer = this.playerTwoCorrectAnswer;

        if(playerOneCorrectAnswer > playerTwoCorrectAnswer)
            return getString(R.string.player1_win);
        else if(playerOneCorrectAnswer < playerTwoCorrectAnswer)
            return getString(R.string.player2_win);
        else
            return getString(R.string.equality);
    }

    public void addDualModeEndingLayout(){
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout main = (RelativeLayout) findViewById(R.id.root);
        // Clears the whole game screen. Passing main as the parent to inflate attaches the ending
        // layout directly in its place.
        main.removeAllViews();
        View twoPlayersLayout = inflater.inflate(R.layout.dual_mode_vertical_ending, main);
        TextView resultPlayer1 = twoPlayersLayout.findViewById(R.id.resultPlayer1);
        TextView resultPlayer2 = twoPlayersLayout.findViewById(R.id.resultPlayer2);
        RelativeLayout backgroundPlayer1 = twoPlayersLayout.findViewById(R.id.background_player1);
        RelativeLayout backgroundPlayer2 = twoPlayersLayout.findViewById(R.id.background_player2);

        int playerOneCorrectAnswer = this.playerOneCorrectAnswer;
        int playerTwoCorrectAnswer = this.playerTwoCorrectAnswer;
        if(playerOneCorrectAnswer > playerTwoCorrectAnswer){ //player 1 wins
            backgroundPlayer1.setBackgroundColor(getResources().getColor(R.color.success_background));
            backgroundPlayer2.setBackgroundColor(getResources().getColor(R.color.failure_background));
            resultPlayer1.setText(getString(R.string.win));
            resultPlayer2.setText(getString(R.string.lose));
        } else if(playerOneCorrectAnswer < playerTwoCorrectAnswer){ //player 2 wins
            backgroundPlayer1.setBackgroundColor(getResources().getColor(R.color.failure_background));
            backgroundPlayer2.setBackgroundColor(getResources().getColor(R.color.success_background));
            resultPlayer1.setText(getString(R.string.lose));
            resultPlayer2.setText(getString(R.string.win));
        } else {
            // On a tie both halves get the success color and the equality text.
            backgroundPlayer1.setBackgroundColor(getResources().getColor(R.color.success_background));
            backgroundPlayer2.setBackgroundColor(getResources().getColor(R.color.success_background));
            resultPlayer1.setText(getString(R.string.equality));
            resultPlayer2.setText(getString(R.string.equality));
        }
    }
}
