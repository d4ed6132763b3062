/*
 * Plays the tangram game on a landscape tablet configuration by synthesising touch events on the
 * piece views. openPuzzle goes through the menu to a chosen puzzle. pieceFor matches each
 * silhouette place to a visible tray piece by drawable resource. tap and drag feed MotionEvents
 * through touch, and touchPoint picks an opaque pixel so that the piece accepts the finger. touch
 * records the piece's screen position on ACTION_DOWN in the shared gestureStart array, so every
 * gesture must begin with a down. The tests cover a full solve with one missed drop, a scaled-up
 * piece taking a touch beyond its bitmap height, and a refused play check.
 */
package com.teltano.games.legacy.games.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.account.Account;
import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.tangram.activities.TangramDragAndDropActivity;
import com.teltano.stimart.utils.BlockedContentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * TANGRAM, on a landscape tablet: pick a puzzle of assets/tangrams.json, then drag the seven
 * pieces onto its silhouette (a tap turns a piece by 45 degrees).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land")
public class TangramDragAndDropActivityTest {

    @Test
    public void sevenPiecesPlacedOneDroppedAsideEndInTheScoreDialog() {
        // The second puzzle: its pieces lie turned otherwise than on the tray.
        Activity game = openPuzzle(1);
        ViewGroup root = game.findViewById(R.id.root_tangram);
        ViewGroup silhouette = game.findViewById(R.id.answersLayout);

        // Dropped below the tray, on no place: back to the tray.
        ImageView aside = pieceFor(root, (ImageView) silhouette.getChildAt(0));
        // The target is centred horizontally, 10 px above the root's bottom edge, which lies under
        // the tray and over no place; the test counts it as a move even though the piece goes
        // back.
        drag(aside, root.getWidth() / 2f, root.getHeight() - 10f);
        // Counts every tap and every drag; the total must equal score5 at the end.
        int moves = 1;

        for (int i = 0; i < silhouette.getChildCount(); i++) {
            ImageView place = (ImageView) silhouette.getChildAt(i);
            ImageView piece = pieceFor(root, place);
            // Taps until the rotations agree modulo the shape's symmetry; each tap is one move.
            while (!sameAngle(piece, place)) {
                tap(piece);
                moves++;
            }
            int[] at = new int[2];
            silhouette.getLocationOnScreen(at);
            // Screen coordinates of the place's centre: the silhouette's screen origin, plus the
            // place's offset inside it, plus half its size.
            drag(piece, at[0] + place.getX() + place.getWidth() / 2f, at[1] + place.getY() + place.getHeight() / 2f);
            moves++;
            // A piece dropped on its place is hidden rather than removed, which is why pieceFor
            // skips children that are not visible.
            assertEquals(View.INVISIBLE, piece.getVisibility());
        }

        StandIn.waitFor(() -> PlayGame.shownDialog() != null);
        Score score = PlayGame.results()[0].getScore();
        // Expected for this run: seven pieces placed, one missed drop, zero for score4, every tap
        // and drag as score5, and the puzzle's name as extra data.
        assertEquals(7, score.getScore1());
        assertEquals(1, score.getScore2());
        assertEquals(0, score.getScore4());
        assertEquals(moves, score.getScore5());
        assertEquals("big_triangle", score.getExtraData());
        // The dialog is shown again a second later, from a thread of the game.
        long end = System.currentTimeMillis() + 1500;
        // The test ends only 1.5 s after the dialog first appears, so the game's delayed second
        // show has already run.
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** On a tablet the pieces are shown larger than their pictures: one is taken up near its edge too. */
    @Test
    public void aPieceIsTakenUpWhereverItShows() {
        // Keeps the last root child whose drawable was created from shape_3.
        Activity game = openPuzzle(0);
        ImageView large = null;
        ViewGroup root = game.findViewById(R.id.root_tangram);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    && form((ImageView) child) == R.drawable.shape_3) large = (ImageView) child;
        }
        // Pixel height of the bitmap; the view must be taller, meaning the picture is drawn scaled
        // up.
        int picture = ((BitmapDrawable) large.getDrawable()).getBitmap().getHeight();
        assertTrue(large.getHeight() > picture);

        // Near the corner of its right angle (bottom left), where the triangle shows.
        float x = large.getWidth() * 0.1f, y = large.getHeight() * 0.95f;
        // The point lies inside the view but below the bitmap's own pixel height, outside the
        // bounds of the unscaled picture.
        assertTrue(y > picture);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // true means the piece claimed the down event and would receive the rest of the gesture.
        assertTrue(large.dispatchTouchEvent(down));
    }

    /** The play check refuses the game (the subscription has run out): the puzzle screen closes at once. */
    @Test
    public void aRefusedGameClosesAndStoresNothing() {
        Activity choose = PlayGame.toGameScreen("TANGRAM", R.id.easy);
        // The account in the default shared preferences gets an already-passed subscription end
        // before the puzzle is chosen, so the check made when the puzzle screen opens refuses it.
        Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(choose)).setEndSubscription("2000-01-01");
        ((RecyclerView) choose.findViewById(R.id.availableTangrams)).getChildAt(0).performClick();
        Activity game = MenuPath.next(choose);

        assertTrue(game.isFinishing());
        // Any shown dialog of that type is enough; its content is not checked.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof BlockedContentDialog));
        assertEquals(0, PlayGame.results().length);
    }

    /** The menu, the level, the instructions, then the puzzle of the list at this place. */
    private static Activity openPuzzle(int place) {
        Activity choose = PlayGame.toGameScreen("TANGRAM", R.id.easy);
        RecyclerView puzzles = choose.findViewById(R.id.availableTangrams);
        // getChildAt reads the RecyclerView's laid-out children, so place must be one of the rows
        // currently bound.
        puzzles.getChildAt(place).performClick();
        Activity game = MenuPath.next(choose);
        assertEquals(TangramDragAndDropActivity.class, game.getClass());
        // The first layout builds the pieces and the silhouette.
        PlayGame.idle(100);
        return game;
    }

    private static int form(ImageView view) {
        // Robolectric's shadow records the resource id the drawable was created from; pieces and
        // places are compared by this id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A piece still in play of the place's form; the two small and the two large triangles go either way. */
    private static ImageView pieceFor(ViewGroup root, ImageView place) {
        // Resource entry names such as shape_2 are compared instead of raw ids so that pair() can
        // group them.
        String name = place.getResources().getResourceEntryName(form(place));
        ImageView similar = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Skips non-image children, pieces already placed (hidden), and images without a
            // drawable.
            if (!(child instanceof ImageView) || child.getVisibility() != View.VISIBLE || ((ImageView) child).getDrawable() == null) continue;
            ImageView piece = (ImageView) child;
            String pieceName = piece.getResources().getResourceEntryName(form(piece));
            // An exact match wins at once; otherwise the last piece of the same pair is used, e.g.
            // place shape_2 with only shape_1 visible: pair gives "shape_1" for both.
            if (pieceName.equals(name)) return piece;
            if (pair(pieceName).equals(pair(name))) similar = piece;
        }
        if (similar == null) throw new AssertionError("no piece left for " + name);
        return similar;
    }

    private static String pair(String shape) {
        // Maps shape_2 to shape_1 and shape_4 to shape_3; every other name maps to itself.
        return shape.equals("shape_2") ? "shape_1" : shape.equals("shape_4") ? "shape_3" : shape;
    }

    /** Turned as its place: the square looks the same every 90 degrees, the parallelogram every 180. */
    private static boolean sameAngle(ImageView piece, ImageView place) {
        String name = piece.getResources().getResourceEntryName(form(piece));
        // Period of the shape's symmetry: 90 for shape_6, 180 for shape_7, otherwise a full turn.
        int period = name.equals("shape_6") ? 90 : name.equals("shape_7") ? 180 : 360;
        // Rounding absorbs float noise from rotations built up by repeated 45-degree steps.
        int difference = Math.round(piece.getRotation() - place.getRotation());
        // The double modulo handles negative differences: for the square, 225 - 45 = 180 gives 0
        // (same); for a 360 period, -90 gives (-90 + 360) % 360 = 270 (not the same).
        return ((difference % period) + period) % period == 0;
    }

    private static void tap(ImageView piece) {
        // Down and up at the same opaque point with no move in between, which the game treats as a
        // tap.
        float[] at = touchPoint(piece);
        touch(piece, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(piece, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    /** Drags the piece so that its centre ends on the given point of the screen. */
    private static void drag(ImageView piece, float x, float y) {
        float[] at = touchPoint(piece);
        int[] tray = new int[2];
        ((View) piece.getParent()).getLocationOnScreen(tray);
        // Offset from the piece's current centre on screen to the target, computed before the down
        // so the piece has not moved yet.
        float dx = x - (tray[0] + piece.getX() + piece.getWidth() / 2f);
        float dy = y - (tray[1] + piece.getY() + piece.getHeight() / 2f);
        touch(piece, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // The move is sent twice at the same final point before the finger is lifted there.
        touch(piece, MotionEvent.ACTION_MOVE, at[0] + dx, at[1] + dy);
        touch(piece, MotionEvent.ACTION_MOVE, at[0] + dx, at[1] + dy);
        touch(piece, MotionEvent.ACTION_UP, at[0] + dx, at[1] + dy);
    }

    /** A point of the view, in its own coordinates, where the piece shows (its picture fills the view). */
    private static float[] touchPoint(ImageView piece) {
        Bitmap bitmap = ((BitmapDrawable) piece.getDrawable()).getBitmap();
        // Scans rows from the middle downwards and, in each row, columns from the middle leftwards
        // until a non-transparent pixel is found.
        for (int y = piece.getHeight() / 2; y < piece.getHeight(); y++) {
            for (int x = piece.getWidth() / 2; x >= 0; x--) {
                // View coordinates are scaled to bitmap coordinates with integer arithmetic, e.g.
                // view width 200 and bitmap width 100: x = 150 reads bitmap column 75.
                int pixel = bitmap.getPixel(x * bitmap.getWidth() / piece.getWidth(), y * bitmap.getHeight() / piece.getHeight());
                if (pixel != Color.TRANSPARENT) return new float[]{x, y};
            }
        }
        throw new AssertionError("no place to hold the piece");
    }

    /** A finger on the screen, at a point given as (x, y) of the piece where it stood before the gesture. */
    private static void touch(ImageView piece, int action, float x, float y) {
        // The piece's position at the start of the gesture is kept so that later events stay
        // relative to where the piece stood, even after it has moved.
        if (action == MotionEvent.ACTION_DOWN) piece.getLocationOnScreen(gestureStart);
        int[] onScreen = new int[2];
        piece.getLocationOnScreen(onScreen);
        long now = SystemClock.uptimeMillis();
        // Builds the event in screen coordinates, then shifts it by the piece's current screen
        // position to get view-local coordinates. Example: start (100, 200), touch point (30, 40)
        // plus dx 50 gives screen (180, 240); with the piece now at (150, 200) the event is local
        // (30, 40).
        MotionEvent event = MotionEvent.obtain(now, now, action, gestureStart[0] + x, gestureStart[1] + y, 0);
        event.offsetLocation(-onScreen[0], -onScreen[1]);
        boolean taken = piece.dispatchTouchEvent(event);
        // A piece that refuses the finger going down gets none of the gesture's other events.
        if (action == MotionEvent.ACTION_DOWN) assertTrue(taken);
        event.recycle();
        // Advances the app's clock 20 ms after each event so posted work between events runs.
        PlayGame.idle(20);
    }

    /**
     * Shared by every call of touch and overwritten on each ACTION_DOWN; a gesture must not
     * interleave with another.
     */
    private static final int[] gestureStart = new int[2];
}
