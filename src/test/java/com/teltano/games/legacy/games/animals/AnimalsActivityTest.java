/*
 * Plays the animals game from its menu under Robolectric and reads the game's own animals.json
 * asset to learn the correct answers. Each round, shownAnimal finds the JSON entry of the pictured
 * animal from the drawable its image view was built from. indexOf then turns that animal's habitat
 * mnemo into a position, and the test taps the habitat view at the same position in an id array.
 * The easy test checks the feedback background and a nine-to-one score after ten rounds. The
 * medium test checks habitat labels, multi-habitat answers and the round countdown.
 */
package com.teltano.games.legacy.games.animals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.games.animals.activities.AnimalsActivity;
import com.teltano.games.legacy.games.PlayGame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AnimalsActivityTest {

    /**
     * The order must match the environment_easy array, because indexOf's position is used directly
     * as an index here; HABITATS follows environment_difficult the same way.
     */
    private static final int[] EASY_HABITATS = {R.id.imageViewSkyEasy, R.id.imageViewEarthEasy, R.id.imageViewWaterEasy};
    private static final int[] HABITATS = {R.id.imageViewFarm, R.id.imageViewSky, R.id.imageViewDomestic, R.id.imageViewSavannah,
            R.id.imageViewForest, R.id.imageViewRiver, R.id.imageViewSeaIce, R.id.imageViewSea};

    @After
    public void close() {
        PlayGame.closeAll();
    }

    @Test
    public void levelOneShowsAnAnimalCountsRightAndWrongHabitatsAndEndsAfterTenRounds() throws Exception {
        AnimalsActivity game = (AnimalsActivity) PlayGame.play("ANIMALS", R.id.easy, R.id.start);
        JSONObject data = animalsJson(game);
        View animalBox = game.findViewById(R.id.linearLayoutAnimalEasy);

        for (int round = 1; round <= 10; round++) {
            JSONObject animal = shownAnimal(game, R.id.currentAnimalEasy, data);
            int right = indexOf(data.getJSONArray("environment_easy"), animal.getString("category"));
            // the second animal gets a wrong habitat, the others the right one
            int tapped = round == 2 ? (right + 1) % 3 : right;
            game.findViewById(EASY_HABITATS[tapped]).performClick();
            // The drawable the background was created from shows the feedback: the wrong
            // background only in round 2, the right one in every other round.
            assertEquals(round == 2 ? R.drawable.background_round_animals_wrong : R.drawable.background_round_animals_right,
                    shadowOf(animalBox.getBackground()).getCreatedFromResId());
            // Not even the tenth answer opens the score dialog at once; it only appears after the
            // pause that follows.
            assertNull(PlayGame.scoreDialog());
            // The one-second pause lets the game move on to the next animal before the next round
            // reads the picture.
            PlayGame.idle(1000);
        }

        Dialog dialog = PlayGame.scoreDialog();
        assertNotNull(dialog);
        Result result = PlayGame.currentPersonResult(Game.ANIMALS.gameNumber);
        // Rounds 1 and 3 to 10 were answered right and round 2 wrong, giving 9 in score1 and 1 in
        // score2 at level 1.
        assertEquals(9, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
        assertEquals(1, result.getLevel());
    }

    @Test
    public void levelTwoNamesEightHabitatsCountsEveryHabitatOfTheAnimalAndTimesEachRound() throws Exception {
        AnimalsActivity game = (AnimalsActivity) PlayGame.play("ANIMALS", R.id.medium, R.id.start);
        JSONObject data = animalsJson(game);
        JSONArray habitats = data.getJSONArray("environment_difficult");
        assertEquals("Farm", ((TextView) game.findViewById(R.id.tvFarm)).getText().toString());
        assertEquals("Sea ice", ((TextView) game.findViewById(R.id.tvSeaIce)).getText().toString());
        View animalBox = game.findViewById(R.id.linearLayoutAnimal);

        // an animal of several habitats is right in its last one as in its first
        JSONObject first = shownAnimal(game, R.id.currentAnimal, data);
        // subCategory holds a comma-separated list of habitat mnemos, so the last entry is tapped
        // here and the first in later rounds.
        List<String> its = Arrays.asList(first.getString("subCategory").split(","));
        game.findViewById(HABITATS[indexOf(habitats, its.get(its.size() - 1))]).performClick();
        assertEquals(R.drawable.background_round_animals_right, shadowOf(animalBox.getBackground()).getCreatedFromResId());
        PlayGame.idle(1000);

        // the round's countdown shows on screen; an animal left alone for the whole round counts as wrong
        JSONObject second = shownAnimal(game, R.id.currentAnimal, data);
        PlayGame.idle(3000);
        TextView chronometer = game.findViewById(R.id.chronometer);
        assertEquals(View.VISIBLE, chronometer.getVisibility());
        int secondsLeft = Integer.parseInt(chronometer.getText().toString());
        // Three seconds into the round the countdown reads 11 or 12, which allows for where a
        // one-second tick falls.
        assertTrue(secondsLeft == 11 || secondsLeft == 12);
        // Another 12.5 seconds goes past what the countdown showed, so the round runs out
        // untouched and a different animal must be pictured.
        PlayGame.idle(12500);
        assertNotEquals(second.getString("file_name"), shownAnimal(game, R.id.currentAnimal, data).getString("file_name"));

        for (int round = 3; round <= 10; round++) {
            JSONObject animal = shownAnimal(game, R.id.currentAnimal, data);
            game.findViewById(HABITATS[indexOf(habitats, animal.getString("subCategory").split(",")[0])]).performClick();
            PlayGame.idle(1000);
        }
        assertNotNull(PlayGame.scoreDialog());
        Result result = PlayGame.currentPersonResult(Game.ANIMALS.gameNumber);
        // Round 1 and rounds 3 to 10 were right and only the timed-out round 2 was wrong, giving
        // nine to one.
        assertEquals(9, result.getScore().getScore1());
        assertEquals(1, result.getScore().getScore2());
    }

    /** The animals.json entry of the animal whose picture the screen shows. */
    private static JSONObject shownAnimal(Activity game, int imageId, JSONObject data) throws Exception {
        ImageView image = game.findViewById(imageId);
        // The resource entry name of the image's drawable is compared with each animal's file_name
        // in the JSON.
        String shown = game.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
        JSONArray animals = data.getJSONArray("animals");
        for (int i = 0; i < animals.length(); i++) {
            if (animals.getJSONObject(i).getString("file_name").equals(shown)) return animals.getJSONObject(i);
        }
        throw new AssertionError("no animal drawn as " + shown);
    }

    /**
     * A linear search by mnemo whose returned position indexes EASY_HABITATS or HABITATS; a mnemo
     * not found fails the test.
     */
    private static int indexOf(JSONArray environments, String mnemo) throws Exception {
        for (int i = 0; i < environments.length(); i++) {
            if (environments.getJSONObject(i).getString("mnemo").equals(mnemo)) return i;
        }
        throw new AssertionError("no habitat " + mnemo);
    }

    private static JSONObject animalsJson(Activity game) throws Exception {
        try (InputStream in = game.getAssets().open("animals.json")) {
            // The \A delimiter makes the Scanner return the whole stream as a single token, and
            // try-with-resources closes the asset stream.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
