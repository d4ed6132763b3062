/*
 * Checks that the place-it game's map gets its tiles from the downloaded folder alone. The @Before
 * step points osmdroid's base path and tile cache at a folder on external storage. It also clears
 * osmdroid's static database handle, so the cache is opened from that folder. The test then walks
 * the menus to the game, draws the map off screen until the tile provider returns one chosen tile,
 * and checks one pixel of it.
 */
package com.teltano.games.legacy.games.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.games.geo.activities.GeoPlaceItGameActivity;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.modules.SqlTileWriter;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

/**
 * No tile server can be reached: the map's tiles come from the resources download (its maps
 * folder, which the app installs as osmdroid's tile cache).
 */
@RunWith(RobolectricTestRunner.class)
public class GeoOfflineMapTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * As on a device whose best storage is the shared one: osmdroid keeps its folder there
     * (created on its first use), and the app installs the downloaded maps folder as its tiles.
     */
    @Before
    public void osmdroidOnTheSharedStorage() throws ReflectiveOperationException {
        // A new process: osmdroid's tile cache database, open in a static of an earlier test's
        // process, is opened again from the folder below.
        Field db = SqlTileWriter.class.getDeclaredField("mDb");
        // mDb is a private static field. setAccessible lets reflection write it, and null as the
        // target object selects the static.
        db.setAccessible(true);
        db.set(null, null);
        File osmdroid = new File(Environment.getExternalStorageDirectory(), "osmdroid");
        // mkdirs returns false when the folder already exists, which is harmless here.
        osmdroid.mkdirs();
        Configuration.getInstance().setOsmdroidBasePath(osmdroid);
        Configuration.getInstance().setOsmdroidTileCache(new File(osmdroid, "tiles"));
    }

    @Test
    public void theMapShowsTheDownloadedTilesWithoutATileServer() {
        PlayGame run = PlayGame.fromMenuAfterDownload("GEO_LOCAL", "12");
        run.next();                                  // splash → mode
        run.clickThenNext(R.id.first_choice);        // place it
        run.clickThenNext(R.id.third_choice);        // France
        run.clickThenNext(R.id.easy);
        run.clickThenNext(R.id.start);
        assertTrue(run.current instanceof GeoPlaceItGameActivity);
        MapView map = run.current.findViewById(R.id.mapview);

        // The map is drawn (it asks for its tiles), the tiles are read from the cache, drawn again.
        long paris = MapTileIndex.getTileIndex(5, 16, 11);
        Drawable tile = null;
        // Up to 50 rounds of draw, 100 ms idle and 50 ms sleep. The draw asks for missing tiles,
        // which load off the main thread, so both looper time and wall time must pass before the
        // provider answers.
        for (int i = 0; i < 50 && tile == null; i++) {
            map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
            PlayGame.idle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            tile = map.getTileProvider().getMapTile(paris);
        }
        assertTrue("no tile", tile instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) tile).getBitmap();
        // The pixel at (128, 128) must have exactly this ARGB value, so any other bitmap fails.
        assertEquals(0xFFDCE6EE, bitmap.getPixel(128, 128));
    }
}
