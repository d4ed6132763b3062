/*
 * Shows the in-app purchase dialog through RecordingRequester.onSubscriptionAccepted, on a
 * MainActivity subclass, with an account already set and no billing store reachable, so the
 * product prices stay at the please-wait text. The account's e-mail and its pending-purchase flag
 * both live in shared preferences. Opening the dialog sets that flag, so teardown resets both for
 * the next test. The open helper idles the main looper and then reads the dialog from the
 * requester's dialogInAppPurchase field.
 */
package com.brimevel.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.brimevel.account.Account;
import com.brimevel.account.RecordingRequester;
import com.example.brimevel.R;
import com.teltano.stimart.common.activities.MainActivity;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The in-app purchase dialog as SubscribeAndAddAccount opens it for a subscriber-to-be (an account,
 * several payment methods). There is no store here: the billing client answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseFragmentTest {

    /** The menu's base class with nothing of the menu: launchInAppFragment needs a MainActivity. */
    public static class Host extends MainActivity {
        /**
         * Both hooks are left empty so that building the activity sets up none of the menu's
         * dialogs.
         */
        @Override
        public void initializeDialogInformation() {
        }

        @Override
        public void manageDialogs() {
        }
    }

    Host host;
    Account account;
    RecordingRequester app;

    @Before
    public void openHost() {
        MenuPath.reset();
        host = Robolectric.buildActivity(Host.class).setup().get();
        account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(host));
        account.setEmail("jane@example.com");
        app = new RecordingRequester(host);
    }

    @After
    public void forgetAccount() {
        account.setEmail("");
        account.setPendingPurchase(false);
    }

    @Test
    public void opensTheProductsAndWithoutStoreNothingIsPaid() {
        Dialog dialog = open();
        assertEquals("1 month", text(dialog, R.id.one_month_title));
        assertEquals("3 months", text(dialog, R.id.three_months_title));
        assertEquals("1 year", text(dialog, R.id.one_year_title));
        // With no store, prices are never fetched, and each row keeps the please-wait text.
        assertEquals(host.getString(R.string.please_wait), text(dialog, R.id.one_month_price));
        assertTrue(dialog.findViewById(R.id.subscribe_button).isEnabled());
        // Opening the dialog already marks a purchase as pending, before anything has been paid.
        assertTrue(account.isPendingPurchase());

        dialog.findViewById(R.id.one_year).performClick();
        // Picking a product whose price is still unknown only answers with a please-wait toast.
        assertEquals(host.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscribingBeforeAnyCardIsChosenDoesNotCrash() {
        Dialog dialog = open();
        dialog.findViewById(R.id.subscribe_button).performClick();
        // Subscribing first asks for an account through an activity started for a result; the
        // picker's intent is taken from that request.
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertNotNull(picker);

        // Answers the picker as if an account had been chosen; "authAccount" is the extra key that
        // Android's AccountManager uses for the account name.
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", "jane@example.com"));
        idle();
        // The dialog survives the result even though no product was chosen, and the purchase stays
        // pending.
        assertTrue(dialog.isShowing());
        assertTrue(account.isPendingPurchase());
    }

    Dialog open() {
        // The requester stores the dialog it opens in dialogInAppPurchase, and the helper reads it
        // from there.
        app.onSubscriptionAccepted(0, null);
        idle();
        Dialog dialog = app.dialogInAppPurchase.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
