/*
 * Plays ten-question music games for each kind of clip and checks an undersized category directly
 * on the database. playTenClips walks the menu and waits for the first question. For each question
 * it finds the right button by matching the media player's data source to an entry of audios.json,
 * then taps a wrong button on the first question and the right one after. The nine-clip test skips
 * the screens: it fills the extractor with nine clips and asks SoundDatabase for ten challenges.
 * The media info set before each test is what lets the shadow player accept the clips.
 */
package com.teltano.games.legacy.games.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.Button;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.StandIn;
import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorResources;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.PlayGame;
import com.teltano.games.legacy.games.music.models.SoundDatabase;
import com.teltano.stimart.common.models.AppResourcesManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The clips and their descriptions come from audios.json and audios/ of the resources the app
 * downloads from the stand-in server. The test hears which clip plays from the media player.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The four answer buttons; both rightAnswer and the wrong pick on the first question search
     * only these.
     */
    private static final int[] ANSWERS = {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4};

    /**
     * Runs before every test. The same info is given for every data source: a 400 ms duration and
     * no preparation delay.
     */
    @Before
    public void aDeviceThatPlaysTheClips() {
        // The clips are short WAV files; Robolectric's media player only needs to know their length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @Test
    public void everydaySounds() throws Exception {
        playTenClips(R.id.first_choice, 1);
    }

    @Test
    public void animalCalls() throws Exception {
        playTenClips(R.id.second_choice, 2);
    }

    @Test
    public void instruments() throws Exception {
        playTenClips(R.id.third_choice, 3);
    }

    /** At level 1 the music quiz asks for the composer. */
    @Test
    public void musicQuiz() throws Exception {
        playTenClips(R.id.four_choice, 1);
    }

    /** A category with fewer clips than a game's ten questions gives no game (the app then asks for the resources). */
    @Test
    public void aCategoryOfNineClipsGivesNoQuestions() throws Exception {
        // The managers are obtained with the application before the extractor and database are
        // built on it.
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getAppManager(app);
        AppResourcesManager.getAppResourcesManager(app);
        JSONArray clips = new JSONArray();
        for (int i = 1; i <= 9; i++) {
            // Nine COMMON clips, with even numbers under home (4 clips) and odd numbers under
            // street (5 clips).
            clips.put(new JSONObject().put("serverId", i).put("title", "Sound " + i).put("category", "COMMON")
                    .put("subCategory", i % 2 == 0 ? "home" : "street").put("filename", "sound" + i + ".wav"));
        }
        ExtractorResources extractor = new ExtractorResources(app);
        // The extractor is opened before the insert and closed right after it.
        extractor.open();
        extractor.insertAudiosList(clips);
        extractor.close();
        // Game and mode are global state; they are set here because no menu is walked in this
        // test.
        Game.currentGame = Game.MUSIC;
        Game.currentGame.mode = "son";

        // Nine clips cannot fill ten questions, so getChallenges(1, 10) must return null.
        assertNull(new SoundDatabase(app).getChallenges(1, 10));
    }

    private PlayGame play;

    /** Chooses the kind of clips, then ten questions, the first answered wrong. */
    private void playTenClips(int kind, int level) throws Exception {
        play = PlayGame.fromMenuWithResources("MUSIC");
        play.next();
        play.clickThenNext(kind);
        play.level(level);
        MusicActivity game = (MusicActivity) play.start();
        // The first question must be ready before rightAnswer reads the player's data source.
        waitForTheQuestion();
        for (int question = 0; question < 10; question++) {
            Button right = rightAnswer(game);
            Button tap = right;
            if (question == 0) {
                // tap ends on the last of the four buttons that is not the right one: if the right
                // answer is btnAnswer4, btnAnswer3 is tapped.
                for (int id : ANSWERS) if (game.findViewById(id) != right) tap = game.findViewById(id);
            }
            PlayGame.tap(tap);
            // A 3 s idle after each answer, before the next question's clip is read.
            PlayGame.idle(3000);
        }
        Dialog dialog = PlayGame.waitForDialog(game);
        assertTrue(PlayGame.texts(dialog.getWindow().getDecorView()).contains("Well done Rose!"));
        Result result = play.lastResult(Game.MUSIC);
        // One wrong answer out of ten gives score1 9 and score2 1.
        assertEquals(9, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
    }

    /** The button naming the clip the player hears (its title, or at the quiz's level 1 its composer). */
    private static Button rightAnswer(MusicActivity game) throws Exception {
        DataSource playing = shadowOf(game.mediaPlayer).getDataSource();
        // The file is read again on every call, from a relative path resolved against the working
        // directory.
        JSONArray clips = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/server/data/resources/audios.json")), StandardCharsets.UTF_8)).getJSONArray("audios");
        for (int i = 0; i < clips.length(); i++) {
            JSONObject clip = clips.getJSONObject(i);
            // The path is rebuilt as the audio folder plus the file name; equal data sources then
            // identify the clip that is playing.
            String path = AppResourcesManager.getAppResourcesManager().getPathAudios() + clip.getString("filename");
            if (DataSource.toDataSource(path).equals(playing)) {
                for (int id : ANSWERS) {
                    String text = ((Button) game.findViewById(id)).getText().toString();
                    // The first button whose text equals the clip's title or its author is the
                    // right one.
                    if (text.equals(clip.getString("title")) || text.equals(clip.optString("author"))) return game.findViewById(id);
                }
            }
        }
        // Reached when no clip of the list matches what is playing, or no button carries its text.
        throw new AssertionError("no answer for " + playing);
    }

    private static void waitForTheQuestion() {
        // Twenty passes: 4 s of idling and 2 s of real time in all, so the question can be
        // prepared.
        for (int i = 0; i < 20; i++) {
            PlayGame.idle(200);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
