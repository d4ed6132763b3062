/*
 * Two-choice screen that stores the calculus answer mode in Game.currentGame.mode, which the
 * calculus activities copy into gameMode. The first choice picks "propositions", and the second
 * picks "keyboard" and forces a single player.
 */
package com.teltano.games.legacy.games.calculus.activities;

import android.os.Bundle;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.TwoChoicesActivity;
import com.teltano.games.legacy.common.models.Game;

public class ChooseModeActivity extends TwoChoicesActivity {

  private static final String TAG = "ChooseModeActivity";

  @Override
  protected void onCreate(Bundle savedBundle) {
    Log.d(TAG, "onCreate");
    super.onCreate(savedBundle);

    setButtonsText(getString(R.string.mode_button), getString(R.string.mode_keyboard));
    title.setText(getString(R.string.mode_game));
  }

  @Override
  protected void setChoice(int id) {
    // Any other id leaves the mode and player count unchanged.
    if (id == R.id.first_choice) {
      Log.e(TAG, "COCO first choice");
      Game.currentGame.mode = "propositions";
    } else if (id == R.id.second_choice) {
      Game.currentGame.mode = "keyboard";
      Game.nbPlayer = 1;    // We can play only in solo
    }
  }
}
