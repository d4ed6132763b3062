/*
 * Two-player version of the same grid. Holes whose index is below half the count belong to player
 * two and are turned 180°; the rest belong to player one. calculPoint gives a player +1 for each
 * target tapped and −1 for each non-target tapped, and ignores misses. endGame shows both totals,
 * and twoPlayersScore names the winner. onCreate adds a half-screen light band beneath the grid,
 * and startGame hides the timer text.
 */
package com.teltano.games.legacy.games.whackamole;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.games.GameEndScreenDualMode;
import com.teltano.games.legacy.games.whackamole.game.MoleView;

public class WhackAMoleTwoPlayersActivity
        extends WhackAMoleActivity {

    int playerOnePoints;
    int playerTwoPoints = 0;
    /**
     * Per-player tallies: [0] type-0 targets tapped, [1] other targets tapped, [2] non-targets
     * tapped.
     */
    int[] playerOneMoles = new int[3];
    int[] playerTwoMoles = new int[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent builds the grid and logic and starts the game before the band is added.
        super.onCreate(savedInstanceState);
        if (doFinish)
            return;

        RelativeLayout root = findViewById(R.id.root);
        View view = new View(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Half the screen height. The band is inserted as child 0, so it is drawn beneath the
        // other views.
        params.height = point.y / 2;
        view.setLayoutParams(params);
        view.setBackgroundColor(getResources().getColor(R.color.whackamole_background_light));
        root.addView(view, 0);
    }

    @Override
    protected void startGame() {
        super.startGame();
        // Timer text may not exist, hence the null check.
        if (timerTV != null)
            timerTV.setVisibility(View.GONE);
    }

    @Override
    public void addMole(MoleView mole, int moleNumber) {
        // Moles in the first half are turned 180° so they face player two. With 6 holes, positions
        // 0–2 are turned.
        if (mole.getPos() < getNbMoles() / 2)
            mole.initView(imageViews[moleNumber], 180.0f);
        else
            mole.initView(imageViews[moleNumber]);
        imageViews[moleNumber].requestLayout();
    }

    @Override
    protected void initMoleHole(int[] holeParams, ImageView moleHole, int holeIndex) {
        super.initMoleHole(holeParams, moleHole, holeIndex);
        // Uses the same half threshold as addMole and calculPoint, so the rotated holes match
        // player two's side.
        if (holeIndex < getNbMoles() / 2) {
            moleHole.setRotation(180.0f);
        }
    }

    @Override
    protected void calculPoint(MoleView mole) {
        // Only taps change the score. An untapped mole leaves both players' points unchanged.
        if (mole.isToBeTouched() && mole.isTouched()) {
            if (mole.getPos() < getNbMoles() / 2) {
                if (mole.getMoleType() == 0) {
                    playerTwoMoles[0]++;
                } else {
                    playerTwoMoles[1]++;
                }
                playerTwoPoints++;
            } else {
                if (mole.getMoleType() == 0) {
                    playerOneMoles[0]++;
                } else {
                    playerOneMoles[1]++;
                }
                playerOnePoints++;
            }
        } else if (mole.isTouched() && !mole.isToBeTouched()) {
            // Tapping a non-target costs the tapping side a point and is counted in slot [2].
            if (mole.getPos() < getNbMoles() / 2) {
                playerTwoPoints--;
                playerTwoMoles[2]++;
            } else {
                playerOnePoints--;
                playerOneMoles[2]++;
            }
        }
        Log.d("WhackPoints", " P1 points : " + playerOnePoints);
        Log.d("WhackPoints", " P2 points : " + playerTwoPoints);
    }

    @Override
    protected void endGame() {
        GameEndScreenDualMode.addLayout(this, true,
                playerOnePoints, playerTwoPoints);

        super.endGame();
    }

    @Override
    protected int calcPerformance() {
        return NO_PERFORMANCE_SET;
    }

    @Override
    protected String twoPlayersScore() {
        Log.d("ShingekiNoMole", "End Result: \n" +
                getString(
                        R.string.players_result,
                        playerOnePoints,
                        playerTwoPoints
                ));

        // Higher points wins; equal points give the equality message.
        if (playerOnePoints > playerTwoPoints)
            return getString(R.string.player1_win);
        else if (playerOnePoints < playerTwoPoints)
            return getString(R.string.player2_win);
        else return getString(R.string.equality);
    }

}
