/*
 * Choice screen for the sequence game that labels its two buttons for numbers and letters, shows
 * the current level title and stores the chosen mode in the shared game state.
 */
package com.teltano.games.legacy.games.sequence;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

public class ChooseSequenceGameActivity extends TwoChoicesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setButtonsText(getString(R.string.sequence_numbers_game), getString(R.string.sequence_letters_game));
        title.setText(Game.currentGame.levelTitleTextId);
    }

    @Override
    protected void setChoice(int viewId) {
        // Numbers map to 0 and letters to 1 in allPurposeParameter; any other view id leaves the
        // value unchanged.
        if (viewId == R.id.first_choice) {
            Game.currentGame.allPurposeParameter = 0;
        } else if (viewId == R.id.second_choice) {
            Game.currentGame.allPurposeParameter = 1;
        }
    }
}
