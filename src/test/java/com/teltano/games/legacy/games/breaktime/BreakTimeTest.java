/*
 * Drives the break-time tiles under Robolectric from a menu whose resources have been downloaded
 * and which has a profile added. Each test starts one tile through PlayGame.play. It then moves
 * the looper clock with PlayGame.idle to check timed changes: exercise titles, breathing prompts,
 * the video length and the closing score dialog. The helpers objects, objectView and breathText
 * read the quiet-time frame's children, and they identify each object by the
 * EnvironmentModel.ObjectOnEnvironment set as the tag of its QuietTimeObjectView. Teardown closes
 * every game PlayGame opened and then calls StandIn.newProcess before the next test's setup runs.
 */
package com.teltano.games.legacy.games.breaktime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.StandIn;
import com.brimevel.utils.MediaPlayerManager;
import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.activities.MenuPath;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.breaktime.activities.CocoSaysActivity;
import com.teltano.games.legacy.games.breaktime.activities.CreateChoregraphyActivity;
import com.teltano.games.legacy.games.breaktime.activities.GifExercisesActivity;
import com.teltano.games.legacy.games.breaktime.activities.MultipleExercisesActivity;
import com.teltano.games.legacy.games.breaktime.activities.QuietTimeActivity;
import com.teltano.games.legacy.games.breaktime.activities.VideoExercisesActivity;
import com.teltano.games.legacy.games.breaktime.models.BreakModel;
import com.teltano.games.legacy.games.breaktime.models.EnvironmentModel;
import com.teltano.games.legacy.games.breaktime.views.QuietTimeObjectView;
import com.teltano.games.legacy.games.PlayGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The break-time tiles of the menu, with their content brought by the app's resources download from
 * the stand-in server (stubs/server/data/resources/break_time). The statue game (FOLLOW_MUSIC) and the
 * played choreography show animated GIFs through android-gif-drawable, whose native decoder does not
 * load on a JVM: they are followed up to the screen that draws the first GIF.
 */
@RunWith(RobolectricTestRunner.class)
public class BreakTimeTest {

    /**
     * JUnit rule applied around every test; the static StandIn calls in setup and teardown are
     * used alongside it.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Robolectric's application for the current test, used as the context for the Android id and
     * for the default preferences read during the wait.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Menu from the second opening, after the profile exists; every test starts its tile from this
     * activity.
     */
    private MenuAppliActivity menu;

    @Before
    public void downloadTheResources() {
        // Order matters here: the menu path is reset, and an Android id and mounted external
        // storage are given, all before the first openMenu, whose resource download the wait below
        // then follows.
        MenuPath.reset();
        StandIn.giveAnAndroidId(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MenuPath.openMenu();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String version = AppManager.getAppManager().getVersionName();
        // The download counts as finished only when the stored version name equals the running
        // app's and managerResourcesStep reads -1. A missing key gives null or 0, so the wait
        // keeps polling until both values are written.
        StandIn.waitFor(() -> version.equals(prefs.getString("current_version_name", null))
                && prefs.getInt("managerResourcesStep", 0) == -1);
        // then a profile, which the menu selects when it opens again
        MenuPath.addPerson("Rose", "Martin");
        // Reopening the menu makes it select the new profile; tests play from this second screen,
        // not the first.
        menu = MenuPath.openMenu();
    }

    @After
    public void close() {
        // Closes the games the test started first, so StandIn.newProcess runs after no game
        // screens are left open.
        PlayGame.closeAll();
        StandIn.newProcess();
    }

    @Test
    public void stretchingShowsEachExerciseWithPictureAndSoundAndEndsWithItsSummary() {
        // Plays the BREAK_TIME_SPRING tile, pressing R.id.start on its instructions, and gets back
        // the first exercise screen.
        Activity screen = PlayGame.play(menu, "BREAK_TIME_SPRING", R.id.start);
        assertTrue(screen instanceof MultipleExercisesActivity);
        TextView title = screen.findViewById(R.id.title_break_activity);
        // Any of the three exercises can come first, so the title is checked for membership rather
        // than a fixed order.
        List<String> titles = Arrays.asList("Neck rolls", "Shoulder shrugs", "Arm stretch");
        String first = title.getText().toString();
        assertTrue(first, titles.contains(first));
        assertNotNull(((android.widget.ImageView) screen.findViewById(R.id.break_exercise_image)).getDrawable());
        // Picture and sound are both checked on the first exercise: the image view holds a
        // drawable and the shared MediaPlayerManager reports audio playing.
        assertTrue(MediaPlayerManager.getInstance().isAudioPlaying());

        // each exercise lasts its twenty seconds, then another one comes
        PlayGame.idle(19000);
        assertEquals(first, title.getText().toString());
        PlayGame.idle(1500);
        assertNotEquals(first, title.getText().toString());
        assertTrue(titles.contains(title.getText().toString()));

        // the break lasts its minute, then tells how long the person has been active today
        assertNull(PlayGame.scoreDialog());
        PlayGame.idle(40000);
        assertTrue(PlayGame.texts(PlayGame.scoreDialog().getWindow().getDecorView()).toString().contains("Today you have been active for"));
        // The result stored for the current profile under Game.BREAK_TIME's number records SPRING
        // as its game mode.
        Result result = PlayGame.currentPersonResult(Game.BREAK_TIME.gameNumber);
        assertEquals("SPRING", result.getScore().getGameMode());
    }

    @Test
    public void quietTimeBreathesWithTheTappedObjectThenShowsAnotherSceneWithIt() {
        QuietTimeActivity screen = (QuietTimeActivity) PlayGame.play(menu, "BREAK_TIME_QUIET_TIME", R.id.start);
        // 100 ms lets the first scene add its object views before they are read.
        PlayGame.idle(100);
        List<String> scene = objects(screen);
        assertTrue(scene.toString(), scene.contains("quiet_bird"));

        // Tapping the bird starts the breathing cycle, and the prompts are traced in order: "in"
        // at 0.1 s, "hold" after 4 s, "out" after 3 s more. After another 4 s, 11.1 s after the
        // tap, the scene changes.
        objectView(screen, "quiet_bird").performClick();
        PlayGame.idle(100);
        assertEquals("Breathe in…", breathText(screen));
        PlayGame.idle(4000);
        assertEquals("Hold your breath…", breathText(screen));
        PlayGame.idle(3000);
        assertEquals("Breathe out…", breathText(screen));
        PlayGame.idle(4000);
        List<String> next = objects(screen);
        // The new scene still holds the bird but differs from the first, the two being compared as
        // sorted mnemonic lists.
        assertTrue(next.toString(), next.contains("quiet_bird"));
        assertNotEquals(scene, next);

        // Brings the clock to 61.2 s from the start (100+100+4000+3000+4000+50000 ms), past the
        // minute, when the summary dialog must show.
        PlayGame.idle(50000);
        assertTrue(PlayGame.texts(PlayGame.scoreDialog().getWindow().getDecorView()).toString().contains("Today you have been active for"));
    }

    @Test
    public void choreographyIsBuiltFromTheMovesThenPlayedToThePlayer() {
        Activity build = PlayGame.play(menu, "BREAK_TIME_COCO_SAID", R.id.start);
        assertTrue(build instanceof CreateChoregraphyActivity);
        // rv1 lists the moves on offer and rv2 the ones chosen so far.
        RecyclerView moves = build.findViewById(R.id.rv1);
        RecyclerView choreography = build.findViewById(R.id.rv2);
        assertEquals(4, moves.getAdapter().getItemCount());
        View next = build.findViewById(R.id.choregraphy_button_next);
        // Next stays hidden until three moves are chosen. This is checked before each click on
        // move rows 0, 1 and 2, and Next is visible after the third.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, next.getVisibility());
            moves.getChildAt(i).findViewById(R.id.exercise_name).performClick();
            PlayGame.idle(50);
        }
        assertEquals(3, choreography.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity in the
        // statue test.
        Intent played = shadowOf(build).peekNextStartedActivity();
        assertEquals(CocoSaysActivity.class.getName(), played.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<BreakModel> chosen = (List<BreakModel>) played.getSerializableExtra("choregraphy");
        assertEquals(3, chosen.size());

        Activity coco = PlayGame.next(build);
        // The played screen greets the profile added in setup by its first name and lists the same
        // three moves.
        assertEquals("Rose, your turn!", ((TextView) coco.findViewById(R.id.title_break_activity)).getText().toString());
        assertEquals(3, ((RecyclerView) coco.findViewById(R.id.exercise_list)).getAdapter().getItemCount());
    }

    @Test
    public void theDancePlaysItsVideoForTwoMinutes() {
        VideoExercisesActivity screen = (VideoExercisesActivity) PlayGame.play(menu, "BREAK_TIME_DANCING_MUSIC", R.id.start);
        TextureView video = screen.findViewById(R.id.break_exercise_video);
        assertEquals(View.VISIBLE, video.getVisibility());
        // the screen's surface is ready, as the system reports it
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 120);
        PlayGame.idle(100);
        // After 100 + 119000 ms the dialog is still absent; 1100 ms more, 120.2 s in all, passes
        // two minutes and the dialog appears.
        PlayGame.idle(119000);
        assertNull(PlayGame.scoreDialog());
        PlayGame.idle(1100);
        assertNotNull(PlayGame.scoreDialog());
    }

    @Test
    public void theStatueGameStartsItsOwnScreen() {
        // Called without a button id, play stops on the instructions screen, so the start press is
        // made here.
        Activity instructions = PlayGame.play(menu, "BREAK_TIME_FOLLOW_MUSIC");
        instructions.findViewById(R.id.start).performClick();
        // idle(0) runs the tasks the click already posted without moving the clock.
        PlayGame.idle(0);
        // getNextStartedActivity consumes the intent, so GifExercisesActivity is only named in it,
        // never created.
        assertEquals(GifExercisesActivity.class.getName(), shadowOf(instructions).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Collects the mnemonics of every object view in the frame and sorts them in natural order
     * (sort(null)), so two scenes compare equal whatever the child order.
     */
    private static List<String> objects(QuietTimeActivity screen) {
        List<String> names = new ArrayList<>();
        ViewGroup frame = screen.findViewById(R.id.frame_layout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof QuietTimeObjectView) {
                names.add(((EnvironmentModel.ObjectOnEnvironment) frame.getChildAt(i).getTag()).getMnemonic());
            }
        }
        names.sort(null);
        return names;
    }

    /**
     * Returns the first object view whose tag carries the mnemonic, and fails the test rather than
     * returning null.
     */
    private static View objectView(QuietTimeActivity screen, String mnemonic) {
        ViewGroup frame = screen.findViewById(R.id.frame_layout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof QuietTimeObjectView && ((EnvironmentModel.ObjectOnEnvironment) child.getTag()).getMnemonic().equals(mnemonic)) return child;
        }
        throw new AssertionError("no " + mnemonic);
    }

    /**
     * The breathing prompt is a TextView of the frame that is not an object view and whose text
     * starts with "Breathe" or "Hold"; null when none is showing.
     */
    private static String breathText(QuietTimeActivity screen) {
        ViewGroup frame = screen.findViewById(R.id.frame_layout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof TextView && !(child instanceof QuietTimeObjectView)) {
                String text = ((TextView) child).getText().toString();
                if (text.startsWith("Breathe") || text.startsWith("Hold")) return text;
            }
        }
        return null;
    }
}
