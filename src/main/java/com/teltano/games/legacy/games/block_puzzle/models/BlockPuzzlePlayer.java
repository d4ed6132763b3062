/*
 * Holds one player's id, hand of pieces and score record. The score methods read and write fields
 * of a single BlockPuzzleScoreInfo object that getScoreInfo hands out directly, so a change made
 * through either path is seen through both.
 */
package com.teltano.games.legacy.games.block_puzzle.models;

import java.util.ArrayList;
import java.util.List;

public class BlockPuzzlePlayer {
    private String name;
    private final int id;
    private final List<Piece> piecesToPlace;
    private BlockPuzzleScoreInfo scoreInfo;

    public BlockPuzzlePlayer(int id) {
        this.id = id;
        // The name is built from the id, giving "Player 0" for id 0.
        this.name = getName();
        this.scoreInfo = new BlockPuzzleScoreInfo();
        this.piecesToPlace = new ArrayList<>();
    }

    public String getName() {
        return "Player " + id;
    }

    /**
     * Adds to the score rather than setting it: calls with 10 and then 5 leave 15.
     */
    public void setScorePoint(int newScorePoint) {
        scoreInfo.scorePoint += newScorePoint;
    }

    public int getScorePoint() {
        return scoreInfo.scorePoint;
    }

    public int getTotalLineAndColumnCount() {
        return scoreInfo.nbRowAndColumnCompleted;
    }

    public void setTotalLineAndColumnCount(int totalLineAndColumnCount) {
        scoreInfo.nbRowAndColumnCompleted = totalLineAndColumnCount;
    }

    public int getMaximumCombo() {
        return scoreInfo.combosMax;
    }

    public void setMaximumCombo(int newMaximumCombo) {
        scoreInfo.combosMax = newMaximumCombo;
    }

    public void increaseTotalComboCount() {
        scoreInfo.nbCombos++;
    }

    public int getId() {
        return id;
    }

    public List<Piece> getPiecesToPlace() {
        return piecesToPlace;
    }

    public BlockPuzzleScoreInfo getScoreInfo() {
        return scoreInfo;
    }
}
