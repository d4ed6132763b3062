/*
 * Checks the institution screen for an expired subscription. It stores an expired subscription
 * account, builds InformationActivity and reads the message in the dialog it shows. Pressing quit
 * must set MainActivity's static step, give result code 5 and finish the activity.
 */
package com.teltano.stimart.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;
import com.teltano.stimart.R;

import org.json.JSONObject;
import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "subscription expired" screen of institutions. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    /** A fresh process: the app's statics left by an earlier test are cleared. */

    @Before

    public void freshProcess() {

        MenuPath.reset();

    }


    @Test
    public void expiredScreenShowsTheStoredEndDateAndQuitReturnsItsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the AppManager instance with the application before any account data is stored.
        AppManager.getAppManager(app);
        // The account data is stored through the default preferences, with an institution type and
        // a subscription end date in ISO year-month-day form.
        ConnectionConstants.setAccountData(new JSONObject("{mode:'subscription', type:'EHPAD',"
                + " email:'contact@lilas.example', endSubscription:'2024-05-31'}"),
                PreferenceManager.getDefaultSharedPreferences(app));

        // Creating the activity is enough to show the dialog: no button is pressed before it is
        // read.
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        Dialog dialog = MenuPath.latestDialog();
        // The stored end date is shown as month/day/year inside the institution text.
        assertEquals(app.getString(R.string.subscription_expired_text_for_institution, "05/31/2024"),
                ((TextView) dialog.findViewById(R.id.subscriptionText)).getText().toString());

        dialog.findViewById(R.id.quitter).performClick();
        // The quit click's work is posted, so the looper must run before the step and result are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.STEP_QUIT_ON_SUBSCRIPTION_EXPIRED, MainActivity.currentStep);
        // Result code 5 is what the activity returns on quit.
        assertEquals(5, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
