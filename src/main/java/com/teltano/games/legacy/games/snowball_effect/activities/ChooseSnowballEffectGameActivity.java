/*
 * Presents a two-option screen for the snowball effect game, filling in its button labels,
 * explanation texts and image, and stores the picked mode on the shared Game.currentGame as
 * "quick" or "careful".
 */
package com.teltano.games.legacy.games.snowball_effect.activities;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

public class ChooseSnowballEffectGameActivity extends TwoChoicesActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setButtonsText(getString(R.string.first_choice_gamemode_snowball_effect),
            getString(R.string.second_choice_gamemode_snowball_effect));
        // Boolean.valueOf is true only for the text "true" (ignoring case); any other resource
        // text keeps the default title.
        if (Boolean.valueOf(getResources().getString(R.string.level_title_with_game_name))) {
            title.setText(Game.currentGame.levelTitleTextId);
        }
        setAdditionalInfo(R.string.gamemode_explanation, R.string.quick_game_description_snowball_effect,
            R.string.careful_game_description_snowball_effect, R.drawable.snowman);
    }

    @Override
    protected void setChoice(int choice) {
        // Any id other than these two buttons leaves the mode unchanged.
        if (choice == R.id.first_choice) {
            Game.currentGame.mode = "quick";
        } else if (choice == R.id.second_choice) {
            Game.currentGame.mode = "careful";
        }
    }
}
