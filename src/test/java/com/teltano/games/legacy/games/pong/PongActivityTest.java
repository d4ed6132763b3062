/*
 * Plays Pong frame by frame. takeOver pauses the view's thread, sets isPlaying and fps, and from
 * then on frame() calls update() itself and idles 16 ms per frame. The paddles are moved by move
 * touches at x = 10 on the left and at screenWidth - 10 on the right. In one-player mode the
 * paddle follows the ball until one hit, then goes where the ball will not arrive until three
 * misses. In two-player mode the left paddle follows the ball while the right one always misses.
 * Every loop has a frame cap, so a stuck game stops looping.
 */
package com.teltano.games.legacy.games.pong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The PongView's game thread measures its frame rate from the drawing, which a JVM does not do:
 * the test stops that thread and runs the view's own frames (update) at 60 frames per second,
 * touching the paddles as players would.
 */
@RunWith(RobolectricTestRunner.class)
public class PongActivityTest {

    /** One player: the ball is sent back once, then missed three times; the game ends in the score dialog. */
    @Test
    public void onePlayerHitsThenMissesThreeBalls() {
        PlayGame play = PlayGame.fromMenu("PONG");
        play.next();
        play.clickThenNext(R.id.first_choice);
        play.level(1);
        PongActivity game = (PongActivity) play.start();
        PongView view = takeOver(game);

        // Up to 5000 frames (about 83 s at 60 fps), with the paddle kept at the ball's height.
        for (int frame = 0; frame < 5000 && view.getNbHitBall() == 0; frame++) {
            touch(view, 10, ballY(view));
            frame(view);
        }
        int hits = view.getNbHitBall();
        assertTrue(hits > 0);
        // last starts at (0, 0), so the first direction is measured from the origin.
        float[] last = new float[2];
        // Up to 20000 frames; the side is x = 0, where the single player's paddle is.
        for (int frame = 0; frame < 20000 && view.singlePlayerFailedBallsCount < 3; frame++) {
            touch(view, 10, awayFromArrival(view, last, 0));
            frame(view);
        }
        for (int frame = 0; frame < 200 && !view.isPaused; frame++) frame(view);   // the next serve sees the end

        Dialog dialog = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains("Well done Rose!"));
        Result result = play.lastResult(Game.PONG);
        // score1 must equal the hits the view counted, and score2 the three misses.
        assertEquals(view.getNbHitBall(), result.getScore().getScore1());
        assertEquals(3, result.getScore().getScore2());
    }

    /**
     * Two players: the left one sends every ball back, the right one misses five; the left player,
     * named on screen, is the one the end message names. (Two-player games store no result.)
     */
    @Test
    public void twoPlayersTheWinnerIsTheOneNamedOnHisSide() {
        PlayGame play = PlayGame.fromMenu("PONG");
        play.next();
        play.clickThenNext(R.id.second_choice);
        play.level(1);
        PongActivity game = (PongActivity) play.start();
        PongView view = takeOver(game);
        String leftLabel = ((TextView) game.findViewById(R.id.game_pong_dual_mode_left_score)).getText().toString();

        float[] last = new float[2];
        // Runs until the view stops playing or 40000 frames have passed.
        for (int frame = 0; frame < 40000 && view.isPlaying; frame++) {
            touch(view, 10, ballY(view));
            touch(view, view.screenWidth - 10, awayFromArrival(view, last, view.screenWidth));
            frame(view);
        }

        Dialog dialog = PlayGame.waitForDialog(game);
        List<String> texts = PlayGame.texts(dialog.getWindow().getDecorView());
        // The left player's 5 points are the right player's five misses.
        assertEquals(5, view.getLeftPlayer().getScore());
        assertTrue(texts.toString(), texts.contains(game.getString(R.string.player1_win)));
        assertTrue(leftLabel, leftLabel.startsWith(game.getString(R.string.player1)));
        assertNull(play.lastResult(Game.PONG));
    }

    /** Stops the real-time thread and lets the test play the frames. */
    private static PongView takeOver(PongActivity game) {
        PongView view = game.getPongView();
        // pause() stops the thread. isPlaying is set back so update() keeps playing, and fps is
        // fixed at the 60 frames per second that frame() stands for.
        view.pause();
        view.isPlaying = true;
        view.fps = 60;
        return view;
    }

    /** One frame of the game thread's loop, 1/60 s of the app's time. */
    private static void frame(PongView view) {
        // Once the view is paused, update() is no longer called, so the end of the game is not run
        // past.
        if (!view.isPaused) view.update();
        PlayGame.idle(16);
    }

    private static float ballY(PongView view) {
        return view.ball.getRepresentingRect().centerY();
    }

    /** A place far from the ball, where a paddle sent there misses it. */
    private static float away(PongView view) {
        // Ball in the lower half sends the paddle to y = 1, otherwise to screenHeight - 1. With a
        // height of 800 and the ball at 600, it goes to 1.
        return ballY(view) > view.screenHeight / 2f ? 1 : view.screenHeight - 1;
    }

    /**
     * A place far from where the ball, on its way to the side at sideX, reaches that side (its
     * bounces on the top and bottom counted), so that a paddle sent there surely misses it; far
     * from the ball itself while it goes the other way. last holds the ball's previous centre.
     */
    private static float awayFromArrival(PongView view, float[] last, float sideX) {
        float x = view.ball.getRepresentingRect().centerX(), y = ballY(view);
        // The ball's move over the last frame; last is updated for the next call.
        float dx = x - last[0], dy = y - last[1];
        last[0] = x;
        last[1] = y;
        // A product of zero or less means the ball is not heading to this side, which also keeps
        // dx from being zero in the division below.
        if (dx * (sideX - x) <= 0) return away(view);
        float h = view.screenHeight;
        // The straight line is followed to the side; the absolute value and the modulo by 2h fold
        // it back over the bounces. With h = 800, y = 300, dy/dx = 2 and 500 to go: 1300, folded
        // to 300.
        float arrival = Math.abs(y + dy / dx * (sideX - x)) % (2 * h);
        if (arrival > h) arrival = 2 * h - arrival;
        // The paddle goes to the half away from the arrival; an arrival at 300 of 800 sends it to
        // 799.
        return arrival > h / 2f ? 1 : h - 1;
    }

    private static void touch(PongView view, float x, float y) {
        // Only a move event is sent, at time 0, and it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
