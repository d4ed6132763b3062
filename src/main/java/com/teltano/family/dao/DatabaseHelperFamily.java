/*
 * Extends the shared stimart helper with three extra tables for messages, users and links, defined
 * by ExtractorFamily. The same table set-up runs on create, on upgrade and on each writable open.
 * Each step first lets the parent do its own work, so the parent's tables always exist first.
 */
package com.teltano.family.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teltano.stimart.common.dao.DatabaseHelper;

/**
 * Database helper of the family messages: the stimart database (same file and version) plus the
 * message, user and link tables of ExtractorFamily.
 * <p>
 * The tables are created with CREATE TABLE IF NOT EXISTS on creation, on upgrade and on every
 * opening, because the database file may already have been created at the current version by a
 * helper that does not know them.
 */
public class DatabaseHelperFamily extends DatabaseHelper {

    private static final String TAG = "DatabaseHelperFamily";

    public DatabaseHelperFamily(Context context) {
        super(context);
    }

    public DatabaseHelperFamily(Context context, int version) {
        super(context, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The parent creates its own tables first, then the family tables are added to the same
        // database.
        super.onCreate(db);
        createFamilyTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        createFamilyTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // A read-only database cannot run CREATE TABLE. The tables are added only on a writable
        // open, and a read-only open relies on an earlier writable one.
        if (!db.isReadOnly()) {
            createFamilyTables(db);
        }
    }

    private void createFamilyTables(SQLiteDatabase db) {
        Log.d(TAG, "createFamilyTables()");
        db.execSQL(ExtractorFamily.TABLE_MESSAGE_CREATE);
        db.execSQL(ExtractorFamily.TABLE_USER_CREATE);
        db.execSQL(ExtractorFamily.TABLE_LINK_CREATE);
    }
}
