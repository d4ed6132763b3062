/*
 * Collects the raw measurements of a game that the ScoreManager lambdas read: right and wrong
 * answers, indications used and allowed, clues, elapsed time and challenges completed. The public
 * constructor sets every value to -1, so any value a game does not set is still -1 when a ratio is
 * computed.
 */
package com.teltano.games.legacy.common.models;

public class ScoreParams {

    public ScoreParams() {
        this(-1, -1, -1, -1, -1, -1, -1);
    }
    /**
     * The last argument fills nbChallenges, widened from int to float.
     */
    private ScoreParams(int nbRightAnswers, int nbWrongAnswers, int indications, int maxIndications, int clues, long time, int nbRounds) {
        this.nbRightAnswers = nbRightAnswers;
        this.nbWrongAnswers = nbWrongAnswers;
        this.indications = indications;
        this.maxIndications = maxIndications;
        this.clues = clues;
        this.time = time;
        this.nbChallenges = nbRounds;


    }
    /**
     * A float, so setNbChallenges accepts fractional counts, which the challenge factor compares
     * against whole targets.
     */
    private float nbChallenges;
    private int nbRightAnswers;
    private int nbWrongAnswers;
    private int indications;
    private int maxIndications;
    private int clues;
    private long time; //milliseconds

    public int getClues() {
        return clues;
    }

    public int getIndications() {
        return indications;
    }

    public int getMaxIndications() {
        return maxIndications;
    }

    public float getNbChallenges() { return nbChallenges; }

    public int getNbRightAnswers() {
        return nbRightAnswers;
    }

    public int getNbWrongAnswers() {
        return nbWrongAnswers;
    }

    public long getTime() {
        return time;
    }


    /**
     * Sets both counts together, since the answer factor divides right answers by their sum.
     */
    public void setAnswers(int nbRightAnswers, int nbWrongAnswers) {
        this.nbRightAnswers = nbRightAnswers;
        this.nbWrongAnswers = nbWrongAnswers;
    }

    public void setClues(int clues) {
        this.clues = clues;
    }

    /**
     * Sets used and allowed together, since the indication factor divides one by the other.
     */
    public void setIndications(int indications, int maxIndications) {
        this.indications = indications;
        this.maxIndications = maxIndications;
    }

    public void setNbChallenges(float nbChallenges) {
        this.nbChallenges = nbChallenges;
    }

    public void setNbRightAnswers(int nbRightAnswers) {
        this.nbRightAnswers = nbRightAnswers;
    }

    public void setNbWrongAnswers(int nbWrongAnswers) {
        this.nbWrongAnswers = nbWrongAnswers;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String toString() {
        return "ScoreParams{" +
                "nbRightAnswers=" + nbRightAnswers +
                ", nbWrongAnswers=" + nbWrongAnswers +
                ", indications=" + indications +
                ", maxIndications=" + maxIndications +
                ", clues=" + clues +
                ", time=" + time +
                ", nbChallenges=" + nbChallenges +
                "}";
    }
}
