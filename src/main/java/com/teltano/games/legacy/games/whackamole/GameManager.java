/*
 * Callbacks the mole logic uses to read the hole count, show or clear a mole, and play its sound.
 */
package com.teltano.games.legacy.games.whackamole;

import com.teltano.games.legacy.games.whackamole.game.MoleView;

public interface GameManager {

    int getNbMoles();
    void addMole(final MoleView mole, final int moleNumber);
    void removeMole(MoleView mole, int moleNumber);

    void playSoundForMole(MoleView mole);
}
