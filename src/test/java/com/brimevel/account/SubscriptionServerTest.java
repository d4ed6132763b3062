/*
 * Exercises the subscription dialog against a local StandInServer, with real HTTP from the app's
 * background tasks. The StandIn rule starts the server before each test and points the app at it.
 * The setup then registers the device through checkDevice and gives the shared Account an e-mail.
 * Tests click a dialog button and then use StandIn.waitFor, which keeps running the main looper
 * until the server's answer has been posted back and shown. The e-mail is cleared afterwards
 * because Account persists in shared preferences.
 */
package com.brimevel.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brimevel.platform.server.StandIn;
import com.example.brimevel.R;
import com.teltano.stimart.utils.SubscribeAndAddAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Subscribing against the stand-in server, with an account: asking for payment by e-mail, and a
 * subscription code, which the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionServerTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private Activity activity;
    private Account account;
    private SubscribeAndAddAccount app;

    @Before
    public void withAnAccount() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Blocks until the server has recorded this device's serial number, so every test starts
        // with a device the server already knows.
        standIn.checkDevice(activity);
        account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(activity));
        account.setEmail("jane@example.com");
        app = new SubscribeAndAddAccount(activity);
    }

    @After
    public void forgetAccount() {
        account.setEmail("");
    }

    @Test
    public void theEmailRequestIsSentForTheAccountsAddressAndConfirmed() {
        // Opens the dialog for payment by e-mail; the assertion below checks that its e-mail field
        // is filled in from the account.
        app.onSubscriptionByShop();
        idle();
        Dialog dialog = ((SubscriptionFragment) app.dialogSubscribe).getDialog();
        assertEquals("jane@example.com", ((EditText) dialog.findViewById(R.id.input_email)).getText().toString());

        // The request runs off the main thread, so the dialog text is polled after the click
        // rather than checked straight away.
        dialog.findViewById(R.id.button_confirm).performClick();

        String done = activity.getString(com.teltano.stimart.R.string.subscription_success_no_parameter);
        StandIn.waitFor(() -> done.equals(text(dialog, R.id.form_error_msg)));
        // The store records each payment request by its address; exactly one arrives, for the
        // account's e-mail.
        assertEquals(Arrays.asList("jane@example.com"), standIn.store().paymentRequests);
    }

    @Test
    public void aCodeIsRefusedWithItsMessage() {
        app.showDialogSubscribe("Subscribe now", "Every game, every day", "Go", "Later", false);
        idle();
        Dialog dialog = ((SubscriptionFragment) app.dialogSubscribe).getDialog();
        ((EditText) dialog.findViewById(R.id.edittext_code)).setText("AB12CD");

        dialog.findViewById(R.id.button_code).performClick();

        String refused = activity.getString(com.teltano.stimart.R.string.error_invalid_code);
        // The refusal appears as a toast with its own view, so its text is read from that view's
        // toast_text rather than through getTextOfLatestToast.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null
                && refused.equals(text(ShadowToast.getLatestToast().getView(), R.id.toast_text)));
        // A refused code leaves the account's stored subscription state empty, as it was.
        assertEquals("", account.getSubscriptionState());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Overload for views that are not inside a dialog, such as the toast's view.
     */
    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
