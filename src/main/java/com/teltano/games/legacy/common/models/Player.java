/*
 * Describes a match participant by server id, person id, display name and an intern flag, built
 * either from values or from a server JSON object. Static helpers turn a JSON array into players
 * and players into their display names.
 */
package com.teltano.games.legacy.common.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for players
 */
public class Player {
    private int serverId;
    private int personId;
    private String pseudo;
    /**
     * Indicates whether the player is intern or not. Default value is false : extern
     */
    private boolean isIntern;

    /**
     * Leaves personId at 0 and isIntern false.
     */
    public Player(int serverId, String pseudo){
        this.serverId = serverId;
        this.pseudo = pseudo;
    }

    public Player(int serverId, int personId, String pseudo){
        this.serverId = serverId;
        this.personId = personId;
        this.pseudo = pseudo;
    }

    public Player(int serverId, int personId, String pseudo, boolean isIntern){
        this.serverId = serverId;
        this.personId = personId;
        this.pseudo = pseudo;
        this.isIntern = isIntern;
    }

    /**
     * Missing keys give 0, "" or false. Intern players are shown as "firstname name", and the
     * others by their pseudo.
     */
    public Player(JSONObject player) {
        this.serverId = player.optInt("id");
        this.personId = player.optInt("personId");
        this.isIntern = player.optBoolean("internGame");
        this.pseudo = (isIntern) ? player.optString("firstname") + " " + player.optString("name") : player.optString("pseudo");
    }

    /**
     * The output has the same length and order as the input.
     */
    public static String[] getPlayersPseudos(Player[] players) {
        String[] pseudos = new String[players.length];
        for (int i = 0; i < players.length; i++) {
            pseudos[i] = players[i].getPseudo();
        }
        return pseudos;
    }

    /**
     * An element that cannot be read as an object is only logged and stays null, so the array
     * length always equals the JSON length.
     */
    public static Player[] jsonToPlayers(JSONArray playerList) {
        int nbPlayers = playerList.length();
        Player[] players = new Player[nbPlayers];
        for (int i = 0; i < nbPlayers; i++) {
            try {
                players[i] = new Player(playerList.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return players;
    }

    public int getPersonId() {
        return personId;
    }

    public String getPseudo() {
        return pseudo;
    }

    public int getServerId() {
        return serverId;
    }

    public boolean isIntern() {
        return isIntern;
    }

    public void setIntern(boolean intern) {
        isIntern = intern;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }
}
