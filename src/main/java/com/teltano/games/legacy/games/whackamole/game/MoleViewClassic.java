/*
 * Builds the basic mole: it passes the classic drawable and sound to MoleView and tags the mole
 * with the classic type constant.
 */
package com.teltano.games.legacy.games.whackamole.game;

import com.teltano.games.R;
import com.teltano.games.legacy.games.whackamole.GameManager;

/**
 * A classic mole.
 */
public class MoleViewClassic extends MoleView {

    public MoleViewClassic(GameManager manager, int pos, int timeToLive) {
        super(manager, pos, timeToLive, R.drawable.moleclassic, R.raw.whackamole_classic);
        setMoleType(GameLogic.MOLE_TYPE_CLASSIC);
    }

}
