/*
 * Checks the dialogs the menu opens by itself from stored data. The mood prompt comes when today's
 * results add up to more than twenty minutes (tried at 19 and 21), the tip of the day comes from
 * tips.json in the resources folder, and the daily game comes otherwise. None of them appear on
 * the day of the first launch. Each test resets the statics and stores one profile, which the menu
 * selects; playedToday and firstLaunchDaysAgo seed the database and preferences before openMenu.
 * dialogWith finds each dialog by a view only it holds, since several may be shown.
 */
package com.teltano.games.legacy.common.activities;

import static com.teltano.games.legacy.common.activities.MenuPath.dialogWith;
import static com.teltano.games.legacy.common.activities.MenuPath.idle;
import static com.teltano.games.legacy.common.activities.MenuPath.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.Person;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** What the menu brings up by itself: the mood prompt, the tip of the day, the daily game. */
@RunWith(RobolectricTestRunner.class)
public class MenuPromptsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept from setUp, so the results inserted and read back belong to the profile the menu
     * selects.
     */
    private Person rose;

    @Before
    public void setUp() {
        MenuPath.reset();
        rose = MenuPath.addPerson("Rose", "Martin");
    }


    @Test
    public void afterTwentyMinutesOfPlayTodayTheMenuAsksForTheMoodOnce() {
        // 21 minutes here against 19 in the next test brackets the twenty-minute threshold.
        playedToday(21);
        MenuAppliActivity menu = MenuPath.openMenu();

        // good_icon exists only in the mood dialog.
        Dialog mood = dialogWith(R.id.good_icon);
        assertNotNull(mood);
        // The click shows the mood's text first; the dialog closes by itself later.
        mood.findViewById(R.id.good_icon).performClick();
        assertEquals(menu.getString(R.string.mood_1), ((TextView) mood.findViewById(R.id.mood_text)).getText().toString());
        // 3500 ms is long enough for the dialog's delayed dismissal to run.
        idle(3500);
        assertFalse(mood.isShowing());
        // The mood is stored as a result of game 11 whose first score is the mood (6 best, 1 worst).
        ExtractorGames extractor = new ExtractorGames(app);
        extractor.open();
        // Reads back only the mood game's results for this profile.
        Result[] moods = extractor.getResults(new int[]{Game.MOOD.gameNumber}, rose.getId(), true, null);
        extractor.close();
        assertEquals(1, moods.length);
        // The good icon is stored as 5 on the 1 to 6 scale.
        assertEquals(5, moods[0].getScore().getScore1());

        // Asked once a day: the menu shown again asks no more.
        MenuPath.openMenu();
        assertNull(dialogWith(R.id.good_icon));
    }

    @Test
    public void beforeTwentyMinutesOfPlayTheMenuDoesNotAskForTheMood() {
        playedToday(19);
        MenuPath.openMenu();
        assertNull(dialogWith(R.id.good_icon));
    }

    @Test
    public void theDayAfterTheFirstLaunchTheMenuShowsTheNextTip() throws IOException {
        firstLaunchDaysAgo(1);
        // The tips file lives in the app's resources path; a fresh install has no folder, so it is
        // created.
        File resources = new File(AppResourcesManager.getAppResourcesManager(app).getPathResources());
        resources.mkdirs();
        try (FileWriter tips = new FileWriter(new File(resources, "tips.json"))) {
            // Two tips in the file, so the counter for the first reads 1/2.
            tips.write("{\"messages\":[{\"day\":1,\"shortMessage\":\"Drink water\",\"message\":\"A glass every hour.\",\"icon\":\"\"},"
                    + "{\"day\":2,\"shortMessage\":\"Walk\",\"message\":\"Ten minutes a day.\",\"icon\":\"\"}]}");
        }
        MenuPath.openMenu();

        Dialog tip = dialogWith(R.id.content_dialog_short_message);
        assertNotNull(tip);
        assertEquals("Drink water", ((TextView) tip.findViewById(R.id.content_dialog_short_message)).getText().toString());
        assertEquals("1/2", ((TextView) tip.findViewById(R.id.content_dialog_number_message)).getText().toString());
        // A day with a tip shows no daily-game dialog.
        assertNull(dialogWith(R.id.title_game));
    }

    @Test
    public void withoutTipTheMenuShowsTheDailyGame() {
        // No tips.json is written, so the daily game comes instead.
        firstLaunchDaysAgo(1);
        MenuAppliActivity menu = MenuPath.openMenu();

        Dialog daily = dialogWith(R.id.title_game);
        assertNotNull(daily);
        assertEquals(menu.getString(R.string.daily_game_title), ((TextView) daily.findViewById(R.id.title)).getText().toString());
        // The first daily game is the first visible game.
        assertEquals(menu.getString(R.string.title_game_snowball_effect).toLowerCase(),
                ((TextView) daily.findViewById(R.id.title_game)).getText().toString().toLowerCase());
        // "Continue" starts the daily game (the new account's trial period is running).
        daily.findViewById(R.id.left_button).performClick();
        assertFalse(daily.isShowing());
        // The daily game goes through the splash screen, with the current game already set.
        assertTrue(next(menu) instanceof SplashActivity);
        assertEquals(Game.SNOWBALL_EFFECT, Game.currentGame);
    }

    @Test
    public void aBreakTimeDailyGameStartsTheExercisesOfItsCategory() {
        firstLaunchDaysAgo(1);
        // Today's daily game is the visible game at this index (kept for the day).
        int index = java.util.Arrays.asList(app.getResources().getStringArray(R.array.visible_game_list)).indexOf("BREAK_TIME_SPRING");
        // The day key must use the same MMdd format the menu writes; when it matches today, the
        // menu reuses the stored index instead of choosing a game.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("dailyGameIndex", index)
                .putString("dailyGameDay", new SimpleDateFormat("MMdd").format(new java.util.Date())).apply();
        MenuAppliActivity menu = MenuPath.openMenu();

        Dialog daily = dialogWith(R.id.title_game);
        assertEquals(menu.getString(R.string.title_game_break_time_spring).toLowerCase(),
                ((TextView) daily.findViewById(R.id.title_game)).getText().toString().toLowerCase());
        daily.findViewById(R.id.left_button).performClick();
        Activity splash = next(menu);
        // The splash's 3000 ms must pass before it starts the instructions.
        idle(3000);
        Activity instructions = next(splash);
        assertTrue(instructions instanceof InstructionsActivity);
        // The mode comes from the break-time mnemonic, as it does for a tile.
        assertEquals("SPRING", Game.currentGame.mode);
    }

    @Test
    public void onTheDayOfTheFirstLaunchTheMenuShowsNeitherTipNorDailyGame() {
        // 0 days back means the first launch is today.
        firstLaunchDaysAgo(0);
        MenuPath.openMenu();
        assertNull(dialogWith(R.id.title_game));
        assertNull(dialogWith(R.id.content_dialog_short_message));
    }

    /** Results of today lasting the given minutes in all. */
    private void playedToday(int minutes) {
        Score score = new Score();
        score.setScores(5, 5);
        // The time is in milliseconds: 21 minutes gives 1,260,000.
        score.setTime(minutes * 60000L);
        score.setGameFinished();
        ExtractorGames extractor = new ExtractorGames(app);
        extractor.open();
        // A single result carries the whole play time for today.
        extractor.insertResult(new Result(rose.getId(), Game.WHACKAMOLE.gameNumber, 1, score, 0));
        extractor.close();
    }

    /** The date the device was first verified (written with the account data). */
    private void firstLaunchDaysAgo(int days) {
        Calendar day = Calendar.getInstance();
        // Going back whole days keeps the time of day; the date is written as local time in
        // yyyy-MM-dd HH:mm:ss.
        day.add(Calendar.DATE, -days);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("firstLaunch", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day.getTime())).apply();
    }
}
