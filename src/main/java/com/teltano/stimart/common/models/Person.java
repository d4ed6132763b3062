/*
 * Represents a person with local and server ids, names, birthdate, sex code, role, icon name and a
 * list of favourite games. It can be built from a server JSON object and written back with toJSON.
 * Favourite games are kept as a list but exchanged as one comma-joined string through
 * getFavoriteGamesString and setFavoriteGames(String), which are inverses of each other. Display
 * helpers take a Context to read localized strings and the app's configured date format.
 */
package com.teltano.stimart.common.models;

import android.content.Context;
import android.util.Log;

import com.teltano.stimart.R;
import com.teltano.stimart.utils.StringFormatter;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Person implements com.teltano.person.model.Person {
    private static final String TAG = "Person";
    /**
     * _id is the local record id. _serverId stays null until the server assigns one, and
     * PersonManager selects persons to upload by that null.
     */
    private int _id;
    private String _serverId;
    private String _name;
    private String _firstname;
    /**
     * Set when the server reports a conflict for this person; PersonManager checks it on a later
     * upload to resolve the conflict.
     */
    private String _conflictId;
    private Date _birthdate;
    private String _sex;
    private String _role;
    private String _iconResourceName;
    private List<String> _favoriteGames = new ArrayList<String>();
    protected GamePersonInfo _gamePersonInfo;
    /**
     * Sex codes compared by isMale, isFemale and getSexString. They are public and not final, so
     * reassigning them changes every comparison.
     */
    public static String sexm = "M";
    public static String sexf = "F";
    public static Person currentPerson;

    public Person() {
    }

    public Person(String firstname, String name) {
        this._serverId = null;
        this._name = name;
        this._firstname = firstname;
        this._conflictId = null;
        this._role = null;
    }

    /**
     * "name" is required: getString throws JSONException when it is missing. The other keys are
     * optional, and a missing "sex" defaults to "M". Favourite games and the local id are not read
     * here.
     */
    public Person(JSONObject json) throws JSONException {
        this._serverId = json.optString("serverId", null);
        this._name = json.getString("name");
        this._firstname = json.optString("firstname", null);
        this._birthdate = Tools.parseDate(json.optString("birthdate", null));
        this._sex = json.optString("sex", sexm);
        this._role = json.optString("role", null);
        _iconResourceName = json.optString("iconResourceName", null);
    }

    public Person(String firstname, String name, Date birthdate) {
        this(firstname, name);
        this._birthdate = birthdate;
    }

    public Person(String firstname, String name, Date birthdate, String sex) {
        this(firstname, name, birthdate);
        this._sex = sex;
    }

    public Person(String firstname, String name, Date birthdate, String sex, String serverId) {
        this(firstname, name, birthdate, sex);
        this._serverId = serverId;
    }

    public Person(String firstname, String name, String birthdate) {
        this(firstname, name);
        this._birthdate = Tools.parseDate(birthdate);
    }

    public Person(String firstname, String name, String birthdate, String sex, String serverId) {
        this(firstname, name, birthdate);
        this._serverId = serverId;
        this._sex = sex;
    }

    /**
     * The name order comes from the localized pattern in R.string.local_name_format, which
     * StringFormatter fills with the name and first name.
     */
    public String getNameAndFirstname(Context context) {
        String nameformat = context.getString(R.string.local_name_format);
        return StringFormatter.nameFormat(nameformat, _name, _firstname);
    }

    /**
     * Returns null when no birthdate is set. The pattern comes from AppManager's configured date
     * format, so the text depends on that setting.
     */
    public String getBirthdateStr() {
        String result = null;
        if (_birthdate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(AppManager.getAppManager().getDateFormat());
            result = dateFormat.format(_birthdate);
        }
        return result;
    }

    public String getBirthdateStrFormatDatabase(Context context) {
        String result = null;
        if (_birthdate != null) {
            // Always uses the ISO pattern, whatever the app setting; for example, 5 March 1940
            // gives "1940-03-05".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            result = dateFormat.format(_birthdate);
        }
        return result;
    }

    public void setBirthdate(String date) {
        this._birthdate = Tools.parseDate(date);
    }

    /**
     * Returns a localized label only for "M" or "F". Any other code, or null, gives null.
     */
    public String getSexString(Context context) {
        if (_sex != null) {
            if (_sex.equals(sexm))
                return context.getResources().getString(R.string.sex_male);
            else if (_sex.equals(sexf))
                return context.getResources().getString(R.string.sex_female);
        }
        return null;
    }

    /**
     * Joins the entries with commas, for example ["memory","quiz"] gives "memory,quiz". An empty
     * list gives null rather than an empty string.
     */
    public String getFavoriteGamesString() {
        Log.e(TAG,"getFavoriteGamesString" + _favoriteGames.toString());
        if (_favoriteGames.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(_favoriteGames.get(0));
            Log.e("PersonDDDDD","getFavoriteGamesString" + _favoriteGames.get(0));
            for (int i = 1; i < _favoriteGames.size(); i++) {
                sb.append(",");
                sb.append(_favoriteGames.get(i));
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Replaces the list instead of appending to it. null gives an empty list, "memory,quiz" gives
     * two entries, and "" gives one empty entry, because String.split keeps a single empty token.
     */
    public void setFavoriteGames(String games) {
        _favoriteGames = new ArrayList<String>();
        if(games != null){
            String[] gameNames = games.split(",");
            for (int i = 0; i < gameNames.length; i++) {
                _favoriteGames.add(gameNames[i]);
            }
        }
    }

    /**
     * No duplicate check, so adding the same game twice makes it appear twice in
     * getFavoriteGamesString.
     */
    public void addFavoriteGame(String gameName) {
        this._favoriteGames.add(gameName);
        Log.e("PersonDDDDD","addFavoriteGame" + _favoriteGames.toString());
    }

    /**
     * List.remove(Object) removes only the first matching entry.
     */
    public void removeFavoriteGame(String gameName) {
        if (this._favoriteGames != null){
            this._favoriteGames.remove(gameName);
        }
    }

    public boolean isMale(){
        return this._sex != null && this._sex.equals(sexm);
    }

    public boolean isFemale(){
        return this._sex != null && this._sex.equals(sexf);
    }

    public boolean isAnimator(){
        // A person counts as an animator when the server id is the literal "-1" or the role is
        // "A"; either one is enough.
        return (this._serverId != null && this._serverId.equals("-1")) || (this._role != null && this._role.equals("A"));
    }

    public boolean hasIcon(){
        // An empty name counts as no icon, the same as null.
        return _iconResourceName != null && !_iconResourceName.equals("");
    }

    @Override
    public String toString() {
        // A missing birthdate is printed as "null" so that Tools.dateTimeToString is not called
        // with null.
        return String.format("id:%d, serverId:%s, firstname:%s, name:%s, birthdate:%s, sex:%s, conflictId:%s, iconResourceName:%s, favoriteGames:%s", _id, _serverId, _name,
                _firstname, _birthdate != null ? Tools.dateTimeToString(_birthdate) : "null", _sex, _conflictId, _iconResourceName, getFavoriteGamesString());
    }

    /* ****************************************************************************************
     * Serialization
     * ****************************************************************************************/

    @Override
    public JSONObject toJSON() throws JSONException {
        // The local id, conflict id and favourite games are not written. Android's JSONObject.put
        // drops the key when the value is null, so an unset serverId, firstname or role is simply
        // missing from the output, and the JSON constructor then reads it back as null.
        JSONObject jsonPerson = new JSONObject();
        jsonPerson.put("serverId", this._serverId);
        jsonPerson.put("name", this._name);
        jsonPerson.put("firstname", this._firstname);
        jsonPerson.put("birthdate", Tools.dateTimeToString(this._birthdate));
        jsonPerson.put("sex", this._sex);
        jsonPerson.put("role", this._role);
        jsonPerson.put("iconResourceName", _iconResourceName);
        return jsonPerson;
    }

    /* ****************************************************************************************
     * Getters and setters
     * ****************************************************************************************/

    public Date getBirthdate() {
        return _birthdate;
    }

    public String getConflictId() {
        return _conflictId;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change this person.
     */
    public List<String> getFavoriteGamesList() {
        return _favoriteGames;
    }

    @Override
    public String getFirstName() {
        return _firstname;
    }

    public GamePersonInfo getGamePersonInfo() {
        return _gamePersonInfo;
    }

    public String getIconResourceName() {
        return _iconResourceName;
    }

    public int getId() {
        return _id;
    }

    @Override
    public String getName() {
        return _name;
    }

    public String getRole() {
        return _role;
    }

    public String getServerId() {
        return _serverId;
    }

    public String getSex() {
        return _sex;
    }

    public void setBirthdate(Date birthdate) {
        this._birthdate = birthdate;
    }

    public void setConflictId(String conflictId) {
        this._conflictId = conflictId;
    }

    /**
     * Stores the caller's list itself; later changes to that list show up here.
     */
    public void setFavoriteGames(ArrayList<String> listGames) {
        this._favoriteGames = listGames;
    }

    public void setFirstname(String _firstname) {
        this._firstname = _firstname;
    }

    public void setGamePersonInfo(GamePersonInfo gamePersonInfo) {
        this._gamePersonInfo = gamePersonInfo;
    }

    public void setIconResourceName(String iconName) {
        _iconResourceName = iconName;
    }

    public void setId(int id) {
        this._id = id;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public void setRole(String role) {
        this._role = role;
    }

    public void setServerId(String serverId) {
        this._serverId = serverId;
    }

    public void setSex(String sex) {
        this._sex = sex;
    }
}
