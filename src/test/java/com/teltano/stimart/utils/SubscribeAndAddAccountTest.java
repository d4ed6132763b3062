/*
 * Checks that SubscribeAndAddAccount shows the new end date after a renewal. The account starts
 * with an end date of 2024-01-31. The subscribe dialog is opened, and the main looper is idled so
 * the dialog exists. onSubscriptionAccepted is then called directly with the renewed answer, and
 * the form message must show the date from that answer, not the stored one.
 */
package com.teltano.stimart.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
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

/** SubscribeAndAddAccount, the link between the menu and the subscription dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeAndAddAccountTest {

    /** A fresh process: the app's statics left by an earlier test are cleared. */

    @Before

    public void freshProcess() {

        MenuPath.reset();

    }


    @Test
    public void aRenewedSubscriptionShowsItsNewEndDate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppManager.getAppManager(activity);
        // The stored end date, 2024-01-31, must not be the one in the final message.
        ConnectionConstants.setAccountData(new JSONObject("{mode:'subscription', type:'HOME', pseudo:'grandma',"
                + " email:'me@home.example', code:'ABC123', endSubscription:'2024-01-31'}"),
                PreferenceManager.getDefaultSharedPreferences(activity));
        SubscribeAndAddAccount subscribe = new SubscribeAndAddAccount(activity);
        subscribe.showDialogSubscribe(null, null, null, null, true);
        // DialogFragment.show commits its transaction asynchronously, so without this idle
        // getDialog below would have no dialog yet.
        shadowOf(Looper.getMainLooper()).idle();

        // What RenewCodeTask hands on when the server renews the code.
        subscribe.onSubscriptionAccepted(3, new JSONObject("{endSubscription:'2025-01-31'}"));

        TextView message = ((DialogFragment) subscribe.dialogSubscribe).getDialog().findViewById(R.id.form_error_msg);
        // 2025-01-31 from the answer appears month first, as 01/31/2025, inside the
        // subscription_success text.
        assertEquals(activity.getString(R.string.subscription_success, "01/31/2025"), message.getText().toString());
    }
}
