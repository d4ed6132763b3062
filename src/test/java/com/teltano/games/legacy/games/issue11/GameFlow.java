package com.teltano.games.legacy.games.issue11;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.activities.SynchronizationLauncher;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.stimart.common.models.Person;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper of the issue-11 games, on the menu path of MenuPath: a profile, the menu, the game's
 * tile tapped, then the screens the app starts, clicked as a player would; and what a game left
 * behind (stored results, the dialog shown, texts on screen).
 */
public final class GameFlow {

    public static MenuAppliActivity menu;

    private GameFlow() {
    }

    /** The application of the running test (a new one for each test). */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** No network: the menu and the games keep their results local and start no synchronisation. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A fresh install with one profile, offline, on the menu. */
    public static MenuAppliActivity openMenu() {
        // Dialogs of an earlier test are not this test's.
        ShadowDialog.reset();
        MenuPath.reset();
        MenuPath.addPerson("Alice", "Durand");
        offline();
        menu = MenuPath.openMenu();
        return menu;
    }

    /** The menu, the game's tile, its splash screen: the screen after the splash. */
    public static Activity start(String mnemonic) {
        openMenu();
        return MenuPath.tapTileAndWaitSplash(menu, mnemonic);
    }

    /**
     * As start, for a game whose content comes with the resources download (hangman.txt...): the
     * menu first runs its resources synchronisation with the stand-in server (the test runs the
     * StandIn rule) and waits for its import; then the network goes off as in start.
     */
    public static Activity startWithResources(String mnemonic) {
        ShadowDialog.reset();
        MenuPath.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.giveAnAndroidId(app());
        MenuPath.addPerson("Alice", "Durand");
        menu = MenuPath.openMenu();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(menu);
        new SynchronizationLauncher(menu, true, 0, "resources", null, null, menu).start();
        StandIn.waitFor(() -> prefs.getString("current_version_name", null) != null);
        offline();
        return MenuPath.tapTileAndWaitSplash(menu, mnemonic);
    }

    /** Splash → Level (button levelId) → Instructions → the screen after them. */
    public static Activity toGame(String mnemonic, int levelId) {
        Activity level = start(mnemonic);
        Activity instructions = MenuPath.click(level, levelId);
        return MenuPath.click(instructions, R.id.start);
    }

    /** Clicks the view of the screen and returns the screen it started (null if none). */
    public static Activity click(Activity screen, int viewId) {
        return MenuPath.click(screen, viewId);
    }

    /**
     * Lets the app's clock run. Robolectric's frames move the clock on by themselves, so view
     * animations run to their end within one call.
     */
    public static void idle(long millis) {
        MenuPath.idle(millis);
    }

    /**
     * Frames follow the app's clock from now on (Robolectric otherwise moves the clock on by
     * itself at each frame), and animators run at their own speed: play(ms) then runs ms of the
     * game, for games whose animations never stop.
     */
    public static void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME));
        ValueAnimator.setDurationScale(1f);
    }

    /** Runs ms of the app's time, one frame at a time (see framesFollowTheClock). */
    public static void play(long millis) {
        for (long t = 0; t < millis; t += FRAME) idle(FRAME);
    }

    private static final long FRAME = 16;

    /** The results stored for the current game and person, newest first. */
    public static Result[] results() {
        ExtractorGames extractor = new ExtractorGames(app());
        extractor.open();
        Result[] results = extractor.getResults(new int[]{Game.currentGame.gameNumber},
                Person.currentPerson.getId(), false, null);
        extractor.close();
        return results;
    }

    /**
     * The end-of-game dialog (score and "replay") of this test's app, if one is showing. A game
     * shows it a second time a second later from a thread of its own, which can land in the next
     * test: those of an earlier test's app are left out.
     */
    public static Dialog shownDialog() {
        String replay = app().getString(R.string.replay);
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            boolean ours = context instanceof Activity && ((Activity) context).getApplication() == app();
            if (ours && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(replay)) found = dialog;
        }
        return found;
    }

    /** Every text of a view tree (the score dialog's title, buttons...). */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
