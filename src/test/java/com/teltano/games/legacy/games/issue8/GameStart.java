package com.teltano.games.legacy.games.issue8;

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
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.stimart.common.models.Person;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Starts a game of issue 8 the way a player does: one profile in the database, the legacy menu, a tap on
 * the game's tile, then each screen the app starts in turn, clicked as a player would.
 */
public final class GameStart {

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private static final List<ActivityController<? extends Activity>> neverShown = new ArrayList<>();

    private GameStart() {
    }

    /** Opens the menu with one profile, which the menu makes the current person. */
    public static MenuAppliActivity openMenu() {
        MenuPath.reset();
        // Robolectric's media player plays nothing it has no media info for; every sound the app opens
        // stands for a half-second clip, as a device's decoder would give.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Animations off, as the device setting does: the block puzzle's endless confetti would
        // otherwise take every frame of the app's time.
        ValueAnimator.setDurationScale(0f);
        Application app = RuntimeEnvironment.getApplication();
        ExtractorGames extractor = new ExtractorGames(app);
        extractor.open();
        extractor.insertPerson(new Person("Rose", "Martin", new Date(0), "F", "12"));
        extractor.close();
        ActivityController<MenuAppliActivity> menu = Robolectric.buildActivity(MenuAppliActivity.class).setup();
        started.add(menu);
        return menu.get();
    }

    /** Taps the menu tile of the game and returns the first screen it starts (the game's splash). */
    public static Activity tapTile(MenuAppliActivity menu, String mnemo) {
        RecyclerView games = menu.findViewById(R.id.include_games_layout).findViewById(R.id.games_recycler_view);
        RecyclerView.Adapter adapter = games.getAdapter();
        int position = Arrays.asList(menu.getResources().getStringArray(R.array.visible_game_list)).indexOf(mnemo);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(games, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View button = holder.itemView.findViewById(R.id.item_button);
        (button != null ? button : holder.itemView).performClick();
        return next(menu);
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
        Activity screen = tapTile(menu, mnemo);
        idle(3100);
        screen = next(screen);
        for (int id : clicks) {
            screen.findViewById(id).performClick();
            screen = next(screen);
        }
        return screen;
    }

    /** Runs what is due on the main thread, then builds the screen the given one started (null if none). */
    public static Activity next(Activity from) {
        idle(0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            started.add(controller);
            // As on a device, a screen that finishes in onCreate is destroyed without being shown.
            if (controller.get().isFinishing()) neverShown.add(controller);
            else controller.start().postCreate(null).resume().visible();
            idle(20);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the given number of milliseconds of the app's time pass on the main thread. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The end-of-game dialog on screen (the one offering to replay), or null. */
    public static Dialog scoreDialog() {
        List<Dialog> shown = scoreDialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Every end-of-game dialog on screen over a screen of this test, each once. */
    public static List<Dialog> scoreDialogs() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !found.contains(dialog) && startedHere(dialog.getContext())
                    && texts(dialog.getWindow().getDecorView()).contains("Replay\n")) {
                found.add(dialog);
            }
        }
        return found;
    }

    /** Whether the context is (or wraps) a screen started by this test: an earlier test's threads may still show dialogs. */
    private static boolean startedHere(Context context) {
        while (context instanceof ContextWrapper) {
            for (ActivityController<? extends Activity> controller : started) {
                if (controller.get() == context) return true;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }

    /** All texts shown under a view, in order, joined by new lines. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The newest result stored for the current person and the game number, or null. */
    public static Result lastResult(int gameNumber) {
        ExtractorGames extractor = new ExtractorGames(RuntimeEnvironment.getApplication());
        extractor.open();
        Result result = extractor.getLastResult(gameNumber, Person.currentPerson.getId(), false);
        extractor.close();
        return result;
    }

    /** Destroys every screen started, as the system would when the app goes (stops their timers). */
    public static void closeAll() {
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
}
