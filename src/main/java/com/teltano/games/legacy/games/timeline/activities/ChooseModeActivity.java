/*
 * Timeline mode picker that reuses a two-button screen. onCreate labels the buttons as
 * chronological and battle, and titles the screen. setChoice then records the picked mode on the
 * shared Game.currentGame, which SelectCategoryActivity reads later.
 */
package com.teltano.games.legacy.games.timeline.activities;

import android.os.Bundle;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

public class ChooseModeActivity extends TwoChoicesActivity {

    private static final String TAG = ChooseModeActivity.class.getSimpleName();
    /**
     * These values go into allPurposeParameter; the category screen compares against them to
     * choose card thresholds and the game activity.
     */
    public static final int TIMELINE_BATTLE_MODE = 1;
    public static final int TIMELINE_CHRONO_MODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setButtonsText(getString(R.string.mode_chronological), getString(R.string.mode_battle));
        title.setText(getString(R.string.game_mode));
    }

    @Override
    protected void setChoice(int choice) {
        // Any other view id leaves both fields unchanged, so the earlier mode stays in place.
        if (choice == R.id.first_choice) {
            Game.currentGame.allPurposeParameter = TIMELINE_CHRONO_MODE;
            Game.currentGame.mode = "chrono";
        } else if (choice == R.id.second_choice) {
            Game.currentGame.allPurposeParameter = TIMELINE_BATTLE_MODE;
            Game.currentGame.mode = "battle";
        }
    }
}
