/*
 * Checks that the package's launch intent names SplashScreen, and that the splash screen, built
 * from that intent, shows the app name in the first view of its layout.
 */
package com.teltano.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.games.presentation.SplashScreen.SplashScreen;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** A fresh process: the app's statics left by an earlier test are cleared. */

    @Before

    public void freshProcess() {

        MenuPath.reset();

    }


    @Test
    public void launcherActivityShowsTheSplashLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the activity the manifest declares as launcher; it
        // gives null if there is none.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(intent);
        assertEquals(SplashScreen.class.getName(), intent.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of the inflated layout, and its
        // first child must be the TextView holding the app name.
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        assertEquals(app.getString(R.string.app_name), ((TextView) layout.getChildAt(0)).getText().toString());
    }
}
