package com.teltano.games.legacy.games.whackamole.game;

import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.whackamole.GameManager;

/**
 * An helmeted mole which needs to be touched 2 times to die.
 */
public class MoleViewHelmet extends MoleView {
    // count the number of hits the mole already took
    private int hitCount;

    public MoleViewHelmet(GameManager manager, int pos, int timeToLive) {
        super(manager, pos, timeToLive, R.drawable.molehelmet, R.raw.whackamole_helmet_drop);
        setMoleType(GameLogic.MOLE_TYPE_HELMET);
        hitCount = 0;
    }

    // on the first click the mole looks like a classic mole, on the second click it is touched
    @Override
    protected void behaviourWhenClicked(ImageView imageView) {
        // Only the second hit marks the mole touched; more clicks afterward never reach the
        // touched branch again.
        hitCount += 1;
        if (hitCount == 2) {
            super.behaviourWhenClicked(imageView);
        } else {
            // The first hit swaps to the classic look and sound, so the next hit plays the classic
            // sound.
            imageView.setImageResource(R.drawable.moleclassic);
            playSound();
            setSound(R.raw.whackamole_classic);
        }
    }
}
