/*
 * Opens the code forms through RecordingRequester, so no request leaves the test; each form is
 * checked for the error it shows on bad input and for what it hands to the requester on good
 * input. The second test checks that cancelling the lost-code form returns to the code form, which
 * still validates its own field.
 */
package com.brimevel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.brimevel.R;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The code form and the lost-code form, as SubscribeAndAddAccount opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeFragmentsTest {

    /** A fresh process: the app's statics left by an earlier test are cleared. */

    @Before

    public void freshProcess() {

        MenuPath.reset();

    }


    @Test
    public void codeFormRefusesAnEmptyCodeAndItsLostCodeFormAMalformedEmail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingRequester app = new RecordingRequester(activity);

        // Afterwards the requester's currentFragment points to the code form.
        app.showConsumeCodeFragment();
        idle();
        Dialog code = ((ConsumeCodeFragment) app.currentFragment).getDialog();
        // An empty code shows the required-field error and records nothing.
        code.findViewById(R.id.button_confirm).performClick();
        assertError(activity, code, com.teltano.stimart.R.string.error_field_required);

        code.findViewById(R.id.button_retrieve_code).performClick();
        idle();
        Dialog retrieve = ((RetrieveCodeFragment) app.currentFragment).getDialog();
        ((EditText) retrieve.findViewById(R.id.input_retrieve_code_email)).setText("jane@example");
        retrieve.findViewById(R.id.button_confirm).performClick();
        assertError(activity, retrieve, com.teltano.stimart.R.string.error_email_format);
        assertTrue(app.requests.isEmpty());

        ((EditText) retrieve.findViewById(R.id.input_retrieve_code_email)).setText("jane@example.com");
        // A valid address is sent and the lost-code form closes; the code form is still there
        // below it.
        retrieve.findViewById(R.id.button_confirm).performClick();
        idle();
        assertFalse(retrieve.isShowing());

        ((EditText) code.findViewById(R.id.input_consume_code)).setText(" AB12 ");
        code.findViewById(R.id.button_confirm).performClick();
        // The padded code arrives trimmed; the trailing space in each entry is the separator
        // before an empty login, or before an empty token in the retrieveCode entry.
        assertEquals("[retrieveCode jane@example.com , consumeCode AB12 ]", app.requests.toString());
    }

    @Test
    public void codeFormShowsItsOwnErrorAfterTheLostCodeFormWasCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingRequester app = new RecordingRequester(activity);
        app.showConsumeCodeFragment();
        idle();
        Dialog code = ((ConsumeCodeFragment) app.currentFragment).getDialog();
        code.findViewById(R.id.button_retrieve_code).performClick();
        idle();
        ((RetrieveCodeFragment) app.currentFragment).getDialog().findViewById(R.id.button_cancel).performClick();
        idle();

        code.findViewById(R.id.button_confirm).performClick();
        assertError(activity, code, com.teltano.stimart.R.string.error_field_required);
        assertTrue(app.requests.isEmpty());
    }

    /**
     * Static and package-private, so other tests of the package can call it.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertError(Activity activity, Dialog dialog, int messageId) {
        // The form has a single error line; it must be visible and hold the expected message in
        // the activity's locale.
        TextView error = dialog.findViewById(R.id.form_error_msg);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(messageId), error.getText().toString());
    }
}
