/*
 * Two-player dual-mode calculus game. onCreate supplies the light and normal background colors,
 * the timer and difficulty flags and the calculus ChallengeProvider, all before the base class
 * creation runs. Each refresh of a player's buttons also writes that player's current question
 * into their text view.
 */
package com.teltano.games.legacy.games.calculus.activities;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.GameActivityWithButtonsTwoPlayersDualMode;
import com.teltano.games.legacy.games.calculus.models.ChallengeProvider;
import com.brimevel.tools.Tools;

/**
 * Calculus Game Activity for two players in dual mode
 */
public class CalculusDualSpeedActivity extends GameActivityWithButtonsTwoPlayersDualMode {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    lightColorId = R.color.calculus_background_light;
    normalColorId = R.color.calculus_background;
    useTimer = Tools.isResourceTrue(this, R.string.calculus_chrono);
    showTimer = Tools.isResourceTrue(this, R.string.calculus_chrono_display);
    isDifficult = Tools.isResourceTrue(this, R.string.calculus_difficult);
    challengeProvider = new ChallengeProvider();

    super.onCreate(savedInstanceState);
  }

  @Override
  protected void setButtonsWithCurrentChallengePlayer(int playerIndex) {
    super.setButtonsWithCurrentChallengePlayer(playerIndex);
    // The cast holds because the calculus ChallengeProvider returns ChallengeQuestion instances.
    playerTV[playerIndex].setText(((ChallengeQuestion) challenges[playerIndex]).getQuestion());
  }
}
