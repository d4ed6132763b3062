/*
 * Single-player "which is the intruder" screen. onCreate chooses an online question source or the
 * local IntrusDatabase, then hands over to the button-based game activity. The two overrides pick
 * the layout and background and set the title for the current language.
 */
package com.teltano.games.legacy.games.intrus.activities;

import android.os.Bundle;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.ChallengeGame;
import com.teltano.games.legacy.games.GameActivityWithButtons;
import com.teltano.games.legacy.games.OnlineChallengeProvider;
import com.teltano.games.legacy.games.intrus.dao.IntrusDatabase;
import com.brimevel.tools.Tools;

public class IntrusActivity extends GameActivityWithButtons {

    private static final String TAG = "IntrusActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate so that they are already in place when the
        // parent's creation runs.
        nbChallenges = ChallengeGame.standardChallengeLength;
        if (Game.currentGame.onlineMode)
            this.challengeProvider = new OnlineChallengeProvider(this, Game.currentGame.mnemonic, Game.language);
        else
            this.challengeProvider = new IntrusDatabase(this, Game.language);
        super.onCreate(savedInstanceState);
        // Stops here when doFinish is set during the parent's creation.
        if (doFinish) return;

        if (buttonPrevious != null) this.enableButtonPrevious(false);
        Log.e(TAG, "End of onCreate");
    }

    @Override
    protected void setContentViewWithLayout() {
        setContentView(R.layout.game_activity_with_buttons_solo);
        int res_id = 0;
        // When the resource flag is on, the drawable is looked up by name, e.g. mnemonic "INTRUS"
        // gives "intrus_background". res_id stays 0 when the flag is off or getIdentifier finds no
        // such drawable.
        if (Tools.isResourceTrue(this, R.string.intrus_with_background_images)) {
            res_id = getResources().getIdentifier(Game.currentGame.mnemonic.toLowerCase()+"_background", "drawable", getPackageName());
        }
        setBackground(res_id);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Language 0 and 1 each have their own title string; any other value keeps whatever title
        // the parent set.
        if (Game.language == 0) {
            title.setText(R.string.whichisintruder);
        } else {
            if (Game.language == 1) title.setText(R.string.whichisintruder_other);
        }
    }
}
