/*
 * Stores a sequence of games as copies, so later changes to the caller's Game objects don't reach
 * it.
 */
package com.teltano.games.legacy.games.colormind;

public class SuiteJeux {

    int nombrejeux;
    Game[] jeux;


    public SuiteJeux(Game[] suite) {

        nombrejeux = suite.length;
        jeux = new Game[nombrejeux];
        for (int i = 0 ; i < nombrejeux ; i++) {
            Game jeu = new Game(suite[i]);
            jeux[i] = jeu;
        }
    }
}
