/*
 * Builds the real menu in subscription mode and counts the games in its list. It then opens the
 * filters dialog from the filter button and ticks filter checkboxes found by their label. Each
 * check compares the list adapter's item count with an expected count. That count is either the
 * visible game list crossed with a category's games, or a count fixed by a cognitive-function file
 * written before the dialog opens. The account mode is stored state, so setUp saves it and
 * tearDown restores it.
 */
package com.teltano.games.features.filters.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.account.Account;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.stimart.common.models.AppResourcesManager;

import com.teltano.games.legacy.common.activities.MenuPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

/** The filters dialog opened from the menu's filter button, and the menu's game list it narrows. */
@RunWith(RobolectricTestRunner.class)
public class FiltersFragmentTest {

    private Account account;
    /**
     * The account mode before the test, put back in tearDown.
     */
    private String mode;
    private ActivityController<MenuAppliActivity> controller;
    private MenuAppliActivity menu;
    private RecyclerView games;
    /**
     * The item count of the unfiltered list, taken right after the menu opens.
     */
    private int allGames;

    @Before
    public void setUp() throws Exception {
        MenuPath.reset();
        // A subscribed account (home and visit accounts have no filter button).
        account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        mode = account.getMode();
        // Set before the menu is built, so the filter button is there when it opens.
        account.setMode(Account.MODE_SUBSCRIPTION);
        controller = Robolectric.buildActivity(MenuAppliActivity.class).setup();
        menu = controller.get();
        idle();
        // The list sits inside the included games layout; after recreate() it must be looked up
        // again in the new activity.
        games = menu.findViewById(R.id.include_games_layout).findViewById(R.id.games_recycler_view);
        allGames = games.getAdapter().getItemCount();
    }

    @After
    public void tearDown() {
        account.setMode(mode);
    }

    @Test
    public void choosingACategoryNarrowsTheMenuAndClearingRestoresIt() {
        // The unfiltered menu shows as many games as visible_game_list holds.
        assertEquals(visible().size(), allGames);
        Dialog filters = openFilters();

        check(filters, menu.getString(R.string.menu_categorie_memory_title));

        List<String> memory = Arrays.asList(menu.getResources().getStringArray(R.array.games_of_category_memory));
        // The expected count is the games that are both visible and in the memory category; a
        // memory game missing from visible_game_list does not count.
        long expected = visible().stream().filter(memory::contains).count();
        assertEquals(expected, games.getAdapter().getItemCount());
        TextView clear = filters.findViewById(com.teltano.stimart.R.id.clean_filter);
        // The clear label carries the number of active filters, 1 here.
        assertEquals(menu.getString(R.string.clear_filter, 1), clear.getText().toString());

        clear.performClick();
        idle();
        assertEquals(allGames, games.getAdapter().getItemCount());
        // With no filter left, the clear label is hidden as INVISIBLE, which keeps its space in
        // the layout.
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void choosingACognitiveFunctionNarrowsTheMenu() throws Exception {
        // What the resource synchronisation puts in place: one function, strong in MEMORY, medium in SIMILI.
        File json = new File(AppResourcesManager.getAppResourcesManager().getPathResources(), "cognitiveFunctions/GENERAL.json");
        // Creates the cognitiveFunctions folder under the resources path if it is absent, so the
        // writer can create the file.
        json.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(json)) {
            // The file is written before the dialog opens, so the filter list built from it offers
            // Remembering; no other game is listed for it.
            out.write("{\"cognitive_functions\":[{\"mnemonic\":\"REMEMBERING\",\"name\":\"Remembering\",\"rank\":1}],"
                    + "\"games\":{\"MEMORY\":[{\"mnemonic\":\"REMEMBERING\",\"intensity\":3}],"
                    + "\"SIMILI\":[{\"mnemonic\":\"REMEMBERING\",\"intensity\":2}]}}");
        }
        Dialog filters = openFilters();

        check(filters, "Remembering");

        // MEMORY and SIMILI, the only two games the function lists.
        assertEquals(2, games.getAdapter().getItemCount());
        // Removes the file so that other tests do not find it.
        json.delete();
    }

    @Test
    public void aFilterChosenAgainAfterClearingNarrowsTheMenuAgain() {
        Dialog filters = openFilters();
        String memory = menu.getString(R.string.menu_categorie_memory_title);
        check(filters, memory);
        // The count after the first choice, which the second choice must reproduce.
        int narrowed = games.getAdapter().getItemCount();
        filters.findViewById(com.teltano.stimart.R.id.clean_filter).performClick();
        idle();

        // Ticks the same box again in the same dialog after clearing.
        check(filters, memory);

        assertEquals(narrowed, games.getAdapter().getItemCount());
        // With a filter active again, the clear label shows again.
        assertEquals(View.VISIBLE, filters.findViewById(com.teltano.stimart.R.id.clean_filter).getVisibility());
    }

    @Test
    public void theDialogRecreatedWithTheMenuStillNarrowsIt() {
        // The dialog is left open so that the recreated menu restores it.
        openFilters();
        menu = controller.recreate().get();
        idle();
        // The old games view belonged to the destroyed activity, so it would not reflect the new
        // filter.
        games = menu.findViewById(R.id.include_games_layout).findViewById(R.id.games_recycler_view);

        // The restored dialog is found again by its tag in the new activity.
        check(shownFilters(), menu.getString(R.string.menu_categorie_memory_title));

        List<String> memory = Arrays.asList(menu.getResources().getStringArray(R.array.games_of_category_memory));
        assertEquals(visible().stream().filter(memory::contains).count(), games.getAdapter().getItemCount());
    }

    /**
     * Presses the menu's filter icon and returns the dialog shown under the tag FiltersFragment.
     */
    private Dialog openFilters() {
        menu.findViewById(R.id.filter_image_view).performClick();
        idle();
        return shownFilters();
    }

    private Dialog shownFilters() {
        DialogFragment fragment = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("FiltersFragment");
        return fragment.getDialog();
    }

    private List<String> visible() {
        return Arrays.asList(menu.getResources().getStringArray(R.array.visible_game_list));
    }

    /**
     * Ticks a box with a click, so the dialog's listener runs as it does for a user; the label is
     * the failure message if no box matches.
     */
    private static void check(Dialog dialog, String title) {
        View box = find(dialog.getWindow().getDecorView(), title);
        assertNotNull(title, box);
        box.performClick();
        idle();
    }

    /**
     * A depth-first search of the view tree for the first CheckBox whose text equals the label
     * exactly; it returns null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof CheckBox && text.equals(((CheckBox) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs the main looper's queued work, so the effects posted by clicks are done before the
     * adapter is read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
