/*
 * Model of one filter: a display title, the game identifiers it matches, and a checked flag that
 * is flipped on each click.
 */
package com.teltano.games.features.filters.utils;

import java.util.List;
import java.util.Observable;

public class Filter extends Observable {

    private String title;
    private boolean isChecked;
    private List<String> games;

    public Filter() {
    }

    public Filter(String title, List<String> games) {

        this.title = title;
        this.games = games;
    }

    /**
     * Also marks the Observable as changed; no observers are notified here.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        setChanged();
    }

    public List<String> getGames() {
        return games;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setGames(List<String> games) {
        this.games = games;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
