/*
 * Plays the proverb game from the menu, with resources from the StandIn server, and unit-tests how
 * ProverbProviderFromXML joins short words. At level 1 the first proverb is skipped with the next
 * button. For each of the nine after it, partsInOrder reads proverbs.xml from disk to find which
 * proverb the four shown parts make and in what order, and drag drops each part into its slot of
 * the frame with raw touch events. The 3500 ms idles separate one proverb from the next before the
 * score dialog and stored result are checked.
 */
package com.teltano.games.legacy.games.proverb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.proverb.models.ProverbProviderFromXML;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The proverbs come from xml/proverbs.xml of the resources downloaded from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ProverbActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** Level 1: the first proverb skipped, the nine others rebuilt by dragging their parts into the frame. */
    @Test
    public void tenProverbsEndInTheScoreDialog() throws Exception {
        PlayGame play = PlayGame.fromMenuWithResources("PROVERB");
        play.next();
        play.level(1);
        Activity game = play.start();
        PlayGame.idle(1000);

        play.click(R.id.buttonNextProverb);
        PlayGame.idle(3500);
        // Proverbs 1 to 9, after proverb 0 was skipped: nine rebuilt and one skipped, matching
        // score1 9 and score3 1 below.
        for (int proverb = 1; proverb < 10; proverb++) {
            List<TextView> parts = partsInOrder(game);
            for (int slot = 0; slot < parts.size(); slot++) {
                drag(game, parts.get(slot), slot);
            }
            PlayGame.idle(3500);
        }

        Dialog dialog = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains("Well done Rose!"));
        Result result = play.lastResult(Game.PROVERB);
        assertEquals(9, result.getScore().getScore1());
        assertEquals(0, result.getScore().getScore2());
        assertEquals(1, result.getScore().getScore3());
    }

    /** Parts are made by joining the two neighbouring words that are shortest together, the last two included. */
    @Test
    public void theLastTwoWordsCanBeJoined() {
        // The list must be mutable, because combineShortWords changes it in place.
        ArrayList<String> words = new ArrayList<>(Arrays.asList("Where there is smoke there is fire".split(" ")));
        // Of the neighbouring pairs, "is fire" has the fewest letters (2 + 4 = 6; every other pair
        // has 7 or 10), so it is the only one joined, even though it is the last pair.
        new ProverbProviderFromXML().combineShortWords(words, 2);
        assertEquals(Arrays.asList("Where", "there", "is", "smoke", "there", "is fire"), words);
    }

    /** The loose parts shown (row 1), in the order of the proverb of proverbs.xml they make up. */
    private static List<TextView> partsInOrder(Activity game) throws Exception {
        List<TextView> shown = new ArrayList<>();
        for (int id : new int[]{R.id.word0, R.id.word1, R.id.word2, R.id.word3}) shown.add(game.findViewById(id));
        String xml = new String(Files.readAllBytes(Paths.get("stubs/server/data/resources/xml/proverbs.xml")), "UTF-8");
        // Captures each item's text between '>' and '</item>'.
        Matcher item = Pattern.compile(">([^<]+)</item>").matcher(xml);
        while (item.find()) {
            String proverb = item.group(1);
            List<TextView> ordered = new ArrayList<>();
            int at = 0;
            boolean found = true;
            // Greedy walk through one proverb: at each position, take the first unused part the
            // proverb continues with, then skip its length plus one space. For "Where there is
            // fire" shown as "is fire" and "Where there", at goes 0, then 12, then 20.
            while (found && at < proverb.length()) {
                found = false;
                for (TextView part : shown) {
                    String text = part.getText().toString();
                    // Empty parts are never matched, since an empty string would match at any
                    // position.
                    if (!ordered.contains(part) && !text.isEmpty() && proverb.startsWith(text, at)) {
                        ordered.add(part);
                        at += text.length() + 1;
                        found = true;
                        break;
                    }
                }
            }
            // Accepted only if all four parts are used and the whole text is covered; otherwise
            // the next item is tried.
            if (ordered.size() == shown.size() && at >= proverb.length()) return ordered;
        }
        throw new AssertionError("no proverb made of the parts shown");
    }

    /** A finger on the part, moved to the given slot of the frame (row 2) and lifted there. */
    private static void drag(Activity game, TextView part, int slot) {
        // The drag is computed in screen coordinates: the root's on-screen origin plus the part's
        // RelativeLayout margins, aimed at the part's centre.
        ViewGroup root = game.findViewById(R.id.root);
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        RelativeLayout.LayoutParams from = (RelativeLayout.LayoutParams) part.getLayoutParams();
        float x = origin[0] + from.leftMargin + from.width / 2f;
        float y = origin[1] + from.topMargin + from.height / 2f;
        // The frame is split into four equal slots, and a slot's centre lies half a slot into it.
        // With a 1280 px root, slot 1's centre is 320 + 160 = 480 past the origin.
        float slotWidth = root.getWidth() / 4f;
        float toX = origin[0] + slot * slotWidth + slotWidth / 2;
        // The drop y is 2.5 part heights below the root's top, taken as the frame's row.
        float toY = origin[1] + from.height * 2.5f;
        touch(part, MotionEvent.ACTION_DOWN, x, y);
        touch(part, MotionEvent.ACTION_MOVE, toX, toY);
        touch(part, MotionEvent.ACTION_UP, toX, toY);
        // Lets the drop take effect before the next part is dragged.
        PlayGame.idle(600);
    }

    /**
     * MotionEvent.obtain sets both the local and raw positions to the given values, and the event
     * goes straight to the part, so its listener receives screen coordinates.
     */
    private static void touch(View view, int action, float rawX, float rawY) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
