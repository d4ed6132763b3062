/*
 * Drives the statistics screen ScoreFragmentTabs from one finished game. setUp writes a small
 * cognitive-functions JSON into the app's resources folder under both file names the app may read,
 * then adds a profile. The test plays one WHACKAMOLE game and follows the score dialog's history
 * tab to the statistics. It then checks the game tab, the general tab and the cognitive chart. The
 * helpers bind tab rows by hand, gather visible texts from a view tree and read bar values from
 * the chart.
 */
package com.teltano.games.legacy.common.fragments;

import static com.teltano.games.legacy.common.activities.MenuPath.click;
import static com.teltano.games.legacy.common.activities.MenuPath.idle;
import static com.teltano.games.legacy.common.activities.MenuPath.next;
import static com.teltano.games.legacy.common.activities.MenuPath.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.utils.CognitiveFunctionsForGameView;
import com.teltano.games.legacy.common.utils.GamePlayHistoryView;
import com.teltano.stimart.common.models.AppResourcesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Statistics (ScoreFragmentTabs): general cards, the history of a game, the cognitive chart. */
@RunWith(RobolectricTestRunner.class)
public class ScoreFragmentTabsTest {

    @Before
    public void setUp() throws IOException {
        MenuPath.reset();
        // The cognitive functions file the resources download brings: SIMPLIFIED.json for home and
        // visit accounts, GENERAL.json for the others.
        File folder = new File(AppResourcesManager.getAppResourcesManager(RuntimeEnvironment.getApplication())
                .getPathResources(), "cognitiveFunctions");
        // mkdirs also creates any missing parent folders, and has no effect if the folder already
        // exists.
        folder.mkdirs();
        // There are two functions, ranked 1 and 2. WHACKAMOLE works ATTENTION at intensity 3, and
        // the MEMORY game works MEMORY at intensity 2.
        String json = "{\"cognitive_functions\":["
                + "{\"mnemonic\":\"ATTENTION\",\"name\":\"Attention\",\"description\":\"Stay focused\",\"rank\":1},"
                + "{\"mnemonic\":\"MEMORY\",\"name\":\"Memory\",\"description\":\"Remember\",\"rank\":2}],"
                + "\"games\":{\"WHACKAMOLE\":[{\"mnemonic\":\"ATTENTION\",\"intensity\":3}],"
                + "\"MEMORY\":[{\"mnemonic\":\"MEMORY\",\"intensity\":2}]}}";
        // The same content goes under both names, so the chart does not depend on which account
        // type the profile has.
        for (String name : new String[]{"GENERAL.json", "SIMPLIFIED.json"}) {
            // try-with-resources closes each writer even if write throws, and any IOException
            // fails setUp.
            try (FileWriter writer = new FileWriter(new File(folder, name))) {
                writer.write(json);
            }
        }
        MenuPath.addPerson("Rose", "Martin");
    }

    @Test
    public void theStatisticsShowTheGameHistoryTheGeneralCardsAndTheCognitiveChart() {
        MenuAppliActivity menu = MenuPath.openMenu();
        Activity players = MenuPath.tapTileAndWaitSplash(menu, "WHACKAMOLE");
        Activity game = click(click(click(players, R.id.first_choice), R.id.easy), R.id.start);
        // Idles 60000 ms so the game ends on its own and the score dialog appears.
        idle(60000);

        // The score dialog's "My scores" tab lists the game just played and leads to the statistics.
        Dialog score = shownDialog();
        ViewGroup sideButtons = score.findViewById(R.id.side_button_linear_layout);
        // There are three side buttons, and index 1 is the "My scores" tab.
        assertEquals(3, sideButtons.getChildCount());
        sideButtons.getChildAt(1).performClick();
        // After the tab click, the history view is the first child of the dialog's content layout.
        GamePlayHistoryView history = (GamePlayHistoryView) ((ViewGroup) score.findViewById(R.id.content_dialog_layout)).getChildAt(0);
        // The history holds a single item, the game just played.
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        history.findViewById(R.id.more_details_text_view).performClick();
        // The statistics activity is started from the game activity, not from the menu.
        Activity stats = next(game);
        assertTrue(stats instanceof ScoreFragmentTabs);

        // The game's tab: its results of the current person.
        assertEquals(menu.getString(R.string.your_scores_of, "Rose", menu.getString(R.string.title_game_whackamole)),
                text(stats, R.id.title));
        // The game tab lists that person's results for this game only, hence one row.
        assertEquals(View.VISIBLE, stats.findViewById(R.id.game_scores_layout).getVisibility());
        assertEquals(1, ((RecyclerView) stats.findViewById(R.id.scores_list)).getAdapter().getItemCount());

        // The first tab: the general cards.
        clickTab(stats, 0);
        assertEquals(View.VISIBLE, stats.findViewById(R.id.general_stats).getVisibility());
        assertEquals(menu.getString(R.string.general_stats_of_title, "Rose"), text(stats, R.id.title));
        // texts keeps only visible text, so the "1 game" card must actually be on screen. Its unit
        // comes from the plural for quantity 1.
        assertTrue(texts(stats.findViewById(R.id.general_stats)).contains(
                "1 " + menu.getResources().getQuantityText(R.plurals.number_games_unit, 1)));

        // The cognitive chart: one bar per function, weighted by the games played.
        stats.findViewById(R.id.cognitive_function_button).performClick();
        CognitiveFunctionsForGameView chart = stats.findViewById(R.id.cognitive_function_for_game);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(menu.getString(R.string.cognitive_work_by, "Rose"), text(stats, R.id.title));
        // One WHACKAMOLE game at ATTENTION intensity 3 gives 3. MEMORY, whose game was never
        // played, gives 0.
        assertEquals(List.of(3f, 0f), bars(chart.findViewById(R.id.chart_working_function)));
    }

    private static void clickTab(Activity stats, int position) {
        RecyclerView tabs = stats.findViewById(R.id.game_list);
        // A holder is built and bound by hand at the tab's position, so no layout pass is needed.
        // The inner layout carries the click listener, and idle(0) runs what it posts.
        RecyclerView.ViewHolder holder = tabs.getAdapter().createViewHolder(tabs, 0);
        tabs.getAdapter().bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.game_list_layout).performClick();
        idle(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible view is dropped together with everything inside it. Visible views are
        // walked depth first, so the texts come in view order.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The bar heights the chart shows. */
    private static List<Float> bars(HorizontalBarChart chart) {
        // Only the first data set is read, and each entry's Y value is its bar length.
        BarDataSet set = chart.getData().getDataSetByIndex(0);
        List<Float> heights = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) heights.add(set.getEntryForIndex(i).getY());
        return heights;
    }
}
