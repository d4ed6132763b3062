/*
 * Exercises SynchronizationData against the StandIn server, with this device logged into one
 * account. The tests seed local profiles and results through ExtractorGames, and remote data
 * through raw standIn.call requests from other serials. They then either open the menu, whose own
 * synchronisation runs in the background and is polled with waitFor, or call SynchronizationData's
 * methods directly in order. Afterwards they compare the store's persons, results and games with
 * the local database. Each read helper opens its own extractor and closes it after one query.
 */
package com.teltano.games.legacy.common.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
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

import java.net.URLEncoder;
import java.util.Hashtable;

import standin.server.Store;

/**
 * The data synchronisation (SynchronizationData on Synchronization) against the stand-in: the
 * persons and results of this device go up, the persons of the account come back, and so do the
 * results and champion trophies won elsewhere. This device is connected to Jane's account.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationDataTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private String serial;
    private int jane;

    @Before
    public void setUp() {
        MenuPath.reset();
        StandIn.giveAnAndroidId(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This is read after giveAnAndroidId so that the id exists, and it is used as this
        // device's serialNumber in the login below.
        serial = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        jane = standIn.store().addAccount("jane@example.com", "Jane", "abcdef");
        standIn.call("login&serialNumber=" + serial + "&email=Jane&password=abcdef");
    }

    @Test
    public void whenTheMenuOpensPersonsAndResultsGoUpAndTheAccountsPersonsComeBack() throws Exception {
        Person rose = MenuPath.addPerson("Rose", "Martin");
        // onlineGameId 0 marks a plain result rather than an online answer.
        insertResult(rose, 80, 0);
        // Jane's other device added Paul.
        standIn.call("login&serialNumber=tablet-2&email=Jane&password=abcdef");
        // Paul exists only on the server, added from the other serial.
        standIn.call("addPerson&serialNumber=tablet-2&name=Martin&firstname=Paul");

        MenuPath.openMenu();
        // Results reach the server only after their person has, so once any result is in, the
        // person can be looked up.
        StandIn.waitFor(() -> !standIn.store().results.isEmpty());

        Store.Person roseUp = personUp("Rose");
        assertEquals("Martin", roseUp.name);
        Store.Result resultUp = standIn.store().results.values().iterator().next();
        // The result names the person by server id, which shows the person went up and got its id
        // before the result did.
        assertEquals(roseUp.serverId, resultUp.personId);
        assertEquals("QUIZZLE", resultUp.game);
        // The store keeps request fields as strings. Level 2 and points 80 come from insertResult.
        assertEquals("80", resultUp.fields.get("points"));
        assertEquals("2", resultUp.fields.get("level"));
        // The server ids come back to the local rows after the upload, so this waits for a
        // non-null person id and a non-zero result id.
        StandIn.waitFor(() -> local(rose.getId()).getServerId() != null && results(rose.getId())[0].getServerId() != 0);
        assertEquals(String.valueOf(roseUp.serverId), local(rose.getId()).getServerId());
        // Kept on the device (keep_results_locally), with the server's id.
        assertEquals(resultUp.serverId, results(rose.getId())[0].getServerId());
        // Paul arrives through the account's persons, under the family name that localByName
        // always uses.
        StandIn.waitFor(() -> localByName("Paul") != null);
        assertEquals(String.valueOf(personUp("Paul").serverId), localByName("Paul").getServerId());
    }

    @Test
    public void theMenusSynchroButtonSendsAnAnsweredChallengeAndTheChampionTrophiesComeBack() throws Exception {
        Person rose = MenuPath.addPerson("Rose", "Martin");
        MenuAppliActivity menu = MenuPath.openMenu();
        // The menu's own synchronisations (data, then resources) are over.
        StandIn.waitFor(() -> {
            // The app's synchronisations are waited for here so the later synchro button does not
            // run alongside them.
            MenuPath.idle(100);
            return MainActivity.currentStep == MainActivity.STEP_ALL_DONE;
        });
        // The local profile keeps its server id as a string.
        int roseId = Integer.parseInt(local(rose.getId()).getServerId());
        // Bob, on his own device, challenges Rose at QUIZZLE and scores 50.
        int bobUser = standIn.store().addAccount("bob@example.com", "Bob", "pw");
        standIn.call("login&serialNumber=bob-phone&email=Bob&password=pw");
        int bob = json(standIn.call("addPerson&serialNumber=bob-phone&name=Smith&firstname=Bob")).getInt("serverId");
        // The challenge names this account and rose's server person as its opponent.
        int game = json(standIn.call("startGame&serialNumber=bob-phone&game=QUIZZLE&level=2&personId=" + bob
                + "&userId=" + bobUser + "&opponentUserId=" + jane + "&opponentPersonId=" + roseId)).getJSONObject("game").getInt("id");
        // The opponent scores 50 against rose's 80, so rose wins this game.
        standIn.call("createResult&serialNumber=bob-phone&serverId=" + bob + "&game=QUIZZLE&level=2&points=50&onlineGameId=" + game
                + "&date=" + URLEncoder.encode("2024-05-02 10:00:00", "UTF-8"));
        // Rose answered on this device and scored 80.
        insertResult(rose, 80, game);

        menu.findViewById(R.id.menu_button_synchro).performClick();
        MenuPath.dialogWith(R.id.buttonSynchro).findViewById(R.id.buttonSynchro).performClick();
        // The begin button's id lives in the other R class that is imported by its full name.
        int begin = com.teltano.stimart.R.id.button_begin_synchro;
        // The synchro runs through three clicks: the menu button, the dialog's synchro button,
        // then the begin button.
        MenuPath.dialogWith(begin).findViewById(begin).performClick();

        // The game counts as finished in the store only once both results are in. The champion
        // trophies then come back into the local awarded list.
        StandIn.waitFor(() -> standIn.store().games.get(game).finished());
        StandIn.waitFor(() -> awarded(rose.getId()).contains("QUIZZLE-SUPER_CHAMPION"));
        assertTrue(awarded(rose.getId()).contains("QUIZZLE-CHAMPION"));
    }

    @Test
    public void outOfVisitModeTheResultsPlayedElsewhereComeBack() throws Exception {
        // Rose plays on Jane's other device too.
        standIn.call("login&serialNumber=tablet-2&email=Jane&password=abcdef");
        // Rose is created only on the other serial, so this device holds no profile for her yet.
        int rose = json(standIn.call("addPerson&serialNumber=tablet-2&name=Martin&firstname=Rose")).getInt("serverId");
        int played = json(standIn.call("createResult&serialNumber=tablet-2&serverId=" + rose + "&game=CALCULUS&level=3"
                + "&points=64&duration=90000&date=" + URLEncoder.encode("2024-05-02 10:00:00", "UTF-8"))).getInt("resultId");
        // The database is created through the games' extractor first, as the menu does.
        ExtractorGames games = new ExtractorGames(app);
        // Opening and closing the extractor creates the database before SynchronizationData uses
        // it.
        games.open();
        games.close();
        standIn.checkDevice(app);
        SynchronizationData synchronization = new SynchronizationData(app, PreferenceManager.getDefaultSharedPreferences(app), "data");
        // getPersons has to run before getResults so the remote person gets a local profile the
        // result can attach to.
        synchronization.sendNewPersons(app);
        synchronization.getPersons();

        // What doAddResult does for an account out of visit mode (the stand-in keeps every device in it).
        Hashtable<Integer, String> dates = synchronization.getResults(new Hashtable<>());

        // The returned table is keyed by local person id, so the expected date is read under the
        // id the profile got here.
        int local = localByName("Rose").getId();
        Result back = results(local)[0];
        assertEquals(played, back.getServerId());
        assertEquals(Game.CALCULUS.gameNumber, back.getGameId());
        assertEquals(64, back.getScore().getNbPoints());
        assertEquals("2024-05-02 10:00:00", dates.get(local));
    }

    @Test
    public void aResultTheServerRefusesIsNotDeletedWhenResultsAreNotKeptLocally() throws Exception {
        // A profile whose server person the server no longer has.
        Person rose = MenuPath.addPerson("Rose", "Martin");
        ExtractorGames extractor = new ExtractorGames(app);
        extractor.open();
        // 999 is a server id that the store never issued, so the server refuses results for it.
        extractor.setServerId(rose, "999");
        extractor.close();
        insertResult(rose, 80, 0);
        standIn.checkDevice(app);

        // false keeps results off the device. The test checks the refused result is kept anyway.
        new SynchronizationData(app, PreferenceManager.getDefaultSharedPreferences(app), "data").addResults(false);

        // The last logged request is createResult, so the result was sent. The refusal then left
        // it stored with server id 0.
        assertEquals("createResult", standIn.store().requestLog.get(standIn.store().requestLog.size() - 1));
        assertEquals(1, results(rose.getId()).length);
        assertEquals(0, results(rose.getId())[0].getServerId());
    }

    /** A finished QUIZZLE result of the person, stored as a game stores it. */
    private void insertResult(Person person, int points, int onlineGameId) {
        Score score = new Score();
        // Points go in the last slot, which the server stores under "points".
        score.setScores(8, 2, -1, -1, -1, -1, points);
        score.setTime(65000);
        score.setGameFinished();
        ExtractorGames extractor = new ExtractorGames(app);
        extractor.open();
        extractor.insertResult(new Result(person.getId(), Game.QUIZZLE.gameNumber, 2, score, onlineGameId));
        extractor.close();
    }

    private Store.Person personUp(String firstname) {
        // The persons map is read under the store's own lock.
        synchronized (standIn.store()) {
            for (Store.Person person : standIn.store().persons.values()) {
                if (person.firstname.equals(firstname)) return person;
            }
        }
        // Finding no person fails the test rather than returning null.
        throw new AssertionError(firstname + " is not on the server");
    }

    private Person local(int id) {
        ExtractorGames extractor = new ExtractorGames(app);
        extractor.open();
        Person person = extractor.getPersonById(id);
        extractor.close();
        return person;
    }

    private Person localByName(String firstname) {
        ExtractorGames extractor = new ExtractorGames(app);
        extractor.open();
        Person person = extractor.getResidentWithNameFirstname("Martin", firstname);
        extractor.close();
        return person;
    }

    private Result[] results(int personId) {
        ExtractorGames extractor = new ExtractorGames(app);
        extractor.open();
        Result[] results = extractor.getResultsWithCondition("", personId, false);
        extractor.close();
        return results;
    }

    private java.util.List<String> awarded(int personId) {
        ExtractorGames extractor = new ExtractorGames(app);
        extractor.open();
        java.util.List<String> trophies = extractor.getAwardedTrophies(personId);
        extractor.close();
        return trophies;
    }

    private static JSONObject json(String text) {
        assertNotNull(text);
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new AssertionError(text, e);
        }
    }
}
