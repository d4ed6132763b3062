package com.teltano.games.legacy.games;

/**
 * Supplies challenges in slices, e.g. start 10 with nbWords 10 gives the second batch of ten.
 */
public interface ChallengeProvider {

    /**
     * Get a subset of challenges
     *
     * @param start      Starting point in challenge list
     * @param nbWords    Number of challenges to return
     * @param randomized Should the answers be mixed.
     * @return List of challenges
     */
    ChallengeQuestion[] getChallenges(int start, int nbWords, boolean randomized);

}
