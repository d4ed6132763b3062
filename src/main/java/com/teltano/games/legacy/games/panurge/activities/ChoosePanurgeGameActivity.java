/*
 * Lets the player pick the sheep game's mode: both buttons get mode labels, the title and extra
 * texts come from resources, and the pick is stored on the shared Game.currentGame.mode.
 */
package com.teltano.games.legacy.games.panurge.activities;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

public class ChoosePanurgeGameActivity extends TwoChoicesActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setButtonsText(getString(R.string.first_choice_gamemode), getString(R.string.second_choice_gamemode));

        title.setText(Game.currentGame.levelTitleTextId);

        setAdditionalInfo(
                R.string.gamemode_explanation,
                R.string.quick_game_description_panurge,
                R.string.careful_game_description_panurge,
                R.drawable.panurge_dog);
    }

    @Override
    protected void setChoice(int buttonId)
    {
        // Any other id leaves the mode unchanged, and PanurgeActivity starts a countdown only when
        // the stored value is "quick".
        if (buttonId == R.id.first_choice) {
            Game.currentGame.mode = "quick";
        } else if (buttonId == R.id.second_choice) {
            Game.currentGame.mode = "careful";
        }
    }
}
