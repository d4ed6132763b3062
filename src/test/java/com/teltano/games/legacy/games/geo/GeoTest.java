/*
 * Plays the geography game in both of its modes on two maps, then checks the stored result and the
 * menu's game. start walks the menus, polls until the map's Polygon overlays (one per region) are
 * loaded, and checks their count. Every other helper reads those overlays by title. Place-it
 * questions are answered by tap, which touches a region's average point. Name-it questions are
 * answered by answer, which picks one of four buttons by its text. The last test leaves a game
 * midway and checks which game the menu's mnemonic maps back to.
 */
package com.teltano.games.legacy.games.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.geo.activities.GeoNameItGameActivity;
import com.teltano.games.legacy.games.geo.activities.GeoPlaceItGameActivity;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeoTest {

    /** Menu → splash → mode → map ("fr", third of map_list_en) → level → instructions → game. */
    private static PlayGame start(int mode) {
        // The one-argument form plays the third map, which has 13 regions.
        return start(mode, R.id.third_choice, 13);
    }

    private static PlayGame start(int mode, int map, int regions) {
        PlayGame run = PlayGame.fromMenu("GEO_LOCAL", "12");
        run.next();                          // splash → mode
        run.clickThenNext(mode);
        run.clickThenNext(map);
        run.clickThenNext(R.id.easy);
        run.clickThenNext(R.id.start);
        // The regions are read from the map's KML file on a worker thread.
        for (int i = 0; i < 100 && polygons(run.current).isEmpty(); i++) {
            PlayGame.idle(100);
            sleep(20);
        }
        assertEquals(regions, polygons(run.current).size());
        return run;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static List<Polygon> polygons(Activity activity) {
        List<Polygon> polygons = new ArrayList<>();
        for (Overlay overlay : ((MapView) activity.findViewById(R.id.mapview)).getOverlays()) {
            // Only Polygon overlays are kept, and the list follows the map's overlay order.
            if (overlay instanceof Polygon) polygons.add((Polygon) overlay);
        }
        return polygons;
    }

    private static Polygon region(Activity activity, String name) {
        // Titles are compared exactly and the first polygon with the title is returned. When none
        // matches, the test ends with an AssertionError.
        for (Polygon polygon : polygons(activity)) if (polygon.getTitle().equals(name)) return polygon;
        throw new AssertionError("No region " + name);
    }

    /** Taps a region of the map with a finger, at the middle of its points. */
    private static void tap(Activity activity, Polygon region) {
        MapView map = activity.findViewById(R.id.mapview);
        double lat = 0, lon = 0;
        List<GeoPoint> points = region.getActualPoints();
        for (GeoPoint p : points) {
            // Each term is divided by the count before adding, which gives the plain mean of the
            // vertices. For example, points (48, 2) and (46, 4) give (47, 3).
            lat += p.getLatitude() / points.size();
            lon += p.getLongitude() / points.size();
        }
        // The screen shows the map: its regions are drawn (their outlines are what a tap is tested on).
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        // The projection turns the average point into map-view pixels, which are the coordinates
        // the touch events carry.
        Point pixel = map.getProjection().toPixels(new GeoPoint(lat, lon), null);
        long now = SystemClock.uptimeMillis();
        // A down and an up at one pixel, 50 ms apart with no move between them, make a single tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pixel.x, pixel.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pixel.x, pixel.y, 0));
        PlayGame.idle(500);
    }

    /** The place asked for: "Name (main city)" at level 1. */
    private static String asked(Activity activity) {
        ViewGroup question = activity.findViewById(R.id.gameLinearLayout);
        String text = ((TextView) question.getChildAt(0)).getText().toString();
        // If the text has no " (", indexOf returns -1 and substring throws.
        return text.substring(0, text.indexOf(" ("));
    }

    private static String another(Activity activity, String name) {
        // Returns the first region with any other title, chosen in overlay order.
        for (Polygon polygon : polygons(activity)) if (!polygon.getTitle().equals(name)) return polygon.getTitle();
        throw new AssertionError();
    }

    @Test
    public void placeItRightWrongClueSkipAndShownAnswersAreStored() {
        PlayGame run = start(R.id.first_choice);
        Activity game = run.current;
        assertTrue(game instanceof GeoPlaceItGameActivity);
        for (int question = 0; question < 10; question++) {
            String name = asked(game);
            // Question 1 has no continue, so after the wrong tap and the tries check, the right
            // region is also tapped below.
            if (question == 1) {
                // A wrong region first: one try less, the question stays.
                tap(game, region(game, another(game, name)));
                assertEquals("4 tries left", ((TextView) game.findViewById(R.id.nb_tries)).getText().toString());
            } else if (question == 2) {
                // A clue bought with coins.
                game.findViewById(R.id.buttonNeedHelp).performClick();
                PlayGame.idle(200);
                Dialog clues = MenuPath.latestDialog();
                android.widget.ListView list = clues.findViewById(R.id.listViewClues);
                // getView builds the adapter's first row outside the list, and its clue line is
                // clicked directly. oui then confirms the purchase.
                list.getAdapter().getView(0, null, list).findViewById(R.id.ll_clue_geo_game_line).performClick();
                clues.findViewById(R.id.oui).performClick();
                ViewGroup bought = game.findViewById(R.id.linearLayoutClues);
                assertEquals(1, bought.getChildCount());
            } else if (question == 3) {
                // The question is skipped without a tap, and continue also leaves out the 3 s wait
                // below.
                game.findViewById(R.id.buttonNextCountry).performClick();
                PlayGame.idle(200);
                continue;
            } else if (question == 4) {
                game.findViewById(R.id.buttonShowResponse).performClick();
                PlayGame.idle(200);
                continue;
            }
            tap(game, region(game, name));
            // Three seconds for the answer to be handled before the next question is read.
            PlayGame.idle(3000);
        }
        PlayGame.waitForDialog(run.current);
        Result result = run.lastResult(Game.GEO_LOCAL);
        assertNotNull(result);
        // Ten questions, less the skipped one and the shown one, give 8 right.
        assertEquals(8, result.getScore().getScore1());      // right
        assertEquals(2, result.getScore().getScore2());      // skipped, shown
        // Nine taps: eight on right regions plus the wrong one in question 1.
        assertEquals(9, result.getScore().getScore3());      // taps
        assertEquals(1, result.getScore().getScore4());      // answers shown
        assertEquals(1, result.getScore().getScore5());      // clues
        assertEquals("fr", result.getScore().getExtraData());
        assertEquals("placeit", result.getScore().getGameMode());
    }

    /** The region the game highlights for the player to name. */
    private static String highlighted(Activity activity) {
        for (Polygon polygon : polygons(activity)) {
            // A region counts as highlighted only when its fill colour equals this exact value,
            // and the first match is taken.
            if (polygon.getFillColor() == -470383) return polygon.getTitle();
        }
        throw new AssertionError("No region highlighted");
    }

    private static Button answer(Activity activity, String name, boolean right) {
        for (int id : new int[]{R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4}) {
            Button button = activity.findViewById(id);
            // With right set to true this returns the button showing name; with false, the first
            // button showing any other text.
            if (button.getText().toString().equals(name) == right) return button;
        }
        throw new AssertionError();
    }

    /** On the Europe map (the game renamed GEO_LOCAL_EU), graded by its answers alone: name-it keeps no clues. */
    @Test
    public void nameItARightAndAWrongNameAreStoredGradedAndEachRegionIsDrawnOnce() {
        PlayGame run = start(R.id.second_choice, R.id.second_choice, 14);
        Activity game = run.current;
        assertTrue(game instanceof GeoNameItGameActivity);
        for (int question = 0; question < 10; question++) {
            // The second question is answered wrong, the others right.
            answer(game, highlighted(game), question != 1).performClick();
            PlayGame.idle(3000);
            // The overlay count staying at 14 after every answer shows that no region is added
            // again when the map is redrawn.
            assertEquals(14, polygons(game).size());
        }
        Dialog score = PlayGame.waitForDialog(run.current);
        assertEquals("9/10", ((TextView) score.findViewById(R.id.grade)).getText().toString());
        Result result = run.lastResult(Game.GEO_LOCAL);
        // The result looked up for Game.GEO_LOCAL carries game id 29.
        assertEquals(29, result.getGameId());
        assertEquals(9, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
        assertEquals(63, result.getScore().getNbPoints());      // 70 × 9/10
        assertEquals("nameit", result.getScore().getGameMode());
        assertEquals("eu", result.getScore().getExtraData());
    }

    /**
     * A game on the Europe map is stored under that map's number; once the player has left it,
     * the menu's geography game is again the one it launches (GEO_LOCAL, number 20) for the
     * next start's checks and screens.
     */
    @Test
    public void leavingAGameOnAnotherMapGivesTheMenuItsGeographyGameBack() {
        PlayGame run = start(R.id.second_choice, R.id.second_choice, 14);
        // While the Europe game runs, the static current game is the renamed one.
        assertEquals("GEO_LOCAL_EU", Game.currentGame.mnemonic);
        run.current.onBackPressed();
        Dialog quit = PlayGame.waitForDialog(run.current);
        quit.findViewById(R.id.right_button).performClick();          // "Quit"
        // destroyFinished runs after the quit has been confirmed; the result is then read back
        // under number 29.
        run.destroyFinished();
        assertEquals(29, run.lastResult(29).getGameId());
        Game geo = Game.getGameByMnemo("GEO_LOCAL");
        assertEquals("GEO_LOCAL", geo.mnemonic);
        // The game found by the GEO_LOCAL mnemonic must again carry that mnemonic and number 20,
        // not the Europe map's.
        assertEquals(20, geo.gameNumber);
    }
}
