/*
 * Holds one link record made of a server id, user id, person id and alias. It is filled from JSON,
 * by the four-argument constructor, or column by column by ExtractorFamily.cursorToLink. _id stays
 * 0 until setId is called, which cursorToLink does with the local table id.
 */
package com.teltano.family.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Link {

    private int _id = 0;
    private String _serverId;
    private String _userId;
    private String _personId;
    private String _aliasPerson;

    /**
     * Static, so one Link is shared by all code in the process.
     */
    public static Link currentLinkOpen;


    public Link(){

    }

    /**
     * Each getString throws JSONException when its key is missing, so all four keys are required;
     * _id stays 0.
     */
    public Link(JSONObject j) throws JSONException {
        _serverId = j.getString("serverId");
        _userId = j.getString("userId");
        _personId = j.getString("personId");
        _aliasPerson = j.getString("aliasPerson");

    }

    public Link(String serverId, String userId, String personId, String aliasPerson){
        this._serverId = serverId;
        this._userId = userId;
        this._personId = personId;
        this._aliasPerson = aliasPerson;

    }

    @Override
    public String toString(){
        // _id reads 0 for links not loaded from the table.
        return new String("LINK ID = " + this._id + "( serverId : " + this._serverId + " - userId : " + this._userId + " - personId : " + this._personId + " - aliasPerson : " + this._aliasPerson + " )");
    }

    // ---- setters and getters ----

    public String getAliasPerson() {
        return _aliasPerson;
    }

    public int getId() {
        return _id;
    }

    public String getPersonId() {
        return _personId;
    }

    public String getServerId() {
        return _serverId;
    }

    public String getUserId() {
        return _userId;
    }

    public void setAliasPerson(String aliasPerson) { this._aliasPerson = aliasPerson; }

    public void setId(int id) {
        this._id = id;
    }

    public void setPersonId(String personId) {
        this._personId = personId;
    }

    public void setServerId(String serverId) {
        this._serverId = serverId;
    }

    public void setUserId(String userId) {
        this._userId = userId;
    }

}
