package com.teltano.games.legacy.games.geo.activities;

import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.geo.dao.GeoDatabase;
import com.teltano.games.legacy.games.geo.models.Clue;
import com.teltano.games.legacy.games.geo.models.ClueDialog;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;

import java.util.ArrayList;

/**
 * "Place it" variant: the player taps the named location on the map and has several tries per
 * question. Clue points carry over between sessions through the per-person game info record with
 * key 20.
 */
public class GeoPlaceItGameActivity extends GeoGameActivity implements View.OnClickListener {
    private static final String TAG = "GeoGameActivity";
    protected LinearLayout gameLinearLayout;
    protected int nbSpentClues;
    protected TextView textViewNbClue;
    protected int nbRemainingClues;
    protected TextView tvNbTries;
    protected LinearLayout linearLayoutClues;
    private int nbTotalTries = 0;

    // For help using clue
    private Button btnClue;
    private Button btnNextLocation;
    private Button btnShowResult;
    private ArrayList<Clue> clues;
    private ClueDialog clueDialog;
    int gpiId;
    private String titleText;


    private int NB_MONEY_MAX; // number of maximum clues
    /**
     * The first entry is used after a first-try success, and each failed try moves one entry
     * further. The highest level has at most 5 tries, so index 4 is the largest ever read. For
     * example, 3 tries with 1 left gives index 2, worth 3 points.
     */
    int[] incrementMoneyArray; // clue points earned for a right answer, indexed by the number of failed tries

    /**
     * Prepare for the next question. i.e change the question, change the color of the countries, etc ...
     */
    @Override
    protected void prepareNextQuestion() {
        // Resets the polygons coloured by wrong taps before the next question, or before the
        // end-of-game dialogs.
        refreshWrongPolygonsColor();

        // After the last location, every control and the map are disabled so no input arrives
        // while the result dialogs show.
        if (currentLocationNum >= locationList.length) {
            btnClue.setEnabled(false);
            btnShowResult.setEnabled(false);
            btnNextLocation.setEnabled(false);
            isMapTouchEnabled = false;

            showDialogsAndSendResult(0);
        } else {
            // New question : no more clue
            clues = null;
            currentLocation = locationList[currentLocationNum];

            resetStringListToRead();
            addStringToRead(titleText + "." + currentLocation.getName() + "." + currentLocation.getAlternativeName());

            // Update the number of tries
            this.nbTries = NB_TRIES_BY_LEVEL;
            tvNbTries.setText(getResources().getQuantityString(R.plurals.triesAvailable, nbTries, nbTries));

            btnNextLocation.setEnabled(true);
            linearLayoutClues.removeAllViews(); // clear clues' text from screen

            gameLinearLayout.removeAllViews();
            gameLinearLayout.addView(questionViewProvider.getQuestionLayout(currentLocation, Game.currentGame.level));

            btnClue.setEnabled(true);
            btnClue.setVisibility(View.VISIBLE);
            btnShowResult.setEnabled(true);

            btnNextLocation.setEnabled(true);

            isMapTouchEnabled = true;
            setRemaining();
        }
    }


    /**
     * Compare the response of the player with the answer.
     *
     * @param response The name of the polygon (not Alternative !) the player clicked / pointed
     * @return true if the answer is right, false if not
     */
    @Override
    protected boolean compareNames(String response) {
        Log.i(TAG, "pointedLocation : " + response);
        Log.i(TAG, "currentLocation : " + currentLocation.getName());
        nbTotalTries++;
        if (response.equalsIgnoreCase(currentLocation.getName())) {
            nbRightAnswers++;
            // Computed before updateNbTries() would change nbTries, because the success path never
            // decrements it. nbTries is always between 1 and NB_TRIES_BY_LEVEL, so the index stays
            // between 0 and NB_TRIES_BY_LEVEL - 1.
            nbRemainingClues += incrementMoneyArray[NB_TRIES_BY_LEVEL - nbTries];
            updateHelpPoints();
            if (incrementMoneyArray[NB_TRIES_BY_LEVEL - nbTries] > 0) {
                showToastAndGoToNextQuestion(getString(R.string.good_answer_show_money,
                        currentLocation.getName()) + getResources()
                        .getQuantityString(R.plurals.pepette_plurals, incrementMoneyArray[NB_TRIES_BY_LEVEL - nbTries],
                                incrementMoneyArray[NB_TRIES_BY_LEVEL - nbTries]), true);
            } else {
                showToastAndGoToNextQuestion(getString(R.string.good_answer, currentLocation.getName()), true);
            }
            return true;
        } else {
            Log.d(TAG, "currentLocation1 : " + response);
            Log.d(TAG, "currentLocation2 : " + getString(R.string.bad_response_try_again));
            Tools.showToastBackgroundWhite(this, response+", "+getString(R.string.bad_response_try_again));

            updateNbTries();

            // We do not go to next question and we do not unselect
            return false;
        }
    }

    /**
     * Decrements the remaining tries; on the last try, shows the answer, disables the map
     * and goes to the next question.
     */
    public void updateNbTries() {
        Log.d("updatenumbertries", Integer.toString(nbTries));

        // The last try does not decrement, so nbTries never reaches 0. Instead the answer is shown
        // and the game moves to the next question.
        if (nbTries == 1) {
            if (toast != null) {
                toast.cancel();
            }

            showResult(false);

            showToastAndGoToNextQuestion(getString(R.string.no_more_tries, currentLocation.getName()), false);

            isMapTouchEnabled = false;

        } else {
            nbTries--;
            tvNbTries.setText(getResources().getQuantityString(R.plurals.triesAvailable, nbTries, nbTries));
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.game_geo_placeit_layout);
    }

    @Override
    protected void showToastAndGoToNextQuestion(final String message, boolean rightAnswer) {
        // Blocks the map and the buttons during the transition, so no second answer, clue or skip
        // can act on the location that is leaving.
        isMapTouchEnabled = false;

        btnClue.setEnabled(false);
        btnShowResult.setEnabled(false);
        btnNextLocation.setEnabled(false);

        super.showToastAndGoToNextQuestion(message, rightAnswer);
    }




    /**
     * Set the number of questions, number of tries and needed informations by level
     *
     * @param level The current level of the game. Can be 1, 2 or 3.
     */
    @Override
    protected void setParametersByLevel(int level) {
        NB_QUESTIONS = 10;
        // Any level other than 1, 2 or 3 keeps the current values: NB_MONEY_MAX starts at 0, and
        // NB_TRIES_BY_LEVEL keeps whatever the parent class gave it.
        switch (level) {
            case 3:
                NB_MONEY_MAX = 20;
                NB_TRIES_BY_LEVEL = 3;
                break;
            case 2:
                NB_MONEY_MAX = 20;
                NB_TRIES_BY_LEVEL = 4;
                break;
            case 1:
                NB_MONEY_MAX = 30;
                NB_TRIES_BY_LEVEL = 5;
                break;
        }
        incrementMoneyArray = new int[] {7,4,3,2,1,1};
    }

    @Override
    protected void setLayoutTitle() {
        TextView title = findViewById(R.id.title_textView);
        Log.d(TAG, "identifier : " + "place_on_the_map" + "_" + gameMap +
                ", packageName : " + getPackageName());
        titleText = getResources().getString(getResources().getIdentifier("place_on_the_map" + "_" + gameMap, "string", getPackageName()));
        title.setText(titleText);
    }

    @Override
    public void initialize() {
        btnClue = findViewById(R.id.buttonNeedHelp);
        btnNextLocation = findViewById(R.id.buttonNextCountry);
        btnShowResult = findViewById(R.id.buttonShowResponse);

        textViewNbClue = findViewById(R.id.textNbOfClue);
        tvNbTries = findViewById(R.id.nb_tries);

        gameLinearLayout = findViewById(R.id.gameLinearLayout);
        linearLayoutClues =  findViewById(R.id.linearLayoutClues);

        // This is the default for a player with no saved record. setMoneyEarnedByPlayer() replaces
        // it with the stored balance when one exists.
        nbRemainingClues = NB_MONEY_MAX;
        // Sized to hold one polygon per allowed try.
        wrongPolygons = new CustomPolygon[NB_TRIES_BY_LEVEL] ;
        setMoneyEarnedByPlayer(); // to load moneyEarned from DB to nbRemainingClues
        updateHelpPoints();
        // Must run before super.initialize(), which may start the first question and need the clue
        // names and costs.
        Clue.setCluesNamesAndCosts(getResources(), gameMap, getPackageName());

        super.initialize();
    }

    /**
     * show the color of the country represented by resultPolygon
     */
    protected void showResult(boolean canBeShown) {
        Log.d(TAG, "currentLocation.getId()" + currentLocation.getId());

        CustomPolygon resultPolygon = polygonHash.get(currentLocation.getName());
        Log.d(TAG, "resultPolygon : " + resultPolygon.getTitle());
        resultPolygon.showResultColor();

        // When false, the answer is only coloured: updateNbTries() moves on itself and does not
        // count the question as shown.
        if (canBeShown) {
            nbShownResult++;
            goToNextQuestion(false);
        }
    }


    /* Clue */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.buttonNeedHelp) {
            displayClues();
        } else if (id == R.id.buttonNextCountry) {
            goToNextQuestion(false);
        } else if (id == R.id.buttonShowResponse) {
            showResult(true);
        }
    }


    /**
     * We load the clues from DB if needed
     * We then show those clues in a popup window.
     * The player can select ONE clue; validating it deducts its cost from nbRemainingClues.
     */
    private void displayClues(){
        // No points left means the dialog is not opened at all, even for free clues.
        if (nbRemainingClues > 0) {
            if (clues == null) {
                GeoDatabase geoDB = new GeoDatabase(this);
                clues = geoDB.getClues(Game.currentGame.level, currentLocation.getId(), AppManager.getAppManager().getLang());
                geoDB.close();
            }

            if (clueDialog == null) {
                // We create the popup with a listener on the yes button
                int popupStyle = 0;
                if (Tools.isResourceTrue(this, R.string.colorize_game_dialogs_backgrounds)) {
                    popupStyle = Game.currentGame.colorGameBackgroundId;
                }
                clueDialog = new ClueDialog(this, clues, popupStyle,
                        R.drawable.background_button_geo, R.string.buy_clue);
                clueDialog.show();
                // The listener is attached once, when the dialog is created. Later openings reuse
                // the same dialog and only replace its clue list.
                clueDialog.buttonYes.setOnClickListener(clueDialogValidationButtonClickListener());
            } else {
                // Then we update the list of available clues and show popup
                clueDialog.resetClues(clues);
                clueDialog.show();
            }
        } else {
            if (toast != null) {
                toast.cancel();
            }
            toast = Tools.showToastBackgroundWhite(this,
                    getString(R.string.no_pepette));
        }
    }

    /**
     * Listener of the validation button of the clues popup: buys the selected clue if affordable.
     */
    private View.OnClickListener clueDialogValidationButtonClickListener(){
        return view -> {
            Clue clue;

            // lastPosition below 0 means no clue is selected in the adapter.
            if (clueDialog.adapter != null && clueDialog.adapter.lastPosition >= 0) {
                clue = clues.get(clueDialog.adapter.lastPosition);
                // Take the money cost and check
                // if the user has enough into his account
                if (nbRemainingClues - clue.getCost() >= 0) {
                    nbRemainingClues = nbRemainingClues - clue.getCost();
                    nbSpentClues ++;
                    TextView tv = buildClueTextView(clue.getClue());
                    linearLayoutClues.addView(tv);
                    updateHelpPoints(); // update remaining clue points according to nbRemainingClues

                    clueDialog.adapter.lastView.setBackgroundResource(R.drawable.background_round_geo_xlight);

                    // A single-value clue leaves the list. A multi-value clue loses its last value
                    // so the same text is not sold twice.
                    if(clue.hasUniqueValue()) {
                        clues.remove(clue);
                    } else {
                        clue.removeLastMultipleValue();
                    }
                } else {
                    if (toast != null) {
                        toast.cancel();
                    }
                    if (clueDialog.adapter.lastView != null) {
                        clueDialog.adapter.lastView.setBackgroundResource(R.drawable.background_round_geo_xlight);
                    }
                    toast = Tools.showToastBackgroundWhite(this,
                            getString(R.string.need_pepette));
                }
                clueDialog.dismiss();
            } else {
                Tools.showToastBackgroundWhite(this, getString(R.string.select_a_clue));
            }

        };

    }

    /**
     * Create the TextView Dynamically to show on screen (clues section)
     * @param clue The clue to put in TextView
     * @return The preconfigured TextView
     */
    private TextView buildClueTextView(String clue) {
        TextView clueTextView = new TextView(this);
        addStringToRead(clue);
        clueTextView.setText(clue);
        clueTextView.setTextColor(ContextCompat.getColor(this, R.color.geo_clue_text_color));
        clueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.clue_text_size));
        clueTextView.setGravity(Gravity.CENTER);
        clueTextView.setTypeface(null, Typeface.BOLD_ITALIC);
        return clueTextView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (clueDialog != null) {
            clueDialog.cancel();
            clueDialog = null;
        }
        if (map != null) {
            map.removeAllViews();
            map = null;
        }
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Get the number of clue owned by the player from database
     * and put it in nbRemainingClues variable
     */
    public void setMoneyEarnedByPlayer() {
        gpiId = -1;
        extractor.open();
        GamePersonInfo gameInfo = extractor.getGamePersonInfo(Person.currentPerson, 20);
        extractor.close();

        if (gameInfo != null) {
            gpiId = gameInfo.getId();
            // The saved balance is stored as text in info1 and is parsed back here.
            nbRemainingClues = Integer.parseInt(gameInfo.getInfo1());
        }
    }

    /**
     * Update the visual representation of the number of clue available.
     */
    private void updateHelpPoints(){
        String txt = " x " + nbRemainingClues;
        textViewNbClue.setText(txt);
    }

    @Override
    public void calculScore() {
        super.calculScore();

        extractor.open();
        // Writes the remaining clue points back to the same record with key 20, so the balance
        // carries over to the next game. A gpiId of -1 is passed when no record was found.
        extractor.setGamePersonInfo(gpiId, Person.currentPerson, 20, 0, String.valueOf(nbRemainingClues), null);
        extractor.close();

        gameScore.setScores(nbRightAnswers, nbWrongAnswers, nbTotalTries, nbShownResult, nbSpentClues, -1);
        gameScore.setExtraData(gameMap);
        Log.d(TAG, "calculScore : " + gameScore.toString());

        gameParams.setAnswers(nbRightAnswers, nbWrongAnswers);
        gameParams.setClues(nbSpentClues);
    }

}
