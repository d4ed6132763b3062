/*
 * Plays eight SIMILI grids and checks the stored score of seven right taps and one wrong. The
 * doubled picture is found by comparing the resource id each cell's drawable was made from. Round
 * 1 taps a cell outside the pair; later rounds tap one of the pair.
 */
package com.teltano.games.legacy.games.simili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.simili.activities.SimiliGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SIMILI: tap the one picture that is in the grid twice. */
@RunWith(RobolectricTestRunner.class)
public class SimiliGameActivityTest {

    @Test
    public void eightGridsOneWrongTapEndInTheScoreDialog() {
        Activity game = PlayGame.toGameScreen("SIMILI", R.id.easy);
        assertEquals(SimiliGameActivity.class, game.getClass());
        GridView grid = game.findViewById(R.id.images_models_gridview);

        for (int round = 1; round <= 8; round++) {
            // Runs pending work so the grid read below belongs to the current round.
            PlayGame.idle(0);
            int[] pair = pairSeenTwice(grid);
            // Round 1 is the wrong tap. From round 2 the tap alternates between the two cells of
            // the pair: round 2 takes pair[0], round 3 takes pair[1].
            int tap = round == 1 ? firstOtherCell(pair) : pair[round % 2];
            // Child index, position and id are all passed as tap, which holds while the grid shows
            // from position 0.
            grid.performItemClick(grid.getChildAt(tap), tap, tap);
            // 1.6 s lets the game move on to the next grid.
            PlayGame.idle(1600);
        }

        assertNotNull(PlayGame.shownDialog());
        Score score = PlayGame.results()[0].getScore();
        assertEquals(7, score.getScore1());
        assertEquals(1, score.getScore2());
    }

    /** The two cells showing the same picture. */
    private static int[] pairSeenTwice(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            for (int j = i + 1; j < grid.getChildCount(); j++) {
                // Returns the first pair in index order; the test relies on exactly one picture
                // being doubled.
                if (picture(grid, i) == picture(grid, j)) return new int[]{i, j};
            }
        }
        throw new AssertionError("no picture shown twice among " + grid.getChildCount());
    }

    private static int picture(GridView grid, int cell) {
        ImageView image = grid.getChildAt(cell).findViewById(R.id.image);
        // Robolectric's shadow keeps the resource id the drawable was created from, so equal ids
        // mean the same picture.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static int firstOtherCell(int[] pair) {
        int cell = 0;
        while (cell == pair[0] || cell == pair[1]) cell++;
        return cell;
    }
}
