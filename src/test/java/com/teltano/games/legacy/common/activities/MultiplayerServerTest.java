/*
 * Drives the multiplayer hub and the online-mode screens under Robolectric, with the StandIn rule
 * answering every server request. setUp logs this device into one account and lets the menu's
 * synchronisation bring in and select a profile that was created from another serial. It then
 * registers a second account whose person acts as the opponent. Each test seeds games and results
 * through raw standIn.call requests, opens the hub with openHub (which waits for the hub's
 * asynchronous answers), and drives it with tapRow, search and MenuPath. It then checks either the
 * views or the games recorded in the StandIn store.
 */
package com.teltano.games.legacy.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.OnlineGameResult;
import com.teltano.games.legacy.games.sudoku.activities.ChooseSudokuGameActivity;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.stimart.common.activities.MainActivity;
import com.teltano.stimart.common.models.Person;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.Store;

/**
 * Online play against the stand-in (MultiplayerDialogActivity, OnlineModeActivity and the tasks
 * they start): Rose plays on this device, connected to Jane's account; Bob plays on his own
 * phone.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerServerTest {

    /** A 4x4 grid (level 1), 0 for the cells to fill. */
    private static final String BOBS_GRID = "1 0 3 0 0 4 0 2 2 0 4 0 0 3 0 1";

    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the ANDROID_ID that giveAnAndroidId gave the application. It is sent as serialNumber
     * so that calls made here for this device match the requests the app makes itself.
     */
    private String serial;
    /**
     * jane and bobUser are the account ids returned by addAccount, while rose and bob are the
     * person serverIds returned by addPerson. All four are passed back in the startGame and
     * createResult parameters.
     */
    private int jane, rose, bobUser, bob;
    private MenuAppliActivity menu;

    @Before
    public void setUp() {
        MenuPath.reset();
        StandIn.giveAnAndroidId(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This must be read after giveAnAndroidId so that the id is set.
        serial = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        jane = standIn.store().addAccount("jane@example.com", "Jane", "abcdef");
        // Logs this serial into the first account, so the app's own requests count as that
        // account's device.
        standIn.call("login&serialNumber=" + serial + "&email=Jane&password=abcdef");
        // Rose was made on Jane's tablet: the menu's synchronisation brings her, and selects her.
        standIn.call("login&serialNumber=tablet-2&email=Jane&password=abcdef");
        // The person is added from the other serial, so this device only learns of it through
        // synchronisation. If serverId is missing, optInt gives 0, and the assertion after the
        // wait then fails.
        rose = json(standIn.call("addPerson&serialNumber=tablet-2&name=Martin&firstname=Rose")).optInt("serverId");
        menu = MenuPath.openMenu();
        // Polls by idling the main looper 100 ms per try until MainActivity's static step reaches
        // STEP_ALL_DONE. The selected-person check below only holds once synchronisation has
        // ended.
        StandIn.waitFor(() -> {
            MenuPath.idle(100);
            return MainActivity.currentStep == MainActivity.STEP_ALL_DONE;
        });
        // The two values are compared as strings because getServerId returns a String.
        assertEquals(String.valueOf(rose), Person.currentPerson.getServerId());

        // The opponent's account logs in on its own serial, so the games it starts come from a
        // different device.
        bobUser = standIn.store().addAccount("bob@example.com", "Bob", "pw");
        standIn.call("login&serialNumber=bob-phone&email=Bob&password=pw");
        bob = json(standIn.call("addPerson&serialNumber=bob-phone&name=Smith&firstname=Bob")).optInt("serverId");
    }

    @Test
    public void theHubShowsScoreRankOpponentsAndThePlayedAndWaitingGames() {
        // This creates three games for the hub. In the first, bob scores 50 and rose then scores
        // 80, so rose has won it. In the second, bob scores 60 and rose has not played, so it is
        // received. The QUIZZLE game is sent by rose, who scores 70 while bob has not played, so
        // it is waiting. Hence openHub(3) and one game of each type below.
        int won = bobChallengesRose("SUDOKU", 50);
        play(serial, rose, "SUDOKU", won, 80);
        bobChallengesRose("SUDOKU", 60);
        // This game is started from this device's serial with rose as creator and bob as opponent,
        // and carries no gameContent.
        int sent = json(standIn.call("startGame&serialNumber=" + serial + "&game=QUIZZLE&level=2&personId=" + rose
                + "&userId=" + jane + "&opponentUserId=" + bobUser + "&opponentPersonId=" + bob)).optJSONObject("game").optInt("id");
        play(serial, rose, "QUIZZLE", sent, 70);

        MultiplayerDialogActivity hub = openHub(3);

        assertEquals("Score: 3", text(hub, R.id.score_textview));
        assertEquals("Rank 1", text(hub, R.id.rank_textview));
        assertEquals("Victories: 1", text(hub, R.id.victory_textview));
        RecyclerView opponents = hub.findViewById(R.id.opponent_list);
        assertEquals(2, opponents.getAdapter().getItemCount());
        // Row 0 shows every game (as answerTheChallenge's comment has it) and row 1 is the single
        // opponent, which is why the count above is 2. Tapping row 1 retitles the list with his
        // name.
        tapRow(opponents, 1);
        assertEquals(hub.getString(R.string.against_opponent_games, "Bob"), text(hub, R.id.title_tv));
        ListAdapter games = ((ListView) hub.findViewById(R.id.games_recap_listview)).getAdapter();
        assertEquals(3, games.getCount());
        // The type codes are counted as 2 for received, 1 for sent and waiting, and 0 for played.
        // The assertion message names them in the order of the joined string.
        int received = 0, waiting = 0, played = 0;
        for (int i = 0; i < games.getCount(); i++) {
            int type = ((OnlineGameResult) games.getItem(i)).getType();
            if (type == 2) received++;
            if (type == 1) waiting++;
            if (type == 0) played++;
        }
        assertEquals("received, sent, played", "1 1 1", received + " " + waiting + " " + played);
    }

    @Test
    public void answeringAChallengePlaysTheChallengersGrid() {
        // The challenge is the only game, so the hub is opened with a count of 1.
        int challenge = bobChallengesRose("SUDOKU", 60);

        Activity sudoku = answerTheChallenge(openHub(1));

        // Answering must keep the challenge's id on Game.currentGame and show the grid sent as
        // gameContent, with 0 for each cell left to fill.
        assertEquals(challenge, Game.currentGame.onlineGameId);
        assertEquals(BOBS_GRID, shownGrid(sudoku));
    }

    @Test
    public void aChallengeIsStartedAgainstAnOpponentFoundBySearch() {
        // No game exists yet, so the hub must report 0 in its three lists.
        MultiplayerDialogActivity hub = openHub(0);
        // The game tile is found by its lower-case mnemo in the hub's own list, so its position
        // follows whatever order the hub offers.
        tapRow(hub.findViewById(R.id.opponent_list), 0);
        RecyclerView games = hub.findViewById(R.id.multi_game_list);
        tapRow(games, hub.onlineGamesMnemos.indexOf("sudoku"));
        // With row 0 of the opponent list picked rather than a named opponent, Play leads to the
        // search screen.
        Activity online = MenuPath.next(hub);
        assertTrue(online instanceof OnlineModeActivity);

        // Waiting first for an adapter lets the first load end, so the waits inside search only
        // see the answers to the searches themselves.
        ListView found = online.findViewById(R.id.search_result_list);
        // The screen first lists Rose's recent opponents (none yet); she searches after that.
        StandIn.waitFor(() -> found.getAdapter() != null);
        // search returns only when the adapter holds exactly the expected count, here 1 for "bo"
        // and then 0 for "zorro".
        search(online, "bo", 1);
        assertEquals(online.getString(R.string.users_found), text(online, R.id.search_result_list_tv));
        // A pseudo nobody has.
        search(online, "zorro", 0);
        assertEquals(online.getString(R.string.no_users_found), text(online, R.id.search_result_list_tv));
        search(online, "bo", 1);
        // The row view is built straight from the adapter, so a tap is simulated without a layout
        // pass.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals("Bob", text(online, R.id.opponent_tv));

        // The chain goes from Play to the mode choice, then the easy level, then Start on the
        // instructions screen.
        Activity choice = MenuPath.click(online, R.id.play_bt);
        Activity level = MenuPath.click(choice, R.id.first_choice);
        Activity instructions = MenuPath.click(level, R.id.easy);
        Activity sudoku = MenuPath.click(instructions, R.id.start);
        assertTrue(sudoku instanceof SudokuActivity);

        // The game is looked up in the store by the id the app kept on Game.currentGame.
        // gameContent is trimmed because shownGrid has no surrounding spaces.
        Store.OnlineGame started = standIn.store().games.get(Game.currentGame.onlineGameId);
        assertNotNull(started);
        assertEquals("SUDOKU", started.game);
        assertEquals(rose, started.creator.personId);
        assertEquals(bobUser, started.opponent.userId);
        assertEquals(shownGrid(sudoku), started.gameContent.trim());
    }

    @Test
    public void afterAnAnswerANewChallengeToTheOpponentPickedInTheHubIsANewGameInTheChosenMode() {
        int challenge = bobChallengesRose("SUDOKU", 60);
        // The answered game's screen is finished so that the hub can open again from the menu. The
        // answered challenge is still the only game, hence the count of 1.
        answerTheChallenge(openHub(1)).finish();

        MultiplayerDialogActivity hub = openHub(1);
        // Picking the opponent's own row (1) skips the search screen, so Play goes straight to
        // ChooseSudokuGameActivity.
        tapRow(hub.findViewById(R.id.opponent_list), 1);
        tapRow(hub.findViewById(R.id.multi_game_list), hub.onlineGamesMnemos.indexOf("sudoku"));
        Activity choice = MenuPath.next(hub);
        assertTrue(choice instanceof ChooseSudokuGameActivity);
        Activity level = MenuPath.click(choice, R.id.first_choice);
        Activity instructions = MenuPath.click(level, R.id.easy);
        Activity sudoku = MenuPath.click(instructions, R.id.start);
        assertTrue(sudoku instanceof SudokuActivity);

        Store.OnlineGame started = standIn.store().games.get(Game.currentGame.onlineGameId);
        // A new id shows the app started a new game rather than reusing the challenge. "digits" is
        // the mode that first_choice gives.
        assertTrue(started.id != challenge);
        assertEquals(rose, started.creator.personId);
        assertEquals(bob, started.opponent.personId);
        assertEquals("digits", started.gameMode);
    }

    @Test
    public void everyGameTheHubOffersHasAScreenAfterTheOpponentsPlayButton() throws Exception {
        // Play on the opponent screen opens the screen that follows it in the game's screens.
        MultiplayerDialogActivity hub = openHub(0);
        // This guard keeps the loop from passing with nothing in it.
        assertTrue(hub.onlineGamesMnemos.size() > 0);
        for (String mnemo : hub.onlineGamesMnemos) {
            // The hub's mnemos are lower case, as "sudoku" is above, while getGameByMnemo is given
            // the upper-case form.
            Game.currentGame = Game.getGameByMnemo(mnemo.toUpperCase());
            Game.currentGame.resetParameters();
            // Online mode is set after resetParameters, so getNextActivity resolves the screen
            // that follows OnlineModeActivity in the online flow.
            Game.currentGame.onlineMode = true;
            assertNotNull(mnemo, Game.currentGame.getNextActivity(OnlineModeActivity.class));
        }
    }

    /** Plays the challenge received from the hub's list of all games; returns the game's screen. */
    private static Activity answerTheChallenge(MultiplayerDialogActivity hub) {
        // Row 0 lists all games. Callers have only the challenge, so the first recap row holds its
        // Play button.
        tapRow(hub.findViewById(R.id.opponent_list), 0);
        ListView list = hub.findViewById(R.id.games_recap_listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.play_button).performClick();
        Activity splash = MenuPath.next(hub);
        assertTrue(splash instanceof SplashActivity);
        // Idles 3000 ms so the splash screen moves on before the next started activity is read.
        MenuPath.idle(3000);
        // The answer skips the saved-game, players and level screens: on to the instructions
        // when the game is marked online (its menu tile has been shown), else to the game.
        Activity sudoku = MenuPath.next(splash);
        if (sudoku instanceof InstructionsActivity) sudoku = MenuPath.click(sudoku, R.id.start);
        assertTrue(sudoku instanceof SudokuActivity);
        return sudoku;
    }

    /** Bob, on his phone, challenges Rose at the game with his grid and scores; returns the game's id. */
    private int bobChallengesRose(String game, int points) {
        // Spaces become '+' so the grid stays one query value, where '+' decodes back to a space.
        // Level 1 matches the 4x4 grid. If the response has no "game" object, optJSONObject
        // returns null and the chained call throws.
        int id = json(standIn.call("startGame&serialNumber=bob-phone&game=" + game + "&level=1&gameMode=digits&personId=" + bob
                + "&userId=" + bobUser + "&opponentUserId=" + jane + "&opponentPersonId=" + rose
                + "&gameContent=" + BOBS_GRID.replace(' ', '+'))).optJSONObject("game").optInt("id");
        // bob's result is sent at once, so the challenge reaches rose already carrying his score.
        play("bob-phone", bob, game, id, points);
        return id;
    }

    /** The result of a player in an online game, as the player's device sends it. */
    private void play(String device, int person, String game, int onlineGame, int points) {
        // The date is already form-encoded in the query, and the level is always 1.
        standIn.call("createResult&serialNumber=" + device + "&serverId=" + person + "&game=" + game + "&level=1&points=" + points
                + "&onlineGameId=" + onlineGame + "&date=2024-05-02+10%3A00%3A00");
    }

    /** The menu's multiplayer button, and the hub once its four answers are in (with this many games). */
    private MultiplayerDialogActivity openHub(int games) {
        // The hub is the next activity started from the menu after the multiplayer button is
        // clicked.
        menu.findViewById(R.id.menu_button_multiplayer).performClick();
        MultiplayerDialogActivity hub = (MultiplayerDialogActivity) MenuPath.next(menu);
        // The hub is ready once the rank text is filled, the opponent list exists and the three
        // game lists add up to exactly the given count. Callers must therefore pass the number of
        // games they created.
        StandIn.waitFor(() -> text(hub, R.id.rank_textview).length() > 0 && hub.opponentList != null
                && hub.receivedGamesList.size() + hub.sentGamesList.size() + hub.playedGamesList.size() == games);
        return hub;
    }

    /** Clicks the row of a horizontal list, as a tap on it does. */
    private static void tapRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The list is measured and laid out in a 4000 by 1000 box, wide enough for a horizontal
        // row of items. Without this layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 4000, 1000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " of " + adapter.getItemCount(), holder);
        holder.itemView.performClick();
        // idle(0) runs the work the click posted to the main looper before the caller reads the
        // views.
        MenuPath.idle(0);
    }

    /** Searches the server for a pseudo and waits for the list of the players found. */
    private static void search(Activity online, String query, int found) {
        ((EditText) online.findViewById(R.id.search_et)).setText(query);
        online.findViewById(R.id.search_bt).performClick();
        ListView list = online.findViewById(R.id.search_result_list);
        // Both conditions are needed because the adapter may be null before the first answer
        // arrives.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == found);
    }

    /** The grid the sudoku screen shows, 0 for the cells to fill. */
    private static String shownGrid(Activity sudoku) {
        GridView grid = sudoku.findViewById(R.id.sudoku_gridview);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String digit = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.digit)).getText().toString();
            // A space goes before every cell but the first, and an empty cell text becomes "0",
            // giving the same format as BOBS_GRID.
            cells.append(i == 0 ? "" : " ").append(digit.isEmpty() ? "0" : digit);
        }
        return cells.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject json(String text) {
        assertNotNull(text);
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            // A response that fails to parse is reported with its text, so the failure shows what
            // the server answered.
            throw new AssertionError(text, e);
        }
    }
}
