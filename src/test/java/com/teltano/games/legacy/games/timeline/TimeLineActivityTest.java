/*
 * Plays the chronology mode end to end. The sport category is opened through the menus, and cards
 * are dropped into the timeline by a touch-down on the card followed by synthetic drag events sent
 * directly to a slot view. The right slot is computed from card years read from the same
 * timelines.json file the server serves. After one refused drop and one press of the new-card
 * button, eight cards are placed. The test then goes through the end dialog's continue button to
 * the score dialog, checks the scores, and checks that the timeline is in year order. waitFor,
 * afterTheSecondShow and years are package-visible and reused by the battle test.
 */
package com.teltano.games.legacy.games.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.timeline.activities.TimeLineActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * TIMELINE, chronology: the cards of a category (timelines.json and cards/ of the resources the
 * app downloads) are dragged one by one into the timeline, at their date.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLineActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theEightSportCardsPlacedEndInTheScoreDialog() throws Exception {
        Activity mode = PlayGame.startWithResources("TIMELINE");
        Activity instructions = MenuPath.click(mode, R.id.first_choice);
        Activity categories = MenuPath.click(instructions, R.id.start);
        categories.findViewById(R.id.container).findViewWithTag("sport").performClick();
        TimeLineActivity game = (TimeLineActivity) MenuPath.next(categories);
        // Years keyed by card title; if two cards share a title, the later one in the file wins.
        Map<String, Integer> years = years();

        // With only the starting card in the timeline, slot 0 takes the first card.
        drop(game, 0);
        // The next card on the wrong side of the first: refused, it stays to be placed.
        String refused = currentTitle(game);
        // With one card placed, the slots are 0 and 1, so choosing the one slotFor did not return
        // always puts the card on the wrong side.
        drop(game, slotFor(game, years) == 0 ? 1 : 0);
        assertEquals(refused, currentTitle(game));
        game.findViewById(R.id.getNewCardeButton).performClick();
        // Starts at 1 because the first drop already placed a card; seven more make eight.
        for (int placed = 1; placed < 8; placed++) drop(game, slotFor(game, years));

        // The end of the game, then the score.
        waitFor(() -> textShown(PlayGame.app().getString(R.string.continuer)) != null);
        // find climbs to a clickable ancestor, so this click reaches the button that holds the
        // continue text.
        textShown(PlayGame.app().getString(R.string.continuer)).performClick();
        waitFor(() -> PlayGame.shownDialog() != null);
        // Lets the game's delayed second show of the score dialog happen before the checks.
        afterTheSecondShow();
        assertNotNull(PlayGame.shownDialog());
        Result result = PlayGame.results()[0];
        assertEquals(8, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
        assertEquals(1, result.getScore().getScore3());
        assertEquals("sport", result.getScore().getExtraData());
        // The timeline holds the cards in the order of their years, then the starting card.
        ViewGroup timeline = game.findViewById(R.id.timeLineLL);
        // Compares children 0 to 7 pairwise with a strict less-than, so two placed cards of equal
        // year would fail; the starting card at index 8 is left out.
        for (int i = 1; i < 8; i++) {
            assertTrue(year(timeline.getChildAt(i - 1)) < year(timeline.getChildAt(i)));
        }
    }

    /** The years of the cards the stand-in server gives, by title. */
    static Map<String, Integer> years() throws Exception {
        // The path is relative to the test's working directory, not to the app's resources.
        String json = new String(Files.readAllBytes(new File("stubs/server/data/resources/timelines.json").toPath()),
                StandardCharsets.UTF_8);
        JSONArray cards = new JSONObject(json).getJSONArray("CARDS");
        Map<String, Integer> years = new HashMap<>();
        for (int i = 0; i < cards.length(); i++) {
            years.put(cards.getJSONObject(i).getString("title"), cards.getJSONObject(i).getInt("date"));
        }
        return years;
    }

    private static String currentTitle(Activity game) {
        View card = game.findViewById(R.id.cardeLinearLayout);
        return ((TextView) card.findViewById(R.id.textViewDescription)).getText().toString();
    }

    private static int year(View slot) {
        return Integer.parseInt(((TextView) slot.findViewById(R.id.textViewDate)).getText().toString());
    }

    /** The slot where the card to place goes: after every placed card of an earlier year. */
    private static int slotFor(Activity game, Map<String, Integer> years) {
        int year = years.get(currentTitle(game));
        ViewGroup timeline = game.findViewById(R.id.timeLineLL);
        int slot = 0;
        // The last slot is the starting card, which has no year.
        for (int i = 0; i < timeline.getChildCount() - 1; i++) {
            if (year(timeline.getChildAt(i)) < year) slot++;
        }
        return slot;
    }

    /** A finger on the card to place, dragged onto the left half of a slot of the timeline. */
    private static void drop(Activity game, int slot) {
        View card = ((ViewGroup) game.findViewById(R.id.cardeLinearLayout)).getChildAt(0);
        // A down at (5, 5) on the card's first child starts the card's drag handling before the
        // drag events are sent.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        card.dispatchTouchEvent(down);
        down.recycle();
        // The drag events go straight to the slot view; no system drag session is involved.
        View target = ((ViewGroup) game.findViewById(R.id.timeLineLL)).getChildAt(slot);
        target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, card));
        target.dispatchDragEvent(drag(DragEvent.ACTION_DROP, card));
        target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, card));
        // Advances the app's clock 600 ms so the card's acceptance or refusal has taken effect
        // before the next drop.
        PlayGame.idle(600);
    }

    private static DragEvent drag(int action, View card) {
        // Builds a drag event of the given action that carries the card view; the final boolean is
        // set only for ACTION_DROP.
        return DragEvent.obtain(action, 0, 1, 0, 0, 0, card, null, null, null, null, action == DragEvent.ACTION_DROP);
    }

    /** The view of a shown dialog that holds the text, if any. */
    private static View textShown(String text) {
        android.app.Dialog dialog = MenuPath.shownDialog();
        // null when no dialog is shown, which lets waitFor poll until one appears.
        if (dialog == null) return null;
        return find(dialog.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // On an exact text match, climbs to the nearest clickable ancestor; if there is none, the
        // topmost View ancestor is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            return view;
        }
        // Depth-first search; the first match in child order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The end comes from threads of the game that sleep in real time: the app's time runs meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        // Each poll advances the app's clock 100 ms before testing, so time-based work in the app
        // keeps running while real time passes.
        StandIn.waitFor(() -> {
            PlayGame.idle(100);
            return condition.getAsBoolean();
        });
    }

    /** The score dialog shows a second time a second later, from a thread of the game: waited for. */
    static void afterTheSecondShow() {
        try {
            // A real sleep of 1.2 s lets the game's thread, which sleeps in real time, wake and
            // post the second show; the idle then runs what it posted.
            Thread.sleep(1200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        PlayGame.idle(100);
    }
}
