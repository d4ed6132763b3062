/*
 * Shared by the menu tests to reach the legacy menu and the screens after it the way the app does
 * at run time. reset clears statics and reflective singletons left by earlier tests. openMenu
 * marks the onboarding done and builds the menu from the intent the onboarding starts. tapTile,
 * click and next then follow each started intent by building the named activity through its
 * lifecycle. Time passes only when idle advances the main looper, so each step that expects posted
 * or delayed work idles first; the dialog lookups keep only dialogs belonging to this test's
 * application.
 */
package com.teltano.games.legacy.common.activities;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.data.model.MainSharedPrefs;
import com.teltano.games.data.provider.SharedPrefsProvider;
import com.teltano.games.data.repository.SharedPrefsRepository;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Trophy;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.presentation.onboarding.main.Onboarding;
import com.brimevel.platform.server.StandIn;
import com.teltano.stimart.App;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.Person;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * Test helper, not a test: reaches the legacy menu and the game screens the way the app does.
 * The menu is the activity the onboarding starts once it is done; a tile is tapped through the
 * menu's own adapter; each screen the app starts is then built from the intent it started.
 * The app keeps its state in statics (current person, current game, trophies), which live on
 * from one test to the next in the same JVM: {@link #reset()} clears them.
 */
public final class MenuPath {

    /**
     * Private, so this holder of static helpers is never instantiated.
     */
    private MenuPath() {
    }

    /**
     * Starts each test as a new process of a fresh install: clears the app's statics left by an
     * earlier test (the account, the managers and their folders, the current person and game,
     * the trophies to announce, the synchronisation flags and step, the dialogs shown), lets sounds play under Robolectric and turns animations off (the
     * device setting): the confetti of the trophies dialog never end and pile up on views that
     * Robolectric does not lay out.
     */
    public static void reset() {
        try {
            // The family messages' extractor and pictures to download, kept by the synchronisation
            // with mail services (the class's first use needs the resources paths).
            if (AppResourcesManager.getAppResourcesManager() != null) {
                // Drops the extractor an earlier test left in the static field; the pictures list
                // is emptied in place, since the field keeps the same list object.
                clear(com.teltano.family.utils.HTTPRequest.class, "extractor", null);
                Field pictures = com.teltano.family.utils.HTTPRequest.class.getDeclaredField("messagesPicturesToDownload");
                pictures.setAccessible(true);
                ((java.util.List<?>) pictures.get(null)).clear();
            }
            // The app has one Application per process; each test has its own, so the ViewModel
            // factory (which keeps the first one) is made again.
            clear(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of letting the reset go on with old state
            // left behind.
            throw new AssertionError(e);
        }
        StandIn.newProcess();
        // A scale of 0 makes animators jump straight to their end values.
        ValueAnimator.setDurationScale(0f);
        // Forgets the dialogs earlier tests showed; any that earlier threads show again are
        // filtered out by ours.
        ShadowDialog.reset();
        // With STEP_START the menu runs its start step again when it opens.
        MainActivity.currentStep = MainActivity.STEP_START;
        MainActivity.hasToBlockGame = false;
        Person.currentPerson = null;
        Game.currentGame = null;
        GameActivity.awardedTrophiesToNotify.clear();
        GameActivity.removedTrophiesToNotify.clear();
        // Every media source reports a 500 ms duration and no preparation delay, so the player
        // finds media info for any sound the app loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * Sets a static field by reflection whatever its access; the null receiver means only static
     * fields can be set this way.
     */
    private static void clear(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Stores a profile the way the profile dialog does; with one profile the menu selects it. */
    public static Person addPerson(String firstname, String name) {
        // The returned row id becomes the person's id, which openMenu later uses to load the
        // trophies.
        ExtractorGames extractor = new ExtractorGames(RuntimeEnvironment.getApplication());
        extractor.open();
        Person person = new Person(firstname, name);
        person.setId(extractor.insertPerson(person));
        extractor.close();
        return person;
    }

    /** Runs the finished onboarding, which starts the menu, and builds the menu from that intent. */
    public static MenuAppliActivity openMenu() {
        Application app = RuntimeEnvironment.getApplication();
        // The onboarding reads its done flag from these preferences; with it set, Onboarding
        // starts the menu at once.
        SharedPrefsRepository onboardingPrefs = SharedPrefsProvider.providePreferencesRepository(app);
        MainSharedPrefs done = onboardingPrefs.getMainSharedPrefs();
        done.setDone(true);
        onboardingPrefs.mainSharedPrefs(done);
        // The app has just come to the foreground: the process lifecycle tells App so, but its
        // owner is a JVM-wide singleton that only follows the first test's application.
        ((App) app).setAppLaunched(true);
        // setup runs create, start and resume, during which the onboarding starts the menu; that
        // intent is taken next.
        Robolectric.buildActivity(Onboarding.class).setup();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Building from the onboarding's own intent keeps whatever extras it passed to the menu.
        MenuAppliActivity menu = Robolectric.buildActivity(MenuAppliActivity.class, intent).setup().get();
        // Runs what the menu posted while opening.
        idle(0);
        // The trophies' "awarded" flags are statics, left by an earlier test: they are loaded for
        // the person the menu selected, as the menu does on a profile connection.
        if (Person.currentPerson != null) {
            // The current person is set only when the menu selected a profile, such as the single
            // one stored by addPerson.
            Trophy.initializeAwardedTrophies(menu, Person.currentPerson.getId());
        }
        return menu;
    }

    /** Taps the menu tile of the game (a mnemonic of visible_game_list) and returns what it started. */
    public static Activity tapTile(MenuAppliActivity menu, String mnemo) {
        // The list sits inside the included games layout.
        RecyclerView games = menu.findViewById(R.id.include_games_layout).findViewById(R.id.games_recycler_view);
        RecyclerView.Adapter adapter = games.getAdapter();
        // The position is the mnemonic's index in visible_game_list; an unknown mnemonic gives -1,
        // a position no item has.
        int position = Arrays.asList(menu.getResources().getStringArray(R.array.visible_game_list)).indexOf(mnemo);
        // A new holder is created and bound, not taken from the list, so the tile need not be on
        // screen; its click listener is the one the adapter sets when binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(games, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        return next(menu);
    }

    /** Taps the tile and walks the splash screen: returns the screen after it. */
    public static Activity tapTileAndWaitSplash(MenuAppliActivity menu, String mnemo) {
        Activity splash = tapTile(menu, mnemo);
        // 3000 ms is the splash time, the same total as the 2900 + 100 ms check in the menu test.
        idle(3000);
        return next(splash);
    }

    /** Clicks the view of the screen and returns the screen it started (null if none). */
    public static Activity click(Activity screen, int viewId) {
        // performClick runs the listener synchronously; next then idles for anything the listener
        // posted.
        screen.findViewById(viewId).performClick();
        return next(screen);
    }

    /** Lets the app's time pass, then builds the activity the given one started (null if none). */
    public static Activity next(Activity from) {
        // Runs work already posted first, so a start posted from a handler is caught too.
        idle(0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Null both when nothing was started and when the intent names no explicit component.
        if (intent == null || intent.getComponent() == null) return null;
        try {
            // The class named by the intent is loaded and built with that intent, so the screen
            // sees the extras the previous one set.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // As on a device, an activity that finishes in onCreate is neither started nor resumed.
            if (!controller.get().isFinishing()) {
                // postCreate gets null because there is no saved state to restore.
                controller.start().postCreate(null).resume().visible();
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The dialog this test's screens showed last, if it is still showing. */
    public static Dialog shownDialog() {
        Dialog found = latestDialog();
        // A dismissed last dialog gives null even if an earlier one is still showing.
        return found != null && found.isShowing() ? found : null;
    }

    /** The dialog this test's screens showed last, showing or not (ShadowDialog.getLatestDialog of this test alone). */
    public static Dialog latestDialog() {
        Dialog found = null;
        // The last match in the list's order wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (ours(dialog)) found = dialog;
        }
        return found;
    }

    /** The dialog shown last among those still showing that hold a view of this id (null if none). */
    public static Dialog dialogWith(int viewId) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Same scan, also requiring the dialog to be showing and to hold the view.
            if (ours(dialog) && dialog.isShowing() && dialog.findViewById(viewId) != null) found = dialog;
        }
        return found;
    }

    /**
     * Whether a screen of this test showed the dialog: the threads of an earlier test's screens may
     * still show theirs, on that test's application.
     */
    private static boolean ours(Dialog dialog) {
        Context context = dialog.getContext();
        // Unwraps context wrappers until it reaches an activity or a context that wraps nothing.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A dialog whose context leads to no activity is counted as this test's.
        return !(context instanceof Activity) || ((Activity) context).getApplication() == RuntimeEnvironment.getApplication();
    }

    /** Clicks the view of the dialog shown last. */
    public static void clickInDialog(int viewId) {
        // Uses the last dialog even if dismissed; with no dialog from this test, latestDialog is
        // null and this throws.
        View view = latestDialog().findViewById(viewId);
        view.performClick();
        idle(0);
    }

    /** The text of the toast shown last (the app's toasts carry their own text view). */
    public static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A toast without a custom view carries plain text, which the shadow returns.
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        // The app's custom toasts hold their text in toast_text, a view id from another module's
        // resources.
        return ((TextView) toast.getView().findViewById(com.example.brimevel.R.id.toast_text)).getText().toString();
    }

    /** Lets the given milliseconds of the app's time pass on the main looper. */
    public static void idle(long millis) {
        // idleFor moves the looper's clock forward and runs what becomes due; 0 runs only what is
        // due already.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
