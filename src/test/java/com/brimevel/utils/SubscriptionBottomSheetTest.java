/*
 * Shows SubscriptionBottomSheet on a bare Activity, with a RecordingRequester as the app side, and
 * checks its texts, its advantages list and what its buttons open. Each test resets MenuPath,
 * loads the shared Account from the default preferences and clears its e-mail. A test that needs
 * an account sets one before open builds the sheet. The open helper looks up the coach drawable by
 * name at runtime, shows the sheet and idles the main looper so queued work has run before
 * anything is checked. The e-mail is cleared again afterwards because it persists in the
 * preferences.
 */
package com.brimevel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.account.Account;
import com.brimevel.account.RecordingRequester;
import com.example.brimevel.R;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The subscription sheet as the menu opens it (new SubscriptionBottomSheet(menu,
 * SubscribeAndAddAccount, coach icon).show()).
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionBottomSheetTest {

    Activity activity;
    Account account;
    RecordingRequester app;

    @Before
    public void openHost() {
        MenuPath.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(activity));
        account.setEmail("");
        app = new RecordingRequester(activity);
    }

    @After
    public void forgetAccount() {
        account.setEmail("");
    }

    @Test
    public void listsTheAdvantagesAndSubscribingWithoutAccountOpensConnectOrSignUp() {
        SubscriptionBottomSheet sheet = open();
        assertEquals(activity.getString(R.string.app_name), text(sheet.findViewById(R.id.application_name_text_view)));
        assertEquals(activity.getString(R.string.inapp_title), text(sheet.findViewById(R.id.subscription_message_text_view)));
        RecyclerView advantages = sheet.findViewById(R.id.advantages_recycler_view);
        // Rows exist only once the RecyclerView has laid them out, so this also shows that the
        // layout pass ran during open.
        assertTrue(advantages.getChildCount() > 0);
        assertEquals("Every game", text(advantages.getChildAt(0).findViewById(R.id.advantage_title)));
        // Without an account the cancel button is hidden; the next test uses it once an e-mail is
        // set.
        assertEquals(View.GONE, sheet.findViewById(R.id.cancel_button).getVisibility());

        // Confirming without an account goes on to connect-or-sign-up through the requester, which
        // keeps that dialog in dialogConnectOrSignUp.
        sheet.findViewById(R.id.confirm_button).performClick();
        idle();
        assertTrue(app.dialogConnectOrSignUp.getDialog().isShowing());
    }

    @Test
    public void withAnAccountTheCodeCanBeSentOnlyOnceTypedAndCloseDismisses() {
        account.setEmail("jane@example.com");
        SubscriptionBottomSheet sheet = open();
        // With an account the cancel button opens a code dialog instead. It is an AlertDialog,
        // found through Robolectric's record of the latest one.
        sheet.findViewById(R.id.cancel_button).performClick();
        idle();
        AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
        View send = codeDialog.findViewById(R.id.submit_button);
        // The submit button follows every change to the field: gone while it is empty, visible
        // once a code is typed, and gone again when the code is cleared.
        assertEquals(View.GONE, send.getVisibility());
        EditText code = codeDialog.findViewById(R.id.edit_text_code);
        code.setText("AB12");
        assertEquals(View.VISIBLE, send.getVisibility());
        code.setText("");
        assertEquals(View.GONE, send.getVisibility());

        // Closing uses close_view on the sheet itself, not a button in the code dialog.
        sheet.findViewById(R.id.close_view).performClick();
        idle();
        assertFalse(sheet.isShowing());
    }

    SubscriptionBottomSheet open() {
        SubscriptionBottomSheet sheet = new SubscriptionBottomSheet(activity, app,
                activity.getResources().getIdentifier("coach_advantage", "drawable", activity.getPackageName()));
        sheet.show();
        idle();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
