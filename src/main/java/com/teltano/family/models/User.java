/*
 * Holds one user's local id, server id, name, first name and role. It is filled from JSON, by
 * constructor, or column by column by ExtractorFamily.cursorToUser. getPseudo renders a display
 * name from a format string in the app's resources.
 */
package com.teltano.family.models;

import android.content.Context;

import com.teltano.stimart.R;
import com.teltano.stimart.utils.StringFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    private int _id = 0;
    private String _serverId;
    private String _name;
    private String _firstname;
    private String _role;

    /**
     * Static, so one value is shared by all code in the process.
     */
    public static User currentUserOpen;


    public User(){

    }

    /**
     * All four keys are required, since a missing one makes getString throw JSONException; _id
     * stays 0.
     */
    public User(JSONObject j) throws JSONException {
        _serverId = j.getString("serverId");
        _name = j.getString("name");
        _firstname = j.getString("firstname");
        _role = j.getString("role");
    }

    public User(String serverId, String name, String firstname, String role){
        this._serverId = serverId;
        this._name = name;
        this._firstname = firstname;
        this._role = role;
    }

    public String getPseudo(Context context){
        // Reads the name pattern from string resources for the context's current configuration and
        // passes it to StringFormatter.nameFormat, with name before firstname.
        String namePattern = context.getString(R.string.local_name_format);
        String pseudo = StringFormatter.nameFormat(namePattern, _name, _firstname);
        return pseudo;
    }

    // ---- setters and getters ----


    public String getFirstname() {
        return _firstname;
    }

    public int getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }


    public String getRole() {
        return _role;
    }

    public String getServerId() {
        return _serverId;
    }


    public void setFirstname(String firstname) {
        this._firstname = firstname;
    }

    public void setId(int id) {
        this._id = id;
    }

    public void setName(String name) {
        this._name = name;
    }


    public void setServerId(String serverId) {
        this._serverId = serverId;
    }

    /**
     * Role setter that cursorToUser calls.
     */
    public void set_role(String role) {
        this._role = role;
    }

}
