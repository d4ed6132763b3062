/*
 * Holds the settings of one round: cell and color counts, display times, sound, and the switches
 * for help, error and time limits. The copy constructor carries over all ten instance fields,
 * while the two static limits are shared constants.
 */
package com.teltano.games.legacy.games.colormind;

public class Game {

    public static final int nombreAide = 3;
    public static final int nombreErreur = 3;

    public int nombreCases = 4;
    public int nombreCouleurs = 3;
    public int tempsAffichageObjectif = 3000;
    public int tempsAffichageAide = 1000;
    public boolean soundOn = true;
    public boolean aide = true;
    public boolean aideLimiteTemps = false;
    public boolean aideLimiteNombre = false;
    public boolean limiteErreur = false;
    public boolean objectifLimiteTemps = false;

    public Game() {
    }

    /**
     * Starts from the defaults, then overrides only the cell and color counts.
     */
    public Game(int nombreCases, int nombreCouleurs) {
        this();
        this.nombreCases = nombreCases;
        this.nombreCouleurs = nombreCouleurs;
    }

    public Game(Game game) {
        this.nombreCases = game.nombreCases;
        this.nombreCouleurs = game.nombreCouleurs;
        this.soundOn = game.soundOn;
        this.aide = game.aide;
        this.aideLimiteTemps = game.aideLimiteTemps;
        this.aideLimiteNombre = game.aideLimiteNombre;
        this.limiteErreur = game.limiteErreur;
        this.objectifLimiteTemps = game.objectifLimiteTemps;
        this.tempsAffichageObjectif = game.tempsAffichageObjectif;
        this.tempsAffichageAide = game.tempsAffichageAide;
    }
}
