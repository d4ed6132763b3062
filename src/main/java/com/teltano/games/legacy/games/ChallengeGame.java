/*
 * Tracks a multi-player challenge session: one shared array of Challenge rounds plus one
 * ChallengePlayer per player, holding that player's round counter, answers and right and wrong
 * counts. getNextChallenge hands out the challenge at a player's current round and advances the
 * counter, and isGameOver compares that counter with numRounds. So setChallenges and setNumRounds
 * must be called before play. The player-indexed methods go through players.get(player), which
 * throws for an index outside the list; isGameOver is the exception.
 */
package com.teltano.games.legacy.games;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class ChallengeGame<S, T> implements Serializable {

    private static final String TAG = "ChallengeGame";
    public static int standardChallengeLength = 10;
    private static final long serialVersionUID = -7060210544600464481L;
    /**
     * Defaults to 0, so isGameOver reports every player finished until setNumRounds is called.
     */
    private int numRounds; //number of challenge rounds
    private int nbPlayers;
    private ArrayList<ChallengePlayer> players = new ArrayList<>();
    private int style_de_jeu = 1;
    private Challenge[] challenges = null;

    public ChallengeGame(int nbplayers) {
        nbPlayers = nbplayers;
        for (int i = 0; i < nbPlayers; i++) {
            players.add(new ChallengePlayer());
        }
    }

    public void addPlayer() {
        players.add(new ChallengePlayer());
    }

    /**
     * Returns challenges[round] and then stores round + 1; for example, at round 2 it returns
     * challenges[2] and leaves the round at 3. With no challenges set it returns null and does not
     * advance.
     */
    public Challenge getNextChallenge(int player) {

        if (challenges != null) {
            int roundPlayer = getRoundPlayer(player);
            Challenge theChallenge = challenges[roundPlayer];
            setRoundPlayer(player, roundPlayer + 1);
            return theChallenge;
        } else {
            return null;
        }
    }

    public void setAnswers(int player, ArrayList<T> answers) {
        players.get(player).setAnswers(answers);
    }

    public void addAnswer(int player, T answer) {
        Log.d(TAG, "addAnswer: " + answer);
        players.get(player).addAnswer(answer);
    }

    public boolean isGameOver(int player) {

        // An index outside the list counts as game over instead of throwing.
        try {

            ChallengePlayer currentPlayer = players.get(player);

            if (currentPlayer == null) {
                return true;
            } else {
                // Rounds count from 0, so with numRounds 10 the player is done after the tenth
                // getNextChallenge.
                return (currentPlayer.getCurrentRound() >= numRounds);
            }
        } catch (IndexOutOfBoundsException IOBE) {
            return true;
        }

    }

    public int getNbRightAnswers(int player) {
        return players.get(player).getNbRightAnswers();
    }

    public void setNbRightAnswers(int player, int answers) {
        players.get(player).setNbRightAnswers(answers);
    }

    public int getNbWrongAnswers(int player) {
        return players.get(player).getNbWrongAnswers();
    }

    public void setNbWrongAnswers(int player, int answers) {
        players.get(player).setNbWrongAnswers(answers);
    }

    public void incrementNbRightAnswers(int player) {
        players.get(player).incrementNbRightAnswers();
    }

    public void incrementNbWrongAnswers(int player) {
        players.get(player).incrementNbWrongAnswers();
    }

    public ArrayList<T> getAnswers(int player) {
        return players.get(player).getAnswers();
    }

    public int getRoundPlayer(int player) {
        return players.get(player).getCurrentRound();
    }

    public void setRoundPlayer(int player, int round) {
        players.get(player).setCurrentRound(round);
    }

    public Challenge[] getChallenges() {
        return challenges;
    }

    public int getNumRounds() {
        return numRounds;
    }

    public int getStyleDeJeu() {
        return style_de_jeu;
    }

    public void setChallenges(Challenge[] next) {
        challenges = next;
    }

    public void setNumRounds(int nbRounds) {
        numRounds = nbRounds;
    }

    public void setStyleDeJeu(int style) {
        style_de_jeu = style;
    }
}
