/*
 * Two-choice screen where the user picks paintings or photographs. The choice is written to
 * Game.currentGame.mode, and the title depends on whether the current game is QUIZZLE.
 */
package com.teltano.games.legacy.common.activities;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;

public class QuizzleOrPuzzleResourcesActivity extends TwoChoicesActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setButtonsText(getString(R.string.paintings), getString(R.string.photographs));
		
		if(Game.currentGame == Game.QUIZZLE){
			title.setText(getString(R.string.hidden_image));
		} else {
			title.setText(Game.currentGame.levelTitleTextId);
		}
	}
	
	@Override
	protected void setChoice(int choiceId) {
		// An id that matches neither button leaves mode unchanged.
		if(choiceId == R.id.first_choice){
			Game.currentGame.mode = "paintings";
		} else if (choiceId == R.id.second_choice){
			Game.currentGame.mode = "photos";
		}
	}
}
