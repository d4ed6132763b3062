/*
 * Two-player score panel that reuses the single-player panel's layout and time display. Its init
 * binds both the left and right score views and does not hide the right score and divider, so each
 * side's score can be shown next to a player name.
 */
package com.teltano.games.legacy.games.pong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltano.games.R;

public class PongDualModeScoreView extends PongSingleModeScoreView
{
    private int scoreLeft,scoreRight;
    private TextView scoreLeftView,scoreRightView;

    public PongDualModeScoreView(Context context)
    {
        super(context);
    }

    public PongDualModeScoreView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PongDualModeScoreView(Context context, AttributeSet attrs, int defaultStyle)
    {
        super(context, attrs, defaultStyle);
    }

    /**
     * Called from the superclass constructors, so it runs before any subclass constructor body. It
     * replaces the parent's setup rather than extending it.
     */
    @Override
    protected void init()
    {
        inflate(getContext(), R.layout.game_pong_mode_score_layout, this);
        timeLeftView = (TextView) findViewById(R.id.game_pong_dual_mode_time_left_view);
        scoreLeftView = (TextView)findViewById(R.id.game_pong_dual_mode_left_score);
        scoreRightView = (TextView)findViewById(R.id.game_pong_dual_mode_right_score);

        scoreLeft = 0;
        scoreRight = 0;
    }

    /**
     * The text is the player name, then the separator string resource, then the number;
     * setRightScore builds the right view's text the same way.
     */
    public void setLeftScore(int score, String playerName)
    {
        scoreLeft = score;
        scoreLeftView.setText(playerName+getContext().getString(R.string.two_points)+Integer.toString(scoreLeft));
    }

    public void setRightScore(int score, String playerName)
    {
        scoreRight = score;
        scoreRightView.setText(playerName+getContext().getString(R.string.two_points)+Integer.toString(scoreRight));
    }
}
