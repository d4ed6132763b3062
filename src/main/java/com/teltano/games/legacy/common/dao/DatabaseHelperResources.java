/*
 * Keeps the SQLite file of question and resource tables, whose question table names come from a
 * string-array resource read in the constructor. onCreate builds each question table from
 * ExtractorResources scripts, adds four fixed tables and clears stored game-person data for one
 * game. onUpgrade adds missing columns to each question table, rebuilds every question table once
 * through a temp copy, and then makes sure the fixed tables and their newer columns exist. The
 * shared-preferences flag "serverIdUnique" records whether that rebuild has happened. getData runs
 * any raw query and returns its rows together with a status cursor.
 */
package com.teltano.games.legacy.common.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltano.games.R;

import java.util.ArrayList;

public class DatabaseHelperResources extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper calls onUpgrade when this number is higher than the version stored in an
     * existing database file.
     */
    private static final int DB_VERSION = 9;
    private static final String DB_NAME = "resources.sqlite";
    /**
     * Game number whose game-person data onCreate deletes through ExtractorGames.
     */
    private static final int GAME_NUMBER_QUIZZLE = 3;
    /**
     * Names from R.array.questionTables; existsTable, onCreate and onUpgrade all loop over this
     * same list.
     */
    String[] questionTables;
    Context context;
    /**
     * Closed by close() when it holds a database.
     */
    public SQLiteDatabase databaseResources;

    private static final String TAG = "DatabaseHelperResources";



    public DatabaseHelperResources(Context c) {
        super(c, DB_NAME, null, DB_VERSION);
        Log.d(TAG, "Constructor DatabaseHelperResources");
        context = c;
        questionTables = context.getResources().getStringArray(
                R.array.questionTables);
    }

    /**
     * Linear, case-sensitive match against the resource names, so a null or unlisted name returns
     * false.
     */
    public boolean existsTable(String tableName) {
        for (int i = 0; i < questionTables.length; i++) {
            if (questionTables[i].equals(tableName))
                return true;
        }
        return false;
    }

    @Override
    public synchronized void close() {
        Log.d(TAG, "close");
        // Null check because this public field may never have been set.
        if (databaseResources != null) {
            databaseResources.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate()");
        for (int i = 0; i < questionTables.length; i++) {
            // Each question table gets its own schema script from ExtractorResources, keyed by
            // table name.
            db.execSQL(ExtractorResources.getCreationScript(questionTables[i]));
            Log.i("DatabaseHelperResources",questionTables[i]);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Setting the flag at creation means a new database, already built from the current
        // scripts, skips the temp-table rebuild in onUpgrade.
        prefs.edit().putBoolean("serverIdUnique",true).apply();

        // The same four IF NOT EXISTS statements are repeated in onUpgrade, so both paths end with
        // these tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS CARD (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, serverId INTEGER UNIQUE,fileName VARCHAR(30),title VARCHAR(80),date INTEGER,category VARCHAR(20));");
        db.execSQL("CREATE TABLE IF NOT EXISTS audioDescription (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, serverId INTEGER UNIQUE,title VARCHAR(80),category VARCHAR(20),subCategory VARCHAR(20),date INTEGER,author VARCHAR(40),sex CHAR(1),description TEXT,legalNotices TEXT,title_extra_lang VARCHAR(80),imageFileName VARCHAR(80));");
        db.execSQL("CREATE TABLE IF NOT EXISTS audioFile (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, serverId INTEGER,fileName TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS breakTime(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, mnemo VARCHAR(40),title VARCHAR(80),title_extra_lang VARCHAR(80),category VARCHAR(20));");

        //remove possible invalid games reference
        ExtractorGames extractorGames = new ExtractorGames(context);
        // Opened and closed around the single delete.
        extractorGames.open();
        extractorGames.deleteGamePersonInfo(GAME_NUMBER_QUIZZLE);
        extractorGames.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade: from " + oldVersion + " to " + newVersion);

        for (int i = 0; i < questionTables.length; i++) {
            // Any exception from the query or from an ALTER below drops into the catch, which runs
            // the creation script for this table.
            try {
                // The query is used only to read the table's column names.
                Cursor allRows = db.query(questionTables[i], null, null, null,
                        null, null, null);
                String[] names = allRows.getColumnNames();

                boolean columnPictureExists = false;
                boolean columnExplanationExists = false;

                for (String name : names) {
                    if (name.equals("audioFileName")) {
                        columnPictureExists = true;
                    }
                    if(name.equals("explanation")) {
                        columnExplanationExists = true;
                        break;
                    }
                }

                // audioFileName serves as the marker for both media columns, so audioFileName and
                // imageFileName are added together.
                if (!columnPictureExists) {
                    //add the audio and image columns
                    db.execSQL(ExtractorResources.getAlterScript(
                            questionTables[i], " ADD COLUMN audioFileName VARCHAR(80);"));
                    db.execSQL(ExtractorResources.getAlterScript(
                            questionTables[i], " ADD COLUMN imageFileName VARCHAR(80);"));
                }
                // Checked separately from the media columns, so a table that already has them can
                // still gain explanation.
                if(!columnExplanationExists){
                    Log.d(TAG,"onUpgrade: add column explanation");
                    db.execSQL(ExtractorResources.getAlterScript(
                            questionTables[i], " ADD COLUMN explanation TEXT;"));
                }


            } catch (Exception e) {
                //the table does not exist, create it
                db.execSQL(ExtractorResources.getCreationScript(questionTables[i]));

                Log.d(TAG,"CREATE TABLE "+questionTables[i]);
            }
        }



        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if(!prefs.getBoolean("serverIdUnique",false)) {

            Log.d(TAG,"start onUpgrade");
            for(int i=0; i<questionTables.length; i++){
                // For a table named X, this creates X_temp from X's current script, copies every
                // row with SELECT *, drops X and renames X_temp to X. The copy relies on the old
                // columns matching the new schema in count and order, which the column additions
                // above supply.
                db.execSQL(ExtractorResources.getCreationScript(questionTables[i] + "_temp"));
                db.execSQL("INSERT INTO "+questionTables[i]+"_temp" + " SELECT * FROM " + questionTables[i]);
                db.execSQL("DROP TABLE " + questionTables[i]);

                db.execSQL("ALTER TABLE " + questionTables[i] + "_temp" + " RENAME TO " + questionTables[i]);
            }
            prefs.edit().putBoolean("serverIdUnique", true).apply();
            Log.d(TAG,"finished onUpgrade");
        }

        // Idempotent, so tables that are missing from older databases are created and tables that
        // exist are left alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS CARD (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, serverId INTEGER UNIQUE,fileName VARCHAR(30),title VARCHAR(80),date INTEGER,category VARCHAR(20));");
        db.execSQL("CREATE TABLE IF NOT EXISTS audioDescription (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, serverId INTEGER UNIQUE,title VARCHAR(80),category VARCHAR(20),subCategory VARCHAR(20),date INTEGER,author VARCHAR(40),sex CHAR(1),description TEXT,legalNotices TEXT,title_extra_lang VARCHAR(80),imageFileName VARCHAR(80));");
        db.execSQL("CREATE TABLE IF NOT EXISTS audioFile (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, serverId INTEGER,fileName TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS breakTime(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, mnemo VARCHAR(40),title VARCHAR(80),title_extra_lang VARCHAR(80),category VARCHAR(20));");
        boolean columnTitleExtraLangExist = false;
        boolean columnAudioDescriptionImageExist = false;
        Cursor allRows = db.query("audioDescription", null, null, null,
                null, null, null);
        String[] names = allRows.getColumnNames();
        for (String name : names) {
            if (name.equals("title_extra_lang")) {
                columnTitleExtraLangExist = true;
            }
            if(name.equals("imageFileName"))
                columnAudioDescriptionImageExist = true;
        }
        if(!columnTitleExtraLangExist) {
            Log.d(TAG,"ExtractorResources.ALTER_TABLE_AUDIO_DESCRIPTION");
            db.execSQL("ALTER TABLE audioDescription ADD COLUMN title_extra_lang VARCHAR(80);");
        }
        if(!columnAudioDescriptionImageExist){
            Log.d(TAG,"ExtractorResources.ALTER_TABLE_IMAGE_FILENAME");
            db.execSQL("ALTER TABLE audioDescription ADD COLUMN imageFileName VARCHAR(80);");
        }

    }

    /**
     * Returns a list of two entries. Index 0 is the result cursor, moved to its first row, but
     * only when it has at least one row. Otherwise index 0 stays null. Index 1 is a one-column
     * cursor holding "Success" or the exception message. For example, a query with zero rows
     * yields [null, cursor("Success")]. getWritableDatabase is called outside the try, so its
     * failures propagate to the caller.
     */
    public ArrayList<Cursor> getData(String Query){
        //get writable database
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        String[] columns = new String[] { "mesage" };
        //an array list of cursor to save two cursors one has results from the query
        //other cursor stores error message if any errors are triggered
        ArrayList<Cursor> alc = new ArrayList<>(2);
        MatrixCursor Cursor2= new MatrixCursor(columns);
        // Both slots are pre-filled because ArrayList.set needs the index to exist already.
        alc.add(null);
        alc.add(null);


        try{
            String maxQuery = Query ;
            //execute the query results will be save in Cursor c
            Cursor c = sqlDB.rawQuery(maxQuery, null);

            //add value to cursor2
            Cursor2.addRow(new Object[] { "Success" });

            alc.set(1,Cursor2);
            // A non-null cursor with zero rows is not placed in the list.
            if (null != c && c.getCount() > 0) {

                alc.set(0,c);
                c.moveToFirst();

                return alc ;
            }
            return alc;
        } catch(SQLException sqlEx){
            Log.d("printing exception", sqlEx.getMessage());
            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[]{""+sqlEx.getMessage()});
            alc.set(1,Cursor2);
            return alc;
        } catch(Exception ex){

            Log.d("printing exception", ex.getMessage());

            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[]{""+ex.getMessage()});
            alc.set(1,Cursor2);
            return alc;
        }


    }
}
