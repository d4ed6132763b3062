/*
 * Extends the family database helper with game tables: onCreate adds result, gamePersonInfo and
 * trophies after the parent's onCreate, and onUpgrade runs the parent's upgrade before bringing
 * these tables up to date. Instead of stepping through versions, onUpgrade reads each table's
 * current column names and adds only what is missing, so the same code serves a database from any
 * earlier schema. After the columns, it creates missing tables, removes and rewrites some rows,
 * and moves games 8, 9, 10 and 45 into game 55 with a matching gameMode.
 */
package com.teltano.games.legacy.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teltano.family.dao.DatabaseHelperFamily;
import com.teltano.stimart.common.dao.Extractor;
import com.brimevel.platform.AppManager;

public class DatabaseHelperGames extends DatabaseHelperFamily {

    String TAG = "DatabaseHelperGames";

    /**
     * Kept for the AppManager lookup in onUpgrade, which receives no Context.
     */
    private Context context;

    public DatabaseHelperGames(Context context) {
        super(context, 40);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        Log.d(TAG, "onCreate()");
        // There is no IF NOT EXISTS here, unlike the next two tables, so execSQL throws if a
        // result table already exists. The column list is the same set onUpgrade adds, so new and
        // upgraded databases end up with the same columns.
        db.execSQL("CREATE TABLE result(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,idPerson,creationDate,game,duration,level,score,score2,score3,score4,score5,score6,interrupted INTEGER,points INTEGER,serverId INTEGER,onlineGameid INTEGER,extraData VARCHAR(80),status CHAR(6),modificationDate VARCHAR(19),successRate INTEGER,gameMode VARCHAR(255),appVersion VARCHAR(255),versionCode INTEGER,scoreVersion INTEGER,context VARCHAR(20));");
        db.execSQL("CREATE TABLE IF NOT EXISTS gamePersonInfo(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,idPerson INTEGER,game INTEGER,level INTEGER,info1,info2,gameMode VARCHAR(20),bestPerformance INTEGER,lang CHAR(2));");
        db.execSQL("CREATE TABLE IF NOT EXISTS trophies(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,date,idPlayer,trophyMnemonic,type);");

        Log.i(TAG, "TABLE_RESULT_CREATE");
        Log.i(TAG, "TABLE_GAME_PERSON_INFO_CREATE");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        super.onUpgrade(db, oldVersion, newVersion);

        Log.d(TAG, "onUpgrade() : old " + oldVersion + " -> new " + newVersion);
        // This depends on newVersion only, not oldVersion: results are emptied when the target
        // version is exactly 28 and the app is a restricted freemium.
        if(AppManager.getAppManager(context).isRestrictedFreemium() && newVersion == 28){
            db.execSQL("DELETE FROM result;");
            Log.d(TAG, "DELETE ALL FROM RESULT");
        }

        if(newVersion == 29){
            // Likewise tied to a target of exactly 29; removes every person's rows for game 33.
            db.delete("gamePersonInfo", "game=33", null);
            Log.d(TAG, "DELETE WALKER GAME PERSON INFO");
        }

        // Result table columns
        boolean score5 = false;
        boolean interrupted = false;
        boolean points = false;
        boolean serverId = false;
        boolean onlineGameId = false;
        boolean extraData = false;
        boolean status = false;
        boolean modificationDate = false;
        boolean successRate = false;
        boolean gameMode = false;
        boolean appVersion = false;
        boolean version = false;
        boolean context = false;

        //verifying if the fields were already added
        String nomColonnes[];
        // An unfiltered query used only for getColumnNames, which reports the schema even when the
        // table has no rows.
        Cursor c = db.query("result", null, null, null, null, null, null);
        nomColonnes = c.getColumnNames();
        // Names are matched case-sensitively, so each flag turns on only for the exact spelling
        // used in the ALTER statements below, such as onlineGameid.
        for (String nomColonne : nomColonnes) {
            if (nomColonne.equals("score5")){
                score5 = true;
            }
            else if (nomColonne.equals("interrupted")){
                interrupted = true;
            }
            else if (nomColonne.equals("points")){
                points = true;
            }
            else if (nomColonne.equals("serverId")){
                serverId = true;
            }
            else if (nomColonne.equals("onlineGameid")){
                onlineGameId = true;
            }
            else if (nomColonne.equals("extraData")){
                extraData = true;
            }
            else if (nomColonne.equals("status")){
                status = true;
            }
            else if (nomColonne.equals("modificationDate")){
                modificationDate = true;
            }
            else if (nomColonne.equals("successRate")){
                successRate = true;
            }
            else if (nomColonne.equals("gameMode")){
                gameMode = true;
            }
            else if (nomColonne.equals("appVersion")){
                appVersion = true;
            }
            else if (nomColonne.equals("scoreVersion")){
                version = true;
            }
            else if (nomColonne.equals("context")){
                context = true;
            }
        }

        //adding the columns
        if(!score5){
            Log.d(TAG, "Extractor.ALTER_TABLE_RESULT1 + Extractor.ALTER_TABLE_RESULT2");
            // score5 stands for the pair: score6 is added with it, so a table that has score5 is
            // taken to have score6 too.
            db.execSQL("ALTER TABLE result ADD COLUMN score5 INT;");
            db.execSQL("ALTER TABLE result ADD COLUMN score6 INT;");
            Log.d(TAG, "Extractor.ALTER_TABLE_RESULT_ADD_SCORE5");
            Log.d(TAG, "Extractor.ALTER_TABLE_RESULT_ADD_SCORE6");
        }
        if(!interrupted) {
            db.execSQL("ALTER TABLE result ADD COLUMN interrupted INTEGER;");
            // These data fixes sit inside the interrupted check, so they run once, on the upgrade
            // that adds that column. Rows with score 0 and score2 1 are deleted, and BALL rows
            // move score3 and score4 into score and score2.
            db.execSQL("DELETE FROM result WHERE  score = 0 AND score2 = 1;");
            db.execSQL("UPDATE result SET  score = score3, score2 = score4, score3 = NULL, score4 = NULL WHERE game = 'BALL'");
            Log.d(TAG, "Extractor.ALTER_TABLE_RESULT_ADD_INTERRU");
        }
        if(!points) {
            db.execSQL("ALTER TABLE result ADD COLUMN points INTEGER;");
            Log.d(TAG, "Extractor.ALTER_TABLE_RESULT_ADD_POINTS");
        }
        if(!serverId) {
            db.execSQL("ALTER TABLE result ADD COLUMN serverId INTEGER;");
            Log.d(TAG, "Extractor.ALTER_TABLE_RESULT_ADD_SERVER_ID");
        }
        if(!onlineGameId) {
            db.execSQL("ALTER TABLE result ADD COLUMN onlineGameid INTEGER;");
            Log.d(TAG, "Extractor.ALTER_TABLE_RESULT_ADD_ONLINE_GAME_ID");
        }
        if(!extraData) {
            db.execSQL("ALTER TABLE result ADD COLUMN extraData VARCHAR(80);");
            Log.d(TAG, "Extractor.ALTER_TABLE_RESULT_ADD_EXTRADATA");
        }
        if(!status) {
            db.execSQL("ALTER TABLE result ADD COLUMN status CHAR(6);");
            Log.d(TAG, "Extractor.ALTER_TABLE_RESULT_ADD_STATUS");
        }
        if(!modificationDate) {
            db.execSQL("ALTER TABLE result ADD COLUMN modificationDate VARCHAR(19);");
            Log.d(TAG, "Extractor.ALTER_TABLE_RESULT_ADD_MODIFICATION_DATE");
        }
        if(!successRate) {
            db.execSQL("ALTER TABLE result ADD COLUMN successRate INTEGER;");
            Log.d(TAG, "Extractor.ALTER_TABLE_RESULT_ADD_SUCCESS_RATE");
        }
        if(!gameMode) {
            db.execSQL("ALTER TABLE result ADD COLUMN gameMode VARCHAR(255) DEFAULT NULL;");
            Log.d(TAG, "ExtractorGames.ALTER_TABLE_RESULT_ADD_GAME_MODE");
        }
        if(!appVersion) {
            // versionCode has no check of its own; it is added only alongside appVersion.
            db.execSQL("ALTER TABLE result ADD COLUMN appVersion VARCHAR(255) DEFAULT NULL;");
            db.execSQL("ALTER TABLE result ADD COLUMN versionCode INTEGER;");
            Log.d(TAG, "ExtractorGames.ALTER_TABLE_RESULT_ADD_APP_VERSION");
        }
        if(!version) {
            db.execSQL("ALTER TABLE result ADD COLUMN scoreVersion INTEGER;");
            Log.d(TAG, "ExtractorGames.ALTER_TABLE_RESULT_ADD_VERSION_SCORE");
        }
        if(!context) {
            db.execSQL("ALTER TABLE result ADD COLUMN context VARCHAR(20);");
            Log.d(TAG, "ExtractorGames.ALTER_TABLE_RESULT_ADD_SCORE_CONTEXT");
        }

        // Close cursor.
        if(c != null) {
            // The column names were read before any ALTER ran, so the cursor is only closed here.
            c.close();
        }

        // GamePersonInfo table columns
        boolean gameModeInfo = false;
        boolean lang = false;

        //verifying if the fields were already added
        String nomColonnes2[];
        // The table is created first if missing, because querying an absent table throws. A
        // freshly created table already has gameMode and lang, so neither ALTER runs.
        db.execSQL("CREATE TABLE IF NOT EXISTS gamePersonInfo(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,idPerson INTEGER,game INTEGER,level INTEGER,info1,info2,gameMode VARCHAR(20),bestPerformance INTEGER,lang CHAR(2));");
        Cursor c2 = db.query("gamePersonInfo", null, null, null, null, null, null);
        nomColonnes2 = c2.getColumnNames();
        for (String nomColonne : nomColonnes2) {
            if (nomColonne.equals("gameMode")){
                gameModeInfo = true;
            }
            else if (nomColonne.equals("lang")){
                lang = true;
            }
        }

        if(!gameModeInfo) {
            db.execSQL("ALTER TABLE gamePersonInfo ADD COLUMN gameMode VARCHAR(20);");
            // bestPerformance depends on the gameMode check in the same way.
            db.execSQL("ALTER TABLE gamePersonInfo ADD COLUMN bestPerformance INT;");
            Log.d(TAG, "ExtractorGames.ALTER_TABLE_GAME_PERSON_INFO_ADD_GAME_MODE" +
                    "   &   " + "ExtractorGames.ALTER_TABLE_GAME_PERSON_INFO_ADD_BEST_PERFORMANCE");
        }
        if(!lang) {
            db.execSQL("ALTER TABLE gamePersonInfo ADD COLUMN lang CHAR(2);");
            Log.d(TAG, "ExtractorGames.ALTER_TABLE_GAME_PERSON_INFO_ADD_LANG");
        }

        // Close cursor.
        if(c2 != null) {
            c2.close();
        }
        // Clean the database.
        Extractor.cleanResidentRecords(db);

        // Table game_person_info
        db.execSQL("CREATE TABLE IF NOT EXISTS gamePersonInfo(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,idPerson INTEGER,game INTEGER,level INTEGER,info1,info2,gameMode VARCHAR(20),bestPerformance INTEGER,lang CHAR(2));");
        Log.d(TAG, "TABLE_GAME_PERSON_INFO_CREATE");
        // Creates trophies on databases that predate it; the gamePersonInfo create above does
        // nothing by this point.
        db.execSQL("CREATE TABLE IF NOT EXISTS trophies(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,date,idPlayer,trophyMnemonic,type);");
        Log.d(TAG, "TABLE_TROPHIES_CREATE");

        //Update records in game_person_info
        db.execSQL("DELETE FROM gamePersonInfo WHERE game = 52 AND info2 IS NOT NULL AND info2 != '';");
        Log.d(TAG, "UPDATE_GAME_PERSON_INFO_BREAK_TIME");

        // Copy the best score of game 48 into gamePersonInfo
        if(newVersion >= 37) {
            // An aggregate without GROUP BY returns exactly one row, so moveToNext lands on it.
            // The maximum covers every person's game 48 results and is NULL when there are none.
            Cursor cursor = db.query("result", new String[]{"max(score) as best"},
                    "game=48",
                    null, null, null, null);
            cursor.moveToNext();
            // The column is read by its alias best; getColumnIndexOrThrow throws if the alias is
            // absent.
            int bestPerf = cursor.getInt(cursor.getColumnIndexOrThrow("best"));
            cursor.close();
            Log.d("HELLO", "BEST : " + bestPerf);
            ContentValues values = new ContentValues();
            values.put("bestPerformance", bestPerf);
            // Writes that single maximum into every gamePersonInfo row for game 48, whatever the
            // person. bestPerf is an int, so it goes into the SQL as a plain number.
            db.execSQL("UPDATE gamePersonInfo SET bestPerformance=" + bestPerf + " WHERE game = 48");
        }
        // Move old games to game 55 with a matching game mode
        db.execSQL("UPDATE result SET gameMode = ( CASE  WHEN game=8 THEN \"son\" WHEN game=9 THEN \"instrument\" WHEN game=45 THEN \"animal\" WHEN game=10 THEN \"quizz_musical\" END),game=55 WHERE game=8 OR game=9 OR game=45 OR game=10");
    }
}
