/*
 * Drives the account dialogs on a bare Robolectric activity through a RecordingRequester, which
 * keeps the dialog fragments it opens in fields and logs each request it would send as a string in
 * requests. Each test opens the chain one step at a time and pumps the main looper after every
 * click, so the posted fragment transactions run. It then fills fields, presses confirm and checks
 * both the shared form_error_msg view and the request log. The sign-up tests submit again after
 * each correction, so the message shown at each step fixes the order in which the form checks its
 * rules.
 */
package com.brimevel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.brimevel.R;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The connect / sign-up chain as SubscribeAndAddAccount opens it: each form shows its error for an
 * empty or malformed field and sends nothing; a valid form hands its values to the requester.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpOrConnectTest {

    /**
     * The host activity: its fragment manager shows the dialogs, and it resolves the expected
     * error strings.
     */
    Activity activity;
    RecordingRequester app;

    @Before
    public void openHost() {
        // Puts MenuPath back to its reset state before each test.
        MenuPath.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Empties the email of the account kept in the default preferences, before the requester
        // is built on the activity.
        Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(activity)).setEmail("");
        app = new RecordingRequester(activity);
    }

    @Test
    public void subscribingWithoutAccountOpensConnectWhichRefusesABlankPassword() {
        // With that account, accepting the subscription must leave the connect-or-sign-up entry
        // dialog showing.
        app.onSubscriptionAccepted(0, null);
        idle();
        Dialog entry = app.dialogConnectOrSignUp.getDialog();
        assertTrue(entry.isShowing());

        entry.findViewById(R.id.dialog_connect).performClick();
        idle();
        Dialog connect = ((ConnectFragment) app.dialogConnect).getDialog();
        // The spaces around the login are trimmed before sending, as the logged request "logIn
        // jane secret" below shows.
        type(connect, R.id.input_connect_email_or_pseudo, " jane ");
        // A password made only of spaces counts as empty and gets the required-field error.
        type(connect, R.id.input_connect_password, "   ");
        connect.findViewById(R.id.button_confirm).performClick();
        assertError(connect, com.teltano.stimart.R.string.error_field_required);
        assertTrue(app.requests.isEmpty());

        type(connect, R.id.input_connect_password, "secret");
        // Typing into a field hides the error before any new submit.
        assertEquals(View.GONE, connect.findViewById(R.id.form_error_msg).getVisibility());
        connect.findViewById(R.id.button_confirm).performClick();
        // The log prints as a list with one string per call, so this means exactly one logIn call
        // with the trimmed login and the password as typed.
        assertEquals("[logIn jane secret]", app.requests.toString());
    }

    @Test
    public void individualSignUpFormRefusesAnEmptyForm() {
        Dialog form = openSignUpForm(R.id.button_individual);
        form.findViewById(R.id.button_confirm).performClick();
        assertError(form, com.teltano.stimart.R.string.error_field_required);
        assertTrue(app.requests.isEmpty());
    }

    @Test
    public void professionalSignUpFormRefusesAnEmptyForm() {
        Dialog form = openSignUpForm(R.id.button_institution);
        form.findViewById(R.id.button_confirm).performClick();
        assertError(form, com.teltano.stimart.R.string.error_field_required);
        assertTrue(app.requests.isEmpty());
    }

    /**
     * Each submit shows only the first rule that fails, in this order: passwords equal, password
     * strength ("abcde" is refused, "abcdef" passes), email format, data-saving consent, terms
     * accepted, then pseudo format, which refuses the @ in "Jane@home".
     */
    @Test
    public void individualFormChecksEachRuleInTurn() {
        Dialog form = openSignUpForm(R.id.button_individual);
        type(form, R.id.input_sign_up_pseudo, "Jane");
        type(form, R.id.input_sign_up_email, "jane.example.com");
        type(form, R.id.input_sign_up_password, "abcde");
        type(form, R.id.input_sign_up_password_confirm, "abcdf");
        submitAndExpect(form, com.teltano.stimart.R.string.error_not_identical_password);
        type(form, R.id.input_sign_up_password_confirm, "abcde");
        submitAndExpect(form, com.teltano.stimart.R.string.error_password_week);
        type(form, R.id.input_sign_up_password, "abcdef");
        type(form, R.id.input_sign_up_password_confirm, "abcdef");
        submitAndExpect(form, com.teltano.stimart.R.string.error_email_format);
        type(form, R.id.input_sign_up_email, "jane@example.com");
        submitAndExpect(form, com.teltano.stimart.R.string.error_accept_save_data);
        check(form, R.id.input_save_data);
        submitAndExpect(form, com.teltano.stimart.R.string.error_accept_cgu);
        check(form, R.id.input_sign_up_legal);
        type(form, R.id.input_sign_up_pseudo, "Jane@home");
        submitAndExpect(form, com.teltano.stimart.R.string.error_pseudo_format);
        assertTrue(app.requests.isEmpty());

        type(form, R.id.input_sign_up_pseudo, "Jane");
        form.findViewById(R.id.button_confirm).performClick();
        // Only the email appears in the logged createAccount call; the other values of the new
        // account are read from createdAccount.
        assertEquals("[createAccount jane@example.com]", app.requests.toString());
        assertEquals("Jane", app.createdAccount.getPseudo());
    }

    /**
     * The institution form checks in another order: passwords equal, password strength, email
     * format ("rose@example" is refused), terms before data-saving consent, then an institution
     * type.
     */
    @Test
    public void professionalFormChecksEachRuleInTurnAndSendsTheChosenType() {
        Dialog form = openSignUpForm(R.id.button_institution);
        type(form, R.id.input_institution_name, "Rose Garden");
        type(form, R.id.input_sign_up_city, "Leeds");
        type(form, R.id.input_sign_up_zip, "LS1");
        type(form, R.id.input_sign_up_email, "rose@example");
        type(form, R.id.input_sign_up_password, "abcde");
        type(form, R.id.input_sign_up_password_confirm, "abcdf");
        submitAndExpect(form, com.teltano.stimart.R.string.error_not_identical_password);
        type(form, R.id.input_sign_up_password_confirm, "abcde");
        submitAndExpect(form, com.teltano.stimart.R.string.error_password_week);
        type(form, R.id.input_sign_up_password, "abcdef");
        type(form, R.id.input_sign_up_password_confirm, "abcdef");
        submitAndExpect(form, com.teltano.stimart.R.string.error_email_format);
        type(form, R.id.input_sign_up_email, "rose@example.com");
        submitAndExpect(form, com.teltano.stimart.R.string.error_accept_cgu);
        check(form, R.id.input_sign_up_legal);
        submitAndExpect(form, com.teltano.stimart.R.string.error_accept_save_data);
        check(form, R.id.input_save_data);
        submitAndExpect(form, com.teltano.stimart.R.string.error_institution_type);
        assertTrue(app.requests.isEmpty());

        ((Spinner) form.findViewById(R.id.spinner_institution_type)).setSelection(2);
        // Position 2 of the spinner gives the institution type EHPAD; before any selection,
        // submitting showed the type error instead.
        form.findViewById(R.id.button_confirm).performClick();
        assertEquals("[createAccount rose@example.com]", app.requests.toString());
        assertEquals("EHPAD", app.createdAccount.getInstitutionType());
        assertEquals("Rose Garden", app.createdAccount.getInstitution());
    }

    /**
     * After the activity is recreated, the dialogs the system restores must dismiss themselves,
     * which leaves its fragment manager empty.
     */
    @Test
    public void theDialogsRecreatedByTheSystemCloseInsteadOfKeepingDeadButtons() {
        // A separate host and requester, so recreate() rebuilds this activity without touching the
        // one from openHost.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        RecordingRequester requester = new RecordingRequester(host.get());
        // Two dialogs are stacked before recreation: the entry dialog and the connect form opened
        // from it.
        requester.getDialogConnectOrSignUp(true).show(host.get().getFragmentManager(), "Connexion");
        idle();
        requester.dialogConnectOrSignUp.getDialog().findViewById(R.id.dialog_connect).performClick();
        idle();

        Activity recreated = host.recreate().get();
        idle();

        // neither the entry dialog nor the connect form over it
        assertTrue(recreated.getFragmentManager().getFragments().isEmpty());
    }

    /** The menu's connect button, then "sign up", then the given account type. */
    Dialog openSignUpForm(int typeButton) {
        // Shown under a tag on the activity's fragment manager; idle() lets the transaction run
        // before getDialog() is read.
        app.getDialogConnectOrSignUp(true).show(activity.getFragmentManager(), "Connexion");
        idle();
        app.dialogConnectOrSignUp.getDialog().findViewById(R.id.dialog_sign).performClick();
        idle();
        ((SignUpModeFragment) app.dialogSignUpMode).getDialog().findViewById(typeButton).performClick();
        idle();
        // For both account types, the chosen form becomes app.currentFragment, a
        // GenericFormFragment.
        Dialog form = ((GenericFormFragment) app.currentFragment).getDialog();
        assertTrue(form.isShowing());
        return form;
    }

    /**
     * Presses confirm and requires the given message in the form's error view; each test checks
     * the request log itself.
     */
    void submitAndExpect(Dialog form, int messageId) {
        form.findViewById(R.id.button_confirm).performClick();
        assertError(form, messageId);
    }

    /**
     * Runs every task queued on the main looper, such as the fragment transactions that show() and
     * the clicks post; without it the next dialog would not exist yet.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Replaces the whole text of the field, so typing again overwrites the previous value.
     */
    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Only ever ticks the box.
     */
    static void check(Dialog dialog, int id) {
        ((CheckBox) dialog.findViewById(id)).setChecked(true);
    }

    /**
     * The error text is compared with the string the host activity resolves, so it must match the
     * resource exactly.
     */
    void assertError(Dialog dialog, int messageId) {
        TextView error = dialog.findViewById(R.id.form_error_msg);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(messageId), error.getText().toString());
    }
}
