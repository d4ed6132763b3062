/*
 * Drives SubscriptionFragment through RecordingRequester on a bare Robolectric Activity. Each test
 * resets MenuPath, loads the shared Account from the default preferences and sets its e-mail, and
 * that e-mail decides whether the dialog shows its code section. The open helper asks the
 * requester to show the dialog, runs the main looper so the fragment transaction and dialog
 * creation complete, and reads the dialog back from the requester's dialogSubscribe field. Account
 * is backed by shared preferences, so the e-mail is reset after each test as well.
 */
package com.brimevel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.brimevel.R;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The subscribe dialog as SubscribeAndAddAccount.showDialogSubscribe opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionFragmentTest {

    Activity activity;
    Account account;
    /**
     * Its dialogSubscribe and dialogConnectOrSignUp fields are how the tests reach the dialogs it
     * opened.
     */
    RecordingRequester app;

    @Before
    public void openHost() {
        MenuPath.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(activity));
        // Every test starts from this e-mail, which opens the dialog without its code section;
        // tests that need an account set their own afterwards.
        account.setEmail("");
        app = new RecordingRequester(activity);
    }

    @After
    public void forgetAccount() {
        // The e-mail persists in the default shared preferences, so it is reset here rather than
        // left for the next test.
        account.setEmail("");
    }

    @Test
    public void showsItsTextsAndSubscribingWithoutAccountOpensConnectOrSignUp() {
        Dialog dialog = open();
        assertEquals("Subscribe now", text(dialog, R.id.title_subscription));
        assertEquals("Every game, every day", text(dialog, R.id.form_error_msg));
        assertEquals("Go", text(dialog, R.id.button_confirm));
        assertEquals("Later", text(dialog, R.id.button_cancel));
        // The code section stays hidden in this state; the next test shows that it appears once an
        // e-mail is set.
        assertEquals(View.GONE, dialog.findViewById(R.id.codeLayout).getVisibility());

        dialog.findViewById(R.id.button_confirm).performClick();
        // The click only schedules the next dialog, so the looper must run before its fragment is
        // showing.
        idle();
        assertTrue(app.dialogConnectOrSignUp.getDialog().isShowing());
    }

    @Test
    public void withAnAccountTheCodeCanBeSentOnlyOnceTypedAndCancelCloses() {
        account.setEmail("jane@example.com");
        Dialog dialog = open();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.codeLayout).getVisibility());
        View send = dialog.findViewById(R.id.button_code);
        // The send button follows every edit of the field: gone while it is empty, visible once a
        // code is typed, and gone again when the code is cleared.
        assertEquals(View.GONE, send.getVisibility());
        EditText code = dialog.findViewById(R.id.edittext_code);
        code.setText("AB12");
        assertEquals(View.VISIBLE, send.getVisibility());
        code.setText("");
        assertEquals(View.GONE, send.getVisibility());

        dialog.findViewById(R.id.button_cancel).performClick();
        idle();
        // Cancel both hides the dialog and removes its fragment from the manager, which is why
        // isAdded turns false.
        assertFalse(dialog.isShowing());
        assertFalse(app.dialogSubscribe.isAdded());
    }

    @Test
    public void recreatedByTheSystemTheCodeButtonStillSendsTheCode() {
        account.setEmail("jane@example.com");
        // the system recreates a fragment through its no-argument constructor
        SubscriptionFragment recreated = new SubscriptionFragment();
        // Shown directly rather than through the requester, so only what the fragment sets up for
        // itself is in place when the code button is clicked.
        recreated.show(activity.getFragmentManager(), "subscription");
        idle();
        Dialog dialog = recreated.getDialog();
        ((EditText) dialog.findViewById(R.id.edittext_code)).setText("AB12");
        dialog.findViewById(R.id.button_code).performClick();
        idle();
        // The test passes if the click runs without an exception and leaves the dialog open.
        assertTrue(dialog.isShowing());
    }

    Dialog open() {
        // Arguments go in the order title, message, confirm label, cancel label, as the first
        // test's assertions show.
        app.showDialogSubscribe("Subscribe now", "Every game, every day", "Go", "Later", false);
        idle();
        // The requester keeps the shown fragment in dialogSubscribe; the cast gives access to the
        // Dialog it created.
        Dialog dialog = ((SubscriptionFragment) app.dialogSubscribe).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs everything queued on Robolectric's main looper, so posted work such as fragment
        // transactions completes before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
