/*
 * Plays ColorForm under Robolectric in each mode and level, choosing answers by reading the views
 * rather than the game's state. start walks the menus, and a mode choice of 0 skips the mode
 * screen. matching reads the title to decide whether colour, form or both must agree with the
 * question symbol, and collects the visible options that do or do not agree. play taps through ten
 * rounds, optionally starting with a wrong tap, and returns the stored result, whose right and
 * wrong counts and mode string the tests check.
 */
package com.teltano.games.legacy.games.colorform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.colorform.activities.ColorFormActivity;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class ColorFormTest {

    /** Menu → splash → one player → level → mode (if shown) → instructions → game. */
    private static PlayGame start(int level, int modeChoice) {
        PlayGame run = PlayGame.fromMenu("COLORFORM", "12");
        run.next();
        run.clickThenNext(R.id.first_choice);
        run.clickThenNext(level);
        // A modeChoice of 0 means no mode screen is expected, as at level 3.
        if (modeChoice != 0) run.clickThenNext(modeChoice);
        run.clickThenNext(R.id.start);
        assertTrue(run.current instanceof ColorFormActivity);
        return run;
    }

    private static int shapeOf(ImageView view) {
        // Options share a form when their drawables were created from the same resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The options that match the question symbol the way the title asks. */
    private static List<ImageView> matching(PlayGame run, boolean match) {
        ImageView question = run.current.findViewById(R.id.current_symbol);
        String asked = ((TextView) run.current.findViewById(R.id.titleTv)).getText().toString();
        // Example: with the mode_color title, byColour is true and byForm false, so only colour is
        // compared; any title other than the two single modes compares both.
        boolean byColour = !asked.equals(run.current.getString(R.string.mode_form));
        boolean byForm = !asked.equals(run.current.getString(R.string.mode_color));
        ViewGroup answers = run.current.findViewById(R.id.layoutAnswers);
        List<ImageView> found = new ArrayList<>();
        for (int i = 0; i < answers.getChildCount(); i++) {
            // The option image sits two groups down inside each answer child.
            ImageView option = (ImageView) ((ViewGroup) ((ViewGroup) answers.getChildAt(i)).getChildAt(0)).getChildAt(0);
            // Objects.equals counts two null colour filters as the same colour.
            boolean same = (!byColour || Objects.equals(option.getColorFilter(), question.getColorFilter()))
                    && (!byForm || shapeOf(option) == shapeOf(question));
            // Hidden options are skipped so an option no longer on screen is never tapped.
            if (same == match && option.getVisibility() == ImageView.VISIBLE) found.add(option);
        }
        return found;
    }

    /** Ten rounds: a wrong tap in the first one (if asked), then the right option in each. */
    private static Result play(PlayGame run, boolean wrongFirst) {
        for (int round = 0; round < 10; round++) {
            if (round == 0 && wrongFirst) {
                matching(run, false).get(0).performClick();
                // 2 s of idle lets the feedback for a tap pass before the next one.
                PlayGame.idle(2000);
            }
            // Exactly one visible option must match each round, so the tap below cannot land on an
            // ambiguous choice.
            assertEquals(1, matching(run, true).size());
            matching(run, true).get(0).performClick();
            PlayGame.idle(2000);
        }
        PlayGame.waitForDialog(run.current);
        return run.lastResult(Game.COLORFORM);
    }

    @Test
    public void colourModeCountsARightAndAWrongTapAndStoresTheResult() {
        PlayGame run = start(R.id.easy, R.id.first_choice);
        assertEquals(run.current.getString(R.string.mode_color),
                ((TextView) run.current.findViewById(R.id.titleTv)).getText().toString());
        Result result = play(run, true);
        // Ten rounds give 10 in score1, and the single wrong tap gives 1 in score2.
        assertEquals(10, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
        assertEquals("color", result.getScore().getGameMode());
    }

    @Test
    public void formMode() {
        PlayGame run = start(R.id.easy, R.id.second_choice);
        assertEquals(run.current.getString(R.string.mode_form),
                ((TextView) run.current.findViewById(R.id.titleTv)).getText().toString());
        Result result = play(run, true);
        assertEquals(10, result.getScore().getScore1());
        assertEquals("form", result.getScore().getGameMode());
    }

    @Test
    public void colourAndFormModeIsOfferedAtLevelTwo() {
        PlayGame run = start(R.id.medium, R.id.third_choice);
        Result result = play(run, true);
        assertEquals(10, result.getScore().getScore1());
        assertEquals("colorform", result.getScore().getGameMode());
    }

    /** Level 3 skips the mode screen and plays colour and form: the result must say so. */
    @Test
    public void levelThreeRecordsTheColourAndFormMode() {
        // hard with 0: no mode screen is passed through, and play makes no wrong tap.
        PlayGame run = start(R.id.hard, 0);
        Result result = play(run, false);
        assertEquals("colorform", result.getScore().getGameMode());
    }
}
