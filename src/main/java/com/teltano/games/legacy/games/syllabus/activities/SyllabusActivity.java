/*
 * Runs a syllable-linking word game screen whose actual play is left to subclasses. onCreate sets
 * the background and reads level-indexed settings. It then asks SyllabusProvider for ten words
 * from the syllabus JSON file and wraps them in a SyllabusModel. Only when that model exists does
 * initialize run to hook up text-to-speech and the category label. nbTotalSyllables and nbClick
 * are not set here; calculScore turns their values into the two scores and the answer counts, and
 * onDestroy detaches speech and switches it back to the main language.
 */
package com.teltano.games.legacy.games.syllabus.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.syllabus.models.SyllabusModel;
import com.teltano.games.legacy.games.syllabus.models.SyllabusProvider;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.utils.SoundsManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;
import com.brimevel.utils.TextToSpeechManager;

import java.util.ArrayList;

public abstract class SyllabusActivity extends GameActivity implements TextToSpeechManager.TextToSpeechListener {

    private final static String TAG = "SyllabusActivity";
	protected SyllabusModel syllabusModel;
    protected String category;
	protected String answer;
	protected int nbTotalSyllables;
	protected int nbWords;
	protected int difficultyStage;
    protected boolean showTheme;

	protected RelativeLayout root;
	protected TextView categoryTv;
	protected int nbClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_syllabus_layout);
        // calculScore copies this mode into the score.
        gameMode = "link";

        RelativeLayout rootRL = (RelativeLayout) findViewById(R.id.root);

        // background image for the current game, if enabled in resources
        if(Tools.isResourceTrue(this,R.string.syllabus_with_background_images)){
            // The drawable is found by name, so a game whose mnemonic is "ABC" resolves
            // "abc_background"; getIdentifier returns 0 when no such drawable exists.
            int gameBackgdrawableId = getResources().getIdentifier(Game.currentGame.mnemonic.toLowerCase()+"_background", "drawable", getPackageName());
            // set the background of the main screen
            imageLoader.loadNinePatchBackground(gameBackgdrawableId, rootRL );
        }else{ //faire la meme chose avec couleur de background
            rootRL.setBackgroundColor(getResources().getColor(Game.currentGame.colorGameBackgroundLightId));
        }

        // The background is applied before this check, so the screen is painted even when doFinish
        // is set and setup stops here.
        if (doFinish) {
            return;
        }

        nbWords = 10;

        try {
            // Both settings are resource arrays indexed by level minus one, so level 1 reads the
            // first entry; a level past the array end throws, is caught below and leaves
            // syllabusModel null.
            showTheme = Tools.booleanResourceArray(this,R.string.syllabus_show_theme)[Game.currentGame.level - 1];
            difficultyStage = Tools.intResourceArray(this, R.string.syllabus_word_provider_level)[Game.currentGame.level - 1];
            SyllabusProvider wp = new SyllabusProvider(getSyllabusFileName());
            ArrayList<String> words;
            // Stage 0 takes easy words from one random category and stage 1 mixes easy and
            // difficult words from one random category. Any other stage mixes both lists across
            // all categories; getWords then clears the selected category, so category becomes
            // null.
            switch (difficultyStage) {
                case 0:
                    words = wp.getWordsFromRandomCategory(nbWords, SyllabusProvider.EASY);
                    break;
                case 1:
                    words = wp.getWordsFromRandomCategory(nbWords, null);
                    break;
                default:
                    words = wp.getWords(nbWords, null);
                    break;
            }
            syllabusModel = new SyllabusModel(words);
            category = wp.getSelectedCategory();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception while reading the file or the settings, including a missing file that
        // leaves the provider without categories, ends here with a null model, so a toast is shown
        // and the activity finishes instead of initializing.
        if (syllabusModel == null) {
            Tools.showToastBackgroundWhite(this, getString(R.string.passynchro_res));
            finish();
        } else {
            initialize();
        }
    }

    @Override
    protected void onDestroy() {
        // Speech is stopped and this listener detached before the activity goes away, then the
        // main language that initialize may have swapped out is restored.
        TextToSpeechManager.stop();
        TextToSpeechManager.removeListener();
        String mainLang = AppManager.getAppManager().getMainLang();
        if (mainLang != null) {
            TextToSpeechManager.switchLanguage(mainLang);
        }
        super.onDestroy();
    }

    @Override
	public void onSpeechDone() {
		// make correct answer sound after speech
		SoundsManager.getInstance().playSoundForCorrectAnswer();
	}
	
	@Override
	protected void initialize() {
		// Registering here rather than earlier in onCreate means the listener is only set once a
		// model was built; language switching happens only when a main language is configured.
		TextToSpeechManager.setListener(this);
		String mainLang = AppManager.getAppManager().getMainLang();
		if (mainLang != null) {
			TextToSpeechManager.handleMultipleLanguagesActivity(Game.language, AppManager.getAppManager().getMainLang());
		}

		root = (RelativeLayout) findViewById(R.id.root);
		categoryTv = (TextView) findViewById(R.id.category_tv);
		continueButton = (Button) findViewById(R.id.buttonContinue);

		if (showTheme) {
			categoryTv.setText(category);
		} else {
			categoryTv.setVisibility(View.GONE);
		}

	}

	/**
	 * Score1 is the syllable total and score2 the click count; setAnswers gets score1 and the
	 * surplus clicks, so 12 syllables with 15 clicks passes 12 and 3.
	 */
	@Override
	public void calculScore() {
		super.calculScore();
		this.gameScore.setScore1(nbTotalSyllables);
		this.gameScore.setScore2(nbClick);
		this.gameScore.setGameMode(gameMode);

		Log.d(TAG, "calculScore : "+this.gameScore.toString());

		gameParams.setAnswers(gameScore.getScore1(), gameScore.getScore2() - gameScore.getScore1());

	}
	
	/**
	 * The bilingual prefix becomes an extra folder: resources at "/res" with prefix "fr" give
	 * "/res/fr/syllabus.json", and without a bilingual manager "/res/syllabus.json". It is
	 * protected so subclasses can point to another file.
	 */
	protected String getSyllabusFileName() {
        String bilFolder = Game.getBilingualManager() != null ? "/" + Game.getBilingualManager().getBilingualResourceFilePrefix(this) : "";
        Log.d(TAG, "getSyllabusFileName: " + AppResourcesManager.getAppResourcesManager().getPathResources() + bilFolder + "/syllabus.json");
        return AppResourcesManager.getAppResourcesManager().getPathResources() + bilFolder + "/syllabus.json";
	}
	
	/**
	 * Performance is the inherited time value narrowed to int.
	 */
	@Override
	protected int calcPerformance() {
	    return (int) time;
	}

}
