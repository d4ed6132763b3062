/*
 * Plays three rounds of the card-order memory game through its screens with Robolectric, then
 * checks four counters of the stored result. The helpers read the screen. cards collects the
 * plain, visible ImageViews of the root layout. model keeps the ones on screen, sorts them left to
 * right and reduces each to the colour at its centre. drag replays a touch gesture.
 * memoriseAndShuffle must run at the start of each round, before the shuffle hides the order.
 * placeInOrder then drags the matching card onto each slot of the model layout.
 */
package com.teltano.games.legacy.games.furious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FuriousTest {

    /** The picture a card shows (each icon is one solid colour). */
    private static int picture(ImageView card) {
        // Only the centre pixel is read, so two cards compare equal when their icons share that
        // colour. The cast fails if the drawable is not a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) card.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The cards added by the game to its screen, in the order of the layout. */
    private static List<ImageView> cards(PlayGame run) {
        ViewGroup root = run.current.findViewById(R.id.root);
        List<ImageView> cards = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // The exact class comparison leaves out subclasses of ImageView, and hidden cards are
            // skipped.
            if (child.getClass() == ImageView.class && child.getVisibility() == View.VISIBLE) cards.add((ImageView) child);
        }
        return cards;
    }

    /** The model as the player memorises it: the pictures shown on the screen, left to right. */
    private static List<Integer> model(PlayGame run) {
        List<ImageView> shown = new ArrayList<>();
        // Cards with a negative y are left out, so only cards at or below the layout's top edge
        // count as the shown model.
        for (ImageView card : cards(run)) if (card.getY() >= 0) shown.add(card);
        shown.sort(Comparator.comparingDouble(View::getX));
        List<Integer> pictures = new ArrayList<>();
        for (ImageView card : shown) pictures.add(picture(card));
        return pictures;
    }

    /** Drags a card with a finger and lets it go over a point of the screen's layout. */
    private static void drag(ImageView card, float x, float y) {
        int[] onScreen = new int[2];
        card.getLocationOnScreen(onScreen);
        // dx and dy turn a layout position into a screen position. A card at getY 200 whose screen
        // y is 260 gives dy 60, so a target y of 500 is sent as 560.
        float dx = onScreen[0] - card.getX(), dy = onScreen[1] - card.getY();
        float fromX = onScreen[0] + card.getWidth() / 2f, fromY = onScreen[1] + card.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down is sent at the card's centre, then move and up at the target, 50 ms apart. All
        // three share one down time, as events of a single gesture.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Puts each card of the model on its slot, in order. */
    private static void placeInOrder(PlayGame run, List<Integer> model) {
        ViewGroup slots = run.current.findViewById(R.id.furious_model_layout);
        for (int k = 0; k < model.size(); k++) {
            View slot = slots.getChildAt(k);
            for (ImageView card : cards(run)) {
                // The first card with the slot's colour is taken. When no card matches, the slot
                // is left empty and nothing fails.
                if (picture(card) == model.get(k)) {
                    // The target x is the slot's centre within the model layout, and the target y
                    // is that layout's vertical middle.
                    drag(card, slots.getX() + slot.getLeft() + slot.getWidth() / 2f,
                            slots.getY() + slots.getHeight() / 2f);
                    break;
                }
            }
        }
    }

    /** Remembers the model, then shuffles: the cards flip and move (about 4 s). */
    private static List<Integer> memoriseAndShuffle(PlayGame run) {
        // Half a second for the cards to be laid out before their positions and colours are read.
        PlayGame.idle(500);
        List<Integer> model = model(run);
        assertEquals(3, model.size());
        run.click(R.id.button_shuffle);
        // Five seconds covers the roughly four seconds the flip and moves take, so the cards are
        // at rest before the next step.
        PlayGame.idle(5000);
        return model;
    }

    @Test
    public void threeRoundsRightShownAndRightAfterALookAtTheModel() {
        PlayGame run = PlayGame.fromMenu("FURIOUS", "12");
        run.next();                          // splash → level
        run.clickThenNext(R.id.easy);
        run.clickThenNext(R.id.start);
        assertTrue(run.current instanceof FuriousActivity);

        // Round 1: the cards put back in order.
        placeInOrder(run, memoriseAndShuffle(run));
        // Time for the round to end before the next one begins.
        PlayGame.idle(4000);
        // Round 2: the player gives up and is shown the order.
        memoriseAndShuffle(run);
        run.click(R.id.button_show_answer);
        PlayGame.idle(4000);
        // Round 3: a look at the model again, then the cards in order.
        List<Integer> model = memoriseAndShuffle(run);
        run.click(R.id.button_review);
        // After the look at the model, shuffle is pressed again so that the cards can be placed.
        PlayGame.idle(500);
        run.click(R.id.button_shuffle);
        PlayGame.idle(500);
        placeInOrder(run, model);
        PlayGame.idle(4000);

        PlayGame.waitForDialog(run.current);
        Result result = run.lastResult(Game.FURIOUS);
        // Rounds 1 and 3 were put in order, and round 2 had its answer shown.
        assertEquals(2, result.getScore().getScore1());      // right orders
        assertEquals(1, result.getScore().getScore2());      // answers shown
        assertEquals(1, result.getScore().getScore3());      // looks at the model
        // Nine is three cards in each of the three rounds.
        assertEquals(9, result.getScore().getScore5());      // cards shown
    }
}
