/*
 * Checks profile handling in the menu while offline, with notifications allowed. Profiles are
 * stored through ExtractorGames, which creates the tables, and read back through Extractor. Tests
 * reach dialogs through MenuPath.latestDialog() and messages through the latest toast. The
 * account's institution type and mode decide the profile cap and are put back in tearDown.
 * Person.currentPerson is cleared before and after each test, since the menu selects a profile by
 * setting it.
 */
package com.teltano.stimart.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.account.Account;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.stimart.R;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

/**
 * Profiles in the menu (MenuAppliActivity on MainActivity): identification, creation with the icon
 * picker (ProfileIconPickerFragment), viewing, all stored in table person. Offline: no server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Changed by some tests to switch institution type and mode; tearDown resets both so later
     * tests start without them.
     */
    private Account account;

    @Before
    public void setUp() {
        MenuPath.reset();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Cleared so that no profile selected by an earlier test counts as the current one.
        Person.currentPerson = null;
        account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(app));
    }

    @After
    public void tearDown() {
        account.setInstitutionType(null);
        account.setMode("");
        Person.currentPerson = null;
    }

    @Test
    public void aProfileCreatedThroughIdentificationIsStoredSelectedAndShown() throws Exception {
        MenuAppliActivity menu = startMenu();
        // No profile yet: identification goes straight to the creation form.
        menu.findViewById(R.id.menu_button_connexion).performClick();
        // With no profile stored, identification shows a toast and opens the creation form instead
        // of a list.
        assertEquals(app.getString(R.string.no_profil_register), lastToast());
        Dialog form = MenuPath.latestDialog();
        fill(form, "Jeanne", "Martin", R.id.female, true);
        // Icon positions count from 0 and the names from 01, so position 1 gives profile_icon_02.
        pickIcon(form, 1);
        form.findViewById(R.id.button_confirm).performClick();
        idle();

        assertEquals(app.getString(R.string.profil_created), lastToast());
        assertFalse(form.isShowing());
        Person[] stored = persons();
        assertEquals(1, stored.length);
        assertEquals("Jeanne", stored[0].getFirstName());
        assertEquals("Martin", stored[0].getName());
        // The picker's month 2 is March, since DatePicker months count from 0; so 1940, 2, 5 is
        // stored as 1940-03-05.
        assertEquals("1940-03-05", new SimpleDateFormat("yyyy-MM-dd").format(stored[0].getBirthdate()));
        assertEquals(Person.sexf, stored[0].getSex());
        assertEquals("profile_icon_02", stored[0].getIconResourceName());

        menu.findViewById(R.id.menu_button_connexion).performClick();
        idle();
        RecyclerView list = MenuPath.latestDialog().findViewById(R.id.pseudo_list);
        // The list shows the first name, the initial of the name and a trailing space.
        assertEquals("Jeanne M. ", ((TextView) list.getChildAt(0).findViewById(R.id.textViewListItem)).getText().toString());
        list.getChildAt(0).performClick();
        idle();
        // Tapping a row sets the current person, and the menu title then shows the full name.
        assertEquals(stored[0].getId(), Person.currentPerson.getId());
        assertEquals("Jeanne Martin", ((TextView) menu.findViewById(R.id.menu_title_welcome)).getText().toString());

        menu.findViewById(R.id.menu_button_profile).performClick();
        idle();
        Dialog profile = MenuPath.latestDialog();
        assertEquals("Jeanne", ((TextView) profile.findViewById(R.id.firstname)).getText().toString());
        assertEquals("Martin", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals(app.getString(R.string.sex_female), ((TextView) profile.findViewById(R.id.sex)).getText().toString());
        // The profile shows the birthdate as month/day/year.
        assertEquals("03/05/1940", ((TextView) profile.findViewById(R.id.birthday)).getText().toString());
    }

    @Test
    public void theCreationFormRefusesMissingFieldsAndDuplicates() throws Exception {
        MenuAppliActivity menu = startMenu();
        menu.findViewById(R.id.menu_button_create).performClick();
        Dialog form = MenuPath.latestDialog();

        // A name of spaces counts as missing, so the field is trimmed before it is checked.
        fill(form, "Jeanne", "   ", 0, false);
        // The fields are checked in order (name, first name, sex, birthdate), and each step fixes
        // one so the next message shows.
        assertRefused(form, R.string.wrong_name, 0);
        fill(form, "", "Martin", 0, false);
        assertRefused(form, R.string.wrong_firstname, 0);
        fill(form, "Jeanne", "Martin", 0, false);
        assertRefused(form, R.string.error_sex, 0);
        fill(form, "Jeanne", "Martin", R.id.female, false);
        assertRefused(form, R.string.error_date_of_birth, 0);

        // Same name and first name as a stored profile, whatever the case.
        store("jeanne", "MARTIN");
        fill(form, "Jeanne", "Martin", R.id.female, true);
        assertRefused(form, R.string.duplicate_person, 1);
    }

    @Test
    public void homeAndVisitAccountsHoldAtMostThreeProfiles() throws Exception {
        // A home account with two profiles: the third is still allowed.
        account.setInstitutionType("HOME");
        store("Anne", "Petit");
        store("Paul", "Petit");
        MenuAppliActivity menu = startMenu();

        // The third profile may still be created...
        menu.findViewById(R.id.menu_button_create).performClick();
        Dialog form = MenuPath.latestDialog();
        fill(form, "Louis", "Petit", R.id.male, true);
        form.findViewById(R.id.button_confirm).performClick();
        idle();
        assertEquals(3, persons().length);

        // ... not a fourth.
        Dialog last = MenuPath.latestDialog();
        menu.findViewById(R.id.menu_button_create).performClick();
        idle();
        assertEquals(app.getString(R.string.max_profile_created), lastToast());
        assertSame(last, MenuPath.latestDialog());
        assertFalse(form.isShowing());

        // An institution in visit mode has the same cap as a home account.
        account.setInstitutionType("EHPAD");
        account.setMode(Account.MODE_VISIT);
        menu.findViewById(R.id.menu_button_create).performClick();
        idle();
        assertSame(last, MenuPath.latestDialog());
        assertFalse(form.isShowing());

        // Institutions have no cap.
        account.setMode(Account.MODE_SUBSCRIPTION);
        menu.findViewById(R.id.menu_button_create).performClick();
        idle();
        assertTrue(MenuPath.latestDialog().isShowing());
    }

    @Test
    public void anIconPickedAfterARefusedSaveIsForTheNewProfileNotTheCurrentOne() throws Exception {
        int jeanneId = store("Jeanne", "Martin");
        // The only profile is selected at start.
        MenuAppliActivity menu = startMenu();
        // With one profile stored, the menu selects it at start.
        assertEquals(jeanneId, Person.currentPerson.getId());

        menu.findViewById(R.id.menu_button_profile).performClick();
        idle();
        // The identification button sits in the games module's resources, hence the other R class.
        MenuPath.latestDialog().findViewById(com.teltano.games.R.id.button_connexion).performClick();
        idle();
        MenuPath.latestDialog().findViewById(R.id.button_create_profile).performClick();
        idle();
        Dialog form = MenuPath.latestDialog();
        // Submitting the empty form is refused and the form stays open, while the current person
        // is Jeanne.
        form.findViewById(R.id.button_confirm).performClick();
        assertEquals(app.getString(R.string.wrong_name), lastToast());

        // Position 3 gives profile_icon_04; it must go to the new profile and leave Jeanne's icon
        // null.
        pickIcon(form, 3);
        fill(form, "Paul", "Durand", R.id.male, true);
        form.findViewById(R.id.button_confirm).performClick();
        idle();

        Extractor extractor = new Extractor(app).open();
        assertNull(extractor.getPersonById(jeanneId).getIconResourceName());
        assertEquals("profile_icon_04", extractor.getResidentWithNameFirstname("Durand", "Paul").getIconResourceName());
        extractor.close();
    }

    private MenuAppliActivity startMenu() {
        MenuAppliActivity menu = Robolectric.buildActivity(MenuAppliActivity.class).setup().get();
        idle();
        return menu;
    }

    /** Fills the creation form; the birthdate is set through its date picker (5 March 1940). */
    private void fill(Dialog form, String firstname, String name, int sexId, boolean birthdate) {
        ((EditText) form.findViewById(R.id.firstname)).setText(firstname);
        ((EditText) form.findViewById(R.id.name)).setText(name);
        // An id of 0 leaves the sex unset, so the missing-sex refusal can be tested.
        if (sexId != 0) form.findViewById(sexId).performClick();
        if (birthdate) {
            form.findViewById(R.id.picker_birthdate).performClick();
            DatePickerDialog picker = (DatePickerDialog) MenuPath.latestDialog();
            picker.updateDate(1940, 2, 5);
            // Only the positive button applies the date to the form.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    /** Taps the form's profile icon and picks the icon at position in ProfileIconPickerFragment. */
    private void pickIcon(Dialog form, int position) {
        form.findViewById(R.id.profile_icon_layout).performClick();
        idle();
        Dialog picker = MenuPath.latestDialog();
        // The picker must be a separate dialog, or the click would not have opened one.
        assertNotSame(form, picker);
        RecyclerView icons = picker.findViewById(R.id.icon_recycler_view);
        // getChildAt counts laid-out rows, which match adapter positions only while the list is
        // not scrolled.
        icons.getChildAt(position).findViewById(R.id.icon).performClick();
        idle();
        assertFalse(picker.isShowing());
    }

    private void assertRefused(Dialog form, int message, int storedCount) {
        form.findViewById(R.id.button_confirm).performClick();
        // The message is read after idle; the form must stay open and the stored count must not
        // change.
        idle();
        assertEquals(app.getString(message), lastToast());
        assertTrue(form.isShowing());
        assertEquals(storedCount, persons().length);
    }

    /** Stores a profile as the app does, the games' database helper creating the tables first. */
    private int store(String firstname, String name) {
        Extractor extractor = new ExtractorGames(app).open();
        // insertPerson returns the new row's id, which tests compare with Person.currentPerson.
        int id = extractor.insertPerson(new Person(firstname, name));
        extractor.close();
        return id;
    }

    private Person[] persons() {
        Extractor extractor = new Extractor(app).open();
        // Tests use the length of this array as the number of stored profiles.
        Person[] persons = extractor.getPersons(null);
        extractor.close();
        return persons;
    }

    private String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toasts use a custom view, so the text is read from toast_text; this throws if
        // no toast was shown.
        return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
