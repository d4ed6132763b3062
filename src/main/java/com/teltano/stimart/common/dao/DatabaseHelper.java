/*
 * Opens and migrates the local SQLite database that holds the person table, whose schema and SQL
 * strings come from Extractor. onCreate builds the table from scratch, while onUpgrade inspects
 * the existing columns, adds only those that are missing, and then cleans duplicate person
 * records. getData runs any raw SQL and returns its rows together with a status message cursor.
 */
package com.teltano.stimart.common.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade the next time an older database is
	 * opened.
	 */
	protected static final int DB_VERSION = 40;
	private static final String DB_NAME = "suividb.sqlite";
	private static final String TAG = "DatabaseHelper";

	Context context;
	public SQLiteDatabase myDataBase;

	public DatabaseHelper(final Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		Log.d(TAG,"constructor");
		this.context=context;
	}

	/**
	 * Lets a caller open the same file with an explicit schema version instead of DB_VERSION.
	 */
	public DatabaseHelper(final Context context, int version)
	{
		super(context, DB_NAME, null, version);
		Log.d(TAG,"constructor");
		this.context=context;
	}

	@Override
	public synchronized void close() {
		Log.d(TAG,"close");
		if(myDataBase != null)
			myDataBase.close();
		super.close();
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		Log.d(TAG, "onCreate()");
		db.execSQL(Extractor.TABLE_PERSON_CREATE);
		Log.i(TAG, "TABLE_PERSON_CREATE");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade()");
		// Column presence is read from the cursor's column names and oldVersion is never
		// consulted, so each ALTER runs only when its column is absent and the upgrade works from
		// any earlier schema that has the person table.
		Cursor curs = db.query(Extractor.TABLE_PERSON, null, null, null, null, null, null);
		boolean serverIdExists = false;
		boolean roleExists = false;
		boolean iconResourceExists = false;
		boolean favoriteGamesExists = false;
		for (String col: curs.getColumnNames() ) {
			serverIdExists = serverIdExists || col.equals(Extractor.COL_CONFLICT_ID);
			roleExists = roleExists || col.equals(Extractor.COL_PERSON_ROLE);
			iconResourceExists = iconResourceExists || col.equals(Extractor.COL_ICON_RESOURCE_NAME);
			favoriteGamesExists = favoriteGamesExists || col.equals(Extractor.COL_FAVORITE_GAMES);
		}


		if (!serverIdExists) {
			Log.d(TAG, "ALTER_TABLE_PERSON");
			db.execSQL(Extractor.ALTER_TABLE_PERSON);
			Log.d(TAG, "ALTER_TABLE_PERSON");
		}


		if (!roleExists) {
			Log.d(TAG, "ALTER_TABLE_PERSON_FOR_ROLE");
			// When the role column is new, existing rows are also updated right after it is added.
			db.execSQL(Extractor.ALTER_TABLE_PERSON_FOR_ROLE);

			//Mise Ã  jour de la table, avec ajout du Role
			db.execSQL(Extractor.ALTER_TABLE_PERSON_SERVER_ID_ROLE);
			Log.d(TAG, "ALTER_TABLE_PERSON_FOR_ROLE");
		}
		if (!iconResourceExists) {
			Log.d(TAG, "ALTER_TABLE_PERSON_FOR_ICON");
			db.execSQL(Extractor.ALTER_TABLE_PERSON_FOR_ICON);
			Log.d(TAG, "ALTER_TABLE_PERSON_FOR_ICON");
		}

		if (!favoriteGamesExists) {
			Log.d(TAG, "ALTER_TABLE_PERSON_FOR_FAVORITE_GAMES");
			db.execSQL(Extractor.ALTER_TABLE_PERSON_FOR_FAVORITE_GAMES);
			Log.d(TAG, "ALTER_TABLE_PERSON_FOR_FAVORITE_GAMES");
		}

		curs.close();

		// Every upgrade ends by merging and removing duplicate person rows.
		Extractor.cleanResidentRecords(db);
	}


	/**
	 * Runs a raw request and returns its result cursor (or null when empty) followed by a status message cursor
	 * @param request
	 * @return
	 */
	public ArrayList<Cursor> getData(String request) {

		// Index 0 holds the query cursor, positioned on its first row, or stays null when the
		// query fails or returns no rows. Index 1 always holds a one-column message cursor with
		// "Success" or the exception message.
		SQLiteDatabase db = this.getWritableDatabase();
		String[] columns = new String[] { "message" };
		ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
		MatrixCursor matrixCursor = new MatrixCursor(columns);
		alc.add(null);
		alc.add(null);
		try {
			Cursor c = db.rawQuery(request, null);
			matrixCursor.addRow(new Object[] { "Success" });
			alc.set(1, matrixCursor);
			if (c != null && c.getCount() > 0) {
				alc.set(0, c);
				c.moveToFirst();
			}
			return alc;
		} catch (SQLException e) {
			Log.d("printing exception", e.getMessage());
			matrixCursor.addRow(new Object[] { "" + e.getMessage() });
			alc.set(1, matrixCursor);
			return alc;
		} catch (Exception e) {
			Log.d("printing exception", e.getMessage());
			matrixCursor.addRow(new Object[] { "" + e.getMessage() });
			alc.set(1, matrixCursor);
			return alc;
		}
	}

}
