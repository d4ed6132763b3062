/*
 * Drives the legacy menu end to end under Robolectric through the MenuPath helper. Each test
 * resets the shared statics, opens the menu as the finished onboarding would, then taps a tile and
 * builds each activity the previous one started. The first test checks the tile list against
 * visible_game_list and that, with no stored profile, a tap opens the profile dialog instead of a
 * screen. The others store one profile first, then walk splash, player count, level and
 * instructions to the game, or follow a break-time category to its exercises screen.
 */
package com.teltano.games.legacy.common.activities;

import static com.teltano.games.legacy.common.activities.MenuPath.click;
import static com.teltano.games.legacy.common.activities.MenuPath.idle;
import static com.teltano.games.legacy.common.activities.MenuPath.next;
import static com.teltano.games.legacy.common.activities.MenuPath.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.breaktime.activities.MultipleExercisesActivity;
import com.teltano.games.legacy.games.whackamole.WhackAMoleActivity;
import com.teltano.stimart.common.models.Person;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The legacy menu: its game tiles, the profile check and the screens a tile leads through. */
@RunWith(RobolectricTestRunner.class)
public class MenuAppliActivityTest {

    @Before
    public void setUp() {
        // Statics such as the current person and game outlive a test in the same JVM; without this
        // reset, a profile or game left by an earlier test would change the path a tile takes.
        MenuPath.reset();
    }

    @Test
    public void theMenuShowsTheVisibleGamesAndATileWithoutProfileOpensTheProfileDialog() {
        MenuAppliActivity menu = MenuPath.openMenu();
        RecyclerView games = menu.findViewById(R.id.games_recycler_view);
        String[] visible = menu.getResources().getStringArray(R.array.visible_game_list);
        // The adapter has one item per mnemonic in visible_game_list, so adding or hiding a game
        // in that array changes this count with no code change.
        assertEquals(visible.length, games.getAdapter().getItemCount());
        // Position 0 needs a holder already bound, which holds because openMenu runs setup and
        // idles the main looper; the first entry of the array is the snowball-effect game.
        TextView firstTitle = games.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_title);
        assertEquals(menu.getString(R.string.title_game_snowball_effect), firstTitle.getText().toString());

        // tapTile returns null because the tap started no activity.
        assertNull(MenuPath.tapTile(menu, "WHACKAMOLE"));

        // No profile exists yet: the profile creation dialog opens instead of the game.
        Dialog dialog = shownDialog();
        assertNotNull(dialog);
        assertNotNull(dialog.findViewById(R.id.firstname));
    }

    @Test
    public void withAProfileATileLeadsThroughPlayersLevelAndInstructionsToTheGame() {
        MenuPath.addPerson("Rose", "Martin");
        MenuAppliActivity menu = MenuPath.openMenu();
        assertEquals("Rose", Person.currentPerson.getFirstName());

        // With exactly one stored profile the menu has already selected it, so the tap goes
        // straight to the splash screen.
        Activity splash = MenuPath.tapTile(menu, "WHACKAMOLE");
        assertTrue(splash instanceof SplashActivity);
        assertEquals(menu.getString(R.string.title_game_whackamole),
                ((TextView) splash.findViewById(R.id.splash_title)).getText().toString());
        // The splash screen stays three seconds.
        idle(2900);
        // At 2900 ms the splash has started nothing yet; the further 100 ms reaches 3000 ms and
        // lets its delayed start run.
        assertNull(next(splash));
        idle(100);
        Activity players = next(splash);
        assertTrue(players instanceof NumberOfPlayerActivity);

        // The first choice sets Game.nbPlayer to 1 before the level screen starts.
        Activity level = click(players, R.id.first_choice);
        assertTrue(level instanceof LevelActivity);
        assertEquals(1, Game.nbPlayer);

        // The medium choice gives level 2, which is checked on Game.currentGame.level below.
        Activity instructions = click(level, R.id.medium);
        assertTrue(instructions instanceof InstructionsActivity);
        assertEquals(menu.getResources().getStringArray(R.array.whackamole_instructions)[0],
                ((TextView) instructions.findViewById(R.id.instruction1)).getText().toString());

        Activity game = click(instructions, R.id.start);
        assertTrue(game instanceof WhackAMoleActivity);
        assertEquals(Game.WHACKAMOLE, Game.currentGame);
        assertEquals(2, Game.currentGame.level);
    }

    @Test
    public void aBreakTimeTileStartsTheExercisesOfItsCategory() {
        MenuPath.addPerson("Rose", "Martin");
        MenuAppliActivity menu = MenuPath.openMenu();

        // The BREAK_TIME_SPRING tile sets the current game to BREAK_TIME with its category as the
        // mode, "SPRING".
        Activity instructions = MenuPath.tapTileAndWaitSplash(menu, "BREAK_TIME_SPRING");
        assertTrue(instructions instanceof InstructionsActivity);
        assertEquals(Game.BREAK_TIME, Game.currentGame);
        assertEquals("SPRING", Game.currentGame.mode);

        Activity exercises = click(instructions, R.id.start);
        assertTrue(exercises instanceof MultipleExercisesActivity);
        // The exercises come with the downloaded resources, which are not on the device: the
        // screen says so and closes.
        assertTrue(exercises.isFinishing());
        // The text is read from the app's own toast view, which latestToastText looks up.
        assertEquals(menu.getString(R.string.passynchro_res), MenuPath.latestToastText());
    }
}
