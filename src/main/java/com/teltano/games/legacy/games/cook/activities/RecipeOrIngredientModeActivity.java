/*
 * Screen offering two choices, recipe or ingredients, that stores the pick as the mode of the
 * shared current game.
 */
package com.teltano.games.legacy.games.cook.activities;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

public class RecipeOrIngredientModeActivity extends TwoChoicesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setButtonsText(getString(R.string.recipe), getString(R.string.ingredients));
        title.setText(getString(R.string.game_mode));
    }

    @Override
    protected void setChoice(int id) {
        // Any id other than the two choice buttons leaves the current mode as it was.
        if (id == R.id.first_choice) {
            Game.currentGame.mode = "recipe";

        } else if (id == R.id.second_choice) {
            Game.currentGame.mode = "ingredient";
        }
    }

}
