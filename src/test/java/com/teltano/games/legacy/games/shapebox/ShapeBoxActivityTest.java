/*
 * Plays SHAPEBOX in colour mode under Robolectric, stepping the clock frame by frame until a shape
 * of the target's colour lies wholly inside the central zone, then pressing. One test adds a press
 * with nothing to catch; the other lets one catchable shape pass. Both then catch five shapes and
 * check how the right, empty-press and let-through counts add up in the stored score.
 */
package com.teltano.games.legacy.games.shapebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.shapebox.activities.ShapeBoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SHAPEBOX: press when a shape of the target's colour is inside the central zone. */
@RunWith(RobolectricTestRunner.class)
public class ShapeBoxActivityTest {

    @Test
    public void fiveShapesCaughtAndOneEmptyPressEndInTheScoreDialog() {
        Activity game = colourModeGame();
        PlayGame.framesFollowTheClock();

        // Nothing has been looked for yet, so this press is the empty one the test expects in
        // score4.
        press(game);
        // Each of the five presses is made only once a matching shape is inside the zone, so all
        // five count in score1.
        for (int round = 0; round < 5; round++) {
            waitForAShapeToCatch(game);
            press(game);
            PlayGame.playFor(2600);
        }

        assertNotNull(PlayGame.shownDialog());
        Score score = PlayGame.results()[0].getScore();
        assertEquals(5, score.getScore1());
        // Wrong: the empty press (score4) and the shapes of the colour that went by (score3).
        assertEquals(1, score.getScore4());
        // Score2 is the total of wrong answers: the empty press plus any target-colour shapes that
        // slid past during the pauses, which is why score3 is not pinned to a number.
        assertEquals(score.getScore4() + score.getScore3(), score.getScore2());
    }

    @Test
    public void aShapeLetThroughCountsOnceAsWrong() {
        Activity game = colourModeGame();
        PlayGame.framesFollowTheClock();

        // The first shape to catch goes by without a press.
        waitForAShapeToCatch(game);
        // Three seconds with no press let this shape leave the zone uncaught.
        PlayGame.playFor(3000);
        for (int round = 0; round < 5; round++) {
            waitForAShapeToCatch(game);
            press(game);
            PlayGame.playFor(2600);
        }

        Score score = PlayGame.results()[0].getScore();
        assertEquals(5, score.getScore1());
        assertEquals(0, score.getScore4());
        // At least that shape counts in score3, and others may pass during the pauses. With no
        // empty press, score4 is zero and score2 is score3 alone.
        assertTrue(score.getScore3() >= 1);
        assertEquals(score.getScore3(), score.getScore2());
    }

    /** Menu → one player → level 1 → colour mode → instructions → the game. */
    private static Activity colourModeGame() {
        Activity players = PlayGame.afterSplash("SHAPEBOX");
        Activity level = MenuPath.click(players, R.id.first_choice);
        Activity mode = MenuPath.click(level, R.id.easy);
        Activity instructions = MenuPath.click(mode, R.id.first_choice);
        Activity game = MenuPath.click(instructions, R.id.start);
        assertEquals(ShapeBoxActivity.class, game.getClass());
        return game;
    }

    private static void press(Activity game) {
        game.findViewById(R.id.push_button).performClick();
    }

    /** Lets the shapes slide until one of the target's colour is wholly inside the zone. */
    private static void waitForAShapeToCatch(Activity game) {
        // Polls in 16 ms steps, about one frame, for up to 60 s of play (3750 steps); the
        // assertion fails the test if no shape ever qualifies.
        for (int t = 0; t < 60_000 && shapeToCatch(game) == null; t += 16) PlayGame.playFor(16);
        assertNotNull(shapeToCatch(game));
    }

    private static View shapeToCatch(Activity game) {
        ImageView target = game.findViewById(R.id.current_symbol);
        View zone = game.findViewById(R.id.answer_zone);
        // The zone is taken as centred on the screen: with a width of 1080 and a zone 200 wide,
        // left is 440 and right is 640.
        float middle = game.getResources().getDisplayMetrics().widthPixels / 2f;
        float left = middle - zone.getLayoutParams().width / 2f;
        float right = middle + zone.getLayoutParams().width / 2f;
        ViewGroup lane = game.findViewById(R.id.forms_lane);
        for (int i = 0; i < lane.getChildCount(); i++) {
            // Every child of the lane is cast to ImageView.
            ImageView shape = (ImageView) lane.getChildAt(i);
            // A match needs a visible shape whose colour filter equals the target's, with both
            // edges (x, and x plus its layout width) between left and right.
            if (shape.getVisibility() == View.VISIBLE && target.getColorFilter().equals(shape.getColorFilter())
                    && shape.getX() >= left && shape.getX() + shape.getLayoutParams().width <= right) {
                return shape;
            }
        }
        return null;
    }
}
