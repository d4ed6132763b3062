/*
 * Mutable per-player state for a ChallengeGame: the index of the next round, the answers given so
 * far, and counts of right and wrong answers. All start at zero, with an empty answer list.
 */
package com.teltano.games.legacy.games;

import java.io.Serializable;
import java.util.ArrayList;

public class ChallengePlayer<T> implements Serializable {

    private ArrayList<T> answers;
    private int currentRound;
    private int nbRightAnswers;
    private int nbWrongAnswers;

    public ChallengePlayer() {
        currentRound = 0;
        nbRightAnswers = 0;
        nbWrongAnswers = 0;
        answers = new ArrayList<T>();
    }


    public void addAnswer(T aC) {
        answers.add(aC);
    }

    /**
     * Returns the live list, so changes made by callers affect this player.
     */
    public ArrayList<T> getAnswers() {
        return this.answers;
    }

    public int getCurrentRound() {
        return currentRound;
    }

    public int getNbRightAnswers() {
        return nbRightAnswers;
    }

    public int getNbWrongAnswers() {
        return nbWrongAnswers;
    }

    public void incrementNbRightAnswers() {
        nbRightAnswers++;
    }

    public void incrementNbWrongAnswers() {
        nbWrongAnswers++;
    }

    /**
     * Keeps the given list itself, so later changes to it show up here.
     */
    public void setAnswers(ArrayList<T> all) {
        answers = all;
    }

    public void setCurrentRound(int round) {
        currentRound = round;
    }

    public void setNbRightAnswers(int nb) {
        nbRightAnswers = nb;
    }

    public void setNbWrongAnswers(int nb) {
        nbWrongAnswers = nb;
    }

}
