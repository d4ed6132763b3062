/*
 * Runs the real menu activity offline with one stored person who has four recorded plays. The test
 * then opens the profile dialog from the menu's profile button and checks its title, its pie chart
 * of plays per game and where its buttons lead. The account's user id and Person.currentPerson
 * outlive a test, so setUp records the id and tearDown puts both back. Every click is followed by
 * a main looper idle, so the dialog fragment, found by its tag, is attached before it is read.
 */
package com.teltano.games.features.dialog_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brimevel.account.Account;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.activities.MultiplayerDialogActivity;
import com.teltano.games.legacy.common.activities.TrophyActivity;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.stimart.common.models.Person;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** The profile dialog of the menu, opened by its profile button once a person is identified. */
@RunWith(RobolectricTestRunner.class)
public class DialogProfileFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Account account;
    /**
     * The account's user id at the start, restored after each test because the tests change it.
     */
    private int userId;
    private ActivityController<MenuAppliActivity> controller;
    private MenuAppliActivity menu;

    @Before
    public void setUp() throws Exception {
        MenuPath.reset();
        account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(app));
        userId = account.getUserId();
        // Offline (no server), notifications already allowed.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Cleared before the menu is built, so no person from an earlier test is current.
        Person.currentPerson = null;
        ExtractorGames extractor = new ExtractorGames(app);
        extractor.open();
        // insertPerson returns the new person's id, under which the results below are filed.
        int jeanne = extractor.insertPerson(new Person("Jeanne", "Martin"));
        // Three SUDOKU plays and one MEMORY play: the chart should show two slices, 3 and 1.
        for (int i = 0; i < 3; i++) extractor.insertResult(new Result(jeanne, Game.SUDOKU.gameNumber, new Score()));
        extractor.insertResult(new Result(jeanne, Game.MEMORY.gameNumber, new Score()));
        extractor.close();
        // setup() takes the menu through create, start and resume; the controller is kept for
        // recreate().
        controller = Robolectric.buildActivity(MenuAppliActivity.class).setup();
        menu = controller.get();
        idle();
        // The only stored person is identified when the menu opens.
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() {
        account.setUserId(userId);
        Person.currentPerson = null;
    }

    @Test
    public void showsThePersonThePlaysPerGameAndOpensTrophiesStatisticsAndMultiplayer() {
        // A positive user id; the visit test uses -1, for which statistics are refused.
        account.setUserId(12);
        Dialog profile = openProfile();

        // The title joins the first and last name with a space.
        assertEquals("Jeanne Martin", ((TextView) profile.findViewById(R.id.dialog_title)).getText().toString());
        PieDataSet plays = ((PieChart) profile.findViewById(R.id.chart_person_stats)).getData().getDataSetByIndex(0);
        assertEquals(2, plays.getEntryCount());
        // Slice 0 is SUDOKU with 3 plays and slice 1 is MEMORY with 1, each labelled with its
        // game's level title on one line, its newlines turned into spaces.
        assertEquals(menu.getString(Game.SUDOKU.levelTitleTextId).replace("\n", " "), plays.getEntryForIndex(0).getLabel());
        assertEquals(3f, plays.getEntryForIndex(0).getY(), 0);
        assertEquals(menu.getString(Game.MEMORY.levelTitleTextId).replace("\n", " "), plays.getEntryForIndex(1).getLabel());
        assertEquals(1f, plays.getEntryForIndex(1).getY(), 0);

        assertOpens(profile, R.id.menu_button_trophies, TrophyActivity.class);
        // Opening a screen closes the dialog, so each further check reopens it.
        assertOpens(openProfile(), R.id.menu_button_statis, ScoreFragmentTabs.class);
        assertOpens(openProfile(), R.id.menu_button_multiplayer, MultiplayerDialogActivity.class);
    }

    @Test
    public void aVisitAccountIsToldStatisticsAreNotAvailable() {
        // With -1 as the user id, the statistics button only shows a toast.
        account.setUserId(-1);
        Dialog profile = openProfile();

        profile.findViewById(R.id.menu_button_statis).performClick();

        // The toast uses a custom view, so its text is read from toast_text inside that view.
        assertEquals(menu.getString(com.teltano.stimart.R.string.no_stats_in_visit_mode), ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.teltano.stimart.R.id.toast_text)).getText().toString());
        assertTrue(profile.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void recreatedWithTheMenuTheDialogClosesAndTheProfileButtonOpensItAgain() {
        openProfile();

        menu = controller.recreate().get();
        idle();

        // No fragment is restored under the tag with the recreated menu, and the button can still
        // open a new dialog.
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("DialogProfileFragment"));
        assertTrue(openProfile().isShowing());
    }

    /**
     * Clicks the profile button and returns the dialog of the fragment added under the tag
     * DialogProfileFragment; getDialog() fails if no fragment has that tag.
     */
    private Dialog openProfile() {
        menu.findViewById(R.id.menu_button_profile).performClick();
        idle();
        return ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("DialogProfileFragment")).getDialog();
    }

    /**
     * Takes the next started activity from the app's queue, compares its class, and requires the
     * profile dialog to have closed.
     */
    private void assertOpens(Dialog profile, int button, Class<?> screen) {
        profile.findViewById(button).performClick();
        idle();
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(profile.isShowing());
    }

    /**
     * Runs what is queued on the main looper, where the dialog's opening and the button handlers
     * post their work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
