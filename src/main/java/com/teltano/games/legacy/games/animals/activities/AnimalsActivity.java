/*
 * Runs the animal-sorting round game: each round shows one animal picture, and the player taps the
 * environment it lives in. onCreate sizes the round array. initialize then picks the easy view set
 * (three environments) or the hard one (eight) by level and builds the challenges from
 * animals.json. After that the click listeners are attached, and startGame starts the optional
 * countdown and the first round. Rounds advance through nextRound, driven either by a tap (after a
 * one-second feedback pause) or by the timer running out, with currentRoundIndex as the shared
 * cursor. Once the index reaches nbChallenges, the result is handed to showDialogsAndSendResult.
 */
package com.teltano.games.legacy.games.animals.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.CountDownTimerPausable;
import com.teltano.games.legacy.games.Challenge;
import com.teltano.games.legacy.games.ChallengeAnimals;
import com.teltano.games.legacy.games.ChallengeGame;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.animals.models.Animal;
import com.teltano.games.legacy.games.animals.models.Environment;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimalsActivity extends GameActivity {

    private static final String TAG = "AnimalsActivity";
    protected Challenge[] challenges;
    protected ChallengeGame currentChallengeGame;
    /**
     * Index of the round being shown. A tap or a timeout increments it before nextRound runs, and
     * it equals nbChallenges once the game ends.
     */
    int currentRoundIndex = 0;
    /**
     * Its length (three at level 1, eight otherwise) fixes how many Environment entries
     * getEnvironments returns.
     */
    int[] environmentDrawableIds;
    int[] environmentIVids;
    ImageView[] environmentIVs;
    TextView[] environmentTVs;
    int[] environmentTVids;
    LinearLayout[] environmentLayouts;
    int[] environmentLayoutIds;
    LinearLayout linearLayoutAnimal;
    LinearLayout environmentLayout;
    ImageView currentAnimal;
    /**
     * Per-round countdown length in milliseconds, passed to CountDownTimerPausable with a
     * one-second tick.
     */
    long timerDuration;
    private boolean withChrono;
    private TextView chronometerTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_animals_layout);
        Log.d(TAG, "onCreate: ");

        // When doFinish is already true, no challenges are built and no game starts.
        if (doFinish) return;

        nbChallenges = ChallengeGame.standardChallengeLength;
        challenges = new ChallengeAnimals[nbChallenges];

        initialize();
        setEnvironmentIVsListeners();
        startGame();
    }


    @Override
    protected void initialize() {
        // Both settings come from per-level resource arrays indexed by level - 1, so level 1 reads
        // entry 0; a level beyond the array length throws.
        withChrono = Tools.booleanResourceArray(this, R.string.animals_timer)[Game.currentGame.level - 1];
        timerDuration = Tools.intResourceArray(this, R.string.animals_timer_duration)[Game.currentGame.level - 1];

        RelativeLayout rlEasy = findViewById(R.id.relativeLayoutEasy);
        RelativeLayout rlHard = findViewById(R.id.relativeLayoutHard);
        if (Game.currentGame.level == 1) {
            rlHard.setVisibility(View.INVISIBLE);
            rlEasy.setVisibility(View.VISIBLE);

            linearLayoutAnimal = findViewById(R.id.linearLayoutAnimalEasy);
            currentAnimal = findViewById(R.id.currentAnimalEasy);
            environmentIVids = new int[]{R.id.imageViewSkyEasy, R.id.imageViewEarthEasy, R.id.imageViewWaterEasy};
            environmentDrawableIds = new int[]{R.drawable.animal_environment_sky_easy, R.drawable.animal_environment_earth_easy, R.drawable.animal_environment_water_easy};
            environmentLayoutIds = new int[]{R.id.linearLayoutSkyEasy, R.id.linearLayoutEarthEasy, R.id.linearLayoutWaterEasy};

        } else {
            rlHard.setVisibility(View.VISIBLE);
            rlEasy.setVisibility(View.INVISIBLE);
            linearLayoutAnimal = findViewById(R.id.linearLayoutAnimal);
            currentAnimal = findViewById(R.id.currentAnimal);

            // The countdown text is shown at every level that has a round timer, since onTick
            // writes to chronometerTV.
            if (withChrono) {
                chronometerTV = findViewById(R.id.chronometer);
                chronometerTV.setVisibility(View.VISIBLE);
            }


            environmentDrawableIds = new int[]{R.drawable.animal_environment_farm, R.drawable.animal_environment_savanna, R.drawable.animal_environment_forest, R.drawable.animal_environment_sky, R.drawable.animal_environment_sea, R.drawable.animal_environment_river, R.drawable.animal_environment_floe, R.drawable.animal_environment_house};

            environmentIVids = new int[]{R.id.imageViewFarm, R.id.imageViewSavannah, R.id.imageViewForest, R.id.imageViewSky, R.id.imageViewSea, R.id.imageViewRiver, R.id.imageViewSeaIce, R.id.imageViewDomestic};
            environmentLayoutIds = new int[]{R.id.linearLayoutFarm, R.id.linearLayoutSky, R.id.linearLayoutDomestic, R.id.linearLayoutSavannah, R.id.linearLayoutForest, R.id.linearLayoutRiver, R.id.linearLayoutSeaIce, R.id.linearLayoutSea};

            environmentTVids = new int[]{R.id.tvFarm, R.id.tvSky, R.id.tvDomestic, R.id.tvSavannah, R.id.tvForest, R.id.tvRiver, R.id.tvSeaIce, R.id.tvSea};
        }


        // Init imageViews accordingly to the level
        environmentIVs = new ImageView[environmentIVids.length];
        environmentLayouts = new LinearLayout[environmentLayoutIds.length];

        // The loop runs over environmentIVids, so environmentLayoutIds, environmentDrawableIds and
        // environmentTVids need at least as many entries; index i pairs the i-th entry of each.
        for (int i = 0; i < environmentIVids.length; i++) {
            environmentIVs[i] = findViewById(environmentIVids[i]);
            environmentLayouts[i] = findViewById(environmentLayoutIds[i]);
            environmentIVs[i].setImageResource(environmentDrawableIds[i]);

            // Only the hard layout has name labels. Each getEnvironments() call rereads and parses
            // animals.json, and i follows the order of the JSON environment_difficult array.
            if (Game.currentGame.level != 1) {
                Log.d("getEnvironmentds()", "initialize: " + getEnvironments()[i]);
                Log.d("getEnvironmentds()", "initialize: " + getEnvironments()[i].getName());
                Log.d("getEnvironmentds()", "initialize: " + environmentTVids[i]);
                environmentTVs = new TextView[environmentIVids.length];
                environmentTVs[i] = findViewById(environmentTVids[i]);
                environmentTVs[i].setText(getEnvironments()[i].getName());
            }
        }

        // Must run after environmentDrawableIds is set, because getEnvironments sizes its result
        // from it.
        getChallenges();
    }

    /**
     * Attaches one click handler per environment image. The handler identifies the tapped
     * environment only through the view's tag, parsed as an integer. That number is the index
     * passed to isValid and used for environmentLayouts and getEnvironments(); a tag that is not a
     * number throws NumberFormatException.
     */
    void setEnvironmentIVsListeners() {
        for (int i = 0; i < environmentIVids.length; i++) {
            environmentLayout = environmentLayouts[i];
            environmentIVs[i].setOnClickListener((v) -> {

                if (challenges[currentRoundIndex].isValid(Integer.parseInt(v.getTag().toString()))) {
                    linearLayoutAnimal.setBackgroundResource(R.drawable.background_round_animals_right);
                    environmentLayouts[Integer.parseInt(v.getTag().toString())].setBackgroundResource(R.drawable.background_round_environment_right);
                    SoundsManager.getInstance().playSoundForCorrectAnswer();
                    ++nbRightAnswers;
                    currentChallengeGame.incrementNbRightAnswers(0);
                } else {
                    linearLayoutAnimal.setBackgroundResource(R.drawable.background_round_animals_wrong);
                    environmentLayouts[Integer.parseInt(v.getTag().toString())].setBackgroundResource(R.drawable.background_round_environment_wrong);
                    SoundsManager.getInstance().playSoundForWrongAnswer();
                    ++nbWrongAnswers;
                    currentChallengeGame.incrementNbWrongAnswers(0);
                }
                // Clicks are disabled and the index advanced before the one-second delay, so a
                // second tap cannot score the same round twice. The paused timer cannot fire
                // onFinish during the pause, and nextRound resets and restarts it.
                enableOnClickEnviromment(false);
                ++currentRoundIndex;
                if (withChrono) {
                    countDownTimer.pause();
                }
                // Records the chosen environment's name; a timeout records an empty string
                // instead.
                currentChallengeGame.addAnswer(0, getEnvironments()[Integer.parseInt(v.getTag().toString())].getName());
                new Handler().postDelayed(this::nextRound, 1000);
            });
        }

    }

    @Override
    public void startGame() {
        // The timer is created before the first nextRound so that nextRound's null check passes
        // and it resets and restarts the timer for round one.
        if (withChrono) {
            chronoStart();
        }

        nextRound();
    }


    void chronoStart() {
        countDownTimer = new CountDownTimerPausable(timerDuration, 1000) {
            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish " + timerDuration);
                SoundsManager.getInstance().playSoundForWrongAnswer();
                ++nbWrongAnswers;
                currentChallengeGame.incrementNbWrongAnswers(0);
                ++currentRoundIndex;
                currentChallengeGame.addAnswer(0, "");
                nextRound();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "onTick " + timerDuration);
                // Shows whole seconds left modulo 60: 7400 ms gives 7, and 65000 ms gives 65 % 60
                // = 5.
                String timerString = String.format("%01d", ((int) (millisUntilFinished / 1000)) % 60);
                chronometerTV.setText(timerString);
            }
        };
        Log.d("NEXTIMAGE", "CHRONO START");
        countDownTimer.start();
    }

    /**
     * Pairs each of the first nbChallenges shuffled animals with the full environment list.
     * getAnimals must supply at least nbChallenges animals, or get(i) throws
     * IndexOutOfBoundsException.
     */
    private void getChallenges() {
        ArrayList<Animal> tabChallenges = getAnimals();
        for (int i = 0; i < nbChallenges; i++) {
            challenges[i] = new ChallengeAnimals(tabChallenges.get(i), getEnvironments());
        }

        currentChallengeGame = new ChallengeGame(1);
        currentChallengeGame.setStyleDeJeu(0);
        currentChallengeGame.setNumRounds(ChallengeGame.standardChallengeLength);
        currentChallengeGame.setChallenges(challenges);
    }

    /**
     * Reads the level's environment list from animals.json into an array sized by
     * environmentDrawableIds. If the JSON list is shorter, the trailing slots stay null; if it is
     * longer, the loop throws ArrayIndexOutOfBoundsException, which the catch does not cover. On a
     * read or parse error, the array comes back with whatever had been filled.
     */
    public Environment[] getEnvironments() {
        System.out.println("getEnvironments " + environmentDrawableIds.length + " \n");
        Environment[] environments = new Environment[environmentDrawableIds.length];

        try {
            InputStream is = getAssets().open("animals.json");

            // The whole asset is read in one call sized by available(), and the bytes are then
            // decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String myString = new String(buffer, "UTF-8");
            JSONObject jsonOBJ = new JSONObject(myString);

            JSONArray jsonArray;
            if (Game.currentGame.level == 1) {
                jsonArray = jsonOBJ.getJSONArray("environment_easy");
            } else {
                jsonArray = jsonOBJ.getJSONArray("environment_difficult");
            }
            String lang = "";

            // The language code comes from a string resource looked up by name; when no mainLang
            // resource exists, the id is 0 and lang is left empty.
            int idTrad = getApplicationContext().getResources().getIdentifier("mainLang", "string", getApplicationContext().getPackageName());
            if (idTrad != 0) {
                lang = getApplicationContext().getResources().getText(idTrad).toString();
            }

            for (int i = 0; i < jsonArray.length(); ++i) {
                Environment environment = new Environment(jsonArray.getJSONObject(i), lang);
                environments[i] = environment;
                System.out.println("environment " + environment + " \n");
            }
        } catch (IOException | JSONException e) {
            Log.e("getEnvironments", "ERROR : cannot open or read animals.json");
            e.printStackTrace();
        }

        return environments;
    }

    /**
     * Loads all animals from animals.json and keeps those usable at the current level: a category
     * at level 1, a sub-category otherwise. The shuffle randomises which animals each game uses
     * and in what order. On error, the list holds only what was added before the failure,
     * unshuffled and possibly empty.
     */
    private ArrayList<Animal> getAnimals() {
        ArrayList<Animal> animalChallenges = new ArrayList<>();
        try {
            InputStream is = getAssets().open("animals.json");

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String myString = new String(buffer, "UTF-8");
            JSONObject jsonOBJ = new JSONObject(myString);

            JSONArray jsonArray = jsonOBJ.getJSONArray("animals");
            String lang = "";

            int idTrad = getApplicationContext().getResources().getIdentifier("mainLang", "string", getApplicationContext().getPackageName());
            if (idTrad != 0) {
                lang = getApplicationContext().getResources().getText(idTrad).toString();
            }

            for (int i = 0; i < jsonArray.length(); ++i) {
                Animal animal = new Animal(jsonArray.getJSONObject(i), lang);
                if (Game.currentGame.level == 1) {
                    if (animal.hasCategory()) {
                        animalChallenges.add(animal);
                    }
                } else {
                    if (animal.hasSubCategory()) {
                        animalChallenges.add(animal);
                    }
                }
            }
            Collections.shuffle(animalChallenges);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "ERROR : cannot open or read animals.json");
            e.printStackTrace();
        }
        return animalChallenges;
    }

    /**
     * Shows the round at currentRoundIndex, or ends the game once every round is used. Callers
     * advance the index first; clicks are re-enabled here and disabled again at the end.
     */
    public void nextRound() {
        enableOnClickEnviromment(true);
        if (currentRoundIndex < nbChallenges) {
            System.out.println("Current round index : " + currentRoundIndex);
            System.out.println("getSubCategory " + ((Animal) challenges[currentRoundIndex].getQuestion()).getSubCategory());
            Log.d(TAG, "nextRound: " + challenges[currentRoundIndex].getQuestion());
            setAnimalImage(((Animal) challenges[currentRoundIndex].getQuestion()).getFileName());
            // Clears the right/wrong highlight left by the previous round; level 1 uses a light
            // drawable, the hard layout a transparent color.
            linearLayoutAnimal.setBackgroundResource(R.drawable.background_animals_symbol);
            for (int i = 0; i < environmentIVids.length; i++) {
                if (Game.currentGame.level == 1) {
                    environmentLayouts[i].setBackgroundResource(R.drawable.background_round_environment_light);
                } else {
                    environmentLayouts[i].setBackgroundResource(R.color.animals_background_environment_transparent);
                }
            }
            // Calling reset then start gives each new round the full countdown.
            if (withChrono && countDownTimer != null) {
                countDownTimer.reset();
                countDownTimer.start();
            }
        } else {
            System.out.println("ELSE FALSE");
            enableOnClickEnviromment(false);

            gameIsOver();
        }

    }

    /**
     * Reached from nextRound once all rounds have been answered or timed out.
     */
    public void gameIsOver() {
        showDialogsAndSendResult(0);
    }

    public void setAnimalImage(String fileName) {
        Log.d(TAG, "setAnimalImage: " + fileName);
        // Resolves the drawable by the file name the animal carries from animals.json.
        int idIconeAnimal = Tools.getResourceIdByName(this, fileName, 0, "drawable");

        currentAnimal.setImageDrawable(getResources().getDrawable(idIconeAnimal));
    }

    /**
     * Besides toggling taps, every call also forces each environment image visible.
     */
    void enableOnClickEnviromment(boolean bool) {
        for (int i = 0; i < environmentIVids.length; i++) {
            environmentIVs[i].setEnabled(bool);
            environmentIVs[i].setVisibility(View.VISIBLE);
        }
    }

}
