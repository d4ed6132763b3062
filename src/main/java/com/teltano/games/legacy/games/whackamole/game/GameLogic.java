package com.teltano.games.legacy.games.whackamole.game;

import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.whackamole.GameManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * The GameLogic Class is responsible for creating the moles.
 * The game logic is computed iteration after iteration.
 */

public class GameLogic {
    // defines the different type of moles
    public static final int MOLE_TYPE_CLASSIC = 0;
    public static final int MOLE_TYPE_HELMET = 1;
    public static final int MOLE_TYPE_PEACEFUL = 2;
    // NB_TYPE_MOLE must be the nb of different moles type from 0 to n
    public static final int NB_TYPE_MOLE = 3;
    // GameManager reference to transmit moles creation to GameManager model
    private GameManager manager;
    // number of iterations between two mole creations
    private int iterationPerSecond;
    // how much time a mole stay on screen before disappearing
    private int[] molesTTL;
    // the number of moles to spawn
    private int nbMoleToSpawn;
    // the upper limit of mole to create type from 0 to moleTypeTarget
    private int moleTypeTarget;
    // map that contains the moles to spawn and their position in time
    private HashMap<Integer, MoleView> molesSpawned;
    // this variable is updated until 0 at each iteration and serves as a counter
    protected int nbIterations;
    // holes contains true or false whether there's a mole in a hole
    private boolean[] holes;

    /**
     * Builds the spawner; nbIterations starts at 1 so the first update() drops it to 0 and creates
     * a first wave at once.
     */
    public GameLogic(GameManager manager, int[] molesTTL, int iterationPerSecond, int nb_mole_to_spawn, int moleTypeTarget) {
        this.iterationPerSecond = iterationPerSecond;
        this.manager = manager;
        this.molesTTL = molesTTL;
        this.nbMoleToSpawn = nb_mole_to_spawn;
        this.moleTypeTarget = moleTypeTarget;
        molesSpawned = new HashMap<>();
        nbIterations = 1;
        holes = new boolean[manager.getNbMoles()];
        for (int i = 0; i < holes.length; i++) {
            holes[i] = false;
        }
    }

    public void update() {
        // decrement of the counter
        nbIterations -= 1;
        // A mole is looked up by the counter value it was scheduled for, so each key in
        // 0..iterationPerSecond-1 holds one mole and appears at most once per cycle.
        if (molesSpawned.containsKey(nbIterations)) {
            MoleView mole = molesSpawned.get(nbIterations);
            if (!mole.isSpawned()) {
                // if the mole isn't spawned we tell it to the manager
                manager.addMole(mole, mole.getPos());
            }
        }
        if (nbIterations == 0) {
            if (Game.nbPlayer == 2) {
                // we create the moles twice, at mirrored positions, when the game is in dual mode
                createMolesDualMode();
            } else {
                // else, we create the moles in a random fashion
                createMoles();
            }
        }
        // we try updating the moles and removing the dead ones
        removeMoles();
    }

    private void createMoles() {
        // reset the counter
        nbIterations = iterationPerSecond;
        Random random = new Random();
        // Between 1 and nbMoleToSpawn moles are attempted per cycle; nbMoleToSpawn must be at
        // least 1 or nextInt throws.
        int randomNumberToSpawn = random.nextInt(nbMoleToSpawn) + 1;
        for (int i = 0; i < randomNumberToSpawn; i++) {
            // Types are drawn from 0 to moleTypeTarget-1, so moleTypeTarget limits which kinds can
            // appear; it must be at least 1.
            int typeOfMole = random.nextInt(moleTypeTarget);
            int posOfMole = random.nextInt(manager.getNbMoles());
            placeMoleInPos(random, typeOfMole, posOfMole);
        }
    }

    private void createMolesDualMode() {
        // reset the counter
        nbIterations = iterationPerSecond;
        Random random = new Random();
        // we create the random sequence to replicate the moles between the players
        int baseRandom = random.nextInt();
        // Both player generators share one seed, so they pick the same start iterations in step
        // for mirrored moles.
        Random randomPlayer1 = new Random(baseRandom);
        Random randomPlayer2 = new Random(baseRandom);
        int randomNumberToSpawn = random.nextInt(nbMoleToSpawn) + 1;
        for (int i = 0; i < randomNumberToSpawn; i++) {
            int typeOfMole = random.nextInt(moleTypeTarget);
            // Each player owns half the holes; with 8 holes, player one draws from 0..3.
            int nbMoleVariance = (manager.getNbMoles()/2);
            int posOfMole = random.nextInt(nbMoleVariance);
            placeMoleInPos(randomPlayer1, typeOfMole, posOfMole);
            // for the second player, the position of the mole is the one generated for the first
            // mirrored by the middle position.
            int posOfAnotherMole = nbMoleVariance - posOfMole - 1 + nbMoleVariance;
            placeMoleInPos(randomPlayer2, typeOfMole, posOfAnotherMole);
        }
    }

    /**
     * An occupied hole is skipped silently, so fewer moles than drawn may appear.
     */
    private void placeMoleInPos(Random random, int typeOfMole, int posOfMole) {
        // if there is not a mole in the hole, we add this mole by choosing a random time to spawn
        // to avoid full moles creation every iteration.
        if (!holes[posOfMole]) {
            MoleView mole = initMoleViewFromType(typeOfMole, posOfMole);
            int randomStartIteration = 0;
            // Retries until a free start iteration is found; if all iterationPerSecond slots
            // already hold a mole this loop never ends.
            do {
                randomStartIteration = random.nextInt(iterationPerSecond);
                if (!molesSpawned.containsKey(randomStartIteration)) {
                    // if the random iteration isn't occupied, we add it
                    molesSpawned.put(randomStartIteration, mole);
                    // and exit the choice loop
                    break;
                }
            } while (molesSpawned.containsKey(randomStartIteration));
            // The hole is marked busy from scheduling time, before the mole is shown, so no second
            // mole is queued there.
            holes[posOfMole] = true;
        }
    }

    private MoleView initMoleViewFromType(int typeOfMole, int posOfMole) {
        // init the different type of moles
        MoleView mole;
        if (typeOfMole == MOLE_TYPE_CLASSIC) {
            mole = new MoleViewClassic(manager, posOfMole, molesTTL[MOLE_TYPE_CLASSIC]);
        } else if (typeOfMole == MOLE_TYPE_HELMET) {
            mole = new MoleViewHelmet(manager, posOfMole, molesTTL[MOLE_TYPE_HELMET]);
        } else {
            // Any type other than classic or helmet falls back to a peaceful mole.
            mole = new MoleViewPeaceful(manager, posOfMole, molesTTL[MOLE_TYPE_PEACEFUL]);
        }
        return mole;
    }

    private void removeMoles() {
        // all the spawned moles are updated
        Iterator it = molesSpawned.keySet().iterator();
        while (it.hasNext()) {
            int key = (int) it.next();
            MoleView mole = molesSpawned.get(key);
            mole.update();
            if (mole.isToBeDestroyed()) {
                // Freeing the hole here lets placeMoleInPos reuse it in a later cycle.
                holes[mole.getPos()] = false;
                manager.removeMole(mole, mole.getPos());
                it.remove();
            }
        }


    }

}
