/*
 * Holds one message with its local id, server id, user and person ids, subject and body text,
 * image URL, date and status strings. It can be built from server JSON, from fields with a Date or
 * with "yyyy-MM-dd HH:mm" text, or field by field from a database row. The date is kept as a Date
 * and turned into text with fixed SimpleDateFormat patterns, which use the default locale and time
 * zone. fromUser2Person is "T" for JSON-built messages and "F" for the seven-argument constructor.
 */
package com.teltano.family.models;

import com.brimevel.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    private int _id = 0;
    private String _serverId;
    private String _userId;
    private String _personId;
    private String _urlImageServer;
    private String _objectMessage;
    private String _message;
    private Date _date;
    private String _trash;
    private String _checked;
    private String _fromUser2Person;

    /**
     * Static, so one value is shared by all code in the process.
     */
    public static Message currentMessageOpen;

    public Message(){

    }

    /**
     * The JSON keys differ from the getter names: "objectMessage" feeds the subject and
     * "textMessage" the body. Every key read here must exist, or getString throws JSONException.
     * _fromUser2Person is fixed to "T" whatever the payload holds, and _id stays 0.
     */
    public Message(JSONObject j) throws JSONException {
        _serverId = j.getString("serverId");
        _userId = j.getString("userId");
        _objectMessage = j.getString("objectMessage");
        _message = j.getString("textMessage");
        _personId = j.getString("personId");
        _fromUser2Person = "T";
        _checked = j.getString("checked");
        _trash = j.getString("trash");
        _urlImageServer = j.getString("urlImageServer");
        _date = Tools.parseDateComplete(j.getString("date"));
    }

    /**
     * Leaves serverId, date and fromUser2Person null; the other constructors chain here and then
     * fill them in.
     */
    public Message(String objectMessage, String message, String userId, String personId, String checked, String urlImageServer){
        this._objectMessage = objectMessage;
        this._message = message;
        this._userId = userId;
        this._personId = personId;
        this._checked = checked;
        this._urlImageServer = urlImageServer;
    }

    public Message(String objectMessage, String message, String userId, String personId, Date date, String checked, String urlImageServer){
        this(objectMessage, message, userId, personId, checked, urlImageServer);
        // Messages built here are marked "F", the opposite of the JSON constructor's "T".
        this._fromUser2Person = "F";
        this._date = date;
    }

    public Message(String serverId, String userId, String objectMessage, String message, String personId, String fromUser2Person, String date, String checked, String urlImageServer){
        this(objectMessage, message, userId, personId, checked, urlImageServer);

        this._serverId = serverId;
        this._fromUser2Person = fromUser2Person;

        // Uses the same pattern as setDate and getDateStrEN. Text that does not parse leaves _date
        // null instead of failing construction.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            this._date = parser.parse(date);
        } catch (ParseException e) {
            this._date = null;
        }
    }

    public Message(String serverId, String userId, String objectMessage, String message, String personId, String fromUser2Person, Date date, String checked, String urlImageServer){
        this(objectMessage, message, userId, personId, checked, urlImageServer);
        this._serverId = serverId;
        this._fromUser2Person = fromUser2Person;
        this._date = date;

    }

    /**
     * Every date formatter needs _date set. SimpleDateFormat.format throws NullPointerException on
     * a null date, which a failed parse leaves behind.
     */
    public String getDateStr(String formatPattern){
        SimpleDateFormat format = new SimpleDateFormat(formatPattern);

        return format.format(_date);
    }

    /**
     * This is the storage pattern; HH is 24-hour, so afternoon times sort after morning ones in
     * the stored text.
     */
    public String getDateStrEN(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        return format.format(_date);
    }

    public String getDateStrENShort(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        return format.format(_date);
    }

    /**
     * The day-first form is for display only; setDate expects year first, so this text parses back
     * to a null date.
     */
    public String getDateStrFR(){
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        return format.format(_date);
    }

    // set _date from text
    public void setDate(String dateToString){ //date string as "yyyy-MM-dd HH:mm"
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            this._date = parser.parse(dateToString);
        } catch (ParseException e) {
            this._date = null;
        }
    }

    /**
     * Only the exact string "T" counts; null, "S" or any other value gives false.
     */
    public boolean isChecked(){
        if (_checked != null) return _checked.equals("T");
        else return false;
    }

    @Override
    public String toString(){
        String stringMessage;

            // Leaves out the date, the checked status and the image URL.
            stringMessage = "\nobjet" + _objectMessage + "\nmessage : " + _message
                    + "\npersonId : " + _personId + "\nuserId : " + _userId + "\nserverId (message id on server) : " + _serverId;

        return new String(stringMessage);
    }

    // ---- setters and getters ----

    public String getChecked() {
        return _checked;
    }

    public Date getDate() {
        return _date;
    }

    public String getFromUser2Person() {
        return _fromUser2Person;
    }

    public int getId() {
        return _id;
    }

    public String getMessage() {
        return _message;
    }

    public String getObjetMessage() {
        return _objectMessage;
    }

    public String getPersonId() {
        return _personId;
    }

    public String getServerId() {
        return _serverId;
    }

    /**
     * Only the JSON constructor fills this value; the message table has no trash column, so it is
     * not stored.
     */
    public String getTrash() {
        return _trash;
    }

    public String getUrlImageServer() {
        return _urlImageServer;
    }

    public String getUserId() {
        return _userId;
    }

    public void setChecked(String checked) {
        this._checked = checked;
    }

    public void setDate(Date date) {
        this._date = date;
    }

    public void setFromUser2Person(String fromUser2Person) {
        this._fromUser2Person = fromUser2Person;
    }

    public void setId(int id) {
        this._id = id;
    }

    public void setMessage(String message) {
        this._message = message;
    }

    public void setObjetMessage(String objetMessage) {
        this._objectMessage = objetMessage;
    }

    public void setPersonId(String personId) {
        this._personId = personId;
    }

    public void setServerId(String serverId) {
        this._serverId = serverId;
    }

    public void setTrash(String trash) {
        this._trash = trash;
    }

    public void setUrlImageServer(String urlImageServer) {
        _urlImageServer = urlImageServer;
    }

    public void setUserId(String userId) {
        this._userId = userId;
    }

}
