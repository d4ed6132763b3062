/*
 * Score panel inflated from a layout, showing one title and count, plus a second pair revealed
 * only for two players. Counts are kept in score1 and score2 and written to the text views on each
 * change. The player-2 views are looked up only when nbPlayer is 2, so the player-2 methods need
 * that mode.
 */
package com.teltano.games.legacy.games.ball;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.games.R;

public class BallScoreView extends LinearLayout {

    private TextView scoreTitle1;
    private TextView playerScore1;
    private TextView scoreTitle2;
    private TextView playerScore2;
    LinearLayout scorePlayer2;

    private int nbPlayer;

    private int score1;
    private int score2;

    public BallScoreView(Context context, int nbPlayer) {
        super(context);
        // Stored before init(), which reads it to decide whether to set up the second score pair.
        this.nbPlayer = nbPlayer;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.game_ball_score_layout, this);
        scoreTitle1 = findViewById(R.id.titleScore1);
        playerScore1 = findViewById(R.id.textViewScore1);
        score1 = 0;

        if(nbPlayer == 2){
            scorePlayer2 = findViewById(R.id.scorePlayer2);
            scorePlayer2.setVisibility(VISIBLE);
            scoreTitle2 = findViewById(R.id.titleScore2);
            playerScore2 = findViewById(R.id.textViewScore2);
            score2 = 0;
        }
    }

    /**
     * Appends a localized separator string after the title.
     */
    public void setScoreTitle1(String scoreTitle1) {
        this.scoreTitle1.setText(scoreTitle1 + getContext().getString(R.string.two_points));
    }

    public void setScoreTitle2(String scoreTitle2) {
        this.scoreTitle2.setText(scoreTitle2 + getContext().getString(R.string.two_points));
    }

    public void setScore1(int score1) {
        this.score1 = score1;
        // Writes the score into the same score view that the increment methods
        // update.
        this.playerScore1.setText("" + score1);
    }

    /**
     * Needs two-player mode, since playerScore2 is found only then.
     */
    public void setScore2(int score2) {
        this.score2 = score2;
        this.playerScore2.setText("" + score2);
    }

    /**
     * Each increment rewrites the text, so the view always shows the current count.
     */
    public void incrementScorePlayer1(){
        score1++;
        playerScore1.setText(""+score1);
    }

    public void incrementScorePlayer2(){
        score2++;
        playerScore2.setText(""+score2);
    }
}
