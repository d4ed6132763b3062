/*
 * Lets the player choose between a digit sudoku and a shape sudoku: the shared two-button screen
 * gets its labels and title, and the chosen button writes the mode string into the shared current
 * game.
 */
package com.teltano.games.legacy.games.sudoku.activities;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

public class ChooseSudokuGameActivity extends TwoChoicesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setButtonsText(getString(R.string.digits_type), getString(R.string.forms_type));
        title.setText(Game.currentGame.levelTitleTextId);
    }

    @Override
    protected void setChoice(int choiceId) {
        // Any other view id leaves the mode as it was.
        if (choiceId == R.id.first_choice)
            Game.currentGame.mode = "digits";
        else if (choiceId == R.id.second_choice)
            Game.currentGame.mode = "forms";
    }
}
