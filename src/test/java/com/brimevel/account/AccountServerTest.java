/*
 * Drives SubscribeAndAddAccount's dialogs in a Robolectric activity while the StandIn rule answers
 * its server calls, then checks both the rule's store and the account JSON kept in the default
 * shared preferences. Clicks post work to the main looper, so idle runs it before the next dialog
 * is read; answers from the server come later, so the tests wait for a visible effect with
 * StandIn.waitFor. The account e-mail is blanked before and after each test, so one test's account
 * does not carry into the next.
 */
package com.brimevel.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brimevel.platform.server.StandIn;
import com.example.brimevel.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.SubscribeAndAddAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/**
 * The account dialogs of SubscribeAndAddAccount against the stand-in server: signing up, connecting
 * (a wrong password first), and choosing the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

    /**
     * A JUnit rule, so it is set up before and torn down after each test.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    private Activity activity;
    private SubscribeAndAddAccount app;

    @Before
    public void noAccountYet() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(activity)).setEmail("");
    }

    @After
    public void forgetAccount() {
        Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(activity)).setEmail("");
    }

    @Test
    public void signingUpCreatesTheAccountAndTheDeviceStaysInItsVisit() throws Exception {
        // The returned serial is the key of this device's entry in store().devices, read at the
        // end.
        String serial = standIn.checkDevice(activity);
        app = new SubscribeAndAddAccount(activity);
        // Entry dialog, then sign up; the sign-up mode dialog that follows offers the account
        // type.
        openConnectOrSignUp().findViewById(R.id.dialog_sign).performClick();
        idle();
        ((SignUpModeFragment) app.dialogSignUpMode).getDialog().findViewById(R.id.button_individual).performClick();
        idle();
        Dialog form = ((GenericFormFragment) app.currentFragment).getDialog();
        type(form, R.id.input_sign_up_pseudo, "Jane");
        type(form, R.id.input_sign_up_email, "jane+games@example.com");
        type(form, R.id.input_sign_up_password, "abcdef");
        type(form, R.id.input_sign_up_password_confirm, "abcdef");
        ((CheckBox) form.findViewById(R.id.input_save_data)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.input_sign_up_legal)).setChecked(true);
        // Confirming sends the account; nothing is asserted until the form shows its success text.
        form.findViewById(R.id.button_confirm).performClick();

        StandIn.waitFor(() -> form.findViewById(R.id.success_tvs).getVisibility() == View.VISIBLE);
        // The store is expected to hold just this one account, so the first entry is the new one.
        Store.Account jane = standIn.store().accounts.values().iterator().next();
        assertEquals("jane+games@example.com", jane.email);
        assertEquals("Jane", jane.pseudo);
        Store.Device device = standIn.store().devices.get(serial);
        // The device now belongs to the new account's user id.
        assertEquals(jane.userId, device.userId);
        JSONObject saved = savedAccount();
        assertEquals(jane.userId, saved.getInt("userId"));
        // The locally saved account carries the same user id, visit mode and the device's
        // subscription end.
        assertEquals("visit", saved.getString("mode"));
        assertEquals(device.endSubscription, saved.getString("endSubscription"));
    }

    @Test
    public void aWrongPasswordShowsItsErrorThenTheRightOneConnects() throws Exception {
        String serial = standIn.checkDevice(activity);
        // addAccount returns the new user id, compared with the device's owner later.
        int jane = standIn.store().addAccount("jane@example.com", "Jane", "abcdef");
        app = new SubscribeAndAddAccount(activity);
        openConnectOrSignUp().findViewById(R.id.dialog_connect).performClick();
        idle();
        Dialog connect = ((ConnectFragment) app.dialogConnect).getDialog();
        type(connect, R.id.input_connect_email_or_pseudo, "Jane");
        // Differs from the stored password only in its last letter.
        type(connect, R.id.input_connect_password, "abcdeg");
        connect.findViewById(R.id.button_confirm).performClick();

        String wrongPassword = activity.getString(com.teltano.stimart.R.string.error_wrong_password);
        StandIn.waitFor(() -> wrongPassword.equals(text(connect, R.id.form_error_msg)));
        // A refused login leaves the device with no owner: user id 0.
        assertEquals(0, standIn.store().devices.get(serial).userId);

        type(connect, R.id.input_connect_password, "abcdef");
        connect.findViewById(R.id.button_confirm).performClick();
        // A successful login closes the connect dialog.
        StandIn.waitFor(() -> !connect.isShowing());
        assertEquals(jane, standIn.store().devices.get(serial).userId);
        assertEquals(jane, savedAccount().getInt("userId"));
        assertEquals("jane@example.com", savedAccount().getString("email"));
    }

    @Test
    public void choosingTheVisitOnTheMenuGivesTheGuestProfileInTheServersVisit() throws Exception {
        StandIn.giveAnAndroidId(activity);
        MenuAppliActivity menu = Robolectric.buildActivity(MenuAppliActivity.class).setup().get();
        // The menu checks the device first; the server puts a new device in visit mode.
        StandIn.waitFor(() -> {
            // Synchronized on the store, so this check does not race with other code holding the
            // same monitor.
            synchronized (standIn.store()) {
                return !standIn.store().devices.isEmpty();
            }
        });
        Store.Device device = standIn.store().devices.values().iterator().next();
        // Waits until the menu has saved the subscription end the server gave the device, so the
        // menu's own device check has finished before any dialog opens.
        StandIn.waitFor(() -> {
            try {
                return device.endSubscription.equals(savedAccount(menu).optString("endSubscription"));
            } catch (Exception e) {
                return false;
            }
        });
        // From here the helpers read the menu's preferences and open dialogs over the menu.
        activity = menu;
        app = new SubscribeAndAddAccount(menu);
        // The visit needs no form: after idle, the current person is already the guest profile.
        openConnectOrSignUp().findViewById(R.id.dialog_visit).performClick();
        idle();

        assertEquals(menu.getString(com.teltano.stimart.R.string.guest), Person.currentPerson.getFirstName());
        assertEquals("visit", savedAccount().getString("mode"));
    }

    private Dialog openConnectOrSignUp() {
        // Shown through the platform fragment manager under the tag "Connexion"; idle lets the
        // show finish before getDialog is read.
        app.getDialogConnectOrSignUp(true).show(activity.getFragmentManager(), "Connexion");
        idle();
        return app.dialogConnectOrSignUp.getDialog();
    }

    private JSONObject savedAccount() throws Exception {
        return savedAccount(activity);
    }

    private static JSONObject savedAccount(Activity host) throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host);
        // No saved account reads as an empty JSON object, so getInt and getString then throw while
        // optString returns an empty string.
        return new JSONObject(prefs.getString(Account.SHARED_PREFS_ACCOUNT, "{}"));
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the Robolectric main looper, so clicks and dialog shows take
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
