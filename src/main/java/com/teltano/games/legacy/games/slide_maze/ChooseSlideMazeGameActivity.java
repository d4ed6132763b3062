/*
 * Offers the player two slide maze modes, regular and exact, on the base two-choice screen, and
 * shows the current game's level title. setChoice turns the tapped button's id into a mode
 * constant and stores it in the shared Game.currentGame.allPurposeParameter.
 */
package com.teltano.games.legacy.games.slide_maze;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

public class ChooseSlideMazeGameActivity extends TwoChoicesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setButtonsText(getString(R.string.slide_maze_regular_gamemode),
                getString(R.string.slide_maze_exact_gamemode));

        title.setText(Game.currentGame.levelTitleTextId);

        // The extra explanation is attached only when the current layout contains the hint view.
        // Otherwise this step is skipped.
        if (findViewById(R.id.four_choice_hint) != null) {
            setAdditionalInfo(R.string.gamemode_explanation,
                    R.string.slide_maze_regular_description,
                    R.string.slide_maze_exact_description,
                    R.drawable.slide_maze_goal);
        }

    }

    @Override
    protected void setChoice(int viewId) {

        // Any other view id leaves allPurposeParameter unchanged.
        if (viewId == R.id.first_choice) {
            Game.currentGame.allPurposeParameter = SlideMazeActivity.ZEN;
        }
        else if (viewId == R.id.second_choice) {
            Game.currentGame.allPurposeParameter = SlideMazeActivity.ACCURACY;
        }
    }

}
