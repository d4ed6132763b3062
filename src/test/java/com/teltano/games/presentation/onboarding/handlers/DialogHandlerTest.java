/*
 * Checks the one-time dialogs the menu and the number-of-players screen show, all offline and with
 * notifications already allowed. setUp builds a resumed MenuAppliActivity and drains its start-up
 * work. Tests then drive the screens and find each dialog by its fragment tag. Each dialog must
 * show the first time and stay absent on the next occasion, so a shown-once flag survives across
 * calls and across activities.
 */
package com.teltano.games.presentation.onboarding.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.activities.NumberOfPlayerActivity;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.SynchronizationListener;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The one-time dialogs shown through DialogHandler: offline, multiplayer and downloading. */
@RunWith(RobolectricTestRunner.class)
public class DialogHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that a test can move the menu through pause, save and stop, as when another screen
     * covers it.
     */
    private ActivityController<MenuAppliActivity> controller;
    private MenuAppliActivity menu;

    @Before
    public void setUp() throws Exception {
        // Clears the statics, including shown-once flags, that an earlier test in the same process
        // may have left.
        MenuPath.reset();
        // Offline (no server), notifications already allowed.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // setup() runs create, start and resume, so the menu is fully on screen before any test
        // acts.
        controller = Robolectric.buildActivity(MenuAppliActivity.class).setup();
        menu = controller.get();
        // Runs the work the menu posted while starting, so tests begin from a settled screen.
        idle();
    }

    @Test
    public void theOfflineDialogShowsAfterTheFirstResourceSynchronisationOnly() {
        // What the resource synchronisation reports to the menu when it ends well.
        menu.synchronizationFinished(6);
        // The dialog is shown through posted work, so the looper must run before the fragment can
        // be found.
        idle();
        Dialog offline = dialog(menu, "OfflineDialogFragment");
        assertTrue(offline.isShowing());
        assertEquals(menu.getString(R.string.offline_mode_activated), text(offline, R.id.desc));
        // The dialog's only button closes it; idle lets the dismissal take effect before it is
        // checked.
        offline.findViewById(R.id.btn).performClick();
        idle();
        assertFalse(offline.isShowing());

        // A second successful synchronisation must not bring the dialog back: the first showing
        // was remembered.
        menu.synchronizationFinished(6);
        idle();

        // A dismissed DialogFragment is removed, so a null lookup means no new one was added.
        assertNull(menu.getFragmentManager().findFragmentByTag("OfflineDialogFragment"));
    }

    @Test
    public void theMultiplayerDialogShowsTheFirstTimePlayersAreChosenOnly() {
        Dialog multiplayer = dialog(choosePlayers(), "MultiPlayerDialogFragment");
        assertTrue(multiplayer.isShowing());
        assertEquals(menu.getString(R.string.two_player_first_time_title), text(multiplayer, R.id.title));
        multiplayer.findViewById(R.id.btn).performClick();

        // A fresh players screen is built here, so the shown-once state is not tied to one
        // activity instance.
        assertNull(choosePlayers().getFragmentManager().findFragmentByTag("MultiPlayerDialogFragment"));
    }

    @Test
    public void theMultiplayerDialogShowsOverItsOwnScreenAfterTheMenuShowedTheOfflineOne() {
        menu.synchronizationFinished(6);
        idle();
        dialog(menu, "OfflineDialogFragment").findViewById(R.id.btn).performClick();
        // The game's screens come over the menu, which is stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();

        Activity players = choosePlayers();

        assertTrue(dialog(players, "MultiPlayerDialogFragment").isShowing());
    }

    @Test
    public void tappingAGameWhoseResourcesAreDownloadingShowsTheDownloadingDialog() {
        RecyclerView games = menu.findViewById(R.id.include_games_layout).findViewById(R.id.games_recycler_view);
        // What an automatic resource synchronisation tells the menu's game list when it starts.
        ((SynchronizationListener) games.getAdapter()).startSynchro();
        // The game's position in the visible-games array is used as its adapter position; an
        // absent name gives -1 and the tap below fails.
        int cook = Arrays.asList(menu.getResources().getStringArray(R.array.visible_game_list)).indexOf("COOK");
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list is
        // scrolled and laid out first.
        games.scrollToPosition(cook);
        idle();

        games.findViewHolderForAdapterPosition(cook).itemView.performClick();
        idle();

        Dialog downloading = dialog(menu, "DownloadingDialogFragment");
        assertTrue(downloading.isShowing());
        assertEquals(menu.getString(R.string.downloading_resources_game), text(downloading, R.id.desc));
        // While resources download, a tap only explains that; it must not open the game.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The number-of-players screen of a two-player game, as the game's navigation opens it. */
    private Activity choosePlayers() {
        // Game.currentGame is a static the players screen reads at creation, so it is set before
        // building; PONG serves as the two-player game.
        Game.currentGame = Game.PONG;
        Activity players = Robolectric.buildActivity(NumberOfPlayerActivity.class).setup().get();
        idle();
        return players;
    }

    private static Dialog dialog(Activity activity, String tag) {
        // Throws a NullPointerException if no fragment has that tag, so callers use it only where
        // the dialog must exist.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the simulated clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
