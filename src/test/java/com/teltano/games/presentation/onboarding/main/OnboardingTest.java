/*
 * Drives the onboarding activity page by page through its own Next and action buttons, and reads
 * the current page from the ViewPager2 adapter by its class. The country page opens a region
 * dialog and a confirmation dialog, both reached through MenuPath.latestDialog(). The answer
 * decides what the default preferences get under lang_alter and app_extension and what AppManager
 * reports. A lang_alter stored beforehand leaves the country page out. Animator durations are set
 * to zero in setUp and restored in tearDown, because that scale is global to the process.
 */
package com.teltano.games.presentation.onboarding.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.presentation.onboarding.adapters.OnboardingAdapter;
import com.teltano.games.presentation.onboarding.fragments.ChooseCountryFragment;
import com.teltano.games.presentation.onboarding.fragments.GetStartedFragment;
import com.teltano.games.presentation.onboarding.fragments.TurnOnNotifFragment;
import com.teltano.games.utils.PermissionRequestCode;

import org.json.JSONObject;
import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The onboarding pages, the country choice and the end of the onboarding, driven by its buttons. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Kept so that a test can recreate the onboarding activity.
     */
    private ActivityController<Onboarding> controller;
    private Onboarding onboarding;
    /**
     * The pager of the current onboarding, looked up again after recreate() because the old one
     * belongs to the destroyed activity.
     */
    private ViewPager2 pager;

    @Before
    public void setUp() throws Exception {
        // MenuPath is reset because the dialogs here are read through MenuPath.latestDialog().
        MenuPath.reset();
        app = RuntimeEnvironment.getApplication();
        // The default preferences, to which the onboarding writes the language and the region.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A fresh install on Android 13+: notifications are off until the permission is granted.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // Animations off (as the device setting does): the pages' animations end at once.
        ValueAnimator.setDurationScale(0);
    }

    @After
    public void tearDown() {
        // The duration scale is static, so it is put back for tests that run later in the same
        // process.
        ValueAnimator.setDurationScale(1);
    }

    @Test
    public void pagesComeInOrderAndChoosingACountryAndItsRegionStoresTheLanguage() {
        start();
        // Without a stored lang_alter, the country page comes second, right after the welcome
        // page.
        assertEquals("WelcomeFragment", currentPage());
        next();
        assertEquals("ChooseCountryFragment", currentPage());

        // Choosing a language that has regions opens a dialog listing them first.
        click(onboarding.getWindow().getDecorView(), "English");
        Dialog regions = MenuPath.latestDialog();
        click(regions.getWindow().getDecorView(), "United States");
        // Picking a region closes the list and opens the confirmation, which names the language
        // rather than the region.
        assertFalse(regions.isShowing());
        Dialog confirmation = MenuPath.latestDialog();
        assertEquals("English", ((TextView) confirmation.findViewById(com.teltano.stimart.R.id.country)).getText().toString());
        confirmation.findViewById(com.teltano.stimart.R.id.yes).performClick();
        idle();

        assertFalse(confirmation.isShowing());
        // Yes stores both the language code and the region code, in the preferences and in
        // AppManager.
        assertEquals("an", prefs.getString("lang_alter", null));
        assertEquals("an", AppManager.getAppManager().getLangAlter());
        // The region reaches what AppManager reads (and the resource URL).
        assertEquals("us", prefs.getString("app_extension", null));
        assertEquals("us", AppManager.getAppManager().getAppExtension());
        // Confirming moves the pager on by itself, with no press on Next.
        assertEquals("TrainingGamesFragment", currentPage());

        List<String> pages = new ArrayList<>();
        // The five pages after TrainingGamesFragment, each reached with one press.
        for (int i = 0; i < 5; i++) {
            next();
            pages.add(currentPage());
        }
        assertEquals(List.of("CognitiveGamesFragment", "BreakGamesFragment", "TipsFragment", "ChearsFragment",
                "TurnOnNotifFragment"), pages);
        // Back on the country page, the description now names the chosen language.
        pager.setCurrentItem(1);
        idle();
        // text() returns the first view with that id that is shown, so only the description of the
        // page on screen is read.
        assertEquals(app.getString(R.string.you_chose, "English"), text(onboarding.getWindow().getDecorView(), R.id.onboarding_desc));
    }

    @Test
    public void answeringNoStoresNothingAndTheCountryIsAskedAgain() {
        start();
        next();
        click(onboarding.getWindow().getDecorView(), "French");
        Dialog confirmation = MenuPath.latestDialog();
        // No closes the dialog without writing lang_alter, and Next keeps the pager on the country
        // page.
        confirmation.findViewById(com.teltano.stimart.R.id.no).performClick();
        idle();

        assertFalse(confirmation.isShowing());
        assertNull(prefs.getString("lang_alter", null));
        next();
        assertEquals("ChooseCountryFragment", currentPage());
        click(onboarding.getWindow().getDecorView(), "French");
        // The same language can be picked again, and it opens a new confirmation dialog that
        // shows.
        assertTrue(MenuPath.latestDialog() != confirmation && MenuPath.latestDialog().isShowing());
    }

    @Test
    public void aConfirmationRecreatedWithTheScreenClosesAndTheCountryIsAskedAgain() {
        start();
        next();
        click(onboarding.getWindow().getDecorView(), "French");
        Dialog confirmation = MenuPath.latestDialog();

        // Recreating builds a new activity, so onboarding and pager are taken from the new one.
        onboarding = controller.recreate().get();
        pager = onboarding.findViewById(R.id.onboarding_view_pager);
        idle();

        assertFalse(confirmation.isShowing());
        // Either no dialog has opened since, or the latest one is not showing: the confirmation is
        // not restored.
        assertTrue(MenuPath.latestDialog() == confirmation || !MenuPath.latestDialog().isShowing());
        assertEquals("ChooseCountryFragment", currentPage());
        click(onboarding.getWindow().getDecorView(), "French");
        assertTrue(MenuPath.latestDialog() != confirmation && MenuPath.latestDialog().isShowing());
    }

    @Test
    public void theNotificationPageAsksForItsPermissionThenMovesOn() {
        // A stored language leaves out the country page; commit() writes it before the activity
        // reads it.
        prefs.edit().putString("lang_alter", "fr").commit();
        start();
        toPage(TurnOnNotifFragment.class);
        View action = onboarding.findViewById(R.id.onboarding_action_btn);
        assertEquals(View.VISIBLE, action.getVisibility());
        // On this page the action button takes the place of Next and is labelled with the
        // activate_notif text.
        assertEquals(View.GONE, onboarding.findViewById(R.id.onboarding_next_btn).getVisibility());
        assertEquals(app.getString(R.string.activate_notif), ((TextView) action).getText().toString());

        action.performClick();
        // Robolectric only records the request, so the result is handed back to the activity by
        // hand below.
        ShadowActivity.PermissionsRequest request = shadowOf(onboarding).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertEquals(PermissionRequestCode.NOTIFICATION_PERMISSION.getCode(), request.requestCode);

        // Granting moves the pager on to the last page, GetStartedFragment.
        onboarding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("GetStartedFragment", currentPage());
    }

    @Test
    public void theLastPageOpensTheMenuAndTheOnboardingIsThenDone() {
        prefs.edit().putString("lang_alter", "fr").commit();
        allowNotifications();
        start();
        toLastPage();
        TextView letsGo = onboarding.findViewById(R.id.onboarding_action_btn);
        assertEquals(app.getString(R.string.lets_go), letsGo.getText().toString());

        letsGo.performClick();
        // The menu intent is taken from the app's queue of started activities.
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(MenuAppliActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
        // The menu is built from that intent before the onboarding flag is read.
        Robolectric.buildActivity(MenuAppliActivity.class, menu).setup();
        // The flag is read from its own preferences file, not from the default one.
        assertTrue(app.getSharedPreferences("shared_prefs_onboarding", 0).getBoolean("key_main_onboarding", false));
    }

    @Test
    public void aCountryAlreadyChosenIsNotAskedAgain() {
        prefs.edit().putString("lang_alter", "fr").commit();
        start();
        assertEquals("WelcomeFragment", currentPage());
        // No position of the adapter holds a country page.
        OnboardingAdapter adapter = (OnboardingAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertFalse(adapter.getFragment(i) instanceof ChooseCountryFragment);
        }
    }

    @Test
    public void aVisitAccountEndsOnTheFreeTrialText() throws Exception {
        prefs.edit().putString("lang_alter", "fr").commit();
        allowNotifications();
        Account account = Account.loadAccount(prefs);
        String mode = account.getMode();
        // Switches the account to the visit mode through updateAccount with a JSON object holding
        // only the mode; the finally block puts the old mode back even if an assertion fails.
        Account.updateAccount(new JSONObject().put(Account.JSON_MODE, Account.MODE_VISIT));
        try {
            start();
            toLastPage();
            View root = onboarding.getWindow().getDecorView();
            assertEquals(app.getString(R.string.onboarding_end_visit), text(root, R.id.onboarding_desc));
            // A visit account also sees the day_free view on the last page.
            assertEquals(View.VISIBLE, root.findViewById(R.id.day_free).getVisibility());
        } finally {
            account.setMode(mode);
        }
    }

    /** Notifications were allowed on the notification page earlier. */
    private void allowNotifications() {
        // Sets both the granted permission and the manager's enabled flag, as a device with
        // notifications allowed would report them.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
    }

    /**
     * Builds and resumes a new onboarding activity, then idles so its first page is attached.
     */
    private void start() {
        controller = Robolectric.buildActivity(Onboarding.class).setup();
        onboarding = controller.get();
        pager = onboarding.findViewById(R.id.onboarding_view_pager);
        idle();
    }

    private void toLastPage() {
        toPage(GetStartedFragment.class);
    }

    /** Presses Next until the page shows (at most 20 presses). */
    private void toPage(Class<?> type) {
        // Stops after 20 presses, so a page that never comes fails the assertion instead of
        // looping forever.
        for (int i = 0; i < 20 && !type.isInstance(page()); i++) next();
        assertEquals(type.getSimpleName(), currentPage());
    }

    /** Presses whichever of the two pager buttons the page shows. */
    private void next() {
        // Each page shows either Next or the action button; when Next is hidden, the action button
        // moves on.
        View next = onboarding.findViewById(R.id.onboarding_next_btn);
        (next.getVisibility() == View.VISIBLE ? next : onboarding.findViewById(R.id.onboarding_action_btn)).performClick();
        idle();
    }

    private Object page() {
        // The page object comes from the adapter at the pager's current position.
        return ((OnboardingAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
    }

    private String currentPage() {
        // Pages are compared by simple class name, for example WelcomeFragment.
        return page().getClass().getSimpleName();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the list item (flag) whose name is the text. */
    private static void click(View root, String text) {
        // The click goes to the parent of the matching text, which is the list item holding the
        // flag and the name.
        View found = find(root, text);
        ((View) found.getParent()).performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Only TextViews that are shown can match, so text on a page out of view or in a closed
        // dialog cannot be picked; the search is depth first and stops at the first match.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        List<View> all = new ArrayList<>();
        collect(root, id, all);
        // Returns the text of the first match that is shown, or null when no match is shown.
        for (View v : all) if (v.isShown()) return ((TextView) v).getText().toString();
        return null;
    }

    private static void collect(View view, int id, List<View> out) {
        // A preorder walk that keeps every view in the tree that has the id, in layout order.
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }
}
