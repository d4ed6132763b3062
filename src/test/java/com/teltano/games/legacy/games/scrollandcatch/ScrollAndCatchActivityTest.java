/*
 * Plays the balloon-counting game in Robolectric. flyRound presses play, lets 30 s of clock pass
 * so every balloon flies by, then counts the balloons whose background was created from the same
 * resource as each visible answer row's image. answer taps the matching count button, or a wrong
 * one. The first test plays five easy rounds, one with a wrong tap, and checks the single stored
 * result. The second checks the medium level's minimum count. The third wraps the animation
 * listener to count balloons still visible when the group of animations ends.
 */
package com.teltano.games.legacy.games.scrollandcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;

import com.brimevel.tools.Tools;
import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.animations.GroupAnimationListener;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.scrollandcatch.activities.ScrollAndCatchActivity;
import com.teltano.stimart.common.animations.AnimationInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** SCROLLANDCATCH: count the balloons of the shown colour(s), tap the count in each answer row. */
@RunWith(RobolectricTestRunner.class)
public class ScrollAndCatchActivityTest {

    /**
     * Paired by index: ROWS[r] holds row r's answer buttons, and ROW_IMAGES[r] shows the balloon
     * that row asks to count.
     */
    private static final int[] ROWS = {R.id.bt1, R.id.bt2};
    private static final int[] ROW_IMAGES = {R.id.difficulty1, R.id.difficulty2};

    @Test
    public void fiveRoundsEndInTheScoreDialogWithPointsAndWrongTapsStored() throws Exception {
        Activity game = PlayGame.toGameScreen("SCROLLANDCATCH", R.id.easy);
        assertEquals(ScrollAndCatchActivity.class, game.getClass());

        // Only row 0 is answered at the easy level; in round 1 a wrong button is tapped before the
        // right one, the only wrong tap in the game.
        for (int round = 1; round <= 5; round++) {
            int[] counts = flyRound(game);
            if (round == 1) answer(game, 0, counts[0], false);
            answer(game, 0, counts[0], true);
            // Called after rounds 1 to 4 only; the fifth right answer leads to the score dialog.
            if (round < 5) nextRound();
        }

        assertNotNull(PlayGame.shownDialog());
        // Exactly one result is stored for the whole game.
        Result[] results = PlayGame.results();
        assertEquals(1, results.length);
        Score score = results[0].getScore();
        // 1 point for the round with a wrong tap, 2 for each of the four others.
        assertEquals(9, score.getScore1());
        assertEquals(1, score.getScore2());
        assertEquals(1, score.getScore3());
        assertEquals(5, score.getScore4());
    }

    @Test
    public void everyRoundHoldsTheLevelsMinimumOfBalloonsToCount() throws Exception {
        Activity game = PlayGame.toGameScreen("SCROLLANDCATCH", R.id.medium);
        // Entry 1 of the per-level minimums is used, for the medium level opened above.
        int minimum = game.getResources().getIntArray(R.array.scrollandcatch_min_good_elements_to_count)[1];
        for (int round = 1; round <= 5; round++) {
            int[] counts = flyRound(game);
            // Both rows' counts together must reach the minimum; a hidden row adds 0.
            assertTrue("round " + round + ": " + counts[0] + "+" + counts[1], counts[0] + counts[1] >= minimum);
            answer(game, 0, counts[0], true);
            // At medium both rows are answered each round.
            answer(game, 1, counts[1], true);
            if (round < 5) nextRound();
        }
    }

    @Test
    public void theAnswerRowAppearsOnlyOnceTheLastBalloonHasFlown() throws Exception {
        Activity game = PlayGame.toGameScreen("SCROLLANDCATCH", R.id.easy);
        ViewGroup sky = game.findViewById(R.id.layout);
        // -1 until the end callback runs; an array so the anonymous class can write to it.
        int[] stillFlying = {-1};
        AnimationInterface activity = (AnimationInterface) game;
        // Wraps the activity as requester: at the end of the group it counts the balloons still
        // visible, then forwards to the activity so the game goes on as usual. The other callbacks
        // do nothing.
        GroupAnimationListener.setAnimationRequester(new AnimationInterface() {
            @Override public void onGroupOfAnimationsEnd() {
                stillFlying[0] = 0;
                for (View balloon : balloons(sky)) {
                    if (balloon.getVisibility() == View.VISIBLE) stillFlying[0]++;
                }
                activity.onGroupOfAnimationsEnd();
            }
            @Override public void showImage(AnimationSet animationSet) { }
            @Override public void onProgressUpdate(AnimationSet animationSet, Integer... integers) { }
            @Override public void onAsyncAnimSuccess() { }
            @Override public void onAsyncAnimError(Object o) { }
        });

        game.findViewById(R.id.play).performClick();
        PlayGame.idle(30_000);

        // No balloon was still visible when the group ended, and by then the first answer row is
        // shown.
        assertEquals(0, stillFlying[0]);
        assertEquals(View.VISIBLE, game.findViewById(R.id.bt1).getVisibility());
    }

    /** Presses play, lets every balloon fly, returns how many of each row's colour flew by. */
    private static int[] flyRound(Activity game) {
        ViewGroup sky = game.findViewById(R.id.layout);
        game.findViewById(R.id.play).performClick();
        PlayGame.idle(30_000);
        // The first answer row must be shown once the flight is over.
        assertEquals(View.VISIBLE, game.findViewById(R.id.bt1).getVisibility());
        int[] counts = new int[2];
        for (int row = 0; row < 2; row++) {
            ImageView rowImage = game.findViewById(ROW_IMAGES[row]);
            // A hidden row is skipped and its count stays 0.
            if (game.findViewById(ROWS[row]).getVisibility() != View.VISIBLE) continue;
            // The row shows the balloon to count.
            assertNotNull(rowImage.getDrawable());
            // Robolectric records the resource id a drawable was created from; a balloon counts
            // for the row when its background's id equals the row image's.
            int colour = shadowOf(rowImage.getDrawable()).getCreatedFromResId();
            for (View balloon : balloons(sky)) {
                if (shadowOf(balloon.getBackground()).getCreatedFromResId() == colour) counts[row]++;
            }
        }
        return counts;
    }

    /** The balloons of the round: the last nbElements ones added to the sky. */
    private static List<View> balloons(ViewGroup sky) {
        // The balloon count for the current level, from a per-level list indexed by level − 1.
        int nbElements = Tools.intResourceArray(sky.getContext(), R.string.scrollandcatch_nbElements)[Game.currentGame.level - 1];
        List<View> balloons = new ArrayList<>();
        // Walks the sky's children from the last one, keeping only views whose class is exactly
        // ImageView (subclasses are left out), until nbElements are found; fewer fails the test.
        for (int i = sky.getChildCount() - 1; i >= 0 && balloons.size() < nbElements; i--) {
            if (sky.getChildAt(i).getClass() == ImageView.class) balloons.add(sky.getChildAt(i));
        }
        assertEquals(nbElements, balloons.size());
        return balloons;
    }

    /** Taps the button showing count (right) or any other shown value (wrong) in the row. */
    private static void answer(Activity game, int row, int count, boolean right) throws Exception {
        ViewGroup buttons = game.findViewById(ROWS[row]);
        Button pressed = null;
        for (int i = 0; i < buttons.getChildCount() && pressed == null; i++) {
            Button button = (Button) buttons.getChildAt(i);
            boolean isCount = button.getText().toString().equals(Integer.toString(count));
            if (isCount == right) pressed = button;
        }
        assertNotNull("no button for " + count, pressed);
        pressed.performClick();
        // The row is updated (a wrong button hidden, the next round prepared) one second
        // (scrollandcatch_tempo_for_next_step) later, from a thread of its own.
        Thread.sleep(1200);
    }

    /**
     * Only idles for zero time: the next round is prepared during the wait in answer, and the next
     * flyRound presses play.
     */
    private static void nextRound() {
        PlayGame.idle(0);
    }
}
