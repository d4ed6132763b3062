/*
 * Contract for a per-game behavior: build the end-of-game score dialog content and run an optional
 * game-over animation.
 */
package com.teltano.games.legacy.games;

import android.content.Context;

import com.teltano.games.legacy.common.utils.DialogManager;

public interface GameBehaviorInterface {

    GameActivity.ScoreInformation buildScoreInformation(Context context, int currentPerformance, int bestPerformance);

    void gameOverAnimation(Context context, DialogManager dialogManager, String coach);
}
