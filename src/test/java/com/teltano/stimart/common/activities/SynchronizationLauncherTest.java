/*
 * Tests, under Robolectric, the dialog that SynchronizationLauncher opens over a bare activity:
 * its title, status text and button label for data and resource synchronisation, and what happens
 * without a network. Each test builds a launcher whose callback appends reported values to a list,
 * starts it, then reads the dialog that MenuPath returns as the latest. Offline tests idle the
 * main looper so that posted work runs before the assertions read the dialog or the list.
 */
package com.teltano.stimart.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.brimevel.platform.AppManager;
import com.teltano.stimart.R;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The synchronisation dialog of SynchronizationLauncher, opened over a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationLauncherTest {

    private Activity activity;
    /**
     * Collects every value passed to the launcher's callback, in order; each test gets a new
     * instance, so the list starts empty.
     */
    private final List<Integer> reported = new ArrayList<>();

    @Before
    public void setUp() {
        // Resets MenuPath before each test so that state kept by an earlier test does not carry
        // over.
        MenuPath.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppManager.getAppManager(activity);
        // A new process has no synchronisation running; earlier tests may have left one started.
        SynchronizationLauncher.isSynchroResources = false;
        SynchronizationLauncher.isSynchroData = false;
    }

    @Test
    public void dataSynchronisationDialogOpensWithTheLastSynchronisationDate() {
        // The saved value is year-month-day; the assertion below expects month/day/year with the
        // time unchanged. commit writes at once, before the launcher starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("synchroDate", "2024-03-02 14:05").commit();

        new SynchronizationLauncher(activity, false, 0, "data", null, null, reported::add).start();

        Dialog dialog = MenuPath.latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.synchronization_title), text(dialog, R.id.textView1));
        assertEquals("Last data synchronisation: 03/02/2024 14:05", text(dialog, R.id.text));
        assertEquals(activity.getString(R.string.begin_synchro), text(dialog, R.id.button_begin_synchro));
    }

    @Test
    public void resourcesDialogNeverUpdatedSaysSo() {
        // No value is saved in preferences here, so the text says the resources were never
        // updated.
        new SynchronizationLauncher(activity, false, 0, "resources", null, null, reported::add).start();

        Dialog dialog = MenuPath.latestDialog();
        assertEquals(activity.getString(R.string.update_resources), text(dialog, R.id.textView1));
        assertEquals(activity.getString(R.string.passynchro_res), text(dialog, R.id.text));
    }

    @Test
    public void offlineTheBeginButtonShowsTheFailureAndBackReportsIt() {
        // A null active network makes the device look offline to code that checks connectivity.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new SynchronizationLauncher(activity, false, 0, "data", null, null, reported::add).start();
        Dialog dialog = MenuPath.latestDialog();

        dialog.findViewById(R.id.button_begin_synchro).performClick();
        // Runs the tasks posted to the main looper by the click, so the failure text is in place
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.error_synchro), text(dialog, R.id.text));
        assertEquals(activity.getString(R.string.retour), text(dialog, R.id.button_begin_synchro));
        // The same button, now relabelled, acts as back: one click reports 8 once and closes the
        // dialog.
        dialog.findViewById(R.id.button_begin_synchro).performClick();
        assertEquals(Arrays.asList(8), reported);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineAnAutomaticSynchronisationReportsItsFailure() {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With true as the second argument no button is clicked; idling the looper alone is enough
        // for the failure to be reported.
        new SynchronizationLauncher(activity, true, 0, "data", null, null, reported::add).start();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(8), reported);
    }

    /**
     * Reads a view's text by id; it throws if the id is absent or the view is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
