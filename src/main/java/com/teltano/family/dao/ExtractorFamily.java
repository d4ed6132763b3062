/*
 * Stores and reads family messages, users and links in three local SQLite tables through the
 * database handle inherited from Extractor. Each insert method copies a model into ContentValues
 * and gives the new row an id equal to the table's current row count. Query methods turn result
 * rows back into models through the private cursorTo helpers, which read columns by fixed
 * position. Message rows are found either by that local id, which setServerId and the setChecked
 * methods use, or by the serverId string, which updateMessage and deleteMessage match with LIKE.
 */
package com.teltano.family.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltano.family.models.Link;
import com.teltano.family.models.Message;
import com.teltano.family.models.User;
import com.teltano.stimart.common.dao.Extractor;

import java.util.ArrayList;
import java.util.List;

public class ExtractorFamily extends Extractor {
    private static final String TAG = "ExtractorFamily";

    public static final String TABLE_MESSAGE = "message";
    /**
     * Columns carry no declared type, so SQLite keeps each value with the type it was bound with.
     * Their order here fixes the positions 0 to 9 that the NUM_COL constants below index into.
     */
    public static final String TABLE_MESSAGE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE +" (id PRIMARY KEY NOT NULL" +
            " , serverId" +
            " ,userId" +
            " ,objetMessage" +
            " ,message" +
            " ,personId" +
            ",fromUser2Person" +
            " ,date" +
            " ,checked" +
            " ,urlImageServer" +
            ");";
    /**
     * Column names used as ContentValues keys; COL_LINK_PERSON_ID and COL_PERSON_ID name the same
     * personId column.
     */
    public static final String COL_OBJET_MESSAGE = "objetMessage";
    public static final String COL_MESSAGE = "message";
    public static final String COL_LINK_PERSON_ID = "personId";
    public static final String COL_LINK_USER_ID = "userId";
    public static final String COL_FROM_USER_TO_PERSON ="fromUser2Person";
    public static final String COL_DATE = "date";
    public static final String COL_CHECKED = "checked";
    public static final String COL_URL_IMAGE_SERVER = "urlImageServer";
    public static final String COL_PERSON_ID = "personId";

    /**
     * Zero-based positions in a SELECT * row, which lists columns in table-creation order. Message
     * reads use NUM_COL_PERSON_ID (5) for personId, while NUM_COL_LINK_PERSON_ID (3) is personId's
     * position in the link table; position 3 of a message row holds objetMessage.
     * NUM_COL_LINK_USER_ID (2) matches userId in both the message and link tables.
     */
    public static final int NUM_COL_OBJET_MESSAGE = 3;
    public static final int NUM_COL_MESSAGE = 4;
    public static final int NUM_COL_LINK_PERSON_ID = 3;
    public static final int NUM_COL_LINK_USER_ID = 2;
    public static final int NUM_COL_FROM_USER_TO_PERSON = 6;
    public static final int NUM_COL_DATE = 7;
    public static final int NUM_COL_CHECKED = 8;
    public static final int NUM_COL_URL_IMAGE_SERVER = 9;
    public static final int NUM_COL_PERSON_ID = 5;

    public static final String TABLE_USER = "user";
    /**
     * User rows hold id, serverId, name, firstname and role at positions 0 to 4, matching
     * NUM_COL_USER_NAME, NUM_COL_USER_FIRSTNAME and NUM_COL_ROLE.
     */
    public static final String TABLE_USER_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_USER + " (id PRIMARY KEY NOT NULL" +
            ",serverId" +
            ",name " +
            ",firstname " +
            ",role" +
            ");";
    public static final String COL_USER_ID = "userId";
    public static final String COL_USER_NAME = "name";
    public static final String COL_USER_FIRSTNAME = "firstname";
    public static final String COL_ROLE = "role";
    /**
     * aliasPerson is a column of the link table, at position 4 (NUM_COL_ALIAS_PERSON).
     */
    public static final String COL_ALIAS_PERSON = "aliasPerson";

    public static final int NUM_COL_USER_ID = 2;
    public static final int NUM_COL_USER_NAME = 2;
    public static final int NUM_COL_USER_FIRSTNAME = 3;
    public static final int NUM_COL_ROLE = 4;
    public static final int NUM_COL_ALIAS_PERSON = 4;

    public static final String TABLE_LINK = "link";
    /**
     * Link rows hold id, serverId, userId, personId and aliasPerson at positions 0 to 4, which
     * cursorToLink reads by index.
     */
    public static final String TABLE_LINK_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_LINK + " (id PRIMARY KEY NOT NULL" +
            ",serverId" +
            ",userId" +
            ",personId " +
            ",aliasPerson" +
            ");";


    public ExtractorFamily(Context context) {
        super(context);
        Log.d(TAG, "ExtractorFamily");
        // Assigns the inherited dbHelper field a helper for this family schema, after the base
        // constructor has run.
        dbHelper = new DatabaseHelperFamily(context);
    }

    // ajoute le message dans la table
    public long insertMessage(Message message) {
        // Ids start at 0: an empty table gives the first message id 0, and with three rows present
        // the next message gets id 3.
        long missionId;

        // Création d'un ContentValues (fonctionne comme une HashMap)
        ContentValues values = new ContentValues();
        // NOTE l'id est le nombre de lignes deja presentes dans la table
        values.put("id", getCountOfMessages(""));

        values.put("serverId", message.getServerId());
        values.put(COL_LINK_USER_ID, message.getUserId());
        values.put(COL_OBJET_MESSAGE, message.getObjetMessage());
        values.put(COL_MESSAGE, message.getMessage());
        values.put(COL_LINK_PERSON_ID, message.getPersonId());
        values.put(COL_FROM_USER_TO_PERSON, message.getFromUser2Person());
        // The date is stored as "yyyy-MM-dd HH:mm" text, the same pattern setDate parses in
        // cursorToMessage, so seconds are dropped. A message whose date is null makes getDateStrEN
        // throw here.
        values.put(COL_DATE, message.getDateStrEN());
        values.put(COL_CHECKED, message.getChecked());
        values.put(COL_URL_IMAGE_SERVER, message.getUrlImageServer());


        //permet d'insérer le message
        Log.i(TAG, "insertMessage success ");
        // insert returns the new row id, or -1 if SQLite rejects the row.
        missionId = db.insert(TABLE_MESSAGE, null, values);
        return missionId;
    }


    // ajoute le user dans la table
    public long insertUser(User user) {
        long userId;
        // Création d'un ContentValues (fonctionne comme une HashMap)
        ContentValues values = new ContentValues();
        // NOTE l'id est le nombre de lignes deja presentes dans la table
        values.put("id", getCountOfUsers(""));
        values.put("serverId", user.getServerId());
        values.put(COL_USER_NAME, user.getName());
        values.put(COL_USER_FIRSTNAME, user.getFirstname());
        values.put(COL_ROLE, user.getRole());

        //permet d'insérer le user
        Log.i(TAG, "insertUser success ");
        // Uses the same count-based id scheme as messages; returns the row id or -1.
        userId =  db.insert(TABLE_USER, null, values);
        return userId;
    }


    // ajoute le lien dans la table
    public long insertLink(Link link) {
        long linkId;
            // Création d'un ContentValues (fonctionne comme une HashMap)
            ContentValues values = new ContentValues();
            // NOTE l'id est le nombre de lignes deja presentes dans la table
            values.put("id", getCountOfLink(""));
            values.put("serverId", link.getServerId());
            values.put(COL_LINK_USER_ID, link.getUserId());
            values.put(COL_LINK_PERSON_ID, link.getPersonId());
            values.put(COL_ALIAS_PERSON, link.getAliasPerson());


            Log.i(TAG, "INSERT LINK = " + link.toString());
            //permet d'insérer le lien
            Log.i(TAG, "insertLink success ");

            // Returns the new row id or -1; the passed link's own _id field is not updated.
            linkId = db.insert(TABLE_LINK, null, values);
        return linkId;
    }

    /**
     * Counts the rows matching a raw WHERE clause by running a full query and reading the cursor
     * size. An empty or null selection counts the whole table, which is how the insert methods
     * derive ids.
     */
    public int getCountOfMessages(String selection) {
        Cursor cursor = db.query(TABLE_MESSAGE, null, selection, null, null, null, null);
        int nbr = cursor.getCount();
        cursor.close();
        return nbr;
    }

    /**
     * Same as getCountOfMessages, for the user table.
     */
    public int getCountOfUsers(String selection) {
        Cursor cursor = db.query(TABLE_USER, null, selection, null, null, null, null);
        int nbr = cursor.getCount();
        cursor.close();
        return nbr;
    }

    /**
     * Same as getCountOfMessages, for the link table.
     */
    public int getCountOfLink(String selection) {
        Cursor cursor = db.query(TABLE_LINK, null, selection, null, null, null, null);
        int nbr = cursor.getCount();
        cursor.close();
        return nbr;
    }

    // *** GET aka Retrieve messages, users and links from the database ***

    private static Message cursorToMessage(Cursor c) {
        // An empty result gives null, so the single-record getters return null when nothing
        // matches.
        if (c.getCount() == 0) {
            return null;
        }

        // Position -1 means the cursor has not been moved, as with the single-record getters. The
        // list loops have already stepped with moveToNext, so their current row is read unchanged.
        // When several rows match a single-record getter, only the first is used.
        if (c.getPosition() == -1) {
            c.moveToFirst();
        }

        Message message = new Message();
        // Columns 0 and 1 are id and serverId in all three tables.
        message.setId(c.getInt(0));
        message.setServerId(c.getString(1));
        message.setUserId(c.getString(NUM_COL_LINK_USER_ID));
        message.setObjetMessage(c.getString(NUM_COL_OBJET_MESSAGE));
        message.setMessage(c.getString(NUM_COL_MESSAGE));
        message.setPersonId(c.getString(NUM_COL_PERSON_ID));
        message.setFromUser2Person(c.getString(NUM_COL_FROM_USER_TO_PERSON));
        // setDate(String) parses the stored "yyyy-MM-dd HH:mm" text; text that does not parse
        // leaves the date null.
        message.setDate(c.getString(NUM_COL_DATE));
        message.setChecked(c.getString(NUM_COL_CHECKED));
        message.setUrlImageServer(c.getString(NUM_COL_URL_IMAGE_SERVER));

        return message;
    }

    /**
     * Follows the same null-on-empty and first-row rules as cursorToMessage, over the user
     * positions.
     */
    private static User cursorToUser(Cursor c) {
        if (c.getCount() == 0)
            return null;

        if( c.getPosition() == -1)
            c.moveToFirst();

        User user = new User();
        user.setId(c.getInt(0));
        user.setServerId(c.getString(1));
        user.setName(c.getString(NUM_COL_USER_NAME));
        user.setFirstname(c.getString(NUM_COL_USER_FIRSTNAME));
        user.set_role(c.getString(NUM_COL_ROLE));

        return user;
    }

    /**
     * Follows the same null-on-empty and first-row rules as cursorToMessage, over the link
     * positions.
     */
    private static Link cursorToLink(Cursor c) {
        if (c.getCount() == 0)
            return null;

        if( c.getPosition() == -1)
            c.moveToFirst();

        Link link = new Link();
        link.setId(c.getInt(0));
        link.setServerId(c.getString(1));
        link.setUserId(c.getString(NUM_COL_LINK_USER_ID));
        Log.i(TAG, "cursorToLink = " + c.getString(NUM_COL_LINK_USER_ID));

        link.setPersonId(c.getString(NUM_COL_LINK_PERSON_ID));
        link.setAliasPerson(c.getString(NUM_COL_ALIAS_PERSON));

        return link;
    }

    //Return the message in the table with the id passed on parameter
    public Message getMessageWithId(int id) {
        // The int id is concatenated straight into the WHERE clause.
        Cursor c = db.query(TABLE_MESSAGE, null, "id = " + id, null, null, null, null);
        Message message = cursorToMessage(c);
        c.close();

        return message;
    }

    public Message getMessageWithServerId(String serverId) {
        // LIKE with a bound argument treats the value as a pattern, so % and _ act as wildcards
        // and SQLite compares ASCII letters case-insensitively. String.valueOf turns a null
        // serverId into the text "null".
        Cursor c = db.query(TABLE_MESSAGE, null, "serverId LIKE ?", new String[]{String.valueOf(serverId)}, null, null, null);
        Message message = cursorToMessage(c);
        c.close();

        return message;
    }

    //Return the user in the table with the id passed on parameter
    public User getUserWithId(int id) {
        Cursor c = db.query(TABLE_USER, null, "id = " + id, null, null, null, null);
        User user = cursorToUser(c);
        c.close();

        return user;
    }


    //Return the user in the table with the server id passed on parameter
    public User getUserWithServerId(String serverId) {
        // Exact '=' match, unlike the LIKE used for message server ids.
        Cursor c = db.query(TABLE_USER, null, "serverId = ?", new String[]{String.valueOf(serverId)}, null, null, null);
        User user = cursorToUser(c);
        c.close();

        return user;
    }


    public String getNameWithUserId(String userId) {
        Cursor c = db.query(TABLE_USER, null, COL_LINK_USER_ID + " LIKE ?", new String[]{String.valueOf(userId)}, null, null, null);
        return c.getString(0);
    }


    //Return the link in the table with the server id passed on parameter
    public Link getLinkWithServerId(String linkId) {
        // The parameter is a link serverId, matched exactly.
        Cursor c = db.query(TABLE_LINK, null, "serverId = ?", new String[]{String.valueOf(linkId)}, null, null, null);
        Link link = cursorToLink(c);
        c.close();

        return link;
    }


    /**
     * Updates the row by its local id and mirrors the new serverId into the passed object. Does
     * nothing if any argument or the handle is null.
     */
    public void setServerId(Message message, String serverId) {
        if (message != null && serverId != null && db != null) {
            ContentValues values = new ContentValues();
            values.put("serverId", serverId);

            String selection = "id = " + String.valueOf(message.getId());

            db.update(TABLE_MESSAGE, values, selection, null);
            message.setServerId(serverId);
        }
    }


    /**
     * Marks both the row and the object "T", the only value Message.isChecked treats as true.
     */
    public void setChecked(Message message) {
        if (message != null && db != null) {
            ContentValues values = new ContentValues();
            values.put(COL_CHECKED, "T");

            String selection = "id = " + String.valueOf(message.getId());

            db.update(TABLE_MESSAGE, values, selection, null);
            message.setChecked("T");
        }
    }


    /**
     * Marks both the row and the object "S", for which Message.isChecked returns false because it
     * tests only for "T".
     */
    public void setCheckedServer(Message message) {
        if (message != null && db != null) {
            ContentValues values = new ContentValues();
            values.put(COL_CHECKED, "S");

            String selection = "id = " + String.valueOf(message.getId());

            db.update(TABLE_MESSAGE, values, selection, null);
            message.setChecked("S");
        }
    }


    /**
     * Rewrites userId, objetMessage, message, personId, fromUser2Person and checked on every row
     * whose serverId matches by LIKE. The date, urlImageServer and local id columns keep their
     * stored values.
     */
    public void updateMessage(Message message) {
        if (message != null && db != null) {
            ContentValues values = new ContentValues();
            values.put(COL_LINK_USER_ID, message.getUserId());
            values.put(COL_OBJET_MESSAGE, message.getObjetMessage());
            values.put(COL_MESSAGE, message.getMessage());
            values.put(COL_LINK_PERSON_ID, message.getPersonId());
            values.put(COL_FROM_USER_TO_PERSON, message.getFromUser2Person());
            values.put(COL_CHECKED, message.getChecked());

            db.update(TABLE_MESSAGE, values, "serverId LIKE ?", new String[]{String.valueOf(message.getServerId())});
        }
    }

    public void deleteMessage(Message message) {
        if (message != null && db != null) {
            // Deletes every row whose serverId matches the pattern, whatever its local id.
            db.delete(TABLE_MESSAGE, "serverId LIKE ?", new String[]{String.valueOf(message.getServerId())});
        }
    }


    /**
     * selection is raw SQL passed through unchanged, and null selects all rows. Newest-first order
     * works because dates are stored as year-first, zero-padded text, so string order equals time
     * order. Returns null if db is null and an empty list if nothing matches.
     */
    public List<Message> getMessageList(String selection){
        List<Message> list = null;
        if(db != null){
            Cursor c = db.query(TABLE_MESSAGE, null, selection, null, null, null, "date DESC");

            list = new ArrayList<Message>();
            int i = 0;
            Log.e(TAG, "cursorlen = " + String.valueOf(c.getCount()));
            while (c.moveToNext()){
                // i always equals the list size, so add(i, ...) appends.
                list.add(i, cursorToMessage(c));
                i++;
            }

            c.close();
        }

        return list;
    }

    public List<User> getUsers(String selection){
        List<User> list = null;
        if(db != null){
            // Ordered by the count-based local id.
            Cursor c = db.query(TABLE_USER, null, selection, null, null, null, "id");


            list = new ArrayList<User>();
            int i = 0;
            while (c.moveToNext()){
                list.add(i, cursorToUser(c));
                i++;
            }

            c.close();
        }

        return list;
    }

    public List<Link> getLinks(String selection){
        List<Link> list = null;
        if(db != null){
            Cursor c = db.query(TABLE_LINK, null, selection, null, null, null, "id");

            list = new ArrayList<Link>();
            int i = 0;
            while (c.moveToNext()){
                list.add(i, cursorToLink(c));
                i++;
            }

            c.close();
        }

        return list;
    }

    /**
     * Sizes the array from the cursor count before stepping, so each row fills one slot. Unlike
     * getMessageList, db is not checked for null, and with no ORDER BY the row order is
     * unspecified.
     */
    public Message[] getMessages(String selection){
        Message[] tabMessages;

        Cursor c = db.query(TABLE_MESSAGE, null, selection, null, null, null, null);

        int len =  c.getCount();
        Log.e("cursorlen", String.valueOf(len));
        tabMessages = new Message[len];

        int i = 0;
        while (c.moveToNext()){
            tabMessages[i] = cursorToMessage(c);
            i++;
        }

        c.close();

        return tabMessages;
    }

}
