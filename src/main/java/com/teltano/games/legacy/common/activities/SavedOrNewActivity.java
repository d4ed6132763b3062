/*
 * Four-choice screen that offers to resume a saved game at easy, medium or hard level, or to start
 * a new game. On creation it loads the saved data for each level and hides any level button with
 * no save behind it. setChoice writes the chosen level, isNewGame and, for Sudoku, mode to
 * Game.currentGame.
 */
package com.teltano.games.legacy.common.activities;

import java.util.Locale;

import android.os.Bundle;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;

public class SavedOrNewActivity extends FourChoicesActivity {
	private GamePersonInfo[] savedGamesPerLvl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String gameMnemonic = Game.currentGame.mnemonic.toLowerCase(Locale.ROOT);
		String gameSaved = getString(R.string.game_saved);
	
		// Button texts are HTML: each saved-game label has its level name in small italics. The
		// text of the fourth button is looked up by resource name at runtime.
		setButtonsText(gameSaved + "<br/>" + "<i><small><small>" + getString(R.string.easy) + "</small></small></i>",
				gameSaved + "<br/>" + "<i><small><small>" + getString(R.string.medium) + "</small></small></i>",
				gameSaved + "<br/>" + "<i><small><small>" + getString(R.string.hard) + "</small></small></i>",
				getString(getResources().getIdentifier("game_new", "string", getPackageName())));
		
		// Indexes 0 to 2 stand for levels 1 to 3. The array is kept in a field because setChoice
		// reads it later.
		savedGamesPerLvl = GameActivity.getSavedDataForEachLevel(Person.currentPerson, this);
		
		
		//hide saved game if none
		if(savedGamesPerLvl[0] == null){
			one.setVisibility(View.GONE);
		}
		if(savedGamesPerLvl[1] == null){
			two.setVisibility(View.GONE);
		}
		if(savedGamesPerLvl[2] == null){
			three.setVisibility(View.GONE);
		}
			
		// The title string resource is looked up from the lowercased mnemonic plus
		// "_saved_or_new".
		title.setText(getString(getResources().getIdentifier(gameMnemonic + "_saved_or_new", "string", getPackageName())));
	}
	
	@Override
	protected void setChoice(int choiceId) {
		// A tap on the fourth (new game) button sets nothing here, so level, isNewGame and mode
		// keep their earlier values.
		if(choiceId == R.id.first_choice){
			if(Game.currentGame.mnemonic.equals(Game.SUDOKU.mnemonic)){
				// For Sudoku, mode is taken from the saved entry of the chosen level.
				Game.currentGame.mode = SudokuActivity.getSudokuTypeFromGPI(savedGamesPerLvl[0]);
		 	}
			Game.currentGame.isNewGame = false;
			Game.currentGame.level = 1;
		} else if (choiceId == R.id.second_choice) {
			
			if(Game.currentGame.mnemonic.equals(Game.SUDOKU.mnemonic)){
				Game.currentGame.mode = SudokuActivity.getSudokuTypeFromGPI(savedGamesPerLvl[1]);
			}
			Game.currentGame.isNewGame = false;
			Game.currentGame.level = 2;
		} else if (choiceId == R.id.third_choice) {
			if(Game.currentGame.mnemonic.equals(Game.SUDOKU.mnemonic)){
				Game.currentGame.mode = SudokuActivity.getSudokuTypeFromGPI(savedGamesPerLvl[2]);
			}
			Game.currentGame.isNewGame = false;
			Game.currentGame.level = 3;
		} 
	}
}
