/*
 * Holds one daily game as an int icon value, a display name and a mnemo string, all set once by
 * the constructor and read through getters.
 */
package com.teltano.games.presentation.menu;

public class DailyGame {
    private int iconOfGame;
    private String nameOfGame;
    private String mnemo;

    public DailyGame(int iconOfGame, String nameOfGame, String mnemo) {
        this.iconOfGame = iconOfGame;
        this.nameOfGame = nameOfGame;
        this.mnemo = mnemo;
    }

    public int getIconOfGame() {
        return iconOfGame;
    }

    public String getMnemo() {
        return mnemo;
    }

    public String getNameOfGame() {
        return nameOfGame;
    }


}
