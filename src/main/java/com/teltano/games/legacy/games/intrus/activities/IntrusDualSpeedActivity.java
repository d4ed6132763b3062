/*
 * Dual-speed two-player intruder game: onCreate sets the two colours, the timer flag and the local
 * question source, then runs the parent's creation. initialize then sets the title for language 0
 * or 1.
 */
package com.teltano.games.legacy.games.intrus.activities;

import android.os.Bundle;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivityWithButtonsTwoPlayersDualMode;
import com.teltano.games.legacy.games.intrus.dao.IntrusDatabase;
import com.brimevel.tools.Tools;

public class IntrusDualSpeedActivity extends GameActivityWithButtonsTwoPlayersDualMode {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		lightColorId = R.color.intrus_background_light;
		normalColorId = R.color.intrus_background;
		useTimer = Tools.isResourceTrue(this, R.string.intrus_chrono);
		challengeProvider = new IntrusDatabase(this, Game.language);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initialize() {
		super.initialize();
		if (Game.language == 0) {
			title.setText(R.string.whichisintruder);
		} else {
			if (Game.language == 1) title.setText(R.string.whichisintruder_other);
		}
	}
}
