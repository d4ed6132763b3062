/*
 * Holds one candidate move: a unit step (xFactor, yFactor) and how many times to repeat it, as
 * built by Direction.evaluateDirection.
 */
package com.teltano.games.legacy.games.snowball_effect.models;

public class Move {

    private int nbOfSteps, xFactor, yFactor;

    public Move(int xFactor, int yFactor, int nbOfSteps) {
        this.xFactor = xFactor;
        this.yFactor = yFactor;
        this.nbOfSteps = nbOfSteps;
    }

    public int getNbOfSteps() {
        return nbOfSteps;
    }

    public int getxFactor() {
        return xFactor;
    }

    public int getyFactor() {
        return yFactor;
    }
}
