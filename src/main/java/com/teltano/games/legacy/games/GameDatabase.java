package com.teltano.games.legacy.games;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class to manage the games database
 */
public abstract class GameDatabase extends SQLiteOpenHelper {
    /**
     * A helper whose database is a copy of a same-named file in the assets folder.
     */
    protected Context context;

    public SQLiteDatabase myDataBase;

    protected String DB_NAME;

    /**
     * Every construction copies the asset over the on-disk database before opening it, so changes
     * from earlier runs are replaced. An IOException here is only printed, and myDataBase then
     * stays null.
     */
    public GameDatabase(Context context, String db_name, int version) {
        super(context, db_name, null, version);
        this.context = context;
        this.DB_NAME = db_name;
        try {
            createDataBase();
            Log.d("database opened", "YES");
            openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void createDataBase() throws IOException {
        // open it once so that the system creates the empty database, then close it
        this.getReadableDatabase();
        this.close();
        try {
            copyDataBase();
        }
        catch (IOException e) {
            Log.e("error", e.toString());
            // Any IOException during the copy becomes an Error rather than a checked exception.
            throw new Error("Error copying database");
        } catch (SQLiteException bad) {
            // After a SQLiteException, the copy is tried once more.
            copyDataBase();
        }

    }

    /**
     * Copies database from local assets-folder to newly created empty
     * database in default system folder via inputstream/outputstream
     *
     * @throws IOException
     */
    protected void copyDataBase() throws IOException {
        String myOutFileName;
        int length;
        byte[] buffer;
        OutputStream myOutput;
        InputStream myInput;

        // Path to the just created empty base
        Log.i("database", "" + context.getDatabasePath(DB_NAME));

        // Open your local db as the input stream
        myInput = context.getAssets().open(DB_NAME);

        // Open the empty db as the output stream
        myOutFileName = context.getDatabasePath(DB_NAME).toString();
        myOutput = new FileOutputStream(myOutFileName);

        // Transfer bytes from the input file to the output file
        buffer = new byte[1024];
        // Streams the asset in chunks of 1024 bytes, overwriting the target file. The streams are
        // not closed if an exception is thrown here.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }


    public void openDataBase() throws SQLException {
        // Open the database
        String path = context.getDatabasePath(DB_NAME).toString();
        Log.i("game base", path);
        // Opens read-write without localized collators, so no android_metadata locale table is
        // needed in the copied file.
        myDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Log.i("game base", myDataBase.toString());

    }

    /**
     * This throws if openDataBase never succeeded, because myDataBase is then null.
     */
    public void closeDataBase() throws SQLException {
        // Close the database
        myDataBase.close();

    }


    /**
     * These are left empty because the schema comes entirely from the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
