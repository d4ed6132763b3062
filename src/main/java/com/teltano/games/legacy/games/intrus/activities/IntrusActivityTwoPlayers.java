/*
 * Two-player intruder game: onCreate reads the timer flags from resources and sets the local
 * question source before the parent's creation. The overrides set the per-language title and give
 * each player's half its own shade of the intruder colour.
 */
package com.teltano.games.legacy.games.intrus.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivityWithButtonsTwoPlayers;
import com.teltano.games.legacy.games.intrus.dao.IntrusDatabase;
import com.brimevel.tools.Tools;

public class IntrusActivityTwoPlayers extends GameActivityWithButtonsTwoPlayers {

	private static final String TAG = "IntrusActTwoPlayers";

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Returns at once when doFinish is already set, before any setup and without calling
        // super.onCreate.
        if (doFinish) return;
		this.useTimer = Tools.isResourceTrue(this, R.string.intrus_chrono);
		this.showTimer = Tools.isResourceTrue(this, R.string.intrus_chrono_display);
		this.challengeProvider = new IntrusDatabase(this, Game.language);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initialize() {
		Log.d(TAG, "initialize");
		super.initialize();
		if (Game.language == 0) {
			title.setText(R.string.whichisintruder);
		} else if(Game.language == 1) {
			title.setText(R.string.whichisintruder_other);
		}
	}

	@Override
	protected void setContentViewWithLayout() {
		super.setContentViewWithLayout();
		// Both views come from the layout set by super.setContentViewWithLayout, so that call has
		// to run first.
		RelativeLayout layoutPlayer1 = findViewById(R.id.player1);
		RelativeLayout layoutPlayer2 = findViewById(R.id.player2);
		layoutPlayer1.setBackgroundColor(getResources().getColor(R.color.intrus_background));
		layoutPlayer2.setBackgroundColor(getResources().getColor(R.color.intrus_background_light));
	}
}
