package com.teltano.games.legacy.games.issue9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.brimevel.platform.server.StandIn;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.models.Person;
import com.teltano.games.legacy.common.models.Result;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Plays a game of issue 9 the way a person does: one profile in the database, the menu started,
 * the game's tile clicked, then each started screen built in turn (the splash waits its 3 s).
 */
public class GameRun {

    public final Application app = RuntimeEnvironment.getApplication();
    public Activity current;
    private ActivityController<? extends Activity> controller;
    public final int personId;

    private GameRun() {
        MenuPath.reset();
        // The player can open every sound of the app (short WAV files in res/raw), as a device's does.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ExtractorGames extractor = new ExtractorGames(app);
        extractor.open();
        personId = extractor.insertPerson(new Person("Rose", "Martin", new Date(0), "F", "12"));
        extractor.close();
    }

    /** Starts the menu, clicks the tile of the game and returns on the game's first screen. */
    public static GameRun fromMenu(String mnemonic) {
        GameRun run = new GameRun();
        return run.tap(Robolectric.buildActivity(MenuAppliActivity.class).setup().get(), mnemonic);
    }

    /**
     * As {@link #fromMenu}, on a new install that first gets the resources download: the menu is
     * opened as after the onboarding (MenuPath), with a stand-in server running (StandIn rule of
     * the test), and the game is started once the download is installed.
     */
    public static GameRun fromMenuAfterDownload(String mnemonic) {
        GameRun run = new GameRun();
        StandIn.newProcess();
        StandIn.giveAnAndroidId(run.app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MenuAppliActivity menu = MenuPath.openMenu();
        StandIn.waitFor(() -> {
            MenuPath.idle(100);
            return MainActivity.currentStep == MainActivity.STEP_ALL_DONE;
        });
        return run.tap(menu, mnemonic);
    }

    private GameRun tap(MenuAppliActivity menu, String mnemonic) {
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
                return this;
            }
        }
        throw new AssertionError("No tile for " + mnemonic);
    }

    /** Builds the screen the current one started (after the splash delay if need be). */
    public Activity next() {
        Intent intent = null;
        for (int i = 0; i < 50 && intent == null; i++) {
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) idle(100);
        }
        if (intent == null) throw new AssertionError("Nothing started after " + current.getClass().getSimpleName());
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, intent).setup();
            current = controller.get();
            idle(50);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return current;
    }

    /** Once the current screen has finished, the system destroys it. */
    public void destroyFinished() {
        if (!current.isFinishing()) throw new AssertionError(current + " did not finish");
        controller.pause().stop().destroy();
    }

    /** Clicks a view of the current screen and builds the screen it starts. */
    public Activity clickThenNext(int id) {
        click(id);
        return next();
    }

    public void click(int id) {
        View view = current.findViewById(id);
        if (view == null) throw new AssertionError("No view " + current.getResources().getResourceEntryName(id));
        view.performClick();
    }

    /** Lets the app's time run (timers, handlers) on the main looper. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits (in real time too: the dialogs come from sleeping threads) for a dialog that the
     * current screen shows.
     */
    public Dialog waitForDialog() {
        for (int i = 0; i < 100; i++) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && ownedByCurrent(dialog.getContext())) return dialog;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(100);
        }
        StringBuilder shown = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.append(' ').append(dialog.isShowing()).append(dialog.getContext());
        }
        throw new AssertionError("No dialog shown over " + current + ";" + shown);
    }

    private boolean ownedByCurrent(Context context) {
        while (context instanceof ContextWrapper) {
            if (context == current) return true;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }

    /** Every text shown in a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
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

    /** The last result stored for the game by the player, or null. */
    public Result lastResult(Game game) {
        return lastResult(game.gameNumber);
    }

    /** The last result stored under a game number, or null. */
    public Result lastResult(int gameNumber) {
        ExtractorGames extractor = new ExtractorGames(app);
        extractor.open();
        Result result = extractor.getLastResult(gameNumber, personId, false);
        extractor.close();
        return result;
    }
}
