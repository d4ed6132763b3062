/*
 * Runs the single-player calculus game where answers are picked from buttons. onCreate loads the
 * difficulty flag and a calculus ChallengeProvider, lets the base class build the game, then
 * records the mode chosen earlier in Game.currentGame. Each challenge shown puts its question in
 * the title, and the score carries that mode.
 */
package com.teltano.games.legacy.games.calculus.activities;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.Challenge;
import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.GameActivityWithButtons;
import com.teltano.games.legacy.games.calculus.models.ChallengeProvider;
import com.brimevel.tools.Tools;

public class CalculusActivity extends GameActivityWithButtons {
  private static final String TAG = "CalculusActivity";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so the difficulty flag and provider are already set while the
    // base class creates the game.
    isDifficult = Tools.isResourceTrue(this, R.string.calculus_difficult);
    challengeProvider = new ChallengeProvider();

    super.onCreate(savedInstanceState);

    gameMode = Game.currentGame.mode;

    if (doFinish) {
      return;
    }

    //Disable previous button
    enableButtonPrevious(false);
  }

  @Override
  protected void setContentViewWithLayout() {
    setContentView(R.layout.game_activity_with_buttons_solo);

    // getIdentifier returns 0 when no drawable is named after the lowercased mnemonic plus
    // "_background", which is the same 0 passed when background images are off.
    setBackground(Tools.isResourceTrue(this, R.string.calculus_with_background_images)
        ? getResources().getIdentifier(Game.currentGame.mnemonic.toLowerCase() + "_background", "drawable", this.getPackageName())
        : 0);
  }

  @Override
  protected void setButtonTextSize() {
    buttonTextLarge = getResources().getInteger(R.integer.button_text_large);
    buttonTextSmall = getResources().getInteger(R.integer.button_text_small);
  }

  @Override
  public void showChallenge(Challenge challenge, int playerIndex) {
    super.showChallenge(challenge, playerIndex);

    title.setText(((ChallengeQuestion) challenge).getQuestion());
  }

  @Override
  public void calculScore() {
    super.calculScore();
    gameScore.setGameMode(gameMode);
  }

  /**
   * The time is kept as performance only when no answer was wrong
   */
  @Override
  protected int calcPerformance() {
    if (nbWrongAnswers == 0) {
      return (int) time;
    }
    return NO_PERFORMANCE_SET;
  }
}
