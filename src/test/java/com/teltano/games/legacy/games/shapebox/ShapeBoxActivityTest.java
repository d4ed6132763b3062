package com.teltano.games.legacy.games.shapebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.issue11.GameFlow;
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
        GameFlow.framesFollowTheClock();

        press(game);
        for (int round = 0; round < 5; round++) {
            waitForAShapeToCatch(game);
            press(game);
            GameFlow.play(2600);
        }

        assertNotNull(GameFlow.shownDialog());
        Score score = GameFlow.results()[0].getScore();
        assertEquals(5, score.getScore1());
        // Wrong: the empty press (score4) and the shapes of the colour that went by (score3).
        assertEquals(1, score.getScore4());
        assertEquals(score.getScore4() + score.getScore3(), score.getScore2());
    }

    @Test
    public void aShapeLetThroughCountsOnceAsWrong() {
        Activity game = colourModeGame();
        GameFlow.framesFollowTheClock();

        // The first shape to catch goes by without a press.
        waitForAShapeToCatch(game);
        GameFlow.play(3000);
        for (int round = 0; round < 5; round++) {
            waitForAShapeToCatch(game);
            press(game);
            GameFlow.play(2600);
        }

        Score score = GameFlow.results()[0].getScore();
        assertEquals(5, score.getScore1());
        assertEquals(0, score.getScore4());
        assertTrue(score.getScore3() >= 1);
        assertEquals(score.getScore3(), score.getScore2());
    }

    /** Menu → one player → level 1 → colour mode → instructions → the game. */
    private static Activity colourModeGame() {
        Activity players = GameFlow.start("SHAPEBOX");
        Activity level = GameFlow.click(players, R.id.first_choice);
        Activity mode = GameFlow.click(level, R.id.easy);
        Activity instructions = GameFlow.click(mode, R.id.first_choice);
        Activity game = GameFlow.click(instructions, R.id.start);
        assertEquals(ShapeBoxActivity.class, game.getClass());
        return game;
    }

    private static void press(Activity game) {
        game.findViewById(R.id.push_button).performClick();
    }

    /** Lets the shapes slide until one of the target's colour is wholly inside the zone. */
    private static void waitForAShapeToCatch(Activity game) {
        for (int t = 0; t < 60_000 && shapeToCatch(game) == null; t += 16) GameFlow.play(16);
        assertNotNull(shapeToCatch(game));
    }

    private static View shapeToCatch(Activity game) {
        ImageView target = game.findViewById(R.id.current_symbol);
        View zone = game.findViewById(R.id.answer_zone);
        float middle = game.getResources().getDisplayMetrics().widthPixels / 2f;
        float left = middle - zone.getLayoutParams().width / 2f;
        float right = middle + zone.getLayoutParams().width / 2f;
        ViewGroup lane = game.findViewById(R.id.forms_lane);
        for (int i = 0; i < lane.getChildCount(); i++) {
            ImageView shape = (ImageView) lane.getChildAt(i);
            if (shape.getVisibility() == View.VISIBLE && target.getColorFilter().equals(shape.getColorFilter())
                    && shape.getX() >= left && shape.getX() + shape.getLayoutParams().width <= right) {
                return shape;
            }
        }
        return null;
    }
}
