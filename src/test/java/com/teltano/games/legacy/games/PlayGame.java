/*
 * Helper that walks the app from its menu into a game, as a player would, and reads what the game
 * leaves behind. An instance holds one inserted profile and the screen last built. The constructor
 * resets MenuPath and inserts the profile, tapTile clicks the game's tile in the menu's
 * RecyclerView, and next builds each screen the app starts, destroying the previous one if it
 * finished. The static helpers serve other tests: play and next(Activity) keep every controller in
 * started so that closeAll can destroy them, while the offline helpers go through MenuPath and
 * keep the menu in the static field menu. Dialog lookups filter by owning screen or application,
 * because dialogs from threads of an earlier test can still be listed by ShadowDialog.
 */
package com.teltano.games.legacy.games;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.activities.SynchronizationLauncher;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.models.Person;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Plays a game as a person does: one profile in the database, the menu opened (it makes
 * that profile the current person), the game's tile tapped, then each screen the app starts built in
 * turn.
 */
public class PlayGame {

    /**
     * Taken when the instance is built, so it is the application of the test that built it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The id insertPerson returned; the instance lastResult queries use it rather than whoever the
     * menu made current.
     */
    public final int personId;
    /**
     * The screen last built by next, or the menu right after a tile is tapped; click and next work
     * on it.
     */
    public Activity current;
    /**
     * Null until next builds a screen; the menu is never stored here, so next never destroys it.
     */
    private ActivityController<? extends Activity> currentController;

    private PlayGame() {
        this(null);
    }

    /** With the profile's id on the server (null: a profile the server does not know). */
    private PlayGame(String serverId) {
        // The reset comes before the insert, and the single profile's id is kept.
        MenuPath.reset();
        ExtractorGames extractor = new ExtractorGames(app);
        extractor.open();
        // Birth date Date(0) and Person.sexf; a null serverId makes a profile the server does not
        // know.
        personId = extractor.insertPerson(new Person("Rose", "Martin", new Date(0), Person.sexf, serverId));
        extractor.close();
    }

    /** Opens the menu, taps the game's tile and waits on the game's splash screen. */
    public static PlayGame fromMenu(String mnemonic) {
        return fromMenu(mnemonic, null);
    }

    /**
     * As fromMenu, the profile being known to the server under the given id (the app then sends
     * its results to the server, as for an account's profile).
     */
    public static PlayGame fromMenu(String mnemonic, String serverId) {
        PlayGame play = new PlayGame(serverId);
        // setup takes the menu through its whole start before the tile is tapped, and tapTile then
        // builds the splash screen through next.
        play.tapTile(Robolectric.buildActivity(MenuAppliActivity.class).setup().get(), mnemonic);
        return play;
    }

    /**
     * As fromMenu, on a new install that first gets the resources download: the menu is opened as
     * after the onboarding (MenuPath), with a stand-in server running (StandIn rule of the test),
     * and the game is started once the download is installed.
     */
    public static PlayGame fromMenuAfterDownload(String mnemonic, String serverId) {
        PlayGame play = new PlayGame(serverId);
        // The profile is inserted before newProcess here; the Android id and mounted storage
        // follow so the download can find the device.
        StandIn.newProcess();
        StandIn.giveAnAndroidId(play.app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MenuAppliActivity menu = MenuPath.openMenu();
        // Polls with 100 ms of app time per round until MainActivity reports STEP_ALL_DONE, so the
        // tile is only tapped once the download is installed.
        StandIn.waitFor(() -> {
            MenuPath.idle(100);
            return MainActivity.currentStep == MainActivity.STEP_ALL_DONE;
        });
        play.tapTile(menu, mnemonic);
        return play;
    }

    /**
     * As fromMenu, but the menu first runs its resources synchronisation (the one testResources
     * starts), which fetches the stand-in server's resources archive and imports it. The test runs
     * the stand-in (the StandIn rule).
     */
    public static PlayGame fromMenuWithResources(String mnemonic) {
        // A device with its storage mounted and an Android id (its serial number for the server),
        // the app as just started
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.giveAnAndroidId(RuntimeEnvironment.getApplication());
        StandIn.newProcess();
        // Here the profile is inserted after newProcess and after the device is prepared, and the
        // menu is built directly rather than through MenuPath.
        PlayGame play = new PlayGame();
        MenuAppliActivity menu = Robolectric.buildActivity(MenuAppliActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(menu);
        // The launcher is started by hand instead of waiting for the menu to start it.
        new SynchronizationLauncher(menu, true, 0, "resources", null, null, menu).start();
        // A stored current_version_name is taken as the end of the import.
        StandIn.waitFor(() -> prefs.getString("current_version_name", null) != null);
        play.tapTile(menu, mnemonic);
        return play;
    }

    /**
     * Every adapter position is bound into a newly created holder, so the tile is found by its tag
     * whatever rows the RecyclerView has laid out. The first holder that contains a view tagged
     * with the mnemonic is clicked. current is then set to the menu so that next can report where
     * it was.
     */
    private void tapTile(MenuAppliActivity menu, String mnemonic) {
        RecyclerView games = menu.findViewById(R.id.include_games_layout).findViewById(R.id.games_recycler_view);
        RecyclerView.Adapter adapter = games.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(games, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View tile = holder.itemView.findViewWithTag(mnemonic);
            if (tile != null) {
                tile.performClick();
                current = menu;
                next();
                return;
            }
        }
        // Every position was bound and none carries the tag.
        throw new AssertionError("No tile for " + mnemonic);
    }

    /** On the level screen: picks the level (1-3) and returns the screen it opens. */
    public Activity level(int level) {
        // 1 is easy, 2 medium, 3 hard; any other level fails with ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.easy, R.id.medium, R.id.hard};
        return clickThenNext(ids[level - 1]);
    }

    /** The usual way in: the splash, the level screen, the instructions, then the game. */
    public static PlayGame toGame(String mnemonic, int level) {
        PlayGame play = fromMenu(mnemonic);
        // fromMenu has already built the splash, so this next builds the screen after it, which is
        // the level screen; level then builds the instructions and start builds the game.
        play.next();
        play.level(level);
        play.start();
        return play;
    }

    /** On the instructions screen: presses start and returns the screen it opens. */
    public Activity start() {
        return clickThenNext(R.id.start);
    }

    /** Builds the screen last started by the app (waiting for delayed starts, as the splash's). */
    public Activity next() {
        // Up to 60 tries, each followed by 100 ms of app time when nothing has started yet, so a
        // start delayed by up to 6 s is still picked up.
        Intent intent = null;
        for (int i = 0; i < 60 && intent == null; i++) {
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) idle(100);
        }
        if (intent == null) throw new AssertionError("Nothing started after " + current.getClass().getSimpleName());
        try {
            // The screen is built from the class named in the intent's component, and the intent
            // is passed on so the screen sees its extras.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // A screen that finished itself to open the next one goes away, as on a device
            if (currentController != null && current.isFinishing()) currentController.pause().stop().destroy();
            // setup takes the new screen through create, start and resume before it is returned.
            currentController = Robolectric.buildActivity(type, intent).setup();
            current = currentController.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return current;
    }

    /** Once the current screen has finished, the system destroys it. */
    public void destroyFinished() {
        // Fails when the screen has not finished, because destroying a live screen would hide that
        // fault.
        if (!current.isFinishing()) throw new AssertionError(current + " did not finish");
        currentController.pause().stop().destroy();
    }

    /** Clicks a view of the current screen and builds the screen it starts. */
    public Activity clickThenNext(int id) {
        click(id);
        return next();
    }

    public void click(int id) {
        View view = current.findViewById(id);
        // The failure names the view by its resource entry name.
        if (view == null) throw new AssertionError("No view " + current.getResources().getResourceEntryName(id));
        tap(view);
    }

    /** A player's tap: only an enabled view takes it. */
    public static void tap(View view) {
        // performClick alone would run the listener of a disabled view too, so this check is what
        // makes a disabled view fail the test.
        if (!view.isEnabled()) throw new AssertionError("Tapped a disabled view");
        view.performClick();
    }

    /** Lets the app's time run (timers, handlers) on the main looper. */
    public static void idle(long ms) {
        // Runs everything due on the main looper within the given time; idle(0) runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits (in real time too: the end dialogs come from sleeping threads) for a dialog of the given
     * screen to show, and returns the last one shown.
     */
    public static Dialog waitForDialog(Activity owner) {
        // Up to 100 rounds of 100 ms app time plus a 50 ms real sleep, about 10 s of app time,
        // checking the newest dialogs first. Only a dialog that is showing and belongs to the
        // given screen counts.
        for (int i = 0; i < 100; i++) {
            idle(100);
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int j = shown.size() - 1; j >= 0; j--) {
                Dialog dialog = shown.get(j);
                if (dialog.isShowing() && activityOf(dialog.getContext()) == owner) return dialog;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("No dialog shown on " + owner.getClass().getSimpleName());
    }

    private static Activity activityOf(Context context) {
        // Unwraps ContextWrapper layers until it reaches an Activity; an application or any other
        // non-wrapper context gives null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Taps the view of the tree that shows the text (a dialog's button). */
    public static void tapText(View root, String text) {
        // The failure lists every visible text, which shows what was on screen instead.
        View view = find(root, text);
        if (view == null) throw new AssertionError("No \"" + text + "\" in " + texts(root));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // The walk up from the text view stops at the first clickable ancestor, or at the top View
        // of the tree if none is clickable; tap then still refuses a disabled view.
        tap(view);
    }

    private static View find(View view, String text) {
        // Depth-first in child order, returning the first match. Subtrees that are not VISIBLE are
        // skipped, and texts are compared trimmed and case-sensitively.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Every text shown in a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden subtrees are skipped, and blank texts are left out; the others are added trimmed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The last result the player stored for the game, or null. */
    public Result lastResult(Game game) {
        return lastResult(game.gameNumber);
    }

    /** The last result stored under a game number, or null. */
    public Result lastResult(int gameNumber) {
        return lastResult(gameNumber, personId);
    }

    /** The last result the current person (the one the menu selected) stored under a game number, or null. */
    public static Result currentPersonResult(int gameNumber) {
        // Reads for the person the menu selected, which need not be this instance's profile.
        return lastResult(gameNumber, Person.currentPerson.getId());
    }

    private static Result lastResult(int gameNumber, int personId) {
        ExtractorGames extractor = new ExtractorGames(RuntimeEnvironment.getApplication());
        extractor.open();
        // The extractor is opened and closed around each read, so no connection outlives the call.
        Result result = extractor.getLastResult(gameNumber, personId, false);
        extractor.close();
        return result;
    }

    // ------------------------------------------------------------------ games started from the online menu

    /** Every screen these games started, destroyed by closeAll. */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /**
     * Controllers whose screen finished during onCreate; closeAll only destroys them, since they
     * were never started or resumed.
     */
    private static final List<ActivityController<? extends Activity>> neverShown = new ArrayList<>();

    /** Opens the menu with one profile (known to the server as 12), which the menu makes the current person. */
    public static MenuAppliActivity openMenu() {
        // The instance is discarded: it is built only to reset MenuPath and insert the profile
        // with server id 12.
        new PlayGame("12");
        ActivityController<MenuAppliActivity> menu = Robolectric.buildActivity(MenuAppliActivity.class).setup();
        // Kept in started so closeAll destroys the menu with the game screens.
        started.add(menu);
        return menu.get();
    }

    /**
     * From the menu to the game screen: the tile, the splash (3 s), then a click on each given view id of
     * the screens that follow (players, level, instructions...). Returns the last screen started.
     */
    public static Activity play(String mnemo, int... clicks) {
        return play(openMenu(), mnemo, clicks);
    }

    /** The same from a menu already open. */
    public static Activity play(MenuAppliActivity menu, String mnemo, int... clicks) {
        RecyclerView games = menu.findViewById(R.id.include_games_layout).findViewById(R.id.games_recycler_view);
        RecyclerView.Adapter adapter = games.getAdapter();
        // The position is the mnemonic's index in visible_game_list, so this relies on the adapter
        // following that array's order; a missing mnemonic gives -1.
        int position = Arrays.asList(menu.getResources().getStringArray(R.array.visible_game_list)).indexOf(mnemo);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(games, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View button = holder.itemView.findViewById(R.id.item_button);
        (button != null ? button : holder.itemView).performClick();
        Activity screen = next(menu);
        // 3100 ms of app time covers the 3 s splash with 100 ms to spare, so the splash has
        // started its next screen.
        idle(3100);
        screen = next(screen);
        for (int id : clicks) {
            // Each id must exist on the current screen, otherwise findViewById returns null and
            // the test fails with a NullPointerException.
            screen.findViewById(id).performClick();
            screen = next(screen);
        }
        return screen;
    }

    /** Runs what is due on the main thread, then builds the screen the given one started (null if none). */
    public static Activity next(Activity from) {
        // Posted work runs first, so a start issued from a handler is already recorded. Only
        // starts made from the given screen are read.
        idle(0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Only create is run at first, so a screen that finishes in onCreate can be recognised
            // before it would be started.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            started.add(controller);
            // As on a device, a screen that finishes in onCreate is destroyed without being shown.
            if (controller.get().isFinishing()) neverShown.add(controller);
            else controller.start().postCreate(null).resume().visible();
            // 20 ms of app time lets work posted during the start run before the screen is
            // returned.
            idle(20);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The end-of-game dialog on screen (the one offering to replay), or null. */
    public static Dialog scoreDialog() {
        List<Dialog> shown = scoreDialogs();
        // The last one in shown order, or null when none matches.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Every end-of-game dialog on screen over a screen of this test, each once. */
    public static List<Dialog> scoreDialogs() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog may appear more than once in the shown list, hence the contains check. Only
            // showing dialogs over screens of this test whose visible texts include "Replay"
            // count.
            if (dialog.isShowing() && !found.contains(dialog) && startedHere(dialog.getContext())
                    && texts(dialog.getWindow().getDecorView()).contains("Replay")) {
                found.add(dialog);
            }
        }
        return found;
    }

    /** Whether the context is (or wraps) a screen started by this test: an earlier test's threads may still show dialogs. */
    private static boolean startedHere(Context context) {
        // Each wrapper layer is compared with the screens in started, not only the innermost
        // Activity.
        while (context instanceof ContextWrapper) {
            for (ActivityController<? extends Activity> controller : started) {
                if (controller.get() == context) return true;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }

    /** Destroys every screen started, as the system would when the app goes (stops their timers). */
    public static void closeAll() {
        // Screens that were never shown are only destroyed; the others are paused, stopped and
        // destroyed. The lists are cleared, so the next test starts with none.
        for (ActivityController<? extends Activity> controller : started) {
            try {
                if (neverShown.contains(controller)) controller.destroy();
                else controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app itself
            }
        }
        started.clear();
        neverShown.clear();
    }

    // ------------------------------------------------------------------ games on the offline menu

    // Games on the menu path of MenuPath: a profile, the menu, the game's tile tapped,
    // then the screens the app starts, clicked as a player would; and what a game left behind
    // (stored results, the dialog shown, texts on screen).

    /** The menu opened by openMenuOffline or startWithResources. */
    public static MenuAppliActivity menu;

    /** The application of the running test (a new one for each test). */
    public static Application app() {
        // Read on each call rather than stored, so it always gives the running test's application.
        return RuntimeEnvironment.getApplication();
    }

    /** No network: the menu and the games keep their results local and start no synchronisation. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity service report no network at all.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A fresh install with one profile, offline, on the menu. */
    public static MenuAppliActivity openMenuOffline() {
        // Dialogs of an earlier test are not this test's.
        ShadowDialog.reset();
        // The reset, the profile and the network cut all come before the menu opens, so the menu
        // sees the offline state from its start.
        MenuPath.reset();
        MenuPath.addPerson("Alice", "Durand");
        offline();
        menu = MenuPath.openMenu();
        return menu;
    }

    /** The menu, the game's tile, its splash screen: the screen after the splash. */
    public static Activity afterSplash(String mnemonic) {
        openMenuOffline();
        // The menu is kept in the static field, so later helpers and assertions can reach it.
        return MenuPath.tapTileAndWaitSplash(menu, mnemonic);
    }

    /**
     * As afterSplash, for a game whose content comes with the resources download (hangman.txt...):
     * the menu first runs its resources synchronisation with the stand-in server (the test runs the
     * StandIn rule) and waits for its import; then the network goes off as in afterSplash.
     */
    public static Activity startWithResources(String mnemonic) {
        ShadowDialog.reset();
        MenuPath.reset();
        // Storage is mounted and an Android id given before the menu opens, as the download
        // expects of the device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.giveAnAndroidId(app());
        MenuPath.addPerson("Alice", "Durand");
        menu = MenuPath.openMenu();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(menu);
        new SynchronizationLauncher(menu, true, 0, "resources", null, null, menu).start();
        // The wait ends when the version name is stored; the network then goes off before the tile
        // is tapped, so the game runs offline.
        StandIn.waitFor(() -> prefs.getString("current_version_name", null) != null);
        offline();
        return MenuPath.tapTileAndWaitSplash(menu, mnemonic);
    }

    /** Splash → Level (button levelId) → Instructions → the screen after them. */
    public static Activity toGameScreen(String mnemonic, int levelId) {
        // Splash and tile come from afterSplash, then the level button given and the start button
        // of the instructions screen.
        Activity level = afterSplash(mnemonic);
        Activity instructions = MenuPath.click(level, levelId);
        return MenuPath.click(instructions, R.id.start);
    }

    /**
     * Frames follow the app's clock from now on (Robolectric otherwise moves the clock on by
     * itself at each frame), and animators run at their own speed: playFor(ms) then runs ms of the
     * game, for games whose animations never stop.
     */
    public static void framesFollowTheClock() {
        // With the choreographer paused, frames only come as idle moves the clock, one every FRAME
        // ms, and a duration scale of 1 keeps animator times as written.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME));
        ValueAnimator.setDurationScale(1f);
    }

    /** Runs ms of the app's time, one frame at a time (see framesFollowTheClock). */
    public static void playFor(long millis) {
        // Steps of FRAME ms until at least millis have run, so a time that is not a multiple of 16
        // is rounded up. For example, playFor(40) runs 16 three times, 48 ms in all.
        for (long t = 0; t < millis; t += FRAME) idle(FRAME);
    }

    /**
     * Frame delay in ms, used both by the choreographer and by playFor's step.
     */
    private static final long FRAME = 16;

    /** The results stored for the current game and person, newest first. */
    public static Result[] results() {
        ExtractorGames extractor = new ExtractorGames(app());
        extractor.open();
        // Results of the current game for the current person, interrupted ones included.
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
        // The text is the app's replay string resource, where scoreDialogs compares with the
        // literal "Replay".
        String replay = app().getString(R.string.replay);
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // A dialog belongs to this test when its unwrapped Activity has this test's
            // application; the last such dialog in the shown list is returned.
            boolean ours = context instanceof Activity && ((Activity) context).getApplication() == app();
            if (ours && dialog.isShowing() && allTexts(dialog.getWindow().getDecorView()).contains(replay)) found = dialog;
        }
        return found;
    }

    /** Every text of a view tree (the score dialog's title, buttons...), hidden views and spaces included, unlike texts. */
    public static List<String> allTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectAll(root, texts);
        return texts;
    }

    private static void collectAll(View view, List<String> texts) {
        // Hidden views are searched too, and texts are kept untrimmed; only empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectAll(group.getChildAt(i), texts);
        }
    }
}
