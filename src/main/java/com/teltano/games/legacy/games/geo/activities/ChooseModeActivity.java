/*
 * Two-button screen for choosing the geography game's mode. The first button stores
 * GEO_PLACEIT_MODE and the second GEO_NAMEIT_MODE in Game.currentGame.allPurposeParameter, which
 * GeoGameActivity maps to the "placeit" or "nameit" mode string.
 */
package com.teltano.games.legacy.games.geo.activities;

import android.os.Bundle;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

public class ChooseModeActivity extends TwoChoicesActivity {

    /**
     * GeoGameActivity's switch matches only these two values; any other value leaves its gameMode
     * unchanged.
     */
    public static final int GEO_PLACEIT_MODE = 0;
    public static final int GEO_NAMEIT_MODE = 1;

    private static final String TAG = "ChooseModeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setButtonsText(this.getString(R.string.mode_map), this.getString(R.string.mode_proposition));

        Log.d("mode tag", this.getString(R.string.mode_map)+ this.getString(R.string.mode_proposition));
        title.setText(this.getString(R.string.game_mode));
    }


    @Override
    protected void setChoice(int idButton) {
        if (idButton == R.id.first_choice) {
            Game.currentGame.allPurposeParameter = GEO_PLACEIT_MODE;
        } else if (idButton == R.id.second_choice) {
            Game.currentGame.allPurposeParameter = GEO_NAMEIT_MODE;
        }
    }
}
