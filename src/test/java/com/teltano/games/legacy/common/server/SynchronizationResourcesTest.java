/*
 * Runs the menu's first resources download against the StandIn rule's server and checks everything
 * it leaves behind. The test opens the menu on a device that has an Android id and mounted
 * storage. It lets the app's clock run until MainActivity reports STEP_ALL_DONE. It then reads the
 * stored version name, the server's download count for this device, the unpacked files, and the
 * rows imported into the resources database. The rule's data folder is built by dataWithLists
 * while the test instance is constructed, so the two JSON lists are in place before the rule
 * starts.
 */
package com.teltano.games.legacy.common.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.StandIn;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.dao.ExtractorResources;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.models.AppResourcesManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The resources download the menu starts when a device has no resources yet (testResources:
 * SynchronizationLauncher, SynchronizationTask, SynchronizationResources), against the stand-in:
 * the archive is fetched, unzipped, and its question and card lists imported into resources.sqlite.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationResourcesTest {

    /** The stand-in's data folder, with two lists of the kind the games add to it. */
    @Rule
    public final StandIn standIn = new StandIn(dataWithLists());

    /**
     * The Robolectric application of this test; the preferences checked at the end are its default
     * shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // MenuPath is reset before the device is prepared; the Android id set next is what
        // getSerialNumberOrAndroidId returns when the test looks this device up in the server's
        // store.
        MenuPath.reset();
        StandIn.giveAnAndroidId(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void theMenuDownloadsUnzipsAndImportsTheResources() {
        // Opening the menu on a device with no resources is what starts the download; the test
        // launches no synchronisation itself.
        MenuPath.openMenu();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The version is read before waiting, so the later check compares the stored name with the
        // app's own version name.
        String version = AppManager.getAppManager().getVersionName();
        // The launcher reports the end to the menu 2 s after it: the app's time goes on meanwhile.
        StandIn.waitFor(() -> {
            // Each poll moves the app's clock on by 100 ms; waitFor repeats the lambda until it
            // returns true.
            MenuPath.idle(100);
            return MainActivity.currentStep == MainActivity.STEP_ALL_DONE;
        });
        assertEquals(version, prefs.getString("current_version_name", null));

        // The device entry is keyed by the same serial number or Android id the app reports, and a
        // count of exactly 1 means the menu fetched the archive once.
        assertEquals(1, standIn.store().devices.get(AppManager.getAppManager().getSerialNumberOrAndroidId()).resourcesDownloads);
        String resources = AppResourcesManager.getAppResourcesManager().getPathResources();
        for (String file : new String[]{"tips.json", "cognitiveFunctions/GENERAL.json", "cognitiveFunctions/SIMPLIFIED.json",
                "audio_coach_reaction/coach_reaction.json", "images", "audios", "cards"}) {
            // The file name is the assertion message, so a failure names the missing entry;
            // images, audios and cards are folders, for which File.exists is also true.
            assertTrue(file, new File(resources, file).exists());
        }
        // The lists are imported, then deleted.
        assertFalse(new File(resources, "questions.json").exists());
        assertFalse(new File(resources, "timelines.json").exists());
        ExtractorResources extractor = new ExtractorResources(app).open();
        // Only the questions in the app's language.
        assertEquals("Which river flows through Paris? Seine", rows(extractor, "SELECT label, answer FROM QUIZZLE_en ORDER BY serverId"));
        // The single card's title and date come back as one string, the JSON number 1969 being
        // read as text through Cursor.getString.
        assertEquals("The first man on the Moon 1969", rows(extractor, "SELECT title, date FROM CARD"));
        extractor.close();
        // The default of 0 in this read makes an unset key fail as well; only a stored -1 passes.
        assertEquals(-1, prefs.getInt("managerResourcesStep", 0));
    }

    /**
     * Concatenates every column of every row into one string, with a single space between values;
     * the first value gets no space because the builder is still empty then. For example, the row
     * ("Which river flows through Paris?", "Seine") gives "Which river flows through Paris?
     * Seine". The cursor is closed after the loop, so the caller only closes the extractor.
     */
    private static String rows(ExtractorResources extractor, String query) {
        StringBuilder text = new StringBuilder();
        Cursor c = extractor.rawQuery(query);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                text.append(text.length() == 0 ? "" : " ").append(c.getString(i));
            }
        }
        c.close();
        return text.toString();
    }

    /** A copy of the stand-in's data folder with a questions list and a timeline cards list. */
    private static File dataWithLists() {
        try {
            // The lists go into a copy returned by StandIn.copyOfData, under its resources folder,
            // which must already exist because Files.write creates no directories.
            Path copy = StandIn.copyOfData();
            // One English and one French question with the same category and level, so the
            // import's language filter is the only thing that tells them apart.
            write(copy.resolve("resources/questions.json"), "{\"QUIZZLE\": ["
                    + "{\"serverId\": 41, \"label\": \"Which river flows through Paris?\", \"theAnswer\": \"Seine\","
                    + " \"answer1\": \"Loire\", \"answer2\": \"Rhine\", \"answer3\": \"Rhone\", \"category\": \"Geography\","
                    + " \"level\": 1, \"lang\": \"en\"},"
                    + "{\"serverId\": 42, \"label\": \"Quel fleuve traverse Paris ?\", \"theAnswer\": \"La Seine\","
                    + " \"answer1\": \"La Loire\", \"answer2\": \"Le Rhin\", \"answer3\": \"Le Rhone\", \"category\": \"Geography\","
                    + " \"level\": 1, \"lang\": \"fr\"}]}");
            // One card, whose date is a JSON number rather than a string.
            write(copy.resolve("resources/timelines.json"), "{\"CARDS\": [{\"serverId\": 7, \"filename\": \"moon.jpg\","
                    + " \"title\": \"The first man on the Moon\", \"date\": 1969, \"category\": \"history\"}]}");
            return copy.toFile();
        } catch (IOException e) {
            // Wrapped because this runs from a field initializer, which cannot throw a checked
            // exception when the constructor declares none.
            throw new UncheckedIOException(e);
        }
    }

    private static void write(Path path, String text) throws IOException {
        // Files.write with no options creates the file or truncates an existing one before writing
        // the UTF-8 bytes.
        Files.write(path, text.getBytes(StandardCharsets.UTF_8));
    }
}
