/*
 * Wraps all reads and writes of the person table, and keeps the result and game-info rows tied to
 * a person in step when persons are merged or deleted. A caller constructs it, calls open to
 * obtain the writable database in db, and then uses the query and update methods, which build
 * Person objects through cursorToPerson from fixed column positions. Inserts, most updates and
 * deletes notify the registered DatabaseObservers. DatabaseHelper also uses the static SQL strings
 * and cleanResidentRecords when it creates or upgrades the schema.
 */
package com.teltano.stimart.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teltano.stimart.R;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.DatabaseObserver;
import com.teltano.stimart.utils.ObserverType;
import com.teltano.stimart.utils.StringFormatter;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This class reads and writes the database.
 */

public class Extractor {

    public static final String COL_ID = "id";
    private static final String TAG = "Extractor";

    // Table name
    public static final String TABLE_RESULT = "result";
    public static final String TABLE_PERSON = "person";
    public static final String TABLE_GAME_PERSON_INFO = "gamePersonInfo";
    /**
     * Column in the result and gamePersonInfo tables that holds a person's local id.
     */
    public static final String COL_ID_PERSON = "idPerson";
    public static final String COL_INFO1 = "info1";
    public static final String COL_INFO2 = "info2";
    public static final String COL_NAME = "name";
    public static final String COL_FIRSTNAME = "firstname";
    public static final String COL_PSEUDO = "pseudo";
    public static final String COL_BIRTHDATE = "birthdate";
    public static final String COL_SEX = "sex";
    public static final String COL_SERVER_ID = "serverId";
    public static final String COL_CONFLICT_ID = "conflictId";
    public static final String COL_PERSON_ROLE = "role";
    public static final String COL_ICON_RESOURCE_NAME = "iconResourceName";
    public static final String COL_FAVORITE_GAMES = "favoriteGames";

    // static columns number
    public static final int NUM_COL_ID = 0;
    /**
     * Positions of the columns in TABLE_PERSON_CREATE order. cursorToPerson reads by these
     * positions, so person queries must select every column in that order.
     */
    public static final int NUM_COL_SERVER_ID = 1;
    public static final int NUM_COL_NAME = 2;
    public static final int NUM_COL_FIRSTNAME = 3;
    public static final int NUM_COL_PSEUDO = 4;
    public static final int NUM_COL_BIRTHDATE = 5;
    public static final int NUM_COL_SEX = 6;
    public static final int NUM_COL_CONFLICT_ID = 7;
    public static final int NUM_COL_PERSON_ROLE = 8;
    private static final int NUM_COL_ICON_RESOURCE_NAME = 9;
    private static final int NUM_COL_FAVORITE_GAME = 10;

    /**
     * Used as an ORDER BY term so that listings sort by first name without regard to case.
     */
    public static final String LOWER_COL_FIRSTNAME = "lower(" + COL_FIRSTNAME + ")";

    /**
     * Writable connection set by open. It is null until then, so methods without a null check need
     * open to have run first.
     */
    protected SQLiteDatabase db;
    protected Context context;
    /**
     * Created in the constructor, and created again by open when it is null.
     */
    protected DatabaseHelper dbHelper;

    //Observers

    private final List<DatabaseObserver> observers;

    //Create tables
    public static final String TABLE_PERSON_CREATE =
            "CREATE TABLE " + TABLE_PERSON + "(" +
                    COL_ID + " PRIMARY KEY NOT NULL, " +
                    COL_SERVER_ID + "," +
                    COL_NAME + "," +
                    COL_FIRSTNAME + "," +
                    COL_PSEUDO + "," +
                    COL_BIRTHDATE + "," +
                    COL_SEX + "," +
                    COL_CONFLICT_ID + "," +
                    COL_PERSON_ROLE + "," +
                    COL_ICON_RESOURCE_NAME + " VARCHAR(40)," +
                    COL_FAVORITE_GAMES + " TEXT" +
                    ");";

    /**
     * DatabaseHelper.onUpgrade runs this only when the conflictId column is missing. The other
     * ALTER strings follow the same rule for their own column.
     */
    static final String ALTER_TABLE_PERSON =
            "ALTER TABLE " + TABLE_PERSON +
                    " ADD " + COL_CONFLICT_ID + " INT";

    static final String ALTER_TABLE_PERSON_FOR_ROLE =
            "ALTER TABLE " + TABLE_PERSON +
                    " ADD " + COL_PERSON_ROLE;

    static final String ALTER_TABLE_PERSON_FOR_ICON =
            "ALTER TABLE " + TABLE_PERSON +
                    " ADD " + COL_ICON_RESOURCE_NAME + " VARCHAR(40)";


    static final String ALTER_TABLE_PERSON_FOR_FAVORITE_GAMES =
            "ALTER TABLE " + TABLE_PERSON +
                    " ADD " + COL_FAVORITE_GAMES + " TEXT";


    /**
     * Runs right after the role column is added: rows marked with serverId '-1' get role 'A' and
     * lose the marker.
     */
    static final String ALTER_TABLE_PERSON_SERVER_ID_ROLE =
            "UPDATE " + TABLE_PERSON + " SET "
                    + COL_PERSON_ROLE + "='A', "
                    + COL_SERVER_ID + "=null "
                    + "WHERE " + COL_SERVER_ID + " = '-1'";



    /**
     * Default constructor. Needs a Context to create a connection to the database.
     */
    public Extractor(final Context context) {
        this.context = context;
        // Creating the helper does not open the database, so open must still be called.
        dbHelper = new DatabaseHelper(context);
        observers = new ArrayList<>();
    }

    // Gestion observers

    public void addObserver(DatabaseObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(DatabaseObserver observer) {
        observers.remove(observer);
    }

    private void notifyObservers(ObserverType type, Person resident) {
        // Observers are called synchronously, in registration order, on the thread that made the
        // change.
        for (DatabaseObserver observer : observers) {
            Log.e("notifyObservers", observer.toString());
            observer.onDatabaseChanged(type, resident);
        }
    }

    /**
     * Opens a connection to the database
     * @return itself
     */
    public Extractor open() {
        if (dbHelper == null) dbHelper = new DatabaseHelper(context);
        // getWritableDatabase creates or upgrades the file through DatabaseHelper when needed.
        db = dbHelper.getWritableDatabase();
        Log.d("openDb", "db " + db);
        return this;
    }

    /**
     * Closes the connection to the database
     */
    public void close() {
        // Closes the connection and then the helper. db keeps its reference after closing.
        if (db != null) db.close();
        if (dbHelper != null) dbHelper.close();
        Log.d("close", "db " + db);
    }

    // Procedures used to create the db

    /**
     * Inserts in the table Resident a new resident
     * @param p new person to insert
     */
    public int insertPerson(Person p) {
        // The new local id is one above the current highest id: for example 5 when the largest id
        // is 4, and 0 for an empty table.
        int id = getResidentNumber();
        ContentValues values = new ContentValues();

        values.put(COL_ID, id);
        values.put(COL_SERVER_ID, p.getServerId());
        values.put(COL_PERSON_ROLE, p.getRole());

        values.put(COL_FIRSTNAME, p.getFirstName());
        values.put(COL_NAME, p.getName());
        values.put(COL_BIRTHDATE, p.getBirthdateStrFormatDatabase(context));
        values.put(COL_SEX, p.getSex());
        values.put(COL_CONFLICT_ID, p.getConflictId());
        if (p.getConflictId()!=null) Log.i("Extractor","insertPerson conflictId = "+ p.getConflictId());
        // The icon column is written only when the person has one, and is left null otherwise.
        if (p.hasIcon()) {
            values.put(COL_ICON_RESOURCE_NAME, p.getIconResourceName());
        }

        values.put(COL_FAVORITE_GAMES,p.getFavoriteGamesString());

        // insert returns the new row id, or -1 on failure, so observers hear only of rows that
        // were actually written. The computed id is returned either way.
        long insertCode =  db.insert(TABLE_PERSON, null, values);

        if (insertCode > 0) {
            notifyObservers(ObserverType.INSERT, p);
        }

        return id;
    }

    /**
     * Creates a person object from the data where the cursor currently is
     * @param c cursor pointing to database rows about this resident
     * @return the resident loaded with values in the database.
     */

    private static Person cursorToPerson(final Cursor c) {
        // if the cursor is empty
        if (c.getCount() == 0) { return null; }

        // A cursor that has not yet moved is placed on its first row. Otherwise the current row is
        // read, which lets callers walk a cursor and convert each row in turn.
        if (c.getPosition() == -1) c.moveToFirst();
        //use the cursor to read the database
        Person p = new Person();
        p.setId(c.getInt(NUM_COL_ID));
        p.setServerId(c.getString(NUM_COL_SERVER_ID));
        p.setRole(c.getString(NUM_COL_PERSON_ROLE));
        p.setFirstname(c.getString(NUM_COL_FIRSTNAME));
        p.setName(c.getString(NUM_COL_NAME));
        String birthdate = c.getString(NUM_COL_BIRTHDATE);
        // Birthdates are stored as yyyy-MM-dd text. Parsing with a ParsePosition returns null
        // instead of throwing when the text does not match.
        p.setBirthdate(birthdate == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(birthdate, new ParsePosition(0)));
        p.setSex(c.getString(NUM_COL_SEX));
        p.setConflictId(c.getString(NUM_COL_CONFLICT_ID));
        // The icon name is set only when the column holds a value, so a null column leaves the
        // Person's icon untouched.
        if (!c.isNull(NUM_COL_ICON_RESOURCE_NAME)) {
            p.setIconResourceName(c.getString(NUM_COL_ICON_RESOURCE_NAME));
        }
        Log.e("C.GETSTRING",c.getString(NUM_COL_FAVORITE_GAME)!=null ? c.getString(NUM_COL_FAVORITE_GAME):"");
        p.setFavoriteGames(c.getString(NUM_COL_FAVORITE_GAME));
        Log.e("Extractor", "PERSON = " + p);
        return p;
    }

    // ---------------------------------------------------DELETE---------------------------------------------


    public static void cleanResidentRecords(SQLiteDatabase db) {
        // Phase one: every row without a server id is a locally created person that may duplicate
        // a server-provided person with the same name and first name.
        Cursor cursor = db.query(TABLE_PERSON, null, COL_SERVER_ID + " is null", null,
                null, null, null);
        int resLocalId;
        int resServerId;
        String resName;
        String resFirstname;

        Cursor cursorServerId;
        int oldestPerson = 0;

        ArrayList<Integer> toDelete = new ArrayList<>();
        Hashtable<Integer,Integer> toMove = new Hashtable<>();


        // list of locally created guests but which are in conflict with a server provided guest
        while (cursor.moveToNext()) {
            resLocalId = cursor.getInt(0);
            resName = cursor.getString(NUM_COL_NAME);
            resFirstname = cursor.getString(NUM_COL_FIRSTNAME);

            Log.i(TAG,"Clean ? id, name, firstname :" + resLocalId + ", " + resName + ", " + resFirstname);
            // LIKE compares ASCII letters without regard to case, so 'anna' matches 'Anna'.
            // convertString doubles any quotes before the values are placed in the literal.
            cursorServerId = db.query(TABLE_PERSON, null,
                    COL_SERVER_ID + " is not null AND " + COL_NAME + " LIKE '" + convertString(resName)
                            + "' AND " + COL_FIRSTNAME + " LIKE '" + convertString(resFirstname) + "'", null, null, null, null);

            if (cursorServerId.getCount() != 0) {
                cursorServerId.moveToFirst();
                // The first row the query returns becomes the target, and any further matches are
                // ignored.
                oldestPerson = cursorServerId.getInt(0);
                cursorServerId.close();

                // 1st Step: Replace the guest with the server guest
                toMove.put(resLocalId, oldestPerson);
                toDelete.add(resLocalId);
                Log.i(TAG,"Clean ? we moved :" + resLocalId + " to " + oldestPerson);
            }
        }
        cursor.close();


        // using the toMove data structure, delete local records with results
        for (int idLocal : toDelete) {
            Integer idServer = toMove.get(idLocal);
            if (idServer != null) {
                ContentValues values = new ContentValues();
                values.put(COL_ID_PERSON, idServer);
                db.update(TABLE_RESULT, values, COL_ID_PERSON + "=" + idLocal, null);
            }
            db.delete(TABLE_PERSON, COL_ID + "=" + idLocal, null);
        }

        //list of server id with at least 2 local guest records
        cursor = db.query(TABLE_PERSON, new String[] {"count(*) as count", COL_SERVER_ID}, null, null,
                COL_SERVER_ID, "count > 1", "count");

        toDelete = new ArrayList<>();
        toMove = new Hashtable<>();

        while (cursor.moveToNext()) {
            int countServerRecords = cursor.getInt(NUM_COL_ID);
            resServerId = cursor.getInt(NUM_COL_SERVER_ID);

            Log.i(TAG,"Multiple records ? count, serverId :" + countServerRecords + ", " + resServerId);
            cursorServerId = db.query(TABLE_PERSON, new String[] {COL_ID}, COL_SERVER_ID + "='" + resServerId
                    + "'", null, null, null, null);

            // The first id returned for a server id is kept and the others are merged into it. For
            // example, ids 3, 7 and 9 sharing server id 12 leave only 3, with the results of 7 and
            // 9 moved to 3.
            int i = 0;
            while (cursorServerId.moveToNext()) {
                int personId = cursorServerId.getInt(0);
                if (i == 0) {
                    oldestPerson = personId;
                } else {
                    toDelete.add(personId);
                    toMove.put(personId, oldestPerson);
                    Log.i(TAG,"Doubles ? we moved :" + personId + " to " + oldestPerson);
                }
                i += 1;
            }
            cursorServerId.close();
        }
        cursor.close();

        // using the toMove data structure, we cleanup the results and person tables
        for (int idPersonDel : toDelete) {
            Integer idServer = toMove.get(idPersonDel);
            if (idServer != null) {
                ContentValues values = new ContentValues();
                values.put(COL_ID_PERSON, idServer);
                db.update(TABLE_RESULT, values, COL_ID_PERSON + "=" + idPersonDel, null);
            }
            db.delete(TABLE_PERSON, COL_ID + "=" + idPersonDel, null);
        }
    }


    // ----------------------------------------------------READ---------------------------------------------

    /**
     * Returns the resident with given id.
     * @param id
     * @return the resident with given id.
     */
    public Person getResidentWithId(final int id) {
        // Returns the first matching row, or null when no person has this id.
        Cursor c = db.query(TABLE_PERSON, null, "id" + " = " + id, null,
                null, null, null);
        Person res = cursorToPerson(c);
        c.close();
        return res;
    }

    public Person getPersonById(long id) {
        Person p = null;
        Cursor c = db.query(TABLE_PERSON, null, "( " + "id" + " = " + id + " )", null,
                null, null, null);

        // Every matching row is converted and the last one is kept; the result is null when none
        // match.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            p = cursorToPerson(c);
        }
        c.close();
        return p;
    }


    /**
     * Returns the resident with given name and given firstname.
     * <p>Please warn that residents are not unique: 2 persons can have the same name and the same firstname
     * </p>
     * @param name
     * @param firstname
     * @return the resident with given name and given firstname.
     */
    public Person getResidentWithNameFirstname(final String name, final String firstname) {
        // name and firstname must not be null, since convertString calls replace on them. Only the
        // first matching row is returned.
        Cursor c = db.query(TABLE_PERSON, null, COL_NAME + " LIKE '" + convertString(name) + "' AND "
                        + COL_FIRSTNAME + " LIKE '" + convertString(firstname) + "'", null,
                null, null, null);

        Person res = cursorToPerson(c);
        c.close();
        return res;
    }

    /**
     * Returns the resident with given serverId.
     * @param serverId
     * @return the resident with given given serverId.
     */
    public Person getResidentWithServerId(final String serverId) {
        // The server id is bound as an argument, but LIKE still treats % and _ in it as wildcards.
        // A null id becomes the text "null".
        Cursor c = db.query(TABLE_PERSON, null, COL_SERVER_ID + " LIKE ?", new String[] {String.valueOf(serverId)},
                null, null, null);
        Person res = cursorToPerson(c);
        c.close();
        return res;
    }


    public int getNumberProfileCreated() {
        int res=0;

        // The count comes from loading every person row.
        Cursor c = db.query(TABLE_PERSON, null, null, null,
                null, null, null);
        res=c.getCount();
        return res;
    }

    public int getResidentNumber(){
        // Selects the row holding MAX(id) and reads its id from position NUM_COL_ID.
        Cursor c = db.query(TABLE_PERSON, null, "id = " + "(SELECT MAX(id) from person)", null, null, null, null);
        int count=c.getCount();
        int id = 0;
        if(count>0){
            if (c.getPosition() == -1) c.moveToFirst();
            id = c.getInt(NUM_COL_ID)+1;
            System.out.println("id = "+ id);
        }
        c.close();
        return id;
    }

    public boolean checkIfPersonExists(int id){
        // The limit of 1 stops the query at the first match.
        Cursor c = db.query(TABLE_PERSON, null, "id = " + id, null, null, null, null, "1");
        boolean res = (c.getCount() > 0);
        c.close();

        return res;
    }

    public void setServerId(Person p, String serverId) {
        // Nothing happens unless the person, the id and the connection are all non-null. The
        // object is updated only after the row.
        if (p != null && serverId != null && db != null) {
            ContentValues values = new ContentValues();
            values.put(COL_SERVER_ID, serverId);
            db.update(TABLE_PERSON, values, COL_ID + " = " + p.getId(), null);
            p.setServerId(serverId);
        }
    }

    public void setConflictId(Person p, String conflictId) {
        if (p != null && conflictId != null && db != null) {
            ContentValues values = new ContentValues();
            values.put(COL_CONFLICT_ID, conflictId);
            db.update(TABLE_PERSON, values, COL_ID + " = " + p.getId(), null);
            p.setConflictId(conflictId);
        }
    }

    public void removeConflictId(Person p) {
        // Rewrites the person's identity fields from the object and sets conflictId to NULL in the
        // same update.
        if (p != null && db != null) {
            ContentValues values = new ContentValues();
            // mettre l'ancien
            values.put(COL_FIRSTNAME, p.getFirstName());
            values.put(COL_NAME, p.getName());
            values.put(COL_BIRTHDATE, p.getBirthdateStrFormatDatabase(context));
            values.put(COL_SEX, p.getSex());
            values.putNull(Extractor.COL_CONFLICT_ID);

            db.update(TABLE_PERSON, values, COL_ID + " = " + p.getId(), null);
            p.setConflictId(null);
        }
    }

    public void updatePerson(Person p) {
        // Matches on the local id and notifies observers of the change.
        updatePerson(p, COL_ID + " = " + p.getId(), true);
    }

    public void updatePersonWithServerId(Person p) {
        // Matches every row carrying this server id, which is inserted unquoted into the clause,
        // and does not notify observers.
        updatePerson(p, COL_SERVER_ID + " = " + p.getServerId(), false);
    }

    /**
     * Edit the informations about a given resident.
     * @param p resident to be edited
     * @param where where clause. ex : "serverId = " + person.getServerId()
     * @param notifyObservers whether observers are notified when a row was updated
     */
    private void updatePerson(Person p, String where, boolean notifyObservers) {
        // Server id and conflict id are never written here. The icon is written only when the
        // person has one, so an existing icon is otherwise kept.
        if (p != null && db != null) {
            ContentValues values = new ContentValues();
            values.put(Extractor.COL_PERSON_ROLE, p.getRole());
            values.put(COL_FIRSTNAME, p.getFirstName());
            values.put(COL_NAME, p.getName());
            values.put(COL_BIRTHDATE, p.getBirthdateStrFormatDatabase(context));
            values.put(COL_SEX, p.getSex());
            if (p.hasIcon()) {
                values.put(COL_ICON_RESOURCE_NAME, p.getIconResourceName());
            }
            values.put(COL_FAVORITE_GAMES, p.getFavoriteGamesString());

            long resultOp =  db.update(TABLE_PERSON, values, where, null);
            Log.e("resultOp", "resultOp : " + resultOp + " - FavoriteGames : " + p.getFavoriteGamesString() + " - doNotify : " + notifyObservers);
            // Observers are told only when at least one row changed and the caller asked for
            // notification.
            if (resultOp > 0 && notifyObservers) {
                notifyObservers(ObserverType.UPDATE, p);
            }
        }

    }

    /**
     * Updates the icon of a given resident.
     * @param p resident to be edited
     */
    public void updateIcon(Person p) {
        if (p != null && db != null) {
            ContentValues values = new ContentValues();
            values.put(COL_ICON_RESOURCE_NAME, p.getIconResourceName());

            // The id is compared with LIKE against its text form, so id 5 matches only the row
            // whose id reads as 5.
            long resultOp =  db.update(TABLE_PERSON, values,
                    String.format("%s LIKE '%s'", COL_ID, p.getId()), null);

            // Notification obervers
            if (resultOp > 0) {
                notifyObservers(ObserverType.UPDATE, p);
            }
        }
    }

    /**
     * Deletes the results associated to a given resident, then deletes the resident.
     * @param p person to delete
     */
    public void deletePerson(Person p) {
        if (p != null && db != null) {
            Log.d(TAG,"Delete guest results");
            // String.valueOf turns a null server id into the text "null", which matches no row
            // stored as NULL.
            String[] serverIdArgs = new String[] {String.valueOf(p.getServerId())};
            Cursor cursor = db.query(TABLE_PERSON, new String[]{COL_ID}, COL_SERVER_ID
                    + " = ?", serverIdArgs, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first matching row's local id is used to remove results and game info.
                // The person delete then removes every row with this server id.
                int personId = cursor.getInt(cursor.getColumnIndex(COL_ID));
                Log.d(TAG,"PersonId to delete : "+personId);
                db.delete(TABLE_RESULT, COL_ID_PERSON+"='"+personId+"'", null);
                db.delete(TABLE_GAME_PERSON_INFO, COL_ID_PERSON+"="+personId,null);
                db.delete(TABLE_PERSON, COL_SERVER_ID + " LIKE ?", serverIdArgs);
                // Observers are notified only when a row was found; otherwise nothing is deleted.
                notifyObservers(ObserverType.DELETE, p);
            }
        }
    }

    /**
     * Deletes the persons with the given name and firstname.
     * @param name name of the person to delete
     * @param firstname firstname of the person to delete
     */
    public void deleteGuestPerson(String name, String firstname) {
        Log.d(TAG,"Delete guest profile");
        // Uses exact comparison with =, so case must match. Every matching row is removed and
        // observers are not notified.
        db.delete(TABLE_PERSON, COL_FIRSTNAME + " = '" + convertString(firstname) + "' AND "
                + COL_NAME + " = '" + convertString(name) + "'", null);
    }


    public int[] getIds() {
        // Rows come in lower-case first name order, the same order as getPseudos, so positions in
        // the two arrays describe the same person.
        Cursor c = db.query(TABLE_PERSON, null, null, null,
                null, null, LOWER_COL_FIRSTNAME);


        int[] res = new int[c.getCount()];
        int position = 0;
        while (c.moveToNext()) {
            res[position] = c.getInt(NUM_COL_ID);

            position++;
        }
        c.close();

        return res;
    }

    public String[] getPseudos() {
        Cursor c = db.query(TABLE_PERSON, null, null, null,
                null, null, LOWER_COL_FIRSTNAME);


        String[] res = new String[c.getCount()];
        int position = 0;
        while (c.moveToNext()) {
            // Name and first name are combined through the local_name_format string resource.
            res[position] = StringFormatter.nameFormat(context.getString(R.string.local_name_format), c.getString(NUM_COL_NAME), c.getString(NUM_COL_FIRSTNAME));

            position++;
        }
        c.close();

        return res;
    }

    public Person[] getPersons(String where) {
        // A null where returns every person. Results are sorted by first name, then by name.
        Cursor c = db.query(TABLE_PERSON, null, where, null,
                null, null, COL_FIRSTNAME + ", " + COL_NAME);


        Person[] res = new Person[c.getCount()];
        int position = 0;
        while (c.moveToNext()) {
            res[position] = cursorToPerson(c);
            position++;
        }
        c.close();

        return res;
    }


    public Hashtable<Integer, String> getPersonsName(String where) {
        Cursor c = db.query(TABLE_PERSON, new String[] {COL_ID,
                        COL_NAME, COL_FIRSTNAME}, where, null, null, null, null);
        // Maps local id to "firstname name". The projection puts the first name at position 2 and
        // the name at position 1.
        if (c.getCount() == 0) { return new Hashtable<>(); }

        Hashtable<Integer, String> res = new Hashtable<>();
        while (c.moveToNext()) {
            // if the cursor is before first
            if (c.getPosition() == -1) c.moveToFirst();
            //use the cursor to read the database
            res.put(c.getInt(0), c.getString(2) + " " + c.getString(1));
        }
        c.close();

        return res;
    }



    public Hashtable<Integer, Integer> getPersonsServerId(String where) {
        // Maps server id to local id. A server id that reads as 0 is skipped, and when two rows
        // share a server id the later one wins.
        Cursor c = db.query(TABLE_PERSON, new String[] {COL_SERVER_ID, COL_ID}, where,
                null, null, null, null);
        if (c.getCount() == 0) { return new Hashtable<>(); }

        Hashtable<Integer, Integer> res = new Hashtable<>();
        while (c.moveToNext()) {
            // if the cursor is before first
            if (c.getPosition() == -1) c.moveToFirst();
            //use the cursor to read the database
            int serverIdTemp = c.getInt(0);
            if (serverIdTemp != 0) res.put(serverIdTemp, c.getInt(1));
        }
        c.close();

        return res;
    }


    public Hashtable<Integer, Integer> getServerIdByLocalId(String where) {
        // Inverse of getPersonsServerId: maps local id to server id, again skipping server ids
        // that read as 0.
        Cursor c = db.query(TABLE_PERSON, new String[] {COL_SERVER_ID, COL_ID}, where, null, null, null, null);
        if (c.getCount() == 0) { return new Hashtable<>(); }

        Hashtable<Integer, Integer> res = new Hashtable<>();
        while (c.moveToNext()) {
            // if the cursor is before first
            if (c.getPosition() == -1) c.moveToFirst();
            int serverIdTemp = c.getInt(0);
            if (serverIdTemp != 0) {
                res.put(c.getInt(1), serverIdTemp);
            }
        }
        c.close();

        return res;
    }

    /**
     * Returns the same string, except replacing every quote with 2 quotes
     * @param str any string
     * @return the same string, except replacing every quote with 2 quotes
     */
    public static String convertString(final String str) {
        // str must not be null. For example, it's becomes it''s, which SQL reads back as the
        // original text inside a quoted literal.
        return str.replace("'", "''");
    }

    public SQLiteDatabase getBDD(){
        // Null until open has been called.
        return this.db;
    }
}
