package com.teltano.games.legacy.games.whackamole.game;

import com.teltano.games.R;
import com.teltano.games.legacy.games.whackamole.GameManager;

/**
 * A peaceful mole which is not meant to be touched.
 */
public class MoleViewPeaceful extends MoleView {

    public MoleViewPeaceful(GameManager manager, int pos, int timeToLive) {
        super(manager, pos, timeToLive, R.drawable.molepeaceful, R.raw.whackamole_peaceful);
        // Cleared so callers can tell this mole should not be hit; clicking still marks it
        // touched.
        this.toBeTouched = false;
        setMoleType(GameLogic.MOLE_TYPE_PEACEFUL);
    }

}
