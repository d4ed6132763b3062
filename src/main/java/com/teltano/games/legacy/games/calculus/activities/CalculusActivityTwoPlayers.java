/*
 * Two-player calculus game with answer buttons. onCreate reads the timer, timer-display and
 * difficulty flags and installs the calculus ChallengeProvider before the base class creation
 * runs. Each player's half gets its own background shade, and whenever a player's buttons are
 * refreshed, that player's current question is written into their text view.
 */
package com.teltano.games.legacy.games.calculus.activities;

import android.os.Bundle;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.GameActivityWithButtonsTwoPlayers;
import com.teltano.games.legacy.games.calculus.models.ChallengeProvider;
import com.brimevel.tools.Tools;

/**
 * Calculus Game Activity with two players
 */
public class CalculusActivityTwoPlayers extends GameActivityWithButtonsTwoPlayers {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    useTimer = Tools.isResourceTrue(this, R.string.calculus_chrono);
    showTimer = Tools.isResourceTrue(this, R.string.calculus_chrono_display);
    isDifficult = Tools.isResourceTrue(this, R.string.calculus_difficult);
    challengeProvider = new ChallengeProvider();

    super.onCreate(savedInstanceState);
  }

  @Override
  protected void setContentViewWithLayout() {
    super.setContentViewWithLayout();
    findViewById(R.id.player1).setBackgroundColor(getResources().getColor(R.color.calculus_background));
    findViewById(R.id.player2).setBackgroundColor(getResources().getColor(R.color.calculus_background_light));
  }

  @Override
  protected void setButtonsWithCurrentChallengePlayer(int nbPlayer) {
    super.setButtonsWithCurrentChallengePlayer(nbPlayer);
    playerTV[nbPlayer].setText(((ChallengeQuestion) challenges[nbPlayer]).getQuestion());

    // INVISIBLE rather than GONE keeps the timer's space, so both halves stay laid out alike.
    if (!useTimer) {
      timerTV[nbPlayer].setVisibility(View.INVISIBLE);
    }
  }
}
