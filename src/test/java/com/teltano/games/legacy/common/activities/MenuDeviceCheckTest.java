/*
 * Checks what the menu's start step does with the device record on the server that the StandIn
 * rule provides, whose store the tests seed and read. A new device is registered in visit mode; a
 * device whose Android id was logged into an account gets that account back; a stored subscription
 * the server does not hold is replaced by the server's visit data. Each test resets the statics,
 * gives the device an Android id and mounted storage, and opens the menu. It then polls with
 * StandIn.waitFor until the check has written the account JSON that savedAccount reads back from
 * the default shared preferences.
 */
package com.teltano.games.legacy.common.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import standin.server.Store;

/**
 * The device check the menu runs when it opens (manageDialogs, STEP_START: checkOrSetDevice)
 * against the stand-in server, and the account state it leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDeviceCheckTest {

    /**
     * JUnit makes a new test object for each test method, so each test gets its own rule instance
     * and seeds its own store.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app keeps its account JSON in this same preferences file, under
     * Account.SHARED_PREFS_ACCOUNT.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        MenuPath.reset();
        // The server's device map is keyed by getSerialNumberOrAndroidId, so the device needs an
        // id before the menu opens.
        StandIn.giveAnAndroidId(app);
        // A device's storage is there: the menu goes on to download the resources.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void aNewDeviceIsRegisteredInTheServersVisitAndTheMenuShowsIt() throws Exception {
        MenuAppliActivity menu = MenuPath.openMenu();
        TextView banner = menu.findViewById(R.id.menu_button_subscribe);
        // The check ends after openMenu has returned, so the test waits for the banner text of a
        // fresh trial instead of asserting at once.
        StandIn.waitFor(() -> banner.getText().toString().equals("Trial: 7 days left"));

        Store.Device device = standIn.store().devices.get(AppManager.getAppManager().getSerialNumberOrAndroidId());
        assertEquals(Build.MODEL, device.model);
        assertEquals(AppManager.getAppManager().getVersionName(), device.appVersion);
        JSONObject saved = savedAccount();
        assertEquals("visit", saved.getString("mode"));
        // The end date and the random value are the server's record copied to the device.
        assertEquals(device.endSubscription, saved.getString("endSubscription"));
        assertEquals(device.random, saved.getString("random"));
        // A userId of -1 is what the device saves while no account is linked.
        assertEquals(-1, saved.getInt("userId"));
        // No account yet: the connect button stays.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_button_connect).getVisibility());
    }

    @Test
    public void aReinstalledDeviceGetsItsAccountBackAndTheConnectButtonGoes() throws Exception {
        // addAccount returns the account's id, which is compared below with the userId the device
        // saves.
        int jane = standIn.store().addAccount("jane@example.com", "Jane", "abcdef");
        // An earlier install connected this device (its Android id) to Jane's account.
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Logging in with this Android id as the serial number links the device to the account on
        // the server before the menu runs, as a reinstalled device would find it.
        standIn.call("login&serialNumber=" + androidId + "&email=Jane&password=abcdef");

        MenuAppliActivity menu = MenuPath.openMenu();
        // The account arrives after openMenu returns; waiting on the userId avoids reading the
        // preferences before the check writes them.
        StandIn.waitFor(() -> savedAccount().optInt("userId") == jane);
        assertEquals("jane@example.com", savedAccount().getString("email"));
        assertEquals("visit", savedAccount().getString("mode"));
        // The connect button is hidden once the device is linked, which may come after the account
        // is saved, so it is polled on its own.
        StandIn.waitFor(() -> menu.findViewById(R.id.menu_button_connect).getVisibility() == View.GONE);
    }

    @Test
    public void aSubscriptionTheServerDoesNotKnowIsRefusedAndTheDeviceIsPutBackInTheServersVisit() throws Exception {
        // The account kept on the device says "subscription" for a year.
        Calendar nextYear = Calendar.getInstance();
        // One year ahead keeps the end date in the future on any day the test runs, so only the
        // server's refusal, not an expiry, can put the mode back to visit.
        nextYear.add(Calendar.YEAR, 1);
        String end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(nextYear.getTime());
        // commit writes synchronously, so the account is stored before the menu reads it.
        prefs.edit().putString(Account.SHARED_PREFS_ACCOUNT,
                new JSONObject().put("mode", "subscription").put("endSubscription", end).toString()).commit();

        MenuAppliActivity menu = MenuPath.openMenu();
        TextView banner = menu.findViewById(R.id.menu_button_subscribe);
        StandIn.waitFor(() -> banner.getText().toString().equals("Trial: 7 days left"));

        assertEquals("visit", savedAccount().getString("mode"));
        // The server's end date is the one it gave this device's visit during the check.
        String serverEnd = standIn.store().devices.get(AppManager.getAppManager().getSerialNumberOrAndroidId()).endSubscription;
        assertEquals(serverEnd, savedAccount().getString("endSubscription"));
    }

    /**
     * Reads the saved account, or an empty object when none is stored; a parse failure becomes an
     * AssertionError, a failed test, instead of a checked exception.
     */
    private JSONObject savedAccount() {
        try {
            return new JSONObject(prefs.getString(Account.SHARED_PREFS_ACCOUNT, "{}"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
