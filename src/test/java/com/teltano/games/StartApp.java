/*
 * Starts the app from its launch intent and prints every activity and dialog it reaches, advancing
 * the main looper one second of app time at a time. The loop counts quiet seconds and resets the
 * count whenever a new dialog shows or a new activity is started. Any RuntimeException while
 * idling or launching is printed and ends the run instead of failing it.
 */
package com.teltano.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command, not a test: starts the manifest's launcher activity the way the host
 * does and prints each screen (activity or dialog) it reaches with the texts it shows, until the app
 * rests (no new screen for ten seconds of the app's time). The app talks to the stand-in server
 * (stubs/server), started before the launch on a free port of 127.0.0.1 and stopped at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.giveAnAndroidId(app);
        System.out.println("Stand-in server on " + standIn.server().rootUrl());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = launch(intent);
        List<Dialog> seen = new ArrayList<>();
        // After a reset to 0 the loop's increment makes quiet 1, so a new screen is followed by
        // nine more quiet seconds before the run ends; the first screen gets ten.
        for (int quiet = 0; quiet < 10; quiet++) {
            try {
                // idleFor moves the looper clock forward one second and runs every task due in
                // that span. An exception thrown by app code surfaces here.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            } catch (RuntimeException e) {
                System.out.println("The app stopped: " + e);
                return;
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The seen list keeps a dialog from being printed twice, and dialogs already
                // dismissed are skipped.
                if (!seen.contains(dialog) && dialog.isShowing()) {
                    seen.add(dialog);
                    print("dialog over " + current.getClass().getName(), dialog.getWindow().getDecorView());
                    quiet = 0;
                }
            }
            // Only one started intent is taken per pass; any others wait for the next second.
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component are ignored.
            if (next != null && next.getComponent() != null) {
                try {
                    current = launch(next);
                } catch (RuntimeException e) {
                    System.out.println("The app stopped: " + e);
                    return;
                }
                quiet = 0;
            }
        }
        System.out.println("The app rests on " + current.getClass().getName());
    }

    /**
     * Loads the class named by the intent and requires it to be an Activity; asSubclass throws
     * ClassCastException otherwise. The previous activity is left as it is, not finished.
     */
    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        print("screen " + type.getName(), activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        // PlayGame.texts gathers the texts under the root, and each is printed indented under the
        // title.
        for (String text : PlayGame.texts(root)) System.out.println("   " + text);
    }
}
