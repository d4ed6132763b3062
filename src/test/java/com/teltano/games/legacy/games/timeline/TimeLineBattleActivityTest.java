/*
 * Plays the battle mode, where two cards are shown and "before" or "after" is pressed. It runs
 * against a modified copy of the server data that dataWithFewSciencePairs builds once per class
 * and hands to the StandIn rule. answer reads the two titles, looks their years up in that same
 * copy, and presses the right or the wrong button. The tests cover a ten-pair sport game with one
 * wrong answer, a science category cut down to fewer pairs than asked for, and going back to an
 * answered pair. The waiting helpers of TimeLineActivityTest are reused.
 */
package com.teltano.games.legacy.games.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.timeline.activities.TimeLineBattleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/** TIMELINE, battle: two cards of a category, did the first happen before or after the second? */
@RunWith(RobolectricTestRunner.class)
public class TimeLineBattleActivityTest {

    /**
     * Built once when the class loads and shared by every test; both the rule and years() read
     * this copy.
     */
    private static final File DATA = dataWithFewSciencePairs();

    @Rule
    public final StandIn standIn = new StandIn(DATA);

    @Test
    public void tenPairsAnsweredEndInTheScoreDialog() throws Exception {
        Activity game = battle("sport");
        // Pair 0 is answered wrongly and the other nine rightly, hence the expected 9 and 1.
        for (int pair = 0; pair < 10; pair++) answer(game, pair != 0);
        // back to the last pair and forward again before the score dialog: there is no pair after it
        game.findViewById(R.id.returnButton).performClick();
        game.findViewById(R.id.nextButton).performClick();

        TimeLineActivityTest.waitFor(() -> PlayGame.shownDialog() != null);
        TimeLineActivityTest.afterTheSecondShow();
        Result result = PlayGame.results()[0];
        assertEquals(9, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
        assertEquals("sport", result.getScore().getExtraData());
    }

    /**
     * Five science cards, four of the same year: eight pairs of different years, fewer than the
     * ten asked for. The battle is as long as the pairs there are.
     */
    @Test
    public void aCategoryWithFewerPairsEndsAfterTheLastPair() throws Exception {
        Activity game = battle("science");
        // The one card of a different year pairs with each of the four same-year cards, in either
        // order: 4 × 2 = 8 pairs.
        for (int pair = 0; pair < 8; pair++) answer(game, true);

        TimeLineActivityTest.waitFor(() -> PlayGame.shownDialog() != null);
        TimeLineActivityTest.afterTheSecondShow();
        Result result = PlayGame.results()[0];
        assertEquals(8, result.getScore().getScore1());
        // All eight answers are right, so no wrong answers are counted.
        assertEquals(0, result.getScore().getScore2());
    }

    /** Back to an answered pair: its dates are shown, and it is not to be answered a second time. */
    @Test
    public void anAnsweredPairLookedBackAtCannotBeAnsweredAgain() throws Exception {
        Activity game = battle("sport");
        answer(game, true);

        game.findViewById(R.id.returnButton).performClick();
        // On an answered pair the dates are shown and both answer buttons are disabled.
        assertEquals(View.VISIBLE, game.findViewById(R.id.imageCard1).findViewById(R.id.textViewDate).getVisibility());
        assertFalse(game.findViewById(R.id.before).isEnabled());
        assertFalse(game.findViewById(R.id.after).isEnabled());

        // Forward again to the pair to answer.
        game.findViewById(R.id.nextButton).performClick();
        // Back on the unanswered pair the date is hidden again, and answer() checks its button is
        // enabled.
        assertEquals(View.INVISIBLE, game.findViewById(R.id.imageCard1).findViewById(R.id.textViewDate).getVisibility());
        answer(game, true);
    }

    /** Menu → battle mode → instructions → the category's tile → the game. */
    private static Activity battle(String category) {
        Activity mode = PlayGame.startWithResources("TIMELINE");
        Activity instructions = MenuPath.click(mode, R.id.second_choice);
        Activity categories = MenuPath.click(instructions, R.id.start);
        categories.findViewById(R.id.container).findViewWithTag(category).performClick();
        Activity game = MenuPath.next(categories);
        assertEquals(TimeLineBattleActivity.class, game.getClass());
        return game;
    }

    /** Presses "before" or "after", rightly or not, from the years of the two cards shown. */
    private static void answer(Activity game, boolean right) throws Exception {
        Map<String, Integer> years = years();
        // Strict less-than: on equal years firstBefore is false, so "after" counts as right.
        // Example: 1950 against 1980 gives true, so right presses "before" and wrong presses
        // "after".
        boolean firstBefore = years.get(title(game, R.id.imageCard1)) < years.get(title(game, R.id.imageCard2));
        View button = game.findViewById(firstBefore == right ? R.id.before : R.id.after);
        assertTrue(button.isEnabled());
        button.performClick();
        // Waits the app's configured delay before a new question, plus 100 ms, so the next pair is
        // on screen.
        PlayGame.idle(game.getResources().getInteger(R.integer.duration_delay_new_question) + 100);
    }

    private static String title(Activity game, int cardId) {
        TextView title = game.findViewById(cardId).findViewById(R.id.textViewDescription);
        assertNotNull(title.getText());
        return title.getText().toString();
    }

    private static Map<String, Integer> years() throws Exception {
        // Reads the modified copy, not the stubs directory, so the science dates changed below are
        // used.
        String json = new String(Files.readAllBytes(new File(DATA, "resources/timelines.json").toPath()), StandardCharsets.UTF_8);
        JSONArray cards = new JSONObject(json).getJSONArray("CARDS");
        Map<String, Integer> years = new HashMap<>();
        for (int i = 0; i < cards.length(); i++) {
            years.put(cards.getJSONObject(i).getString("title"), cards.getJSONObject(i).getInt("date"));
        }
        return years;
    }

    /** A copy of the stand-in's data where SCIENCE keeps five cards, the last four of one year. */
    private static File dataWithFewSciencePairs() {
        try {
            Path copy = StandIn.copyOfData();
            Path list = copy.resolve("resources/timelines.json");
            JSONArray cards = new JSONObject(new String(Files.readAllBytes(list), StandardCharsets.UTF_8)).getJSONArray("CARDS");
            JSONArray kept = new JSONArray();
            // Counts science cards seen; the post-increment makes the first one count as 1.
            int science = 0;
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                if (!card.getString("category").equals("SCIENCE")) {
                    kept.put(card);
                } else if (science++ < 5) {
                    // Every kept science card except the first gets the same date, leaving four
                    // cards of one year.
                    if (science > 1) card.put("date", 1900);
                    kept.put(card);
                }
            }
            // Overwrites the file in the copy, which then holds only the filtered list under
            // CARDS.
            Files.write(list, new JSONObject().put("CARDS", kept).toString().getBytes(StandardCharsets.UTF_8));
            return copy.toFile();
        } catch (Exception e) {
            // Any failure while copying or rewriting is rethrown unchecked, because a static
            // initialiser cannot throw checked exceptions.
            throw new UncheckedIOException(new IOException(e));
        }
    }
}
