/*
 * Opens the About dialog built by Tools.showDialogInformation from account data stored through
 * ConnectionConstants.setAccountData. Each checked row is a container view. texts() walks it depth
 * first and returns the text of every visible TextView, so a row usually gives its label and then
 * its value, and a hidden row gives an empty list. The account JSON uses unquoted keys and single
 * quotes, which org.json's JSONObject parser accepts.
 */
package com.teltano.stimart.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The About dialog (Tools.showDialogInformation) over a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        MenuPath.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppManager.getAppManager(activity);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void aboutDialogOpensWithTheAppAccountAndSynchronisationRows() throws Exception {
        // Dates are given as yyyy-MM-dd and shown month first. The 2099 end keeps the
        // remaining-time text valid on any run date.
        ConnectionConstants.setAccountData(new JSONObject("{mode:'subscription', type:'EHPAD',"
                + " institution:'Les Lilas', email:'contact@lilas.example', beginSubscription:'2024-01-15',"
                + " endSubscription:'2099-12-31', synchroDate:'2024-03-02 14:05'}"), prefs);

        Dialog dialog = Tools.showDialogInformation(activity, prefs);
        dialog.show();

        assertEquals(Arrays.asList("App", AppManager.getAppManager().getAppFullDisplayName()),
                texts(dialog, R.id.textViewAppFullName));
        assertEquals(Arrays.asList("Start of the subscription", "01/15/2024"), texts(dialog, R.id.textViewBeginSub));
        // Only the prefix is fixed: the text in brackets after the date depends on the day the
        // test runs.
        assertTrue(texts(dialog, R.id.textViewEndSub).get(1).startsWith("12/31/2099 ("));
        assertEquals(Arrays.asList("Last data synchronisation", "03/02/2024 14:05"),
                texts(dialog, R.id.textViewSynchroData));
        assertEquals(Arrays.asList("Institution", "Les Lilas"), texts(dialog, R.id.textViewPseudo));
        assertEquals(Arrays.asList("Email", "contact@lilas.example"), texts(dialog, R.id.textViewEmail));
        // The FAQ row has a label and no value, so exactly one text is expected.
        assertEquals(Arrays.asList("Frequently asked questions"), texts(dialog, R.id.textViewFAQ));
        // A row whose label is "undefined" is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.textViewPartner).getVisibility());

        // The confirm button must dismiss the dialog.
        dialog.findViewById(R.id.button_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aHomeAccountShowsItsUsernameAndNoEmailRowWithoutAnAccount() throws Exception {
        ConnectionConstants.setAccountData(new JSONObject("{mode:'subscription', type:'HOME',"
                + " pseudo:'grandma', email:''}"), prefs);

        Dialog dialog = Tools.showDialogInformation(activity, prefs);
        dialog.show();

        // For a HOME account, the institution row carries the label_particular label and the
        // pseudo as its value.
        assertEquals(Arrays.asList(activity.getString(R.string.label_particular), "grandma"),
                texts(dialog, R.id.textViewPseudo));
        assertEquals(View.GONE, dialog.findViewById(R.id.textViewEmail).getVisibility());
    }

    @Test
    public void theRemainingTimeTakesThePluralOfTheNumberItShows() throws Exception {
        // 600 days are shown as 2 years (one "year" here being 335 days).
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 600);
        // Locale.US keeps the digits and format fixed, so JSON parsing does not depend on the
        // device's locale.
        String endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end.getTime());
        ConnectionConstants.setAccountData(new JSONObject("{mode:'subscription', type:'EHPAD',"
                + " email:'contact@lilas.example', endSubscription:'" + endDate + "'}"), prefs);

        // The dialog is not shown here. The test reads the rows as they were filled when the
        // dialog was built.
        Dialog dialog = Tools.showDialogInformation(activity, prefs);

        assertTrue(texts(dialog, R.id.textViewEndSub).get(1).endsWith("(2 years left)"));
    }

    private static List<String> texts(Dialog dialog, int rowId) {
        List<String> texts = new ArrayList<>();
        collect(dialog.findViewById(rowId), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Both GONE and INVISIBLE stop the walk, so nothing inside a hidden container is
        // collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // Subclasses such as Button are TextViews too, so their text is collected like any other
        // text.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
