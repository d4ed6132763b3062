/*
 * Holds one player's data for the current game: an id, two free info strings, and, depending on
 * the constructor, either a language or a game mode with a best performance. Fields that the
 * chosen constructor does not set stay null, or 0 for bestPerformance.
 */
package com.teltano.stimart.common.models;

public class GamePersonInfo {

    private int id;
    private String lang;
    private String info1;
    private String info2;
    /**
     * Mode de jeu choisi par le joueur pour le jeu courant.
     */
    private String gameMode;
    /**
     * Meilleure performance de cette personne pour le jeu courant.
     */
    private int bestPerformance;

    /**
     * Base constructor; the other two chain to it and then add their extra fields.
     */
    public GamePersonInfo(int id, String info1, String info2) {
        this.id = id;
        this.info1 = info1;
        this.info2 = info2;
    }

    public GamePersonInfo(int id, String info1, String info2, String gameMode, int bestPerformance) {
        this(id, info1, info2);
        this.gameMode = gameMode;
        this.bestPerformance = bestPerformance;
    }

    /**
     * Leaves gameMode null and bestPerformance 0. lang is not part of toString.
     */
    public GamePersonInfo(int id, String info1, String info2, String lang){
        this(id, info1, info2);
        this.lang = lang;
    }

    @Override
    public String toString(){
        // Prints gameMode and bestPerformance even when they were never set, for example "gameMode
        // : null, bestPerformance : 0".
        return "id : "+this.id+", info1 : "+this.info1+", info2 : "+this.info2+", gameMode : "+this.gameMode+", bestPerformance : "+this.bestPerformance;
    }

    public int getBestPerformance() {
        return bestPerformance;
    }

    public String getGameMode() {
        return gameMode;
    }

    public int getId() {
        return id;
    }

    public String getInfo1() {
        return info1;
    }

    public String getInfo2() {
        return info2;
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public void setInfo2(String info2) {
        this.info2 = info2;
    }
}
