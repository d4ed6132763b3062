/*
 * Drives the text-of-the-day screens of four menu tiles through Robolectric against the server of
 * the StandIn rule. It checks what ends up in the per-application cache files and how many
 * fetchText requests the server logged. setUp gives the app an Android id, adds one person and
 * opens the menu, which every test and helper then uses through the menu field. open taps a tile
 * and reads the title once shown, titlesOf reads the server's data file, cached reads
 * text-today_<id>.json from the menu's cache directory, and fetches counts the request log. The
 * tests then compare screen, server data and cache.
 */
package com.teltano.games.legacy.games.untexteunjour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.activities.MenuPath;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The text of the day (TextJourActivity and its GetText task) against the stand-in's text server:
 * opened from its menu tile, fetched for the day, shown, kept in the cache and read from there on
 * the same day.
 */
@RunWith(RobolectricTestRunner.class)
public class TextOfTheDayTest {

    /**
     * The rule gives each test its own server and request store; titlesOf and fetches read from
     * it, and one test stops its server.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Set in setUp. Its cache directory is where the cache files are read and written, and open
     * taps tiles on it.
     */
    private MenuAppliActivity menu;

    @Before
    public void setUp() {
        MenuPath.reset();
        StandIn.giveAnAndroidId(RuntimeEnvironment.getApplication());
        MenuPath.addPerson("Rose", "Martin");
        menu = MenuPath.openMenu();
    }

    @Test
    public void eachTextOfTheDayIsFetchedShownAndThenReadFromTheCache() throws Exception {
        // The two arrays run in step: the i-th tile's text is cached under the i-th application
        // id, so TEXTE maps to text-today_1.json and EROS to text-today_4.json.
        String[] games = {"TEXTE", "TEXT", "POEME", "EROS"};
        String[] applicationIds = {"1", "2", "3", "4"};
        for (int i = 0; i < games.length; i++) {
            String title = open(games[i]);
            // The day's choice among the server's texts is not fixed here, so only membership in
            // that tile's titles is checked.
            assertTrue(games[i] + ": " + title, titlesOf(games[i]).contains(title));
            JSONObject cached = cached(applicationIds[i]).getJSONObject("text");
            assertEquals(title, cached.getString("title"));
            // The cached day must be today() in MMdd form; the next test writes another day to
            // force a new fetch.
            assertEquals(today(), cached.getString("day"));
        }
        // One fetchText per tile, four in all, before any reopen.
        assertEquals(4, fetches());

        // Later the same day: the cached text, with no request.
        assertEquals(cached("1").getJSONObject("text").getString("title"), open("TEXTE"));
        assertEquals(4, fetches());
    }

    @Test
    public void aTextCachedOnAnotherDayIsFetchedAgain() throws Exception {
        // A cache file for application 3 whose day is "0000": no MMdd date has month 00, so it can
        // never match today().
        Files.write(new File(menu.getCacheDir(), "text-today_3.json").toPath(),
                "{\"text\":{\"title\":\"Yesterday's poem\",\"day\":\"0000\",\"category\":\"poetry\"}}".getBytes(StandardCharsets.UTF_8));

        String title = open("POEME");

        assertTrue(title, titlesOf("POEME").contains(title));
        // The old entry was overwritten with today's day, through exactly one request.
        assertEquals(today(), cached("3").getJSONObject("text").getString("day"));
        assertEquals(1, fetches());
    }

    @Test
    public void withoutAnAnswerTheErrorDialogClosesTheText() {
        // With the server stopped the fetch gets no answer, so the screen must show its error
        // dialog instead of a text.
        standIn.server().stop();
        Activity text = MenuPath.tapTileAndWaitSplash(menu, "TEXTE");

        // The dialog comes up asynchronously, so the test polls for it before looking it up again
        // and clicking its button.
        StandIn.waitFor(() -> MenuPath.dialogWith(R.id.button_error_texte_dialog) != null);
        Dialog error = MenuPath.dialogWith(R.id.button_error_texte_dialog);
        error.findViewById(R.id.button_error_texte_dialog).performClick();
        assertTrue(text.isFinishing());
        // A failed fetch leaves no cache file for application 1.
        assertFalse(new File(menu.getCacheDir(), "text-today_1.json").exists());
    }

    /** Taps the text's tile, waits for the text and returns its title. */
    private String open(String game) {
        // The splash must give way to TextJourActivity. The title is read once its TextView holds
        // at least one character.
        Activity text = MenuPath.tapTileAndWaitSplash(menu, game);
        assertTrue(text instanceof TextJourActivity);
        StandIn.waitFor(() -> {
            TextView title = text.findViewById(R.id.title);
            return title != null && title.getText().length() > 0;
        });
        String title = ((TextView) text.findViewById(R.id.title)).getText().toString();
        // Finishing the screen lets the next open start a new TextJourActivity from the menu.
        text.finish();
        return title;
    }

    /** The titles the stand-in's text server holds for this application. */
    private List<String> titlesOf(String game) throws Exception {
        // texts/<game>.json holds a JSON object whose texts array lists the entries; only their
        // titles are kept.
        File file = new File(standIn.server().dataDir(), "texts/" + game + ".json");
        JSONArray texts = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("texts");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < texts.length(); i++) titles.add(texts.getJSONObject(i).getString("title"));
        return titles;
    }

    private JSONObject cached(String applicationId) throws Exception {
        File file = new File(menu.getCacheDir(), "text-today_" + applicationId + ".json");
        // A missing cache file fails here on a null assertion, before any read.
        assertNotNull(file.exists() ? file : null);
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private int fetches() {
        // The store is the lock, so iterating requestLog does not race with writes made under the
        // same lock.
        synchronized (standIn.store()) {
            int count = 0;
            for (String service : standIn.store().requestLog) {
                if (service.equals("fetchText")) count++;
            }
            return count;
        }
    }

    private static String today() {
        // MMdd in Locale.US, e.g. 0312 for 12 March, the form the cache's day field is compared
        // with.
        return new SimpleDateFormat("MMdd", Locale.US).format(new Date());
    }
}
