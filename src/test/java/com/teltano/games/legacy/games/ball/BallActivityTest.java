/*
 * Plays the ball game by reading each player's ball position and caught flag out of BallActivity
 * through reflection, then tapping the game view with synthetic touch-down events. catchBall first
 * waits until the player's ball is no longer flagged as caught, then taps inside it. The score
 * text views in the game view's score bar show the number of catches. The one-player test checks
 * that a miss and a second tap do not count, and that ten catches end the game with a recorded
 * result. The two-player test checks the two halves, the winner toast, and that no result is
 * recorded.
 */
package com.teltano.games.legacy.games.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BallActivityTest {

    @After
    public void close() {
        PlayGame.closeAll();
    }

    @Test
    public void onePlayerCatchesTenBallsAndGetsTheScore() throws Exception {
        BallActivity ball = (BallActivity) PlayGame.play("BALL", R.id.first_choice, R.id.easy, R.id.start);
        TextView caught = ball.gameView.scoreView.findViewById(R.id.textViewScore1);

        float[] at = ballAt(ball, 1);
        // The tap lands 400 pixels right of the ball and 400 below it, or 400 above when below
        // would leave the screen, so it misses and the score stays 0.
        tap(ball, at[0] + 400, at[1] + 400 > height(ball) ? at[1] - 400 : at[1] + 400);
        assertEquals("0", caught.getText().toString());

        for (int i = 1; i <= 10; i++) {
            catchBall(ball, 1);
            assertEquals("" + i, caught.getText().toString());
            if (i == 1) {
                // a second tap on the ball just caught does not count it again
                float[] shown = ballAt(ball, 1);
                // The ball just caught is still flagged as caught, so tapping it again leaves the
                // count at 1.
                tap(ball, shown[0] + 60, shown[1] + 150);
                assertEquals("1", caught.getText().toString());
            }
        }
        // the screen draws its frame
        ball.gameView.draw(new Canvas());
        PlayGame.idle(0);

        Dialog dialog = PlayGame.scoreDialog();
        assertNotNull(dialog);
        Result result = PlayGame.currentPersonResult(Game.BALL.gameNumber);
        assertNotNull(result);
        assertEquals(10, result.getScore().getScore1());
        // The recorded result keeps the ten catches in score1 and 1 in score2.
        assertEquals(1, result.getScore().getScore2());
    }

    @Test
    public void twoPlayersEachCatchOnTheirHalfAndTheFirstToTenWins() throws Exception {
        BallActivity ball = (BallActivity) PlayGame.play("BALL", R.id.second_choice, R.id.easy, R.id.start);
        TextView first = ball.gameView.scoreView.findViewById(R.id.textViewScore1);
        TextView second = ball.gameView.scoreView.findViewById(R.id.textViewScore2);
        int width = ball.getWindowManager().getDefaultDisplay().getWidth();
        // Player 1's ball starts in the left half and player 2's in the right half, with 20 pixels
        // of slack at the middle.
        assertTrue(ballAt(ball, 1)[0] < width / 2f);
        assertTrue(ballAt(ball, 2)[0] > width / 2f - 20);

        catchBall(ball, 1);
        // Player 2 reaches ten first while player 1 stays at one, which the winner toast then
        // names.
        for (int i = 1; i <= 10; i++) catchBall(ball, 2);
        assertEquals("1", first.getText().toString());
        assertEquals("10", second.getText().toString());
        // the screen draws its frame
        ball.gameView.draw(new Canvas());
        PlayGame.idle(0);

        assertNotNull(PlayGame.scoreDialog());
        assertEquals("Player 2 wins!", MenuPath.latestToastText());
        // two players' games are not recorded
        assertNull(PlayGame.currentPersonResult(Game.BALL.gameNumber));
    }

    private static void catchBall(BallActivity ball, int player) throws Exception {
        waitUntilBallIsBack(ball, player);
        float[] at = ballAt(ball, player);
        // The dp100 dimension serves as the ball's size. For example, with a size of 100 the first
        // player taps 50 right and 90 below the ball's position, and the second player taps 90
        // right and 90 below.
        float size = ball.getResources().getDimension(R.dimen.dp100);
        // the second player's ball is tapped on its right, away from the first player's half, and
        // each ball low enough to miss the quit button in the top left corner, which takes the tap
        tap(ball, at[0] + size * (player == 1 ? 0.5f : 0.9f), at[1] + size * 0.9f);
    }

    private static void waitUntilBallIsBack(BallActivity ball, int player) throws Exception {
        Field caught = BallActivity.class.getDeclaredField(player == 1 ? "isCaughtP1" : "isCaughtP2");
        caught.setAccessible(true);
        // Waits at most three seconds of real time, checking every 20 ms; if the flag is still set
        // after that, the tap goes ahead anyway.
        long end = System.currentTimeMillis() + 3000;
        while ((boolean) caught.get(ball) && System.currentTimeMillis() < end) Thread.sleep(20);
    }

    private static float[] ballAt(BallActivity ball, int player) throws Exception {
        Field x = BallActivity.class.getDeclaredField(player == 1 ? "ballP1X" : "ballP2X");
        Field y = BallActivity.class.getDeclaredField(player == 1 ? "ballP1Y" : "ballP2Y");
        x.setAccessible(true);
        y.setAccessible(true);
        // The fields are read as boxed floats and unboxed into a two-item array of x then y.
        return new float[]{(float) x.get(ball), (float) y.get(ball)};
    }

    private static int height(BallActivity ball) {
        return ball.getWindowManager().getDefaultDisplay().getHeight();
    }

    private static void tap(BallActivity ball, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent, with no matching ACTION_UP, so the game view must act on
        // the touch-down alone.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        ball.gameView.dispatchTouchEvent(down);
        down.recycle();
    }
}
