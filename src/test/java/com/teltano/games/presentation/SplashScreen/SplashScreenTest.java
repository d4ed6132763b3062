/*
 * Checks where the app goes after the launcher starts it. Each test launches the launcher intent,
 * or Onboarding directly, through Robolectric. It then advances the main looper and reads the next
 * started activity, which it launches in turn. setUp clears the app's statics before each test.
 * The onboarding-done preference decides whether the run is treated as a first or a later one.
 */
package com.teltano.games.presentation.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.presentation.onboarding.main.Onboarding;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start path: launcher, splash, then the onboarding on a first run or the menu on a later one. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * The application object Robolectric creates for each test; preferences and started activities
     * are read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MenuPath.reset();
    }

    @Test
    public void aFirstRunGoesFromTheSplashToTheOnboarding() throws Exception {
        // getLaunchIntentForPackage resolves the launcher activity from the manifest, so the test
        // starts exactly what a tap on the icon starts.
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Nothing is started yet: the splash hands off only through work posted on the main
        // looper.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Advances the simulated clock by two seconds, which is enough for the splash's delayed
        // hand-off to run, finish the splash and start the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        // Launches whatever the splash asked for, so a wrong target class would fail the class
        // assertion below.
        Activity onboarding = launch(shadowOf(app).getNextStartedActivity());

        assertEquals(Onboarding.class, onboarding.getClass());
        assertFalse(onboarding.isFinishing());
        // A first run must stay on the onboarding: it starts nothing further.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aLaterRunGoesStraightToTheMenu() throws Exception {
        // The preference is written before the launch, since the activity reads it when it is
        // created.
        markOnboardingDone();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity onboarding = launch(shadowOf(app).getNextStartedActivity());

        // With the flag set, the activity the splash starts finishes itself at once and forwards
        // to the menu.
        assertTrue(onboarding.isFinishing());
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(MenuAppliActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(MenuAppliActivity.class, launch(menu).getClass());
    }

    @Test
    public void anOnboardingOpenedAgainInTheSameProcessOpensTheMenuItself() {
        Activity first = Robolectric.buildActivity(Onboarding.class).setup().get();
        markOnboardingDone();

        // Only the second instance sees the flag, because the check happens at creation; the first
        // one built before it stays open.
        Activity again = Robolectric.buildActivity(Onboarding.class).setup().get();

        assertTrue(again.isFinishing());
        assertFalse(first.isFinishing());
        assertEquals(MenuAppliActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** What MenuAppliActivity stores when it opens. */
    private void markOnboardingDone() {
        app.getSharedPreferences("shared_prefs_onboarding", 0).edit().putBoolean("key_main_onboarding", true).commit();
    }

    private static Activity launch(Intent intent) throws Exception {
        // Throws if the intent or its component is null, or if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
