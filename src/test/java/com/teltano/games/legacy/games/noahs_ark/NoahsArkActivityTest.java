/*
 * Plays level 1 of Noah's Ark by sending the drag events by hand. dragToArk touches a card so that
 * the game starts the drag. It then gives the started, entered, drop and ended events to the field
 * (spawn) and to the ark, in the order the system would, and idles 700 ms. cards() reads the
 * field's children again on every call, because placed cards leave it. The test drags one card,
 * then a card with a different tag, which is rejected, then its twin, and then pairs off the rest.
 */
package com.teltano.games.legacy.games.noahs_ark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards are dragged with the platform's drag and drop: the test touches a card (the game
 * starts the drag) and then hands out the drag events the system would send.
 */
@RunWith(RobolectricTestRunner.class)
public class NoahsArkActivityTest {

    /** Level 1 (four pairs, no timer): a wrong second animal, then every pair into the ark. */
    @Test
    public void everyPairInTheArkEndsInTheScoreDialog() {
        PlayGame play = PlayGame.toGame("NOAHS_ARK", 1);
        NoahsArkActivity game = (NoahsArkActivity) play.current;
        PlayGame.idle(100);
        List<View> cards = cards(game);
        // Eight cards, that is four pairs; the tag tells which animal a card shows.
        assertEquals(8, cards.size());

        View first = cards.get(0);
        dragToArk(game, first);
        View other = null;
        // other ends as the last card whose tag differs from the first card's.
        for (View card : cards) if (!card.getTag().equals(first.getTag())) other = card;
        dragToArk(game, other);                 // not the same animal: back to the field
        // The rejected card is still visible on the field.
        assertEquals(View.VISIBLE, other.getVisibility());
        for (View card : cards) {
            // The twin completes the first pair, and the score text then reads 2.
            if (card != first && card.getTag().equals(first.getTag())) dragToArk(game, card);
        }
        assertEquals(game.getString(R.string.score) + " : 2", ((TextView) game.findViewById(R.id.score_text)).getText().toString());
        // Each pass drops the first remaining card and then its twin; the loop stops once the
        // field has no children.
        while (!cards(game).isEmpty()) {
            View card = cards(game).get(0);
            dragToArk(game, card);
            // The break stops after one twin, so each pass drags exactly two cards.
            for (View twin : cards(game)) if (twin != card && twin.getTag().equals(card.getTag())) { dragToArk(game, twin); break; }
        }

        Dialog dialog = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains("Well done Rose!"));
        Result result = play.lastResult(Game.NOAHS_ARK);
        assertEquals(8, result.getScore().getScore1());
        // Eight animals placed give score1 8; the one rejected drag gives score2 1.
        assertEquals(1, result.getScore().getScore2());
    }

    private static List<View> cards(NoahsArkActivity game) {
        ViewGroup spawn = game.findViewById(R.id.spawn);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < spawn.getChildCount(); i++) cards.add(spawn.getChildAt(i));
        return cards;
    }

    /** A finger on the card, the drag to the ark and the drop there. */
    private static void dragToArk(NoahsArkActivity game, View card) {
        View spawn = game.findViewById(R.id.spawn);
        View ark = game.findViewById(R.id.ark_layout);
        // A finger-down at (5, 5) in the card's own coordinates, at time 0; it is recycled once
        // dispatched.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        card.dispatchTouchEvent(down);
        down.recycle();
        // Both views get started and ended, but only the ark gets entered and drop, so the drop
        // lands in the ark.
        spawn.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, card));
        ark.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, card));
        ark.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENTERED, card));
        ark.dispatchDragEvent(drag(DragEvent.ACTION_DROP, card));
        spawn.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, card));
        ark.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, card));
        PlayGame.idle(700);
    }

    private static DragEvent drag(int action, View card) {
        // The event sits at (1, 1) with no offset or flags, and the card travels as its local
        // state with no clip data. The result is true only for the drop.
        return DragEvent.obtain(action, 1, 1, 0, 0, 0, card, null, null, null, null, action == DragEvent.ACTION_DROP);
    }
}
