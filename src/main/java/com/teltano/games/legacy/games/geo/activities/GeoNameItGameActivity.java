/*
 * Runs a multiple-choice map quiz in which the current location's polygon is highlighted and its
 * name is shuffled among three database alternatives on four answer buttons. initialize wires the
 * buttons and opens geoDatabase, then prepareNextQuestion fills the buttons through
 * generateAnswerAlternate and then displayAnswers. A button tap disables every button and hands
 * the label to compareNames, which recolors the polygons and buttons and lets the base class
 * advance. Text-to-speech reads the title first, and onSpeechDone then reads each answer in turn.
 * onDestroy clears isAlive so that delayed recolor callbacks stop touching the map.
 */
package com.teltano.games.legacy.games.geo.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.geo.dao.GeoDatabase;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.utils.TextToSpeechManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class GeoNameItGameActivity extends GeoGameActivity implements TextToSpeechManager.TextToSpeechListener {
    private static final String TAG = "GeoGameActivity";
    private Button[] buttonsRow;
    /**
     * Index of the button that held the correct answer last time; displayAnswers avoids reusing
     * it.
     */
    private int lastPosition;
    private ArrayList<String> otherAnswers;
    private int nbOfAnswers;
    private Animation zoomAnimation;
    /**
     * Read by color(), whose delayed callbacks may run after onDestroy has set map to null.
     */
    private boolean isAlive;
    private String[] answersArray;
    /**
     * Per-level value read from the depth resource array and passed to generateAlternatives.
     */
    int depth;
    private String titleText;
    private  GeoDatabase geoDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zoomAnimation = AnimationUtils.loadAnimation(this,R.anim.anim_scale);
        // Registers this activity so that onSpeechDone gets each completion callback.
        TextToSpeechManager.setListener(this);
    }

    @Override
    protected void prepareNextQuestion() {
        // Undoes the coloring and disabling left by the previous answer.
        for (int i = 0; i < buttonsRow.length; i++) {
            buttonsRow[i].setTextColor(getResources().getColor(R.color.black));
            buttonsRow[i].getBackground().clearColorFilter();
            buttonsRow[i].setEnabled(true);
        }

        // Once every location has been asked, the game ends through showDialogsAndSendResult(0).
        if (currentLocationNum < locationList.length) {
            Log.d("location num",Integer.toString(currentLocationNum));
            currentLocation = locationList[currentLocationNum];
            // Must run before displayAnswers, which reads otherAnswers.
            generateAnswerAlternate(currentLocation.getName());
            lastPosition = displayAnswers(lastPosition);
            for (int i = 0; i < buttonsRow.length; i++) {
                buttonsRow[i].setEnabled(true);
            }
            color(currentLocation.getName(), -470383);
            setRemaining();
        } else {
            showDialogsAndSendResult(0);
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.game_geo_nameit_activity_layout);
    }

    @Override
    protected boolean compareNames(String pointedLocation) {
        Log.i(TAG, "pointedLocation : pointed " + pointedLocation);
        Log.i(TAG, "currentLocation : " + currentLocation.getName());
        // Compares the button label with the target name, ignoring case.
        if (pointedLocation.equalsIgnoreCase(currentLocation.getName())) {
            nbRightAnswers++;
            color(currentLocation.getName(), -5382499);
            showToastAndGoToNextQuestion(getString(R.string.good_answer, currentLocation.getName()), true);

            // After duration_geo_next_location minus 5 ms, the polygon is returned to the same
            // -395571 value that the wrong-answer path also uses.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    color(currentLocation.getName(), -395571);
                }
            }, getResources().getInteger(R.integer.duration_geo_next_location) - 5);

            return true;
        } else {
            color(currentLocation.getName(), -5382499);
            // pointedLocation is a button label, so the chosen wrong alternative must also be a
            // key in polygonHash.
            color(polygonHash.get(pointedLocation).getTitle(), -158093);
            // Marks the button that carries the correct name, so the player sees the right answer.
            for (int i = 0; i < nbOfAnswers; i++) {
                if (buttonsRow[i].getText().toString().equals(currentLocation.getName())) {
                    buttonsRow[i].getBackground().setColorFilter(getResources().getColor(R.color.buttons_right), PorterDuff.Mode.SRC_ATOP);
                    buttonsRow[i].setTextColor(getResources().getColor(R.color.white));
                }
            }
            showToastAndGoToNextQuestion(getString(R.string.wrong_answer_geo, currentLocation.getName()),false);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    color(currentLocation.getName(), -395571);
                    color(polygonHash.get(pointedLocation).getTitle(), -395571);
                }
            }, getResources().getInteger(R.integer.duration_geo_next_location) - 5);

            Log.d("Color Red", currentLocation.getName());
            return false;
        }
    }

    @Override
    protected void setParametersByLevel(int level) {
        // Every level gets 10 questions with one try each.
        NB_QUESTIONS = 10;
        NB_TRIES_BY_LEVEL = 1;
    }

    @Override
    protected void setLayoutTitle() {
        TextView title = findViewById(R.id.title_textView);
        Log.d(TAG, "identifier : " + "name_on_the_map" + "_" + gameMap +
                ", packageName : " + getPackageName());

        // Looks up the string resource name_on_the_map_<gameMap> by name, so each map needs its
        // own title string.
        titleText = getResources().getString(getResources().getIdentifier("name_on_the_map" + "_" + gameMap, "string", getPackageName()));
        title.setText(titleText);
    }

    @Override
    public void initialize() {
        // Game levels are 1-based, so level 1 reads index 0 of the depth array.
        depth = Tools.intResourceArray(this, R.string.depth)[Game.currentGame.level - 1];
        polygonHash = new HashMap<>();
        int[] buttonIdsList = new int[]{R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4};
        isAlive = true;
        nbOfAnswers = 4;
        answersArray = new String[4];
        buttonsRow = new Button[4];
        // Set to 5, which is outside 0..3, so the first question may put the answer on any button.
        lastPosition = (nbOfAnswers + 1);

        int padding = getResources().getDimensionPixelSize(R.dimen.dp50);
        for (int i = 0; i < nbOfAnswers; i++) {
            buttonsRow[i] = findViewById(buttonIdsList[i]);
            buttonsRow[i].setPadding(padding, 0, padding, 0);

            // Copied into a final local so that each listener keeps its own button index.
            final int index = i;
            buttonsRow[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prevents a second answer to the same question; prepareNextQuestion enables
                    // the buttons again.
                    for (int j = 0; j < nbOfAnswers; j++) {
                        buttonsRow[j].setEnabled(false);
                    }

                    if (compareNames(buttonsRow[index].getText().toString())) {
                        SoundsManager.getInstance().playSoundForCorrectAnswer();
                        buttonsRow[index].getBackground().setColorFilter(getResources().getColor(R.color.buttons_right), PorterDuff.Mode.SRC_ATOP);
                        buttonsRow[index].setTextColor(getResources().getColor(R.color.white));
                    } else {
                        SoundsManager.getInstance().playSoundForWrongAnswer();
                        buttonsRow[index].getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                        buttonsRow[index].setTextColor(getResources().getColor(R.color.white));
                    }
                }
            });
        }

        geoDatabase = new GeoDatabase(this);

        // Buttons and geoDatabase are created first because prepareNextQuestion and
        // generateAnswerAlternate use them.
        super.initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TextToSpeechManager.stop();
        TextToSpeechManager.removeListener();
        // Stops later color() calls from touching the map after the activity is destroyed.
        isAlive = false;
        if (map != null) {
            map.removeAllViews();
            map = null;
        }
        if (toast != null) {
            toast.cancel();
        }
        if (geoDatabase != null) {
            geoDatabase.close();
        }
    }

    /**
     * Always updates the polygon's color, but redraws only while isAlive. Removing the overlay
     * before adding it back avoids a duplicate entry and puts it last in the overlay list.
     */
    private void color(String location, int color) {
        Log.d("Polygon", location);
        Log.d("Polygon", polygonHash.get(location).getTitle());
        polygonHash.get(location).setColor(color);
        if (isAlive) {
            map.removeAllViews();
            map.getOverlays().remove(polygonHash.get(location));
            map.getOverlays().add(polygonHash.get(location));
            map.invalidate();
        }
    }

    public void generateAnswerAlternate(String name) {
        // Requests nbOfAnswers - 1 = 3 wrong names for the current language and map, filtered by
        // depth.
        otherAnswers = geoDatabase.generateAlternatives(nbOfAnswers - 1, depth, name, AppManager.getAppManager().getLang(), gameMap);
    }

    public int displayAnswers(int lastPosition) {
        // Restarts the speech queue with only the title; the answers are read later by
        // onSpeechDone.
        resetStringListToRead();
        addStringToRead(titleText);
        Random random = new Random();
        // Starts equal to lastPosition so that the loop runs at least once. It redraws until the
        // slot differs, so the answer never stays on the same button twice in a row.
        int position = lastPosition;
        while (position == lastPosition) {
            position = random.nextInt(nbOfAnswers);
        }

        buttonsRow[position].setText(currentLocation.getName());
        answersArray[position] = currentLocation.getName();
        // index walks otherAnswers while skipping the answer slot. Example with position 2: button
        // 0 gets alt0, button 1 gets alt1, button 2 leaves index at 2, and button 3 gets alt2.
        int index = 0;
        for (int i = 0; i < nbOfAnswers; i++) {
            if (i != position) {
                answersArray[i] = otherAnswers.get(index);
                buttonsRow[i].setText(otherAnswers.get(index));
            } else {
                index--;
            }
            index++;
        }
        return position;
    }

    @Override
    public void calculScore() {
        super.calculScore();
        // Stores the map identifier with the score.
        gameScore.setExtraData(gameMap);
        Log.d(TAG, "calculScore : " + gameScore.toString());
    }

    @Override
    public void onSpeechDone() {
        clearButtonAnimation();
        // Each finished utterance moves to the next button, zooms it and speaks its text. After
        // button nbOfAnswers - 1 the counter returns to -1, so the next reading begins at button
        // 0.
        if (questionToRead < (nbOfAnswers - 1)) {
            questionToRead++;
            buttonsRow[questionToRead].startAnimation(zoomAnimation);
            TextToSpeechManager.speak(answersArray[questionToRead]);
        } else {
            questionToRead = -1;
        }
    }

    // Clears the zoom animation of every answer button.
    private void clearButtonAnimation() {
        for (Button cardView : buttonsRow) {
            cardView.clearAnimation();
        }
    }
}
