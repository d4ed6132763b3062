/*
 * Plays SNOWBALL_EFFECT in careful mode by reading each round's arrows from the layout: position
 * from the margins and direction from the rotation. reached simulates a tap as a chain, where each
 * set-off arrow's snowball hits the nearest standing arrow in its line. This lets the test tap a
 * complete chain first and then look for an incomplete one. Rounds in which every arrow sets off
 * all the others still build a snowman, and they are counted until a wrong tap ends the game.
 */
package com.teltano.games.legacy.games.snowball_effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.brimevel.tools.ui.ColorizableButton;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.snowball_effect.activities.ChooseSnowballEffectGameActivity;
import com.teltano.games.legacy.games.snowball_effect.activities.SnowballEffectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SNOWBALL_EFFECT, careful mode (chosen on the mode screen): tap the arrow whose snowball sets off
 * all the others; the game goes on while every tap builds a snowman.
 */
@RunWith(RobolectricTestRunner.class)
public class SnowballEffectActivityTest {

    @Test
    public void aSnowmanThenAnIncompleteChainEndTheCarefulGame() {
        Activity chooser = PlayGame.afterSplash("SNOWBALL_EFFECT");
        assertEquals(ChooseSnowballEffectGameActivity.class, chooser.getClass());
        Activity level = MenuPath.click(chooser, R.id.second_choice);
        Activity instructions = MenuPath.click(level, R.id.easy);
        Activity game = MenuPath.click(instructions, R.id.start);
        assertEquals(SnowballEffectActivity.class, game.getClass());
        PlayGame.idle(0);

        // Each round the player reads the arrows: where each one is and where it points.
        List<View> arrows = arrows(game);
        // Level 1 is expected to start with three arrows.
        assertEquals(3, arrows.size());
        // The returned flag is ignored: if no complete chain exists, the first arrow is tapped
        // anyway.
        tap(arrows, true);
        // 20 s lets the snowman and the next round come; no dialog yet means the game goes on.
        PlayGame.idle(20_000);
        assertNull(PlayGame.shownDialog());
        int snowmen = 1;
        // Every arrow shown in every round is counted, to compare with score1 plus score2.
        int arrowsShown = arrows.size();
        // Then an arrow that cannot set off every other one (when the arrows of a round form a
        // loop, any tap builds a snowman: another round).
        while (true) {
            arrows = arrows(game);
            arrowsShown += arrows.size();
            // true means an incomplete chain was tapped, which ends the game. false means every
            // arrow was complete, so tapping the first one built another snowman.
            if (tap(arrows, false)) break;
            PlayGame.idle(20_000);
            snowmen++;
        }
        PlayGame.idle(20_000);

        assertNotNull(PlayGame.shownDialog());
        Score score = PlayGame.results()[0].getScore();
        assertEquals(snowmen, score.getScore3());
        // Every arrow shown ends up in either score1 or score2, and the final tap leaves at least
        // one in score2.
        assertEquals(arrowsShown, score.getScore1() + score.getScore2());
        assertTrue(score.getScore2() >= 1);
        assertEquals("careful", score.getGameMode().toLowerCase());
    }

    /**
     * Taps an arrow whose snowball sets off every other arrow (complete) or one that leaves some
     * (!complete); false when there is none of that kind (then a complete one is tapped).
     */
    private static boolean tap(List<View> arrows, boolean complete) {
        for (View arrow : arrows) {
            // Compares the chain length with the arrow count and keeps the arrow if that matches
            // the wanted kind.
            if ((reached(arrows, arrow) == arrows.size()) == complete) {
                arrow.performClick();
                return true;
            }
        }
        // Reached only when no arrow of the wanted kind exists, so this arrow is of the other
        // kind.
        arrows.get(0).performClick();
        return false;
    }

    /** How many arrows a tap on this one sets off: each snowball hits the nearest arrow still standing in its way. */
    private static int reached(List<View> arrows, View first) {
        List<View> hit = new ArrayList<>();
        hit.add(first);
        // hit grows while it is being walked, with each arrow adding at most one new arrow, so the
        // loop ends within arrows.size() steps.
        for (int i = 0; i < hit.size(); i++) {
            View from = hit.get(i);
            // The rotation is rounded to whole degrees and looked up in WAYS.
            int[] way = WAYS.get(Math.round(from.getRotation()));
            View nearest = null;
            float best = Float.MAX_VALUE;
            for (View to : arrows) {
                if (hit.contains(to)) continue;
                float dx = margins(to)[0] - margins(from)[0];
                float dy = margins(to)[1] - margins(from)[1];
                // Vertical ways need the same x and a dy of the right sign, horizontal ways the
                // same y, and diagonal ways equal |dx| and |dy| with both signs matching.
                boolean inLine = way[0] == 0 ? dx == 0 && Math.signum(dy) == way[1]
                        : way[1] == 0 ? dy == 0 && Math.signum(dx) == way[0]
                        : Math.abs(dx) == Math.abs(dy) && Math.signum(dx) == way[0] && Math.signum(dy) == way[1];
                // Nearest means smallest |dx| + |dy|. Example: from (100, 200) pointing right (90
                // gives {1, 0}), arrows at (300, 200) and (500, 200) are both in line, at 200 and
                // 400, so (300, 200) is hit.
                if (inLine && Math.abs(dx) + Math.abs(dy) < best) {
                    best = Math.abs(dx) + Math.abs(dy);
                    nearest = to;
                }
            }
            if (nearest != null) hit.add(nearest);
        }
        return hit.size();
    }

    private static int[] margins(View arrow) {
        ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        // Positions come from leftMargin and topMargin, not from getX or getY.
        return new int[]{at.leftMargin, at.topMargin};
    }

    /** The arrow's turn (degrees) and the way it points (x, y; y grows downward). */
    private static final Map<Integer, int[]> WAYS = new HashMap<>();
    static {
        // Degrees clockwise from up: 0 is up, 90 right, 180 down, -90 left, with the diagonals in
        // between, such as 45 up-right and -135 down-left.
        WAYS.put(0, new int[]{0, -1});
        WAYS.put(180, new int[]{0, 1});
        WAYS.put(-90, new int[]{-1, 0});
        WAYS.put(90, new int[]{1, 0});
        WAYS.put(-45, new int[]{-1, -1});
        WAYS.put(135, new int[]{1, 1});
        WAYS.put(-135, new int[]{-1, 1});
        WAYS.put(45, new int[]{1, -1});
    }

    /** The arrows on the field, in the order they were put there. */
    private static List<View> arrows(Activity game) {
        ViewGroup field = game.findViewById(R.id.root);
        List<View> arrows = new ArrayList<>();
        for (int i = 0; i < field.getChildCount(); i++) {
            View child = field.getChildAt(i);
            // Only enabled children whose class is exactly ColorizableButton count; subclasses and
            // other views are left out.
            if (child.getClass() == ColorizableButton.class && child.isEnabled()) arrows.add(child);
        }
        return arrows;
    }
}
