/*
 * Builds the request URLs for the app's server services and holds the string keys used in query
 * parameters, JSON fields, multipart form fields and shared preferences. Every url method starts
 * from BASE_URL or BASE_URL_POST, inherited from ConnectionConstants, and appends a service name
 * and the device identifier from AppManager. Some also add the app sub-name and language. The
 * person URLs encode the name and first name in UTF-8 and add optional fields only when they are
 * non-null. No state is kept between calls, so each URL reflects AppManager's values at the moment
 * it is built.
 */
package com.teltano.stimart.utils;

import com.teltano.stimart.common.models.Person;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

public class StimartConnectionConstants extends ConnectionConstants {
    // Services names
    private static final String VAL_ADD_PERSON = "addPerson";
    /**
     * These values become the value of "&service=" or, for the POST URL, follow BASE_URL_POST
     * directly.
     */
    private static final String VAL_SYNCHRO_PERSONS = "synchroPersons";
    private static final String VAL_SYNCHRO_RESULTS = "synchroResults";
    private static final String VAL_UPDATE_RESOURCES = "updateResources";
    private static final String VAL_ADD_SCORE = "createResult";
    public static final String VAL_UPDATE_PERSON = "updatePersonFromMobile";
    public static final String VAL_SYNCHRO_MESSAGES_AND_USERS = "synchroMessagesAndUsers";
    public static final String VAL_ADD_MESSAGE = "sendMessage";
    public static final String VAL_UPDATE_MESSAGE = "updateMessageState";
    /**
     * Holds the same string as TRUE below.
     */
    public static final String VAL_CHECKED_MESSAGE = "T";
    public static final String VAL_DOWNLOAD_IMAGE = "downloadImage";
    public static final String VAL_WON_TROPHIES = "wonTrophies";
    public static final String VAL_TYPE_CHECKED = "checked";

    // Merge
    public static final String MERGE = "Merge";
    /**
     * MERGE carries the same value as JSON_PARAM_MERGE.
     */
    public static final String SPLIT = "Split";

    // old error
    public static final String ERROR = "error";
    public static final String INDENTIFICATION_ERROR = "identification_error";
    public static final String SUBSCRIPTION_ERROR = "subscription_error";

    // Booleans
    public static final String TRUE = "T";
    /**
     * Single-letter flags, distinct from ADD_PERSON_TRUE and ADD_PERSON_FALSE, which spell out the
     * words.
     */
    public static final String FALSE = "F";
    public static final String YES = "YES";
    public static final String NO = "NO";
    // UTF-8
    public static final String UTF8 = "UTF-8";

    //add person result
    public static final String ADD_PERSON_FALSE = "false";
    /**
     * urlAddPerson sends one of these two words as the existLocal value.
     */
    public static final String ADD_PERSON_TRUE = "true";

    // add person params
    private static final String PARAM_NAME = "name";
    private static final String PARAM_FIRSTNAME = "firstname";
    private static final String PARAM_SEX = "sex";
    private static final String PARAM_ICON_RESOURCE_NAME = "iconResourceName";
    private static final String PARAM_BIRTHDATE = "birthdate";
    /**
     * Of the url methods below, only urlAddPerson sends conflictId.
     */
    private static final String PARAM_CONFLICT_ID = "conflictId";
    public static final String TOKEN = "token";
    private static final String PARAM_SERIAL_NUMBER = "serialNumber";
    private static final String PARAM_APPLICATION = "app";
    private static final String PARAM_EXIST_LOCAL = "existLocal";
    private static final String PARAM_ID = "id";
    /**
     * urlUpdatePerson sends this key with the letter "I" or "A", not with TRUE or FALSE.
     */
    private static final String PARAM_ACTIVE = "active";
    private static final String PARAM_LANGUAGE = "lang";

    // Json parameters
    public static final String JSON_PARAM_ERROR = "error";
    /**
     * Key names for JSON fields. Several share a value with a parameter key, such as "name", "sex"
     * and "birthdate".
     */
    public static final String JSON_PARAM_PERSON = "person";
    public static final String JSON_PARAM_SERVER_ID = "serverId";
    public static final String JSON_PARAM_NAME = "name";
    public static final String JSON_PARAM_SEX = "sex";
    public static final String JSON_PARAM_FIRSTNAME = "firstname";
    public static final String JSON_PARAM_BIRTHDATE = "birthdate";
    public static final String JSON_PARAM_USER_ID = "userId";
    public static final String JSON_PARAM_STATUS = "status";
    public static final String JSON_PARAM_URL_IMAGE_SERVER = "urlImageServer";
    public static final String JSON_PARAM_NEW_APP_VERSION = "versionNumber";
    public static final String JSON_PARAM_DEVICE_NOT_EXISTS = "deviceNotExists";
    public static final String JSON_PARAM_UPDATE_NEEDED = "updateNeeded";
    public static final String JSON_PARAM_CONFLICT_ID = "conflictId";
    public static final String JSON_PARAM_MERGE = "Merge";
    public static final String JSON_PARAM_SUBSCRIPTION_DURATION = "subscription";
    public static final String JSON_PARAM_BEGIN_SUBSCRIPTION = "beginDate";

    // chat
    public static final String JSON_PARAM_PERSON_ID = "personId";
    public static final String JSON_PARAM_CHECKED = "checked";
    public static final String JSON_PARAM_DATE = "date";
    public static final String JSON_PARAM_MESSAGE = "textMessage";
    public static final String JSON_PARAM_OBJET_MESSAGE = "objectMessage";
    public static final String JSON_PARAM_FROM_USER_TO_PERSON = "fromUser2Person";
    public static final String JSON_PARAM_ROLE = "role";
    public static final String JSON_PARAM_MESSAGE_ID = "messageId";
    public static final String JSON_PARAM_ACTIVE = "active";
    public static final String JSON_PARAM_TRASH = "trash";
    public static final String JSON_PARAM_SOLVED = "solved";
    /**
     * Has the same value, "role", as JSON_PARAM_ROLE, so both name the same key.
     */
    public static final String JSON_PARAM_PERSON_ROLE = "role";
    public static final String JSON_PARAM_LINK_ID = "linkId";
    /**
     * Same values as JSON_PARAM_FIRSTNAME and JSON_PARAM_NAME. Only the constant names tell user
     * fields from person fields.
     */
    public static final String JSON_PARAM_FIRSTNAME_USER = "firstname";
    public static final String JSON_PARAM_ALIAS_PERSON = "aliasPerson";
    public static final String JSON_PARAM_ICON_RESOURCE_NAME = "iconResourceName";
    public static final String JSON_PARAM_NAME_USER = "name";
    public static final String JSON_PARAM_RESULT_ID = "resultId";

    // multi part parameters
    public static final String MULTI_PART_PARAM_RECEIVER_UUID = "receiverUserId";
    /**
     * Form field names for multipart uploads. The from-user-to-person and object-message fields
     * repeat their JSON key values.
     */
    public static final String MULTI_PART_PARAM_SENDER_PERSON_ID = "senderPersonId";
    public static final String MULTI_PART_FILE = "file";
    public static final String MULTI_PART_DIRECTORY = "directory";
    public static final String MULTI_PART_PARAM_MESSAGE = "message";
    public static final String MULTI_PART_PARAM_DATE = "date";
    public static final String MULTI_PART_PARAM_CHECKED = "checked";
    public static final String MULTI_PART_PARAM_FROM_USER_TO_PERSON = "fromUser2Person";
    public static final String MULTI_PART_PARAM_OBJECT_MESSAGE = "objectMessage";

    // params
    public static final String PARAM_MESSAGE_ID = "&messageId=";

    // Default Values
    public static final int DEFAULT_SUBSCRIPTION_DURATION = 3;

    //Shared preferences
    public static final String SHARED_PREFS_DAILYGAME_DAY = "dailyGameDay";
    public static final String SHARED_PREFS_SUFFIX_DAY = "_day";
    public static final String SHARED_PREFS_SUFFIX_INDEX = "_index";
    public static final String SHARED_PREFS_DAILYGAME_INDEX = "dailyGameIndex";

    /**
     * Needs a non-null name and first name, because URLEncoder.encode throws NullPointerException
     * on null. The checked UnsupportedEncodingException comes from that encoder.
     */
    public static String urlAddPerson(Person person, boolean existLocal) throws UnsupportedEncodingException {
        // A new formatter is made on each call because SimpleDateFormat is not safe to share
        // between threads. It formats in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // For existLocal true and name "Le Roux", this gives BASE_URL +
        // "&service=addPerson&serialNumber=<device
        // id>&existLocal=true&name=Le+Roux&firstname=...".
        String str = BASE_URL + "&service=" + VAL_ADD_PERSON
                + "&" + PARAM_SERIAL_NUMBER + "=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
                + "&" + PARAM_EXIST_LOCAL + "=" + (existLocal ? ADD_PERSON_TRUE : ADD_PERSON_FALSE)
                + "&" + PARAM_NAME + "=" + URLEncoder.encode(person.getName(), UTF8)
                + "&" + PARAM_FIRSTNAME + "=" + URLEncoder.encode(person.getFirstName(), UTF8);
        // Sex, icon name and conflict id are appended without encoding, so their text must already
        // be URL-safe. A null field is left out entirely, not sent empty.
        if (person.getSex() != null) {
            str += "&" + PARAM_SEX + "=" + person.getSex();
        }
        if (person.getIconResourceName() != null) {
            str += "&" + PARAM_ICON_RESOURCE_NAME + "=" + person.getIconResourceName();
        }
        if (person.getConflictId() != null) {
            str += "&" + PARAM_CONFLICT_ID + "=" + person.getConflictId();
        }
        // A birthdate of 5 March 2010 is sent as "&birthdate=2010-03-05".
        if (person.getBirthdate() != null) {
            str += "&" + PARAM_BIRTHDATE + "=" + dateFormat.format(person.getBirthdate());
        }

        return str;
    }

    /**
     * Identifies the person by server id and also sends app and language. It does not send
     * existLocal or conflictId.
     */
    public static String urlUpdatePerson(Person person, boolean active) throws UnsupportedEncodingException {
        // The active flag maps true to "I" and false to "A". Name and first name are encoded as in
        // urlAddPerson.
        String str = BASE_URL + "&service=" + VAL_UPDATE_PERSON
                + "&" + PARAM_SERIAL_NUMBER + "=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
                + "&" + PARAM_APPLICATION + "=" + AppManager.getAppManager().getAppSubName()
                + "&" + PARAM_LANGUAGE + "=" + AppManager.getAppManager().getLang()
                + "&" + PARAM_ID + "=" + person.getServerId()
                + "&" + PARAM_ACTIVE + "=" + (active ? "I" : "A")
                + "&" + PARAM_NAME + "=" + URLEncoder.encode(person.getName(), UTF8)
                + "&" + PARAM_FIRSTNAME + "=" + URLEncoder.encode(person.getFirstName(), UTF8);
        if (person.getSex() != null) {
            str += "&" + PARAM_SEX + "=" + person.getSex();
        }
        if (person.getIconResourceName() != null) {
            str += "&" + PARAM_ICON_RESOURCE_NAME + "=" + person.getIconResourceName();
        }
        // Same yyyy-MM-dd format as urlAddPerson, so the server gets one date format from both
        // calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (person.getBirthdate() != null) {
            str += "&" + PARAM_BIRTHDATE + "=" + dateFormat.format(person.getBirthdate());
        }

        return str;
    }

    /**
     * Has the same three parameters as urlSynchroResults and urlUpdateResources. Only the service
     * name differs.
     */
    public static String urlSynchroPersons() {
        return BASE_URL + "&service=" + VAL_SYNCHRO_PERSONS
                + "&" + PARAM_SERIAL_NUMBER + "=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
                + "&" + PARAM_APPLICATION + "=" + AppManager.getAppManager().getAppSubName()
                + "&" + PARAM_LANGUAGE + "=" + AppManager.getAppManager().getLang();
    }

    /**
     * Each call reads AppManager again, so a language change shows up in the next URL built.
     */
    public static String urlSynchroResults() {
        return BASE_URL + "&service=" + VAL_SYNCHRO_RESULTS
                + "&" + PARAM_SERIAL_NUMBER + "=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
                + "&" + PARAM_APPLICATION + "=" + AppManager.getAppManager().getAppSubName()
                + "&" + PARAM_LANGUAGE + "=" + AppManager.getAppManager().getLang();
    }

    /**
     * Takes no arguments. The device, app and language fully determine the request.
     */
    public static String urlUpdateResources() {
        return BASE_URL + "&service=" + VAL_UPDATE_RESOURCES
                + "&" + PARAM_SERIAL_NUMBER + "=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
                + "&" + PARAM_APPLICATION + "=" + AppManager.getAppManager().getAppSubName()
                + "&" + PARAM_LANGUAGE + "=" + AppManager.getAppManager().getLang();
    }

    /**
     * Sends only the device identifier, with no app or language parameter.
     */
    public static String urlGetMessagesAndUsers() {
        return BASE_URL + "&service=" + VAL_SYNCHRO_MESSAGES_AND_USERS
                + "&" + PARAM_SERIAL_NUMBER + "=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
                ;
    }

    /**
     * The service name follows BASE_URL_POST directly, with no "&service=" key. The message
     * content itself is sent through the multipart fields above, not in this URL. The
     * formatOutput=json parameter asks for a JSON reply.
     */
    public static String urlSendMessage() {
        return BASE_URL_POST + VAL_ADD_MESSAGE
                + "&" + PARAM_SERIAL_NUMBER + "=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
                + "&formatOutput=json"
                ;
    }

    /**
     * PARAM_MESSAGE_ID already holds its own "&" and "=", so the id is appended right after it,
     * without encoding. For id "42" this yields "...&messageId=42&type=checked".
     */
    public static String urlUpdateMessage(String messageId) {
        return BASE_URL + "&service=" + VAL_UPDATE_MESSAGE
        + "&formatOutput=json"
        + "&" + PARAM_SERIAL_NUMBER + "=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
        + PARAM_MESSAGE_ID + messageId
        + "&type=" + VAL_TYPE_CHECKED;
    }

    /**
     * Names the message whose image is wanted by the same raw "&messageId=" suffix as
     * urlUpdateMessage.
     */
    public static String urlDownloadPath(String messageId) {
        return BASE_URL + "&service=" + VAL_DOWNLOAD_IMAGE
                + "&" + PARAM_SERIAL_NUMBER + "=" + AppManager.getAppManager().getSerialNumberOrAndroidId()
                + PARAM_MESSAGE_ID + messageId
                ;
    }
}
