/*
 * Score panel for single-player pong that shows the remaining time as minutes:seconds and the
 * count of missed balls. Every constructor calls init(), which a subclass can override to bind the
 * same layout its own way. Here the left score view is reused for ball fails, while the right
 * score and the divider are hidden.
 */
package com.teltano.games.legacy.games.pong.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.games.R;

public class PongSingleModeScoreView extends LinearLayout
{
    protected long secondsLeft;
    protected TextView timeLeftView;
    private int ballsFailsCount;
    private TextView ballFailsView;

    public PongSingleModeScoreView(Context context)
    {
        super(context);
        init();
    }

    public PongSingleModeScoreView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PongSingleModeScoreView(Context context, AttributeSet attrs, int defaultStyle)
    {
        super(context, attrs, defaultStyle);
        init();
    }

    protected void init()
    {
        inflate(getContext(), R.layout.game_pong_mode_score_layout, this);
        timeLeftView = (TextView)findViewById(R.id.game_pong_dual_mode_time_left_view);
        ballFailsView = (TextView) findViewById(R.id.game_pong_dual_mode_left_score);
        TextView scoreRightView = (TextView) findViewById(R.id.game_pong_dual_mode_right_score);
        TextView scoreSeparatorView = (TextView)findViewById(R.id.game_pong_dual_mode_score_divider);

        // GONE rather than INVISIBLE, so the hidden views take no space in the row.
        scoreRightView.setVisibility(GONE);
        scoreSeparatorView.setVisibility(GONE);
    }

    /**
     * remainingTime is in milliseconds: 125400 gives secondsLeft 125 and minutes 2, and the
     * seconds are zero-padded to "05", so the view shows "2:05". A negative value changes nothing,
     * so the previous text and secondsLeft are kept.
     */
    public void setTimeLeft(long remainingTime, Resources rs)
    {
        if(remainingTime >= 0) {
            secondsLeft = remainingTime / 1000;
            long minutes = secondsLeft / 60;
            String seconds = String.format("%02d", secondsLeft - minutes * 60);
            String time = minutes + ":" + seconds;

            timeLeftView.setText(time);
        }
    }

    /**
     * The count is passed as the format argument of the ball-fails string resource.
     */
    public void setBallsFailsCount(int ballsFailsCount, Resources rs) {
        this.ballsFailsCount = ballsFailsCount;
        String ballsFails = rs.getString(R.string.pong_single_player_ball_fails, this.ballsFailsCount);
        ballFailsView.setText(ballsFails);
    }

    /**
     * The last whole-second value stored by setTimeLeft, or 0 if it was never called with a
     * non-negative time.
     */
    public long getSecondsLeft() {

        return secondsLeft;
    }
}
