/*
 * Tests trophy awarding end to end. setUp stores four finished WHACKAMOLE results, one on each of
 * the four days before today, directly through ExtractorGames, so that one more finished game
 * today completes ASSIDUOUS. The tests then play a game through the menu with MenuPath. They check
 * the database's awarded list, the order of the dialogs after the game, and the colours and
 * description on TrophyActivity's row. A stopped game must award nothing.
 */
package com.teltano.games.legacy.common.activities;

import static com.teltano.games.legacy.common.activities.MenuPath.click;
import static com.teltano.games.legacy.common.activities.MenuPath.clickInDialog;
import static com.teltano.games.legacy.common.activities.MenuPath.dialogWith;
import static com.teltano.games.legacy.common.activities.MenuPath.idle;
import static com.teltano.games.legacy.common.activities.MenuPath.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.common.models.Trophy;
import com.teltano.stimart.common.models.Person;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Calendar;

/** Trophies: a game's result awards them, the end of the game announces them, TrophyActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class TrophyActivityTest {

    /**
     * The menu is opened in setUp only after the past results are in the database.
     */
    private MenuAppliActivity menu;

    @Before
    public void setUp() {
        MenuPath.reset();
        Person rose = MenuPath.addPerson("Rose", "Martin");
        // Rose played a game on each of the four days before today (ASSIDUOUS needs five days in a week).
        ExtractorGames extractor = new ExtractorGames(RuntimeEnvironment.getApplication());
        // The extractor works on the Application because no activity exists yet.
        extractor.open();
        for (int daysAgo = 1; daysAgo <= 4; daysAgo++) {
            Score score = new Score();
            // Each stored score is 5 out of 5 over 60000 ms and marked finished, as a completed
            // game stores it.
            score.setScores(5, 5);
            score.setTime(60000);
            score.setGameFinished();
            // The last argument is the online game id, and 0 stores a plain result.
            Result result = new Result(rose.getId(), Game.WHACKAMOLE.gameNumber, 1, score, 0);
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -daysAgo);
            // Each creation date is now minus daysAgo days, formatted yyyy-MM-dd HH:mm:ss, so the
            // four results fall on four different days.
            result.setCreationDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day.getTime()));
            extractor.insertResult(result);
        }
        extractor.close();
        menu = MenuPath.openMenu();
    }

    @Test
    public void aResultAwardsATrophyThatTheGameAnnouncesAndTheTrophyScreenShows() {
        playWhackAMole();
        // Idles 60000 ms so the game ends by itself and its result is stored before the awarded
        // list is read.
        idle(60000);
        assertTrue(extractorAwarded().contains("ASSIDUOUS"));
        // The score dialog first, then, a second later, the trophies won.
        assertEquals(null, dialogWith(R.id.explanation));
        idle(1000);
        Dialog trophies = dialogWith(R.id.explanation);
        // The title uses the plural form for one trophy.
        assertEquals(menu.getResources().getQuantityString(R.plurals.trophy_awarded_notif_title, 1),
                ((TextView) trophies.findViewById(R.id.title)).getText().toString());
        assertEquals(List.of(menu.getString(R.string.assiduous_trophy)), trophyNames(trophies));
        trophies.findViewById(R.id.button).performClick();
        // The dialog's button closes it.
        assertFalse(trophies.isShowing());

        // Quit, then the trophy screen from the profile dialog of the menu.
        dialogWith(R.id.grade).findViewById(R.id.right_button).performClick();
        // The trophy screen is reached from the profile dialog, which needs an idle before its
        // button can be found.
        menu.showDialogProfileMenu();
        idle(0);
        dialogWith(R.id.menu_button_trophies).findViewById(R.id.menu_button_trophies).performClick();
        Activity screen = next(menu);
        assertTrue(screen instanceof TrophyActivity);

        // The GENERAL_TROPHIES row is bound by hand through row, so no layout pass is needed.
        View general = row(screen, "GENERAL_TROPHIES");
        // Slots: EXPLORER, ASSIDUOUS, PROFESSIONAL; only ASSIDUOUS is in its own colour.
        assertEquals(filter(R.color.assiduous_background), general.findViewById(R.id.round_medium).getBackground().getColorFilter());
        // The EXPLORER slot keeps the plain trophy colour. PorterDuffColorFilter compares by
        // colour and mode.
        assertEquals(filter(R.color.trophy_background), general.findViewById(R.id.round_easy).getBackground().getColorFilter());
        // Tapping the medium slot opens the description dialog with the awarded text.
        general.findViewById(R.id.relative_layout_medium).performClick();
        Dialog description = dialogWith(R.id.trophy_title);
        assertEquals(menu.getString(R.string.assiduous_trophy),
                ((TextView) description.findViewById(R.id.trophy_title)).getText().toString());
        assertEquals(menu.getString(R.string.assiduous_description_awarded),
                ((TextView) description.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void aStoppedGameAwardsNoTrophy() {
        Activity game = playWhackAMole();
        idle(10000);
        // Back then right_button confirms quitting, and 2000 ms of idling lets the activity
        // finish.
        game.onBackPressed();
        clickInDialog(R.id.right_button);
        idle(2000);

        // The game is stored as interrupted, which does not count as a day played.
        assertTrue(game.isFinishing());
        // With no result counting for today, ASSIDUOUS stays unawarded and the trophy dialog never
        // appears.
        assertFalse(extractorAwarded().contains("ASSIDUOUS"));
        assertNull(dialogWith(R.id.explanation));
    }

    private Activity playWhackAMole() {
        Activity players = MenuPath.tapTileAndWaitSplash(menu, "WHACKAMOLE");
        // The chain goes first_choice, then the easy level, then Start on the instructions screen,
        // and returns the game activity.
        return click(click(click(players, R.id.first_choice), R.id.easy), R.id.start);
    }

    /** The names of the trophies listed by the trophies dialog. */
    private static List<String> trophyNames(Dialog dialog) {
        // The trophy list is the first child of the first child of the dialog's content layout,
        // and each of its children holds a title.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.content_dialog_layout)).getChildAt(0)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private List<String> extractorAwarded() {
        // The extractor is opened on the menu and closed after one read. The list is for whichever
        // person is current.
        ExtractorGames extractor = new ExtractorGames(menu);
        extractor.open();
        List<String> awarded = extractor.getAwardedTrophies(Person.currentPerson.getId());
        extractor.close();
        return awarded;
    }

    /** The trophy screen's row of the given trophy_list entry, as its list binds it. */
    private static View row(Activity screen, String entry) {
        RecyclerView rows = screen.findViewById(R.id.atrohy_line);
        // The holder is created and bound directly at the entry's index in Trophy.gamesTrophy. An
        // entry that is not there gives index -1.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, Arrays.asList(Trophy.gamesTrophy).indexOf(entry));
        return holder.itemView;
    }

    private PorterDuffColorFilter filter(int colorId) {
        // The expected filter uses the colour from the menu's resources with SRC_ATOP, so the
        // assertions compare it by value.
        return new PorterDuffColorFilter(menu.getResources().getColor(colorId), PorterDuff.Mode.SRC_ATOP);
    }
}
