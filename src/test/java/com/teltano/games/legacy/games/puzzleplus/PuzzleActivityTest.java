/*
 * Plays the painting puzzle from the menu with resources from the StandIn server. The loop steps
 * through the setup screens in whatever order they come, until the picture chooser, and clicks the
 * centred cover-flow picture. The test toggles the model view once, then repeatedly drags the last
 * misplaced tile home until none is left. Home positions come from Robolectric's shadow bitmaps,
 * which record where each tile's bitmap was cut from the picture. The description dialog must name
 * the chosen painting, and the score dialog and stored result give the grade, points and image.
 */
package com.teltano.games.legacy.games.puzzleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.InstructionsActivity;
import com.teltano.games.legacy.common.activities.LevelActivity;
import com.teltano.games.legacy.common.activities.NumberOfPlayerActivity;
import com.teltano.games.legacy.common.activities.QuizzleOrPuzzleResourcesActivity;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pictures come from xml/paintings.xml and images/ of the resources downloaded from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PuzzleActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Level 1, paintings: the centred picture of the cover flow is chosen, the model looked at
     * once, then every tile dragged to its place; the description, then the score dialog.
     */
    @Test
    public void aChosenPaintingIsSolved() {
        PlayGame play = PlayGame.fromMenuWithResources("PUZZLE");
        Activity screen = play.next();
        // Any screen not handled here fails at once, so the loop can't spin on an unknown screen.
        while (!(screen instanceof ChooseImageActivity)) {
            if (screen instanceof NumberOfPlayerActivity || screen instanceof QuizzleOrPuzzleResourcesActivity) {
                screen = play.clickThenNext(R.id.first_choice);   // one player; paintings
            } else if (screen instanceof LevelActivity) {
                screen = play.level(1);
            } else if (screen instanceof InstructionsActivity) {
                screen = play.start();
            } else {
                throw new AssertionError("unexpected " + screen);
            }
        }
        Gallery pictures = screen.findViewById(R.id.fancyCoverFlow);
        // The cover flow's selected item is the centred one; its position also indexes
        // ChooseImageActivity.puzzlesByLevel.
        int centred = pictures.getSelectedItemPosition();
        String chosen = ChooseImageActivity.puzzlesByLevel[centred].title;
        // Builds a fresh view for that position and passes the position as the id as well.
        pictures.performItemClick(pictures.getAdapter().getView(centred, null, pictures), centred, centred);
        PuzzleActivity game = (PuzzleActivity) play.next();
        assertEquals(chosen, game.currentGameImage.title);

        play.click(R.id.play);          // the puzzle
        play.click(R.id.play);          // the model
        play.click(R.id.play);          // the puzzle again
        ViewGroup puzzle = game.findViewById(R.id.puzzle);
        // Each pass picks the last child ImageView that is not home and drags it; the loop ends
        // when every tile is home. Twenty passes bound the loop if a drag does not place its tile.
        for (int moves = 0; moves < 20; moves++) {
            ImageView misplaced = null;
            for (int i = 0; i < puzzle.getChildCount(); i++) {
                View tile = puzzle.getChildAt(i);
                if (tile instanceof ImageView && !isHome((ImageView) tile)) misplaced = (ImageView) tile;
            }
            if (misplaced == null) break;
            dragHome(misplaced);
        }

        // Gives the finished puzzle time to bring up the description dialog.
        PlayGame.idle(2000);
        Dialog description = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(description.getWindow().getDecorView()).contains(chosen));
        // Pressing continue closes the description, after which the score dialog is awaited.
        PlayGame.tapText(description.getWindow().getDecorView(), game.getString(R.string.continuer));
        Dialog score = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(score.getWindow().getDecorView()).contains("Well done Rose!"));
        // Solved within the champion time, the model looked at once: graded by time and clues.
        assertEquals("10/10", ((TextView) score.findViewById(R.id.grade)).getText().toString());
        Result result = play.lastResult(Game.PUZZLE);
        // 0.9^0.3 ≈ 0.969 and 70 × 0.969 ≈ 67.8, so the stored points are the value cut down to a
        // whole number.
        assertEquals(67, result.getScore().getNbPoints());      // 70 × 0.9^0.3
        assertEquals(1, result.getScore().getScore3());
        // The stored extra data is the chosen puzzle's image.
        assertEquals(ChooseImageActivity.puzzlesByLevel[centred].image, result.getScore().getExtraData());
    }

    /** The part of the picture a tile shows, as cut from it. */
    private static Bitmap part(ImageView tile) {
        // Every tile's drawable must be a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) tile.getDrawable()).getBitmap();
    }

    /** A tile is in its place when it stands where its part was cut from the picture. */
    private static boolean isHome(ImageView tile) {
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) tile.getLayoutParams();
        // Robolectric's shadow bitmap remembers the x and y that Bitmap.createBitmap cut it at. A
        // tile cut at (200, 150) is home when its left and top margins are 200 and 150.
        return shadowOf(part(tile)).getCreatedFromX() == at.leftMargin && shadowOf(part(tile)).getCreatedFromY() == at.topMargin;
    }

    /** A finger on the tile, dragged to where its part belongs and lifted there. */
    private static void dragHome(ImageView tile) {
        // Drags from the tile's centre to the centre of its home cell, in screen coordinates from
        // the parent's on-screen origin. The tile's own width and height size the home cell.
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) tile.getLayoutParams();
        int[] origin = new int[2];
        ((View) tile.getParent()).getLocationOnScreen(origin);
        float x = origin[0] + at.leftMargin + at.width / 2f;
        float y = origin[1] + at.topMargin + at.height / 2f;
        float toX = origin[0] + shadowOf(part(tile)).getCreatedFromX() + at.width / 2f;
        float toY = origin[1] + shadowOf(part(tile)).getCreatedFromY() + at.height / 2f;
        touch(tile, MotionEvent.ACTION_DOWN, x, y);
        touch(tile, MotionEvent.ACTION_MOVE, toX, toY);
        touch(tile, MotionEvent.ACTION_UP, toX, toY);
        // Lets the drop take effect before the next tile is looked for.
        PlayGame.idle(500);
    }

    /**
     * Raw and local positions get the same values, and the event goes straight to the tile.
     */
    private static void touch(View view, int action, float rawX, float rawY) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
