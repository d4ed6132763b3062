package com.teltano.games.legacy.common.models;

import com.brimevel.tools.Tools;

/**
 * Classe représentant le modèle d'un résultat il contient les informations de base à savoir :
 *  - Le pseudo
 *  - NbPoints
 *  - Temps
 *  - Le niveau
 *  - L'icone à afficher
 *  - La date du résultat
 */

public class ResultElement {
    /**
     * Date stays a preformatted string; this is a display row, not a stored Result.
     */
    String date;
    String pseudo;
    String icon;
    int points;
    int time;
    int level;

    public ResultElement(String date, String pseudo, String icon, int points, int time, int level) {
        this.date = date;
        this.pseudo = pseudo;
        this.icon = icon;
        this.points = points;
        this.time = time;
        this.level = level;
    }

    /**
     * Time is passed as is to Tools.timeToString, so its unit is whatever that method expects.
     */
    public String getTimeAsString() {
        return Tools.timeToString(time);
    }

    public String getDate() { return date; }

    public String getIcon() { return icon; }

    public int getLevel() { return level; }

    public int getPoints() {
        return points;
    }

    public String getPseudo() {
        return pseudo;
    }

    public int getTime() {
        return time;
    }

    public void setDate(String date) { this.date = date; }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
