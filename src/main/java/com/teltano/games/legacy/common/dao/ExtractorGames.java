/*
 * Reads and writes the game database: the result table of finished games, the gamePersonInfo table
 * of per-person game state and best performance, and the trophies table of award and remove
 * events. Writes build ContentValues and go through the inherited db handle. Reads either join
 * result with person through one fixed 24-column projection that cursorToResult decodes by
 * position, or run raw SQL aggregates that return a single number or a small map for statistics
 * screens. insertResult, updateResult and both deleteGamePersonInfo overloads tell registered
 * observers after writing. The other writers stay silent. cleanResidentRecords is static and works
 * on any SQLiteDatabase it is given, so it can run before an instance exists.
 */
package com.teltano.games.legacy.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import com.teltano.family.dao.ExtractorFamily;
import com.teltano.games.R;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.GameParameters;
import com.teltano.games.legacy.common.models.GameSelector;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.games.legacy.common.models.Trophy;
import com.teltano.games.legacy.common.utils.Tools;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.DatabaseObserver;
import com.teltano.stimart.utils.ObserverType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Most reads build SQL by concatenating ints and strings straight into the statement. Any string
 * argument must therefore already be valid inside a quoted SQL literal. Only removeGuestResults
 * and the name match in cleanResidentRecords guard against quotes.
 */
public class ExtractorGames extends ExtractorFamily {

    private final static String TAG = "ExtractorGames";

    /**
     * Table names used in every query here; the person table is referred to only by the literal
     * "person".
     */
    public static final String TABLE_RESULT = "result";
    public static final String TABLE_TROPHIES = "trophies";
    public static final String TABLE_GAME_PERSON_INFO = "gamePersonInfo";

    /**
     * Column names shared by both tables' DDL, the ContentValues keys and the hand-written SQL.
     * Renaming one changes every place that uses it but not existing databases.
     */
    public static final String COL_APP_VERSION = "appVersion";
    public static final String COL_BEST_PERFORMANCE = "bestPerformance";
    public static final String COL_CONTEXT = "context";
    public static final String COL_CREATION_DATE = "creationDate";
    public static final String COL_DATE = "date";
    public static final String COL_DURATION = "duration";
    public static final String COL_EXTRADATA = "extraData";
    public static final String COL_GAME = "game";
    public static final String COL_GAME_INTERRUPTED = "interrupted";
    public static final String COL_GAME_MODE = "gameMode";
    public static final String COL_ID_PERSON = "idPerson";
    public static final String COL_ID_PLAYER = "idPlayer";
    public static final String COL_INFO1 = "info1";
    public static final String COL_INFO2 = "info2";
    public static final String COL_LANG = "lang";
    public static final String COL_LEVEL = "level";
    public static final String COL_MODIFICATION_DATE = "modificationDate";
    public static final String COL_ONLINE_GAME_ID = "onlineGameid";
    public static final String COL_POINTS = "points";
    /**
     * The Java name ends in 1 but the column is plain "score", which the raw SQL in getScore and
     * getGlobalMean also spells out literally.
     */
    public static final String COL_SCORE1 = "score";
    public static final String COL_SCORE2 = "score2";
    public static final String COL_SCORE3 = "score3";
    public static final String COL_SCORE4 = "score4";
    public static final String COL_SCORE5 = "score5";
    public static final String COL_SCORE6 = "score6";
    public static final String COL_SCORE_VERSION = "scoreVersion";
    public static final String COL_STATUS = "status";
    public static final String COL_SUCCESS_RATE = "successRate";
    public static final String COL_TROPHY_MNEMONIC = "trophyMnemonic";
    public static final String COL_TYPE = "type";
    public static final String COL_VERSION_CODE = "versionCode";

    /**
     * Values of the trophies type column. A trophy's current state is the type of its newest
     * entry, as wasTrophyAwardedBefore reads it.
     */
    public static final String VAL_AWARD = "award";
    public static final String VAL_REMOVE = "remove";
    /**
     * Stored in the status column only through insertResult(Result, String), which ignores every
     * other status value.
     */
    public static final String VAL_SENT = "sent";

    /**
     * Deletes every result row, for every person. removeAll runs it together with a delete of all
     * trophies.
     */
    static final String DELETE_ALL_FROM_RESULT = "DELETE FROM result;";
    /**
     * Deletes only rows where score is 0 and score2 is 1.
     */
    static final String DELETE_FROM_RESULT = "DELETE FROM result WHERE  score = 0 AND score2 = 1;";
    /**
     * For game 'BALL' rows, moves score3 and score4 down into score and score2, then sets both
     * source columns to NULL. The moves are read from the row's old values within one UPDATE, so
     * the order of the SET terms does not matter.
     */
    static final String UPDATE_RESULT = "UPDATE result SET  score = score3, score2 = score4, score3 = NULL, score4 = NULL WHERE game = 'BALL'";
    /**
     * Folds games 8, 9, 45 and 10 into game 55. The CASE stores which of the four the row came
     * from as text in gameMode. The CASE reads game before the new game value applies, because
     * SQLite evaluates every SET expression against the row's original values.
     */
    static final String UPDATE_RESULT_MUSIC = "UPDATE result SET gameMode = ( CASE  WHEN game=8 THEN \"son\" WHEN game=9 THEN \"instrument\" WHEN game=45 THEN \"animal\" WHEN game=10 THEN \"quizz_musical\" END),game=55 WHERE game=8 OR game=9 OR game=45 OR game=10";
    /**
     * Columns with no declared type (idPerson, creationDate, game, duration, level, score to
     * score6) get no type affinity in SQLite, so values are stored as they come. The column order
     * here matters: getConTextBreakTime reads SELECT * by position, with 2 as creationDate and 3
     * as game.
     */
    static final String TABLE_RESULT_CREATE =
            "CREATE TABLE "+ TABLE_RESULT +"("
                    + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + COL_ID_PERSON +","
                    + COL_CREATION_DATE + ","
                    + COL_GAME + ","
                    + COL_DURATION + ","
                    + COL_LEVEL + ","
                    + COL_SCORE1 + ","
                    + COL_SCORE2 + ","
                    + COL_SCORE3 + ","
                    + COL_SCORE4 + ","
                    + COL_SCORE5 + ","
                    + COL_SCORE6 + ","
                    + COL_GAME_INTERRUPTED + " INTEGER,"
                    + COL_POINTS + " INTEGER,"
                    + "serverId" + " INTEGER,"
                    + COL_ONLINE_GAME_ID + " INTEGER,"
                    + COL_EXTRADATA + " VARCHAR(80),"
                    + COL_STATUS + " CHAR(6),"
                    + COL_MODIFICATION_DATE + " VARCHAR(19),"
                    + COL_SUCCESS_RATE + " INTEGER,"
                    + COL_GAME_MODE + " VARCHAR(255),"
                    + COL_APP_VERSION + " VARCHAR(255),"
                    + COL_VERSION_CODE + " INTEGER,"
                    + COL_SCORE_VERSION + " INTEGER,"
                    + COL_CONTEXT +" VARCHAR(20)"
                    + ");";

    /**
     * Created only if absent, so it can run on an existing database. A row's identity is person,
     * game, level and optional gameMode and lang; nothing enforces uniqueness on them.
     */
    static final String TABLE_GAME_PERSON_INFO_CREATE =
            "CREATE TABLE IF NOT EXISTS "+ TABLE_GAME_PERSON_INFO +
                    "(" + "id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + COL_ID_PERSON + " INTEGER,"
                    + COL_GAME + " INTEGER,"
                    + COL_LEVEL + " INTEGER,"
                    + COL_INFO1 + ","
                    + COL_INFO2 + ","
                    + COL_GAME_MODE + " VARCHAR(20),"
                    + COL_BEST_PERFORMANCE + " INTEGER,"
                    + COL_LANG + " CHAR(2)"
                    + ");";

    /**
     * Append-only event log: each award or removal adds a row rather than changing an earlier one.
     */
    static final String TABLE_TROPHIES_CREATE =
            "CREATE TABLE IF NOT EXISTS "+ TABLE_TROPHIES +
                    "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + COL_DATE +","
                    + COL_ID_PLAYER + ","
                    + COL_TROPHY_MNEMONIC + ","
                    + COL_TYPE
                    + ");";

    //ALTER TABLE ADD COLUMN
    static final String ALTER_TABLE_RESULT_ADD_INTERRU = "ALTER TABLE result ADD COLUMN interrupted INTEGER;";
    /**
     * These ALTER statements add, one by one, the columns that TABLE_RESULT_CREATE already
     * declares. Each can run only once per table, since SQLite rejects adding a column that
     * already exists.
     */
    static final String ALTER_TABLE_RESULT_ADD_POINTS = "ALTER TABLE result ADD COLUMN points INTEGER;";
    static final String ALTER_TABLE_RESULT_ADD_SERVER_ID = "ALTER TABLE result ADD COLUMN serverId INTEGER;";
    static final String ALTER_TABLE_RESULT_ADD_ONLINE_GAME_ID = "ALTER TABLE result ADD COLUMN onlineGameid INTEGER;";
    static final String ALTER_TABLE_RESULT_ADD_EXTRADATA = "ALTER TABLE result ADD COLUMN extraData VARCHAR(80);";
    static final String ALTER_TABLE_RESULT_ADD_STATUS = "ALTER TABLE result ADD COLUMN status CHAR(6);";
    static final String ALTER_TABLE_RESULT_ADD_MODIFICATION_DATE = "ALTER TABLE result ADD COLUMN modificationDate VARCHAR(19);";
    static final String ALTER_TABLE_RESULT_ADD_SCORE5= "ALTER TABLE result ADD COLUMN score5 INT;";
    static final String ALTER_TABLE_RESULT_ADD_SCORE6= "ALTER TABLE result ADD COLUMN score6 INT;";
    static final String ALTER_TABLE_RESULT_ADD_SUCCESS_RATE= "ALTER TABLE result ADD COLUMN successRate INTEGER;";
    static final String ALTER_TABLE_RESULT_ADD_GAME_MODE= "ALTER TABLE result ADD COLUMN gameMode VARCHAR(255) DEFAULT NULL;";
    static final String ALTER_TABLE_RESULT_ADD_APP_VERSION= "ALTER TABLE result ADD COLUMN appVersion VARCHAR(255) DEFAULT NULL;";
    static final String ALTER_TABLE_RESULT_ADD_VERSION_CODE= "ALTER TABLE result ADD COLUMN versionCode INTEGER;";
    static final String ALTER_TABLE_RESULT_ADD_SCORE_VERSION= "ALTER TABLE result ADD COLUMN scoreVersion INTEGER;";
    static final String ALTER_TABLE_RESULT_ADD_SCORE_CONTEXT= "ALTER TABLE result ADD COLUMN context VARCHAR(20);";

    /**
     * Same pattern for gamePersonInfo: adds columns that TABLE_GAME_PERSON_INFO_CREATE already
     * declares.
     */
    static final String ALTER_TABLE_GAME_PERSON_INFO_ADD_BEST_PERFORMANCE = "ALTER TABLE gamePersonInfo ADD COLUMN bestPerformance INT;";
    static final String ALTER_TABLE_GAME_PERSON_INFO_ADD_GAME_MODE = "ALTER TABLE gamePersonInfo ADD COLUMN gameMode VARCHAR(20);";
    static final String ALTER_TABLE_GAME_PERSON_INFO_ADD_LANG= "ALTER TABLE gamePersonInfo ADD COLUMN lang CHAR(2);";

    /**
     * Removes gamePersonInfo rows of game 52 whose info2 holds any non-empty text; rows with NULL
     * or empty info2 remain.
     */
    static final String UPDATE_GAME_PERSON_INFO_BREAK_TIME= "DELETE FROM gamePersonInfo WHERE game = 52 AND info2 IS NOT NULL AND info2 != '';";

    //Column to retrieve

    protected static final int NUM_COL_ID_PERSON = 1;
    /**
     * Positions in the tabColumns projection built in getResultsWithCondition, getBestResultGame
     * and getLastResult, not in the table. Position 10 is person.serverId, which is why score5
     * sits at 11 rather than 10. Changing the projection order requires changing these values too.
     */
    protected static final int NUM_COL_CREATION_DATE = 2;
    protected static final int NUM_COL_GAME = 3;
    protected static final int NUM_COL_DURATION = 4;
    protected static final int NUM_COL_LEVEL = 5;
    protected static final int NUM_COL_SCORE1 = 6;
    protected static final int NUM_COL_SCORE2 = 7;
    protected static final int NUM_COL_SCORE3 = 8;
    protected static final int NUM_COL_SCORE4 = 9;
    protected static final int NUM_COL_SCORE5 = 11;
    protected static final int NUM_COL_SCORE6 = 12;
    protected static final int NUM_COL_GAME_INTERRUPTED = 13;
    protected static final int NUM_COL_POINTS = 14;
    protected static final int NUM_COL_SERVER_ID_RESULT = 15;
    protected static final int NUM_COL_ONLINE_GAME_ID_RESULT = 16;
    protected static final int NUM_COL_SERVER_ID_PERSON = 10;
    protected static final int NUM_COL_EXTRADATA = 17;
    protected static final int NUM_COL_SUCCESS_RATE = 18;
    protected static final int NUM_COL_GAME_MODE = 19;
    protected static final int NUM_COL_APP_VERSION= 20;
    protected static final int NUM_COL_VERSION_CODE= 21;
    protected static final int NUM_COL_SCORE_VERSION= 22;
    protected static final int NUM_COL_CONTEXT= 23;


    /**
     * Treats NULL as not interrupted, so rows written before the interrupted column existed still
     * count as completed games.
     */
    protected static final String NOT_INTERRUPTED = "(" + COL_GAME_INTERRUPTED + " IS NULL OR " + COL_GAME_INTERRUPTED + " = 0)";

    /**
     * Observers registered through addObserver; the same observer added twice is notified twice,
     * since the list keeps duplicates.
     */
    private List<DatabaseObserver> observers = new ArrayList<>();

    /**
     * After the superclass constructor runs, the inherited dbHelper is replaced with a
     * DatabaseHelperGames for this context.
     */
    public ExtractorGames(Context context) {
        super(context);
        this.dbHelper = new DatabaseHelperGames(context);
    }

    @Override
    public void addObserver(DatabaseObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(DatabaseObserver observer) {
        observers.remove(observer);
    }

    /**
     * Passes null as the person for every change type raised in this class, so observers cannot
     * tell which person's data changed.
     */
    private void notifyObservers(ObserverType observerType, Person person) {
        for(DatabaseObserver observer : observers) {
            observer.onDatabaseChanged(observerType, person);
        }
    }

    /**
     * Uses getString to detect SQL NULL and returns -1 for it. A column that really holds -1 reads
     * the same as NULL; for example, a NULL score5 and a stored -1 both come back as -1.
     */
    protected static int getIntWithDefaultValue(Cursor c, int pos){
        int res;
        if( c.getString(pos)==null ){
            res = -1;
        }else{
            res = c.getInt(pos);

        }
        return res;
    }

    /**
     * Decodes the row the cursor points at. The cursor must come from the 24-column projection,
     * because every read here is by fixed position. Returns null for an empty cursor. A cursor
     * still before its first row is moved to the first one, so getLastResult can pass a fresh
     * cursor, while the loop in getResultsWithCondition passes one already positioned.
     */
    private static Result cursorToResult(Cursor c) {
        Result resultat;
        // An empty cursor returns null before any column read, since reading a column with no row
        // would throw.
        if (c.getCount() == 0)
            return null;

        int cPos = c.getPosition();
        if (cPos == -1) {
            c.moveToFirst();
        }
        int _id = c.getInt(0);
        int _idPerson = c.getInt(NUM_COL_ID_PERSON);
        int _game = c.getInt(NUM_COL_GAME);
        long _duration = c.getLong(NUM_COL_DURATION);
        int _level = c.getInt(NUM_COL_LEVEL);
        // score to score6, points, serverId, successRate, versionCode and scoreVersion go through
        // the NULL-to-minus-one helper. level, duration and onlineGameid are read directly.
        int _score = getIntWithDefaultValue(c,NUM_COL_SCORE1);
        int _score2 = getIntWithDefaultValue(c,NUM_COL_SCORE2);
        int _score3 = getIntWithDefaultValue(c,NUM_COL_SCORE3);
        int _score4 = getIntWithDefaultValue(c,NUM_COL_SCORE4);
        int _score5 = getIntWithDefaultValue(c,NUM_COL_SCORE5);
        int _score6 = getIntWithDefaultValue(c,NUM_COL_SCORE6);
        int _points = getIntWithDefaultValue(c,NUM_COL_POINTS);
        // extraData, gameMode, appVersion and context keep NULL as a Java null.
        String  _extraData = c.getString(NUM_COL_EXTRADATA);
        int _serverId = getIntWithDefaultValue(c,NUM_COL_SERVER_ID_RESULT);
        int _onlineGameid =  c.getInt(NUM_COL_ONLINE_GAME_ID_RESULT);
        int _successRate= getIntWithDefaultValue(c,NUM_COL_SUCCESS_RATE);
        String _gameMode = c.getString(NUM_COL_GAME_MODE);
        String _appVersion= c.getString(NUM_COL_APP_VERSION);
        int _versionCode = getIntWithDefaultValue(c,NUM_COL_VERSION_CODE);
        int _scoreVersion = getIntWithDefaultValue(c,NUM_COL_SCORE_VERSION);
        String _context=  c.getString(NUM_COL_CONTEXT);

        Score score = new Score();
        score.setScores(_score, _score2, _score3, _score4, _score5, _score6,_points);
        // Game status is the raw interrupted column: 1 after setResultInterrupted, 0 or NULL
        // otherwise.
        Log.d(TAG, "cursorToResult : interrupted = " + c.getInt(NUM_COL_GAME_INTERRUPTED));
        score.setGameStatus(c.getInt(NUM_COL_GAME_INTERRUPTED));
        score.setExtraData(_extraData);
        score.setSuccessRate(_successRate);
        score.setGameMode(_gameMode);
        // Position 10 is the joined person's serverId, not the result's own serverId, which is at
        // position 15.
        int personServerId =  c.getInt(NUM_COL_SERVER_ID_PERSON);
        Log.e("test", "server id = " + personServerId);
        System.out.println("DURATION READ IN DB : " + _duration);
        score.setTime(_duration);
        score.setVersionName(_appVersion);
        score.setVersionCode(_versionCode);
        score.setScoreVersion(_scoreVersion);
        // The Result is built from person id, game, level, score and online game id. Creation
        // date, row id and both server ids are set afterwards.
        resultat = new Result(_idPerson, _game, _level, score,_onlineGameid);
        resultat.setCreationDate(c.getString(NUM_COL_CREATION_DATE));
        resultat.setId(_id);

        resultat.setPersonServerId(personServerId);
        resultat.setServerId(_serverId);
        // valueOf needs the stored text to be an exact constant name such as BREAK_TIME_FORCED,
        // which is what resultToContentValues writes through toString. Any other text makes
        // valueOf throw IllegalArgumentException.
        if( _context != null ) {
            resultat.setContext(ContextBreakTime.valueOf(c.getString(NUM_COL_CONTEXT)));
        }

        return resultat;
    }

    /**
     * Decodes one row of the three-column query in getScore. Duration and creationDate are found
     * by name, and position 2 is the computed per-game value (a percentage or points). Like
     * cursorToResult, it returns null when empty and moves a fresh cursor to its first row.
     */
    private static Result cursorToChartResult(Cursor c) {

        if (c.getCount() == 0)
            return null;

        int cPos = c.getPosition();
        if (cPos == -1) {
            c.moveToFirst();
        }

        String date = c.getString(c.getColumnIndex(ExtractorGames.COL_CREATION_DATE));
        long duration = c.getInt(c.getColumnIndex(ExtractorGames.COL_DURATION));
        // The third column is an expression with no alias, so it can only be read by position.
        int successRate = c.getInt(2);
        return new Result(duration,date,successRate);
    }

    /**
     * Walks every row and keeps only the last one read, so when several rows match it returns
     * whichever SQLite delivers last. Returns null when no row matches. The cursor must still be
     * before its first row, as it is straight after db.query.
     */
    private static GamePersonInfo cursorToGamePersonInfo(Cursor c) {
        GamePersonInfo gamePersonInfo = null;
        Log.e(TAG, "Cursor state" );
        // moveToNext from the before-first position visits every row.
        while (c.moveToNext()) {
            Log.e(TAG, "Moving to next");
            int columnIndex = c.getColumnIndex(COL_BEST_PERFORMANCE);
            // A NULL bestPerformance becomes GameActivity.NO_PERFORMANCE_SET, which
            // getBestPerformance treats as no stored best.
            gamePersonInfo = new GamePersonInfo(
                    c.getInt(c.getColumnIndex("id")),
                    c.getString(c.getColumnIndex(COL_INFO1)),
                    c.getString(c.getColumnIndex(COL_INFO2)),
                    c.getString(c.getColumnIndex(COL_GAME_MODE)),
                    c.isNull(columnIndex) ? GameActivity.NO_PERFORMANCE_SET : c.getInt(columnIndex)
            );
        }

        Log.d(TAG, "cursorToGamePersonInfo: " + gamePersonInfo);
        return gamePersonInfo;
    }

    /**
     * Merges duplicate person rows in two passes and moves their results to the surviving person.
     * The first pass matches a person without serverId to one with serverId by name and firstname.
     * The second collapses persons that share a serverId. Each pass first collects ids, then
     * rewrites result.idPerson and deletes the person.
     */
    public static void cleanResidentRecords(SQLiteDatabase db) {

        // Clean the records which are resident and have also a non resident correspondant
        Cursor cursor = db.query("person", null,
                "serverId is null", null, null, null, null);
        // idsToRemove keeps the order persons were found, and idToSet maps each removed id to the
        // id that receives its results.
        ArrayList<Integer> idsToRemove = new ArrayList<>();
        Hashtable<Integer, Integer> idToSet = new Hashtable<>();
        // Columns 0, 2 and 3 of person are read as id, name and firstname, so this depends on the
        // person table's column order.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String name = cursor.getString(2);
            String firstname = cursor.getString(3);
            Log.i(TAG, "Clean ? id, name, firstname :" + id + ", " + name + ", " + firstname);
            // quotes are doubled so that names like O'Neil keep the query valid
            Cursor sameNames = db.query("person", null,
                    "serverId is not null AND name LIKE '" + String.valueOf(name).replace("'", "''")
                            + "' AND firstname LIKE '" + String.valueOf(firstname).replace("'", "''") + "'", null, null, null, null);
            // Only the first server-backed match receives the results. Example: a person 7 without
            // serverId and a person 12 with serverId share both names; idToSet gets 7 to 12,
            // results with idPerson 7 become 12, and person 7 is deleted.
            if (sameNames.getCount() != 0) {
                sameNames.moveToFirst();
                int idTo = sameNames.getInt(0);
                sameNames.close();
                idsToRemove.add(id);
                idToSet.put(id, idTo);
                // Correct the idPerson in the results
                Log.i(TAG, "Clean ? we moved :" + id + " to " + idTo);
            }
        }
        cursor.close();
        // Results are moved before the person row is deleted, so they always point at a person
        // that still exists.
        for (Integer id : idsToRemove) {
            Integer idSetTo = idToSet.get(id);
            if (idSetTo != null) {
                // we replace the idPerson in the results where it was to be eliminated with the non resident id which has to survive
                ContentValues val = new ContentValues();
                val.put(COL_ID_PERSON, idSetTo);
                db.update(TABLE_RESULT, val, COL_ID_PERSON + "=" + id, null);
            }
            // Then we can delete the person ...
            db.delete("person", "id=" + id, null);
        }

        // Merge the records sharing the same serverId into the first one
        cursor = db.query("person", new String[]{"count(*) as count", "serverId"},
                null, null, "serverId", "count > 1", "count");
        // Pass two: the query before this groups persons by serverId and keeps groups with more
        // than one row, smallest groups first.
        idsToRemove = new ArrayList<>();
        idToSet = new Hashtable<>();
        // Persons without serverId share a NULL group, but NULL never satisfies serverId='…', so
        // that group yields no ids to merge.
        while (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            int serverId = cursor.getInt(1);
            Log.i(TAG, "Multiple records ? count, serverId :" + count + ", " + serverId);
            // With no ORDER BY, the survivor is whichever id SQLite returns first for that
            // serverId. Example: ids 4, 9, 15 come back in that order; 4 is kept, and 9 and 15 map
            // to 4.
            Cursor sameServerId = db.query("person", new String[]{"id"},
                    "serverId='" + serverId + "'", null, null, null, null);
            int idTo = 0;
            int n = 0;
            while (sameServerId.moveToNext()) {
                int id = sameServerId.getInt(0);
                // n counts rows within the current serverId only, so the first id of each group
                // becomes the target.
                if (n == 0) {
                    idTo = id;
                } else {
                    idsToRemove.add(id);
                    idToSet.put(id, idTo);
                    Log.i(TAG, "Doubles ? we moved :" + id + " to " + idTo);
                }
                n++;
            }
            sameServerId.close();
        }
        cursor.close();
        // Same move-then-delete sequence as pass one, applied to the duplicates found by serverId.
        for (Integer id : idsToRemove) {
            Integer idSetTo = idToSet.get(id);
            if (idSetTo != null) {
                // we replace the idPerson in the results where it was to be eliminated with the non resident id which has to survive
                ContentValues val = new ContentValues();
                val.put(COL_ID_PERSON, idSetTo);
                db.update(TABLE_RESULT, val, COL_ID_PERSON + "=" + id, null);
            }
            // Then we can delete the person ...
            db.delete("person", "id=" + id, null);
        }
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert. Observers get INSERT only when
     * a row was actually added.
     */
    public long insertResult(Result result) {
        Log.d(TAG, "insertResult\n"
                + "interrupted = " + result.getScore().getGameStatus());
        ContentValues value = resultToContentValues(result);
        long id = db.insert(TABLE_RESULT, null, value);
        // status and modificationDate are not among the values, so a new row starts with both
        // NULL; getResultsWithPersonServerId then selects it as long as its own serverId is NULL
        // or 0.
        if (id != -1) notifyObservers(ObserverType.INSERT, null);
        return id;
    }

    /**
     * Same insert as the one-argument overload, but the status column is filled only when status
     * equals VAL_SENT; any other value leaves it NULL. A null status throws NullPointerException
     * at the equals call.
     */
    public void insertResult(Result result, String status) {
        Log.d(TAG, "insertResult with status " + status + "\n"
                + "interrupted = " + result.getScore().getGameStatus());
        ContentValues value = resultToContentValues(result);
        if (status.equals(VAL_SENT)) {
            value.put(COL_STATUS, status);
        }
        long id = db.insert(TABLE_RESULT, null, value);
        if (id != -1) notifyObservers(ObserverType.INSERT, null);
    }

    /**
     * Maps a Result onto every result column except id, status and modificationDate. context is
     * written only when present, so a Result without one leaves the column NULL.
     */
    private ContentValues resultToContentValues(Result result) {
        ContentValues value = new ContentValues();
        value.put(COL_ID_PERSON, result.getPersonId());
        value.put(COL_CREATION_DATE, result.getDate());
        value.put(COL_GAME, result.getGameId());
        value.put(COL_LEVEL, result.getLevel());
        value.put(COL_ONLINE_GAME_ID, result.getOnlineGameId());
        Score score = result.getScore();
        value.put(COL_DURATION, score.getDuration());
        value.put(COL_SCORE1, score.getScore1());
        value.put(COL_SCORE2, score.getScore2());
        value.put(COL_SCORE3, score.getScore3());
        value.put(COL_SCORE4, score.getScore4());
        value.put(COL_SCORE5, score.getScore5());
        value.put(COL_SCORE6, score.getScore6());
        value.put(COL_GAME_MODE, score.getGameMode());
        value.put(COL_POINTS, score.getNbPoints());
        value.put(COL_EXTRADATA, score.getExtraData());
        value.put(COL_GAME_INTERRUPTED, score.getGameStatus());
        // "serverId" is spelled inline because no COL_ constant exists for it.
        value.put("serverId", result.getServerId());
        value.put(COL_SUCCESS_RATE, score.getSuccessRate());
        value.put(COL_APP_VERSION, score.getVersionName());
        value.put(COL_VERSION_CODE, score.getVersionCode());
        value.put(COL_SCORE_VERSION, score.getScoreVersion());
        // toString of the context is the enum constant's name, the form that cursorToResult and
        // the context filters in the statistics queries compare against.
        if( result.getContext()!= null ) {
            value.put(COL_CONTEXT, result.getContext().toString());
        }
        return value;
    }

    /**
     * Rewrites person, game, level, duration, the six scores, points, extraData, interrupted and
     * successRate of one row, and stamps modificationDate with the current time. creationDate,
     * onlineGameid, gameMode, serverId, status, version and context columns keep their stored
     * values.
     */
    public int updateResult(int resultId, Result result) {
        Log.d(TAG, "updateResult with id = " + resultId);
        ContentValues value = new ContentValues();
        value.put(COL_ID_PERSON, result.getPersonId());
        value.put(COL_GAME, result.getGameId());
        value.put(COL_LEVEL, result.getLevel());
        Score score = result.getScore();
        value.put(COL_DURATION, score.getDuration());
        value.put(COL_SCORE1, score.getScore1());
        value.put(COL_SCORE2, score.getScore2());
        value.put(COL_SCORE3, score.getScore3());
        value.put(COL_SCORE4, score.getScore4());
        value.put(COL_SCORE5, score.getScore5());
        value.put(COL_SCORE6, score.getScore6());
        value.put(COL_POINTS, score.getNbPoints());
        value.put(COL_EXTRADATA, score.getExtraData());
        value.put(COL_GAME_INTERRUPTED, score.getGameStatus());
        // The timestamp uses Result.dateFormatStr. getResultsWithPersonServerId compares it as
        // text against the saved synchroDate, so both need the same sortable layout.
        SimpleDateFormat formatter = new SimpleDateFormat(Result.dateFormatStr);
        String today = formatter.format(new Date());
        value.put(COL_MODIFICATION_DATE, today);
        value.put(COL_SUCCESS_RATE, score.getSuccessRate());
        // SQLiteDatabase.update returns the number of changed rows, so the check below passes even
        // when no row had this id.
        int updated = db.update(TABLE_RESULT, value, "id" + " = " + resultId, null);
        if (updated != -1) notifyObservers(ObserverType.UPDATE, null);
        return updated;
    }

    /**
     * Sets interrupted to 1 and refreshes modificationDate, which puts the row back into
     * getResultsWithPersonServerId's selection. Unlike updateResult it does not notify observers.
     * Returns the number of rows changed: 0 or 1.
     */
    public int setResultInterrupted(int resultId) {
        Log.d(TAG, "setResultInterrupted with id = " + resultId);
        ContentValues value = new ContentValues();
        value.put(COL_GAME_INTERRUPTED, 1);
        SimpleDateFormat formatter = new SimpleDateFormat(Result.dateFormatStr);
        String modificationDate = formatter.format(new Date());
        value.put(COL_MODIFICATION_DATE, modificationDate);
        return db.update(TABLE_RESULT, value, "id" + " = " + resultId, null);
    }


    /**
     * Deletes the gamePersonInfo rows of one game for every person and returns how many were
     * removed.
     */
    public long deleteGamePersonInfo(int game) {
        Log.d(TAG, "deleteGamePersonInfo");
        int deleted = db.delete(TABLE_GAME_PERSON_INFO, COL_GAME + "=" + game, null);
        if (deleted != -1) notifyObservers(ObserverType.DELETE, null);
        return deleted;
    }

    /**
     * Same as the game-only overload, limited to one person; person must not be null, since its id
     * is read first.
     */
    public long deleteGamePersonInfo(Person person, int game) {
        Log.d(TAG, "deleteGamePersonInfo");
        int deleted = db.delete(TABLE_GAME_PERSON_INFO, COL_ID_PERSON + "=" + person.getId() + " AND " + COL_GAME + "=" + game, null);
        if (deleted != -1) notifyObservers(ObserverType.DELETE, null);
        return deleted;
    }

    /**
     * Counts every result row, interrupted or not, for all persons, by loading the whole table
     * into a cursor.
     */
    public int getResultsNumber() {
        Cursor cur = db.query(TABLE_RESULT, null, null, null, null, null, null);
        int nb = cur.getCount();
        cur.close();
        return nb;
    }

    /**
     * Finds the gamePersonInfo of one person and game. A level of 0 or a null ids or isolatedId
     * drops that filter. ids is compared to info1 as given, while isolatedId passes through the
     * inherited convertString before being compared to info2. Returns the last matching row or
     * null.
     */
    public GamePersonInfo getGamePersonInfosWithInfo1Info2(Person person, int gameNumber, int level, String ids, String isolatedId) {
        String queryCondition = COL_ID_PERSON + " = " + person.getId() + " AND " + COL_GAME + " = " + gameNumber;

        // Level 0 means any level, not level 0, so rows stored with level 0 cannot be singled out
        // here.
        if (level != 0) {
            queryCondition = queryCondition + " AND " + COL_LEVEL + " = " + level;
        }
        if (ids != null) {
            queryCondition = queryCondition + " AND " + COL_INFO1 + " = " + "'" + ids + "'";
        }
        if (isolatedId != null) {
            queryCondition = queryCondition + " AND " + COL_INFO2 + " = " + "'" + convertString(isolatedId) + "'";
        }
        Log.d("queryCondition", "queryCondition = " + queryCondition);
        // No ORDER BY, so when several rows match, which one cursorToGamePersonInfo keeps depends
        // on SQLite's scan order.
        Cursor c = db.query(TABLE_GAME_PERSON_INFO, null, queryCondition, null, null, null, null);
        GamePersonInfo gamePersonInfo = cursorToGamePersonInfo(c);
        if (c != null) {
            c.close();
        }
        return gamePersonInfo;
    }

    /**
     * Central lookup that every other getGamePersonInfo overload reaches. Only personId always
     * filters; gameNumber or level of 0 and a null gameMode or lang each leave that filter out.
     * Example: (5, 30, 0, null, "fr") gives idPerson = 5 AND game = 30 AND lang = 'fr'.
     */
    public GamePersonInfo getGamePersonInfo(int personId, int gameNumber, int level, String gameMode, String lang) {
        StringBuilder queryConditionBuilder = new StringBuilder(COL_ID_PERSON + " = " + personId);

        if (gameNumber != 0) {
            queryConditionBuilder.append(" AND " + COL_GAME + " = " + gameNumber);
        }
        if (level != 0) {
            queryConditionBuilder.append(" AND " + COL_LEVEL + " = " + level);
        }
        if (gameMode != null) {
            queryConditionBuilder.append(" AND " + COL_GAME_MODE + " = " + "'" + gameMode + "'");
        }
        if (lang != null) {
            queryConditionBuilder.append(" AND " + COL_LANG + " = " + "'" + lang + "'");
        }

        String queryCondition = queryConditionBuilder.toString();
        Log.d("queryCondition", "queryCondition = " + queryCondition);
        Cursor c = db.query(TABLE_GAME_PERSON_INFO, null, queryCondition, null, null, null, null);
        GamePersonInfo gamePersonInfo = cursorToGamePersonInfo(c);
        if (c != null) {
            c.close();
        }
        return gamePersonInfo;
    }

    /**
     * person must not be null.
     */
    public GamePersonInfo getGamePersonInfo(Person person, int gameNumber, int level, String gameMode, String lang) {
        return getGamePersonInfo(person.getId(), gameNumber, level, gameMode, lang);
    }

    /**
     * No gameMode filter.
     */
    public GamePersonInfo getGamePersonInfo(int personId, int gameNumber, int level, String lang) {
        return getGamePersonInfo(personId, gameNumber, level, null, lang);
    }

    /**
     * No lang filter, so rows stored with any lang, or none, match.
     */
    public GamePersonInfo getGamePersonInfo(Person person, int gameNumber, int level, String gameMode) {
        return getGamePersonInfo(person, gameNumber, level, gameMode, null);
    }

    /**
     * Matches any gameMode and lang.
     */
    public GamePersonInfo getGamePersonInfo(Person person, int gameNumber, int level) {
        return getGamePersonInfo(person, gameNumber, level, null);
    }

    /**
     * Level 0, so every level of the game matches.
     */
    public GamePersonInfo getGamePersonInfo(Person person, int gameNumber) {
        return getGamePersonInfo(person, gameNumber, 0);
    }

    /**
     * Game 0 removes the game filter too, so this returns one row, the last one read, out of all
     * of the person's gamePersonInfo rows, not a collection.
     */
    public GamePersonInfo getAllGamePersonInfo(Person person) {
        return getGamePersonInfo(person, 0);
    }

    /**
     * Get the best performance and store the current performance if it is better
     * @return the best performance available (before check against current performance)
     */
    public int getBestPerformance(Person person, int gameNumber, int level, String gameMode, int currentPerformance, boolean higherIsBetter) {
        // Returns the best value stored before this call, so the caller can compare it with
        // currentPerformance itself. Example with higherIsBetter: stored 80, current 95; the row
        // is updated to 95 and 80 is returned. With stored 80 and current 70, nothing is written
        // and 80 is returned.
        Log.d(TAG, "getBestPerformance : gameNumber = " + gameNumber + " & level = " + level + " & gameMode = " + gameMode + " & performance = " + currentPerformance);

        // first retrieve the best performance
        GamePersonInfo gamePersonInfo = getGamePersonInfo(person, gameNumber, level, gameMode);
        // The same ContentValues serves both branches; the update branch puts only bestPerformance
        // into it.
        ContentValues value = new ContentValues();

        // if there is no gamePersonInfo : create record
        if (gamePersonInfo == null) {
            Log.d(TAG, "getBestPerformance insert gpi");
            value.put(COL_ID_PERSON, person.getId());
            value.put(COL_GAME, gameNumber);
            value.put(COL_LEVEL, level);
            value.put(COL_GAME_MODE, gameMode);
            value.put(COL_BEST_PERFORMANCE, currentPerformance);
            // The new row gets person, game, level and gameMode but no lang, info1 or info2. The
            // first call for a combination therefore returns NO_PERFORMANCE_SET while storing
            // currentPerformance as the best.
            db.insert(TABLE_GAME_PERSON_INFO, null, value);
            return GameActivity.NO_PERFORMANCE_SET;
        }

        // The lookup ignores lang, so when rows for several langs exist this compares against the
        // last one read.
        int bestPerformance = gamePersonInfo.getBestPerformance();

        // test current performance against the best performance and update
        Log.d(TAG, "getBestPerformance test if update gpi needed :\n"
                + "current performance : " + currentPerformance + " VS best performance : " + bestPerformance);

        // A stored NO_PERFORMANCE_SET always gets replaced, whatever the direction; equal
        // performances never trigger an update in either direction.
        if (
                (bestPerformance == GameActivity.NO_PERFORMANCE_SET)
                        || (higherIsBetter && currentPerformance > bestPerformance)
                        || (!higherIsBetter && currentPerformance < bestPerformance)) {
            Log.d(TAG, "getBestPerformance update gpi");
            value.put(COL_BEST_PERFORMANCE, currentPerformance);
            db.update(TABLE_GAME_PERSON_INFO, value, "id" + " = " +
                    gamePersonInfo.getId(), null);
        }

        return bestPerformance;
    }

    /**
     * Sums duration of the person's results created today, counting interrupted games too but
     * excluding game 52.
     */
    public long getPlayingDurationToday(int idPerson) {
        // Today's date comes from the device's default time zone and is matched as a creationDate
        // prefix, so creationDate must start with yyyy-MM-dd.
        String getTotalTimePlayedToday = "SELECT sum(duration) FROM " + TABLE_RESULT
                + " WHERE " + COL_ID_PERSON + " = " + idPerson
                + " AND " + COL_CREATION_DATE + " like " + "'" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "%'";
        getTotalTimePlayedToday += " AND " + COL_GAME + " != " + 52 + ";";

        Log.d(TAG, String.format("getTotalTimePlayedToday: %s", getTotalTimePlayedToday));
        Cursor cursor = db.rawQuery(getTotalTimePlayedToday, null);
        cursor.moveToFirst();

        // getInt reads the SUM into an int before widening to long.
        long durationSumToday = cursor.getInt(0);
        cursor.close();
        return durationSumToday;
    }

    /**
     * Sums today's duration of games other than 52 played after the person's latest
     * non-interrupted game 52 row of today. When no such row exists, it returns the whole day's
     * total from getPlayingDurationToday instead.
     */
    public long getPlayingDurationAfterBreakTime(int idPerson) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String creationDateBreakTime = getLastBreakTimeCreationDate(idPerson);
        if (creationDateBreakTime == null) {
            Log.d(TAG, "getPlayingDurationAfterBreakTime : result = " + 0);
            return (long) getPlayingDurationToday(idPerson);
        }

        // The creationDate comparison is textual and strictly greater, so it is correct only while
        // every creationDate uses the same fixed-width layout.
        String getTotalTimePlayedToday = "SELECT sum(duration) FROM " + TABLE_RESULT
                + " WHERE " + COL_ID_PERSON + " = " + idPerson
                + " AND " + COL_CREATION_DATE + " like " + "'" + today + "%'"
                + " AND " + COL_GAME + " != " + 52
                + " AND " + COL_CREATION_DATE + " > " + "'" + creationDateBreakTime + "';";

        Log.d(TAG, String.format("getPlayingDurationAfterBreakTime : %s", getTotalTimePlayedToday));
        Cursor cursor = db.rawQuery(getTotalTimePlayedToday, null);
        cursor.moveToFirst();

        long durationSumToday = cursor.getInt(0);
        cursor.close();
        Log.d(TAG, "getPlayingDurationAfterBreakTime : result = " + durationSumToday);
        return durationSumToday;
    }

    /**
     * Mirror of getPlayingDurationToday that keeps only game 52 rows: the summed duration of
     * today's game 52 results for the person, interrupted ones included.
     */
    public long getBreakTimeDurationToday(int idPerson) {
        String getTotalBreakTimeToday = "SELECT sum(duration) FROM " + TABLE_RESULT
                + " WHERE " + COL_ID_PERSON + " = " + idPerson
                + " AND " + COL_CREATION_DATE + " like " + "'" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "%'";
        getTotalBreakTimeToday += " AND " + COL_GAME + " = " + 52 + ";";

        Log.d(TAG, String.format("getTotalBreakTimeToday: %s", getTotalBreakTimeToday));
        Cursor cursor = db.rawQuery(getTotalBreakTimeToday, null);
        cursor.moveToFirst();

        long durationSumToday = cursor.getInt(0);
        cursor.close();
        return durationSumToday;
    }

    /**
     * Returns today's latest creationDate among the person's game 52 rows with interrupted exactly
     * 0. Unlike NOT_INTERRUPTED, a NULL interrupted is excluded here.
     */
    public String getLastBreakTimeCreationDate(int idPerson) {
        String getLastCreationDateForBreakTime = "SELECT max(" + COL_CREATION_DATE + ") FROM " + TABLE_RESULT
                + " WHERE " + COL_ID_PERSON + " = " + idPerson
                + " AND " + COL_CREATION_DATE + " like " + "'" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "%'";
        getLastCreationDateForBreakTime += " AND " + COL_GAME + " = " + 52
                + " AND " + COL_GAME_INTERRUPTED + "= 0;";

        Log.d(TAG, String.format("getLastCreationDateForBreakTime: %s", getLastCreationDateForBreakTime));
        Cursor cursor = db.rawQuery(getLastCreationDateForBreakTime, null);
        cursor.moveToFirst();

        // max over no rows gives SQL NULL, so this returns null when there is no qualifying row
        // today, which getPlayingDurationAfterBreakTime checks for.
        String lastTimestamp = cursor.getString(0);
        cursor.close();
        Log.d(TAG, "getLastCreationDateForBreakTime : result = " + lastTimestamp);
        return lastTimestamp;
    }

    /**
     * This method allow to change the server id of a result.
     */
    public void setServerId(Result result, String serverId) {

        // Nothing happens when result, serverId or db is null or serverId is empty. The id is
        // stored as text in the serverId column.
        if (result!=null && serverId!=null && !serverId.isEmpty() && db!=null) {
            ContentValues value = new ContentValues();
            value.put("serverId", serverId);
            db.update(TABLE_RESULT, value, "id" + " = " + result.getId(), null);
            // The in-memory Result is updated only after the row; serverId must be a decimal int
            // string or parseInt throws NumberFormatException after the database was already
            // changed.
            result.setServerId(Integer.parseInt(serverId));
        }

    }

    /**
     * This method allow to change the status of a result.
     * @param result Extracted result which need the status update
     * @param status String with the status modification
     */
    public void setStatus(Result result, String status) {
        // Writes any non-null status, with no check against VAL_SENT, and mirrors it on the Result
        // object; no observer is notified.
        if (result!=null && status!=null && db!=null) {
            ContentValues value = new ContentValues();
            value.put(COL_STATUS, status);
            db.update(TABLE_RESULT, value, "id" + " = " + result.getId(), null);
            result.setStatus(status);
        }
    }

    /**
     * Upserts by id: when idGamePersonInfo is not -1, only info1 and info2 of that row change and
     * null is returned. Otherwise a new row gets person, game, level, lang and both infos, and a
     * GamePersonInfo with the new id is returned.
     */
    public GamePersonInfo setGamePersonInfo(int idGamePersonInfo, Person person, int gameNumber, int level, String info1, String info2, String lang) {
        ContentValues value = new ContentValues();
        Log.d("info1", "info1 = " + info1);
        value.put(COL_INFO1, info1);
        value.put(COL_INFO2, info2);

        // The update path never reads person, gameNumber, level or lang, so person may be null
        // there.
        if (idGamePersonInfo != -1) {
            Log.d("updateGamePersonInfo", "updateGamePersonInfo");
            db.update(TABLE_GAME_PERSON_INFO, value, "id" + " = " + idGamePersonInfo, null);
            return null;
        }

        Log.d("insertGamePersonInfo", "insertGamePersonInfo");
        value.put(COL_ID_PERSON, person.getId());
        value.put(COL_GAME, gameNumber);
        value.put(COL_LEVEL, level);
        value.put(COL_LANG, lang);

        Log.d("insertGamePersonInfo", "insertGamePersonInfo " + person.getId());
        Log.d("insertGamePersonInfo", "db " + db);
        // insert returns -1 on failure, which the cast passes on as an id of -1, the same value
        // that marks "not stored yet" on the next call.
        long gamePersonInfoId = db.insert(TABLE_GAME_PERSON_INFO, null, value);

        // The returned object carries only id, info1 and info2, not the best performance or game
        // mode.
        return new GamePersonInfo((int) gamePersonInfoId, info1, info2);
    }

    /**
     * Same as the seven-argument version with lang left NULL on insert.
     */
    public GamePersonInfo setGamePersonInfo(int idGamePersonInfo, Person person, int gameNumber, int level, String info1, String info2) {
        return setGamePersonInfo(idGamePersonInfo, person, gameNumber, level, info1, info2, null);
    }

    /**
     * Update-only: a GamePersonInfo whose id is -1 is ignored rather than inserted.
     */
    public void setGamePersonInfo(GamePersonInfo gamePersonInfo) {
        int idGamePersonInfo = gamePersonInfo.getId();

        if (idGamePersonInfo != -1) {
            Log.d("updateGamePersonInfo", "updateGamePersonInfo");
            ContentValues value = new ContentValues();
            value.put(COL_INFO1, gamePersonInfo.getInfo1());
            value.put(COL_INFO2, gamePersonInfo.getInfo2());
            db.update(TABLE_GAME_PERSON_INFO, value, "id" + " = " + idGamePersonInfo, null);
        }

    }

    /**
     * Deletes by the Result's row id and does nothing when either the result or db is null;
     * observers are not notified.
     */
    public void removeResult(Result resultat) {
        if (resultat != null) {
            if (db != null) {
                System.out.println("delete" + resultat.getId());
                db.delete(TABLE_RESULT, "id" + "=" + resultat.getId(), null);
            }
        }
    }

    /**
     * Looks up the first person whose firstname and name match exactly, through bound arguments,
     * and deletes all of their results. The person row itself is kept. A null name or firstname
     * becomes the text "null" through String.valueOf.
     */
    public void removeGuestResults(String name, String firstname) {
        Log.d(TAG, "Delete guest results");
        Cursor c = db.query("person", null, "firstname" + " = ? AND " + "name" + " = ?",
                new String[]{String.valueOf(firstname), String.valueOf(name)}, null, null, null);
        if (c.getCount() > 0) {
            if (c.getPosition() == -1) {
                c.moveToFirst();
            }
            // Only the first matching person is used, so results of other persons with the same
            // names stay.
            int guestId = c.getInt(c.getColumnIndex("id"));
            Log.d(TAG, "guestId to delete : " + guestId);
            db.delete(TABLE_RESULT, COL_ID_PERSON + "=" + guestId, null);
        }
    }

    /**
     * Sets info1 and info2 to NULL on matching rows instead of deleting them, so id,
     * bestPerformance, gameMode and lang survive. level 0 and a null gameMode widen the match as
     * in getGamePersonInfosWithInfo1Info2.
     */
    public void emptyGamePersonInfos(Person person, int gameNumber, int level, String gameMode) {
        Log.d(TAG, "Delete Game Person Infos : " + person.getId());
        String queryCondition = COL_ID_PERSON + " = " + person.getId() + " AND " + COL_GAME + " = " + gameNumber;
        if (level != 0) {
            queryCondition += " AND " + COL_LEVEL + " = " + level;
        }
        if (gameMode != null) {
            queryCondition += " AND " + COL_GAME_MODE + " = " + "'" + gameMode + "'";
        }
        // The (String) casts pick the put overload that stores SQL NULL.
        ContentValues value = new ContentValues();
        value.put(COL_INFO1, (String) null);
        value.put(COL_INFO2, (String) null);
        db.update(TABLE_GAME_PERSON_INFO, value, queryCondition, null);
    }

    /**
     * Removes the given ids from the info1 field of the game person infos of a game.
     *
     * @param gameNumber game whose game person infos are cleaned
     * @param idsValues comma separated ids to remove
     */
    public void cleanGamePersonInfo(int gameNumber, String idsValues) {
        // split never returns null and gives at least one element, so the following block runs for
        // any non-null input. Tools.removeIdsFromIdList is handed the full idsValues string, not
        // this array.
        String ids[] = idsValues.split(",");
        if (ids != null && ids.length > 0) {
            ArrayList<String> updateGPIQueries = new ArrayList<String>();
            // Reads every gamePersonInfo row of the game for all persons; rows with a NULL info1
            // are skipped.
            String queryGPI = "select " + "id" + ", " + COL_INFO1 + " from " + TABLE_GAME_PERSON_INFO + " where " + COL_GAME + " = " + gameNumber;
            Cursor c = db.rawQuery(queryGPI, null);
            while (c.moveToNext()) {
                int idGPI = c.getInt(0);
                String info1 = c.getString(1);
                if (info1 != null) {
                    String fixedInfo1 = Tools.removeIdsFromIdList(info1, idsValues);
                    if (!info1.equals(fixedInfo1)) {
                        // The fixed list is quoted into the SQL as is, so it must not contain a
                        // quote. Rows whose info1 is unchanged produce no statement.
                        String updateGPISQL = "update " + TABLE_GAME_PERSON_INFO + " set " + COL_INFO1 + " = '" + fixedInfo1 + "' where " + "id" + " = " + idGPI;
                        updateGPIQueries.add(updateGPISQL);
                    }
                }
            }
            // The updates are queued and run only after the read loop ends, so no row of the table
            // is rewritten while the cursor over it is still being read.
            for (String query : updateGPIQueries) {
                Log.d(TAG, query);
                db.execSQL(query);
            }
        }
    }

    /**
     * True when at least one result row carries this server id.
     */
    public boolean existResultWithServerId(int serverId) {
        Cursor cursor = db.query(
                TABLE_RESULT,
                new String[]{"id"},
                TABLE_RESULT + ".serverId" + " = " + serverId,
                null, null, null, null
        );
        boolean check = cursor.getCount() > 0;
        Log.d("exist ou pas", "" + check);
        cursor.close();
        return check;
    }

    /**
     * Counts every result row of the game for all persons, interrupted games included.
     */
    public int getGameNbTries(int gameNumber) {
        Cursor cur = db.query(TABLE_RESULT, null, COL_GAME + " = " + gameNumber, null, null, null, null);
        int nb = cur.getCount();
        Log.d(TAG, "gameNbTries = " + nb);
        cur.close();
        return nb;
    }

    /**
     * Counts result rows of all persons except games listed in Game.notTrueGames, with interrupted
     * games included.
     */
    public int getTotalGamesNbTries() {
        String condition = "SELECT count(" + COL_GAME + ") FROM " + TABLE_RESULT;
        if (!Game.notTrueGames.isEmpty()) {
            condition += " WHERE " + COL_GAME + " NOT IN (";
            for (Game game : Game.notTrueGames) {
                condition += game.gameNumber + ", ";
            }
            // Drops the trailing ", " of the last entry. Example: entries numbered 4 and 7 give
            // "... NOT IN (4, 7)".
            condition = condition.substring(0, condition.length() - 2) + ")";
        }
        condition += ";";
        Cursor cursor = db.rawQuery(condition, null);
        cursor.moveToFirst();
        int res = cursor.getInt(0);
        cursor.close();
        return res;
    }

    /**
     * Counts today's rows, for all persons and including interrupted ones, of the game number
     * GameSelector reports for today, matched by a yyyy-MM-dd creationDate prefix.
     */
    public int getDailyNbTries() {
        String dateToday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Log.d("getDailyNbTries", dateToday);
        String condition = "SELECT count(" + COL_GAME + ") FROM " + TABLE_RESULT
                + " WHERE " + COL_GAME + " = " + new GameSelector(context).getDailyGameNumber()
                + " AND " + COL_CREATION_DATE + " like '" + dateToday + "%'" + ";";
        Log.d("getDailyNbTries", condition);
        Cursor cursor = db.rawQuery(condition, null);
        cursor.moveToFirst();
        int res = cursor.getInt(0);
        cursor.close();
        Log.d("getDailyNbTries", "nbTries = " + res);
        return res;
    }

    /**
     * Selects results of persons that have a serverId when the result has no serverId yet (NULL or
     * 0), or has a modificationDate later than the saved "synchroDate" preference. The date test
     * is a text comparison, so both values must share one sortable layout.
     */
    public Result[] getResultsWithPersonServerId() {
        String lastSynchroDate = PreferenceManager.getDefaultSharedPreferences(context).getString("synchroDate", "");
        Log.d(TAG, "getResultsWithPersonServerId\nlastSynchroDate : " + lastSynchroDate);
        String condition = " AND person.serverId is not NULL AND ( (result.serverId is NULL OR result.serverId = 0) " +
                "OR (modificationDate is not NULL AND modificationDate > '" + lastSynchroDate + "'))";
        return getResultsWithCondition(condition);
    }

    /**
     * Each game number is paired with the upper-cased gameMode. Since AND binds tighter than OR,
     * the pairs are alternatives. Example: games {3, 12}, mode "a", date d give " AND ( ( game=3
     * AND gameMode="A" OR game=12 AND gameMode="A" ) AND creationDate>="d" )". A non-empty games
     * array with a null gameMode throws NullPointerException.
     */
    public Result[] getResults(int[] games, String gameMode, int idPerson, boolean isTrueGames, String date) {
        String condition = "";
        if (games!= null && games.length > 0) {
            condition += " AND ( ( ";
            for (int i = 0; i < games.length; i++) {
                if (i != 0) condition += " OR ";
                condition += COL_GAME + "=" + games[i];
                condition += " AND " + COL_GAME_MODE + "=\"" + gameMode.toUpperCase() + "\"";
            }
            condition += " )";
            // The date filter is added only inside the games block, so with no games the date is
            // ignored as well.
            if (date != null) {
                condition += " AND " + COL_CREATION_DATE + ">=\"" + date +"\"";
            }
            condition += " )";
        }
        return getResultsWithCondition(condition, idPerson, isTrueGames);
    }
    /**
     * Same as the gameMode overload without the mode pairing: any listed game matches, optionally
     * from date onward. An empty or null games array means no game or date filter.
     */
    public Result[] getResults(int[] games, int idPerson, boolean isTrueGames, String date) {
        String condition = "";
        if (games != null && games.length > 0) {
            condition += " AND ( ( ";
            for (int i = 0; i < games.length; i++) {
                if (i != 0) condition += " OR ";
                condition += COL_GAME + "=" + games[i];
            }
            condition += " )";
            if (date != null) {
                condition += " AND " + COL_CREATION_DATE + ">=\"" + date +"\"";
            }
            condition += " )";
        }
        return getResultsWithCondition(condition, idPerson, isTrueGames);
    }

    /**
     * Returns the single joined row with this id, or null. The lookup does not filter on
     * interrupted games and succeeds only if the result's person row exists, because of the join.
     */
    public Result getResult(int idResult) {
        Result result = null;
        // The column is qualified with the table name because person also has an id column.
        Result[] results = getResultsWithCondition(" AND " + TABLE_RESULT + ".id" + " = " + idResult);
        if (results != null && results.length > 0) {
            result = results[0];
        }
        return result;
    }

    /**
     * Every result read that returns arrays goes through here. result and person are inner-joined
     * on idPerson, so results whose person row is missing never appear. condition is pasted right
     * after the join test and must be empty or start with " AND". idPerson -1 means every person,
     * and isTrueGames keeps only games with interrupted 0 or NULL. Rows come newest creationDate
     * first.
     */
    public Result[] getResultsWithCondition(String condition, int idPerson, boolean isTrueGames) {
        Log.d("Condition : ", condition);
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables(TABLE_RESULT + ", " + "person");
        sqLiteQueryBuilder.appendWhere(TABLE_RESULT + "." + COL_ID_PERSON + " = " + "person.id" + " " + condition);
        if (idPerson != -1) {
            sqLiteQueryBuilder.appendWhere(" AND " + TABLE_RESULT + "." + COL_ID_PERSON + " = " + idPerson);
        }
        if (isTrueGames) {
            sqLiteQueryBuilder.appendWhere(" AND (" + TABLE_RESULT + "." + COL_GAME_INTERRUPTED + " = 0" +
                    " OR " + TABLE_RESULT + "." + COL_GAME_INTERRUPTED + " is NULL)");
        }
        // The order of this projection is what the NUM_COL_ constants and cursorToResult index
        // into; the same list is repeated in getBestResultGame and getLastResult.
        String[] tabColumns = {
                TABLE_RESULT + ".id", 		//0
                TABLE_RESULT + "." + COL_ID_PERSON,		//1
                TABLE_RESULT + "." + COL_CREATION_DATE, 	//2
                TABLE_RESULT + "." + COL_GAME, 			//3
                TABLE_RESULT + "." + COL_DURATION, 		//4
                TABLE_RESULT + "." + COL_LEVEL, 			//5
                TABLE_RESULT + "." + COL_SCORE1, 			//6
                TABLE_RESULT + "." + COL_SCORE2, 			//7
                TABLE_RESULT + "." + COL_SCORE3, 			//8
                TABLE_RESULT + "." + COL_SCORE4, 			//9
                "person.serverId", 		//10
                TABLE_RESULT + "." + COL_SCORE5, 			//11
                TABLE_RESULT + "." + COL_SCORE6, 			//12
                TABLE_RESULT + "." + COL_GAME_INTERRUPTED, //13
                TABLE_RESULT + "." + COL_POINTS,			//14
                TABLE_RESULT + ".serverId",       //15
                TABLE_RESULT + "." + COL_ONLINE_GAME_ID,   //16
                TABLE_RESULT + "." + COL_EXTRADATA,         //17
                TABLE_RESULT + "." + COL_SUCCESS_RATE,         //18
                TABLE_RESULT + "." + COL_GAME_MODE,         //19
                TABLE_RESULT + "." + COL_APP_VERSION,         //20
                TABLE_RESULT + "." + COL_VERSION_CODE,         //21
                TABLE_RESULT + "." + COL_SCORE_VERSION,         //22
                TABLE_RESULT + "." + COL_CONTEXT         //23
        };
        Cursor c = sqLiteQueryBuilder.query(db, tabColumns, null, null, null, null, COL_CREATION_DATE + " Desc");
        int cLen = c.getCount();
        Log.e("cursorlen", String.valueOf(cLen));
        // The array is sized from getCount before the loop, and the loop fills one slot per row,
        // so no slot stays null.
        Result[] results = new Result[cLen];
        for (int cPos = 0; c.moveToNext(); cPos++){
            results[cPos] = cursorToResult(c);
            System.out.println("cursorposj" +String.valueOf(cPos+1));
            Log.e(TAG, "idgame = " + String.valueOf(results[cPos].getGameId()));
            Log.e(TAG, "level = " + String.valueOf(results[cPos].getLevel()));
            Log.e(TAG, "duration = " + String.valueOf(results[cPos].getScore().getDuration()));
            Log.e(TAG, "id = " + String.valueOf( results[cPos].getId()));
        }
        c.close();
        /** Maintenant on ferme le cursor on a plus besoin de lui */
        return results;
    }

    /**
     * Same join and filters as getResultsWithCondition for one game, but ordered by points,
     * highest first, then by newest date. The limit is gameNumberPerGame, passed as SQL text. Ties
     * on points keep the more recent result first.
     */
    public Result[] getBestResultGame(int game, int idPerson, boolean isTrueGames, int gameNumberPerGame){
        String condition = "";
        // The condition text starts with "AND" without a leading space; the single space that
        // appendWhere's caller adds before it keeps the SQL valid.
        condition += "AND (" + COL_GAME + "=" + game + ")";

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables(TABLE_RESULT + ", " + "person");
        sqLiteQueryBuilder.appendWhere(TABLE_RESULT + "." + COL_ID_PERSON + " = " + "person.id" + " " + condition);
        if (idPerson != -1) {
            sqLiteQueryBuilder.appendWhere(" AND " + TABLE_RESULT + "." + COL_ID_PERSON + " = " + idPerson);
        }
        if (isTrueGames) {
            sqLiteQueryBuilder.appendWhere(" AND (" + TABLE_RESULT + "." + COL_GAME_INTERRUPTED + " = 0" +
                    " OR " + TABLE_RESULT + "." + COL_GAME_INTERRUPTED + " is NULL)");
        }
        String[] tabColumns = {
                TABLE_RESULT + ".id", 		//0
                TABLE_RESULT + "." + COL_ID_PERSON,		//1
                TABLE_RESULT + "." + COL_CREATION_DATE, 	//2
                TABLE_RESULT + "." + COL_GAME, 			//3
                TABLE_RESULT + "." + COL_DURATION, 		//4
                TABLE_RESULT + "." + COL_LEVEL, 			//5
                TABLE_RESULT + "." + COL_SCORE1, 			//6
                TABLE_RESULT + "." + COL_SCORE2, 			//7
                TABLE_RESULT + "." + COL_SCORE3, 			//8
                TABLE_RESULT + "." + COL_SCORE4, 			//9
                "person.serverId", 		//10
                TABLE_RESULT + "." + COL_SCORE5, 			//11
                TABLE_RESULT + "." + COL_SCORE6, 			//12
                TABLE_RESULT + "." + COL_GAME_INTERRUPTED, //13
                TABLE_RESULT + "." + COL_POINTS,			//14
                TABLE_RESULT + ".serverId",       //15
                TABLE_RESULT + "." + COL_ONLINE_GAME_ID,   //16
                TABLE_RESULT + "." + COL_EXTRADATA,         //17
                TABLE_RESULT + "." + COL_SUCCESS_RATE,         //18
                TABLE_RESULT + "." + COL_GAME_MODE,         //19
                TABLE_RESULT + "." + COL_APP_VERSION,         //20
                TABLE_RESULT + "." + COL_VERSION_CODE,         //21
                TABLE_RESULT + "." + COL_SCORE_VERSION,         //22
                TABLE_RESULT + "." + COL_CONTEXT         //23
        };
        // The LIMIT is given as text, so a value of 0 returns no rows.
        Cursor c = sqLiteQueryBuilder.query(db, tabColumns, null, null, null, null, COL_POINTS + " DESC, " + COL_CREATION_DATE + " DESC", String.valueOf(gameNumberPerGame));
        int cLen = c.getCount();
        Log.e("cursorlen", String.valueOf(cLen));
        Result[] results = new Result[cLen];
        for (int cPos = 0; c.moveToNext(); cPos++){
            results[cPos] = cursorToResult(c);
        }
        c.close();
        /** Maintenant on ferme le cursor on a plus besoin de lui */
        return results;
    }

    /**
     * Newest result of one game, optionally for one person and only completed ones. It uses the
     * same projection and returns null when nothing matches.
     */
    public Result getLastResult(int game, int idPerson, boolean isTrueGames) {
        String condition = "";
        condition += "AND (" + COL_GAME + "=" + game + ")";

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables(TABLE_RESULT + ", " + "person");
        sqLiteQueryBuilder.appendWhere(TABLE_RESULT + "." + COL_ID_PERSON + " = " + "person.id" + " " + condition);
        if (idPerson != -1) {
            sqLiteQueryBuilder.appendWhere(" AND " + TABLE_RESULT + "." + COL_ID_PERSON + " = " + idPerson);
        }
        if (isTrueGames) {
            sqLiteQueryBuilder.appendWhere(" AND (" + TABLE_RESULT + "." + COL_GAME_INTERRUPTED + " = 0" +
                    " OR " + TABLE_RESULT + "." + COL_GAME_INTERRUPTED + " is NULL)");
        }
        String[] tabColumns = {
                TABLE_RESULT + ".id", 		//0
                TABLE_RESULT + "." + COL_ID_PERSON,		//1
                TABLE_RESULT + "." + COL_CREATION_DATE, 	//2
                TABLE_RESULT + "." + COL_GAME, 			//3
                TABLE_RESULT + "." + COL_DURATION, 		//4
                TABLE_RESULT + "." + COL_LEVEL, 			//5
                TABLE_RESULT + "." + COL_SCORE1, 			//6
                TABLE_RESULT + "." + COL_SCORE2, 			//7
                TABLE_RESULT + "." + COL_SCORE3, 			//8
                TABLE_RESULT + "." + COL_SCORE4, 			//9
                "person.serverId", 		//10
                TABLE_RESULT + "." + COL_SCORE5, 			//11
                TABLE_RESULT + "." + COL_SCORE6, 			//12
                TABLE_RESULT + "." + COL_GAME_INTERRUPTED, //13
                TABLE_RESULT + "." + COL_POINTS,			//14
                TABLE_RESULT + ".serverId",       //15
                TABLE_RESULT + "." + COL_ONLINE_GAME_ID,   //16
                TABLE_RESULT + "." + COL_EXTRADATA,         //17
                TABLE_RESULT + "." + COL_SUCCESS_RATE,         //18
                TABLE_RESULT + "." + COL_GAME_MODE,         //19
                TABLE_RESULT + "." + COL_APP_VERSION,         //20
                TABLE_RESULT + "." + COL_VERSION_CODE,         //21
                TABLE_RESULT + "." + COL_SCORE_VERSION,         //22
                TABLE_RESULT + "." + COL_CONTEXT         //23
        };
        // LIMIT 1 with creationDate descending keeps just the most recent row. cursorToResult
        // moves the fresh cursor to that row itself.
        Cursor c = sqLiteQueryBuilder.query(db, tabColumns, null, null, null, null, COL_CREATION_DATE + " Desc", "1");
        // An empty cursor makes cursorToResult return null before any column is read.
        Result result =  cursorToResult(c);
        c.close();
        /** Maintenant on ferme le cursor on a plus besoin de lui */
        return result;
    }

    /**
     * Convenience form with no person filter and interrupted games included.
     */
    public Result[] getResultsWithCondition(String condition) {
        return getResultsWithCondition(condition, -1, false);
    }

    /**
     * Counts the distinct game numbers the player completed, optionally only at the given levels
     * and always leaving out Game.notTrueGames. When levels is not null it needs at least one
     * value, otherwise the SQL ends up with an empty AND().
     */
    public int getNumberOfPlayedGames(int player, int levels[]) {
        String condition = "SELECT count(DISTINCT game) FROM result WHERE idPerson = " + player + " AND " + NOT_INTERRUPTED;

        // Levels are ORed inside one parenthesis. Example: {1, 3} gives " AND(level=1 OR
        // level=3)".
        if (levels!= null) {
            condition += " AND(";
            for (int i = 0 ; i < levels.length ; i++) {
                if (i != 0) condition += " OR ";
                condition += "level=" + levels[i];
            }
            condition += ")";
        }

        if (!Game.notTrueGames.isEmpty()) {
            condition += " AND " + COL_GAME + " NOT IN (";
            for (Game game : Game.notTrueGames) {
                condition += game.gameNumber + ", ";
            }
            condition = condition.substring(0, condition.length() - 2) + ")";
        }

        condition += ";";

        Log.d(TAG, "getNumberOfPlayedGames\n" + condition);
        Cursor cursor = db.rawQuery(condition, null);
        cursor.moveToFirst();
        int res = cursor.getInt(0);
        cursor.close();
        return res;
    }

    /**
     * Counts the player's completed plays of one game per extraData value, keyed by that value;
     * rows with a NULL extraData are left out of the table.
     */
    public Hashtable<String, Integer> getNumberOfPlaysPerCategory(int player, Game game) {
        Hashtable<String, Integer> catPlays = new Hashtable<>();
        String query = "SELECT extraData, count(*) as playedGames FROM result WHERE idPerson = "
                + player + " AND " + NOT_INTERRUPTED + " AND game=" + game.gameNumber
                + " GROUP BY extraData ORDER BY extraData";
        Log.d(TAG, "getNumberOfPlaysPerCategory : " + query);
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String category = cursor.getString(0);
                int nbPlays = cursor.getInt(1);
                // skip the record without category
                if (category == null) continue;
                else {
                    catPlays.put(category, nbPlays);
                    Log.i(TAG, "hashtable = " + catPlays);
                }
            }
        }
        cursor.close();
        return catPlays;
    }

    /**
     * @param player - id of the person whose plays are counted
     * @param nbDays - number of days in the past to keep ; set to -1 to keep all history
     * @return A table [game numbers, number of plays] sorted by decreasing number of plays
     */
    public int[][] getNbPlaysPerGames(int player, int nbDays) {
        // Games 11, 5 and 6 are always excluded, and interrupted games never count.
        String query = "SELECT game, count(*) as nbPlayedGames FROM result WHERE idPerson = " + player + " AND game != 11"
                + " AND game != 5"
                + " AND game != 6" + " AND " + NOT_INTERRUPTED;
        // julianday('now') is UTC, and the difference is in fractional days. So nbDays 7 keeps
        // rows created less than 7×24 hours ago, given that creationDate parses as a date.
        if (nbDays > -1) {
            query += " AND (julianday('now') - julianday(" + COL_CREATION_DATE + ")) <" + nbDays;
        }
        query += " group by game ORDER BY nbPlayedGames DESC;";
        Log.i(TAG, "getNbPlaysPerGames = " + query);
        Cursor cursor = db.rawQuery(query, null);
        // Row 0 holds game numbers and row 1 the matching counts, same index for the same game.
        // Example: results [[30, 12], [9, 4]] mean game 30 was played 9 times and game 12 4 times.
        int[][] results = new int[2][cursor.getCount()];
        Log.i(TAG, "resultsStart = " + results.length);
        Log.d("GETNBPLAYSPERGAMES", "  " + cursor.getCount());
        if (cursor.getCount() != 0) {
            for (int i = 0 ; cursor.moveToNext() ; i++) {
                results[0][i] = cursor.getInt(0);
                results[1][i] = cursor.getInt(1);
            }
        }
        cursor.close();
        return results;
    }

    /**
     * Builds one chart point per completed play of a game: duration, creationDate and a per-game
     * value. Most games give score*100/(score+score2). Game 3 uses (score+score4)*100 over all
     * four scores, game 12 adds score3 to the denominator with NULL as 0, and games 2, 25 and 39
     * use points directly. With integer columns the division truncates: score 7, score2 3 give
     * 700/10 = 70.
     */
    public Result[] getScore(int idPerson, int[] levels, Game game, int nbDays) {
        String query = "SELECT duration, " + COL_CREATION_DATE + ", ";
        if (game.gameNumber == 3) {
            query += "(score + score4)*100/(score + score2 + score3 + score4) FROM " + TABLE_RESULT;
        } else if (game.gameNumber == 2 || game.gameNumber == 25 || game.gameNumber == 39) {
            query += "points FROM " + TABLE_RESULT;
        } else if (game.gameNumber == 12) {
            // CASE turns a NULL score3 into 0, since adding NULL would make the whole expression
            // NULL.
            query += "(score)*100/(score + score2 + CASE WHEN score3 is null THEN 0 ELSE score3 END) FROM " + TABLE_RESULT;
        } else {
            query += "(score)*100/(score + score2) FROM " + TABLE_RESULT;
        }
        query += " WHERE idPerson = " + idPerson + " AND game = " + game.gameNumber;
        // nbDays -1 means the full history; any other value keeps rows less than that many days
        // old, as in getNbPlaysPerGames.
        if (nbDays == -1) {
            query += " AND " + NOT_INTERRUPTED;
        } else {
            query += " AND " + NOT_INTERRUPTED + " AND (julianday('now') - julianday(" + COL_CREATION_DATE + ")) <" + nbDays;
        }
        Result[] results = null;
        if (levels!= null) {
            query += " AND(";
            for (int i = 0 ; i < levels.length ; i++) {
                if (i != 0) query += " OR ";
                query += "level=" + levels[i];
            }
            query += ")";
        }
        query += " ORDER BY " + COL_CREATION_DATE + " DESC;";

        Log.i(TAG, "getScore : " + query);

        // Rows come newest first, and the array has one element per row.
        Cursor cursor = db.rawQuery(query, null);
        if (cursor!=null) {
            results = new Result[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                results[i] = cursorToChartResult(cursor);
            }
            cursor.close();
        }

        return results;
    }

    /**
     * Averages per-game average success over all games in GameParameters.allGamesByName, skipping
     * 11, 19, 5, 6, 25 and 2. Each game contributes its integer average only when it has rows. The
     * overall result is the integer mean of those averages, and 0 when none qualify. Example: game
     * averages 80 and 61 give 141/2 = 70.
     */
    public int getGlobalMean(int levels[], int idPerson) {
        ArrayList<Integer> resultList = new ArrayList<>();
        int finalResult = 0;
        for(Game game : GameParameters.allGamesByName.values()) {
            if (game.gameNumber == 11
                    || game.gameNumber == 19
                    || game.gameNumber == 5
                    || game.gameNumber == 6
                    || game.gameNumber == 25
                    || game.gameNumber == 2
            ) continue;
            Cursor c;
            String query;
            // Game 3 divides by score+score2+score3+1, unlike the chart formula in getScore, and
            // does not include score4 in the denominator.
            if (game.gameNumber == 3 ) {
                // Rows with a NULL score or with score+score2 equal to 0 are dropped before
                // summing, which keeps the most common denominators away from zero.
                query = "SELECT sum((score+score4)*100/(score + score2 + score3 + 1)) ,count(*) FROM result where idPerson = " + idPerson + " AND game = 3 and score IS NOT NULL  AND (score+score2) != 0 AND " + NOT_INTERRUPTED;
            } else if ( game.gameNumber == 12){
                query = "SELECT sum((score*100)/(score + score2+ CASE WHEN score3 is null THEN 0 ELSE score3 END )), count(*) FROM result WHERE idPerson = " + idPerson + " AND game = " + game.gameNumber + " AND score IS NOT NULL  and (score + score2) != 0 AND " + NOT_INTERRUPTED;
            } else {
                query = "SELECT sum(score*100/(score + score2)), count(*) from result where idPerson = " + idPerson + " AND game= " + game.gameNumber + " AND score IS NOT NULL  AND (score + score2) != 0 AND " + NOT_INTERRUPTED;
            }
            // Game 15 ignores the levels filter and always averages all levels.
            if (levels!= null && game.gameNumber!=15) {
                query += " AND(";
                for (int i = 0 ; i < levels.length ; i++) {
                    if (i != 0) query += " OR ";
                    query += "level=" + levels[i];
                }
                query += ")";
            }
            query += ";";
            Log.d(TAG, query);
            c = db.rawQuery(query, null);
            c.moveToFirst();
            Log.d("OOOOOOOOOOOO", " " + c.getInt(1));
            // Column 1 is the row count; dividing the summed percentages by it gives that game's
            // mean, truncated to an int.
            if(c.getInt(1)!=0) {
                resultList.add(c.getInt(0) / c.getInt(1));
                Log.d("AAAAAAAAAAAAAAAAAAAAA", " " + game.mnemonic + " " + resultList.get(resultList.size()-1));
            }

            c.close();
        }
        int res;
        for(int i = 0; i< resultList.size(); i++){
            finalResult+=resultList.get(i);
        }
        if(resultList.size()!=0){
            res = finalResult/resultList.size();
        }else{
            res = 0;
        }
        return res;
    }

    /**
     * Uses "now" as the reference date for the full overload.
     */
    public int getNumberOfPlayedDays(int idPerson, boolean onlyNotInterrupted, int nbDays, boolean untilNow) {
        return getNumberOfPlayedDays(idPerson, onlyNotInterrupted, nbDays, "now", untilNow);
    }

    /**
     * Counts distinct calendar days with a result in the window that starts nbDays before date. A
     * creationDate on the first day itself sorts after the bare day text, so that day is included.
     * untilNow adds creationDate < date(date), which excludes the reference day itself. date must
     * be a value SQLite's date() accepts, such as "now".
     */
    public int getNumberOfPlayedDays(int idPerson, boolean onlyNotInterrupted, int nbDays, String date, boolean untilNow) {
        String query = "SELECT count(DISTINCT date(" + COL_CREATION_DATE + ")) FROM " + TABLE_RESULT + " WHERE idPerson=" + idPerson;
        if (onlyNotInterrupted) query += " AND " + NOT_INTERRUPTED;
        // Example: nbDays 7 with "now" gives creationDate > date('now', '-7 day'), a cutoff in UTC
        // because SQLite's 'now' is UTC.
        query += " AND " + COL_CREATION_DATE + " > " + "date('" + date + "', '-" + nbDays + " day')";
        if (untilNow) query += " AND " + COL_CREATION_DATE + "<" + "date('" + date + "')";
        query += ";";
        Log.d(TAG, "getNumberOfPlayedDays\n" + query);
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int res = cursor.getInt(0);
        cursor.close();
        return res;
    }

    /**
     * Uses "now" as the reference date for the full overload.
     */
    public int getNumberOfGoodGames(int idPerson, Game game, int level, int points[], int nbMonths, boolean untilNow) {
        return getNumberOfGoodGames(idPerson, game, level, points, nbMonths, "now", untilNow);
    }

    /**
     * Counts the person's completed plays of one game inside a window of nbMonths months before
     * date that reached the point thresholds. For PUZZLE, distinct extraData values are counted
     * instead of rows. untilNow again excludes the reference day.
     */
    public int getNumberOfGoodGames(int idPerson, Game game, int level, int points[], int nbMonths, String date, boolean untilNow) {
        Log.d(TAG, "getNumberOfGoodGames : " + game.mnemonic.toLowerCase());
        String query = "SELECT count(";
        if (game == Game.PUZZLE) query += "DISTINCT extraData";
        else query += "*";
        query += ") FROM " + TABLE_RESULT + " WHERE idPerson=" + idPerson + " AND " + NOT_INTERRUPTED
                + " AND " + COL_CREATION_DATE + " > " + "date('" + date + "', '-" + nbMonths + " month')";
        if (untilNow) query += " AND " + COL_CREATION_DATE + "<" + "date('" + date + "')";
        query += " AND " + COL_GAME + "=" + game.gameNumber;

        // For PANURGE and TIMELINE a single threshold points[level - 1] applies to every level, so
        // level must be between 1 and points.length.
        if (game == Game.PANURGE || game == Game.TIMELINE) {
            query += " AND " + COL_POINTS + ">=" + points[level - 1];
        } else {
            // For other games, level 3 always counts against points[2], and lower levels are added
            // down to the requested one. Example: level 2 gives (level=3 AND points>=p[2]) OR
            // (level=2 AND points>=p[1]). points needs at least three entries.
            query += " AND ((" + COL_LEVEL + "=3 AND " + COL_POINTS + ">=" + points[2] + ")";
            if (level<3) query += " OR (" + COL_LEVEL + "=2 AND " + COL_POINTS + ">=" + points[1] + ")";
            if (level<2) query += " OR (" + COL_LEVEL + "=1 AND " + COL_POINTS + ">=" + points[0] + ")";
            query += ");";
        }
        Log.d(TAG, query);
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int res = cursor.getInt(0);
        cursor.close();
        return res;
    }

    /**
     * Walks every result row and calls the inherited getPersonById with its idPerson, discarding
     * what it returns.
     */
    public void allResults() {
        Cursor cursor = db.rawQuery("select * from result;", null);
        Log.d("Fromdb", "start");
        while(cursor.moveToNext()) {
            getPersonById(cursor.getLong(cursor.getColumnIndex("idPerson")));
        }
        cursor.close();
        Log.d("Fromdb", "end");
    }

    /**
     * Same walk over the trophies table, keyed by idPlayer.
     */
    public void allTrophiesEntries() {
        Cursor cursor = db.rawQuery("select * from " + TABLE_TROPHIES + ";", null);
        Log.d("Trophy entry", "start");
        while (cursor.moveToNext()) {
            getPersonById(cursor.getLong(cursor.getColumnIndex(COL_ID_PLAYER)));
        }
        cursor.close();
        Log.d("Trophy entry", "end");
    }

    /**
     * Appends an award entry; a null date is replaced by the current time. The date is written as
     * yyyy-MM-dd HH:mm:ss, the form the trophy queries compare as text.
     */
    public void awardTrophy(Trophy trophy, Date date, int idPlayer) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        ContentValues value = new ContentValues();
        if (date==null) {
            value.put(COL_DATE, sdf.format(new Date()));
        } else {
            value.put(COL_DATE, sdf.format(date));
        }
        value.put(COL_ID_PLAYER, idPlayer);
        value.put(COL_TROPHY_MNEMONIC, trophy.getMnemonic());
        value.put(COL_TYPE, VAL_AWARD);
        db.insert(TABLE_TROPHIES, null, value);
    }

    /**
     * Appends a remove entry for the trophy; earlier award entries remain in the table.
     */
    public void removeTrophy(Trophy trophy, Date date, int idPlayer) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        ContentValues value = new ContentValues();
        if (date==null) {
            value.put(COL_DATE, sdf.format(new Date()));
        } else {
            value.put(COL_DATE, sdf.format(date));
        }
        value.put(COL_ID_PLAYER, idPlayer);
        value.put(COL_TROPHY_MNEMONIC, trophy.getMnemonic());
        value.put(COL_TYPE, VAL_REMOVE);
        db.insert(TABLE_TROPHIES, null, value);
    }

    /**
     * Lists the mnemonic of every award entry the player has, so a trophy awarded twice appears
     * twice, and one removed later is still listed.
     */
    public ArrayList<String> getAwardedTrophies(int idPlayer) {
        ArrayList<String> result = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT " + COL_TROPHY_MNEMONIC + " FROM " + TABLE_TROPHIES
                + " WHERE " + COL_ID_PLAYER + "=" + idPlayer + " AND " + COL_TYPE + " = '" + VAL_AWARD + "';", null);
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /**
     * date('…') keeps only the day part, so every entry of this trophy for the player from the
     * start of that day on is deleted, both awards and removals.
     */
    public void deleteEntriesAfter(Trophy trophy, String date, int idPlayer) {
        String query = "DELETE FROM " + TABLE_TROPHIES + " WHERE " + COL_DATE + " >= date('" + date + "') AND "
                + COL_TROPHY_MNEMONIC + "='" + trophy.getMnemonic() + "' AND " + COL_ID_PLAYER + "=" + idPlayer + ";";
        db.execSQL(query);
    }

    /**
     * Empties result and trophies for all persons; the two walks that follow then run over the
     * emptied tables.
     */
    public void removeAll() {
        db.execSQL(DELETE_ALL_FROM_RESULT);
        db.execSQL("DELETE FROM trophies;");
        allResults();
        allTrophiesEntries();
    }

    /**
     * Reads the newest entry at or before date for this trophy and player. It returns true only
     * when that entry is an award, so an award followed by a removal before date gives false. date
     * must not be null, unlike in awardTrophy.
     */
    public boolean wasTrophyAwardedBefore(Trophy trophy, Date date, int idPlayer) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_TROPHIES + " WHERE " + COL_DATE + "<='" + sdf.format(date) + "' AND "
                + COL_TROPHY_MNEMONIC + "='" + trophy.getMnemonic() + "' AND " + COL_ID_PLAYER + "=" + idPlayer + " ORDER BY " + COL_DATE + " DESC;", null);
        if (cursor.getCount()==0) {
            cursor.close();
            return false;
        } else {
            // ORDER BY date DESC puts the most recent entry first; equal timestamps leave the
            // order to SQLite.
            cursor.moveToFirst();
            String type = cursor.getString(cursor.getColumnIndex(COL_TYPE));
            cursor.close();
            return type.equals(VAL_AWARD);
        }
    }

    /**
     * Returns the date text of the newest entry for this trophy and player, whether that entry is
     * an award or a removal, or null when there is none.
     */
    public String lastTimeAwarded(Trophy trophy, int idPlayer) {
        allTrophiesEntries();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_TROPHIES
                + " WHERE " + COL_ID_PLAYER + "=" + idPlayer
                + " AND " + COL_TROPHY_MNEMONIC + " = '" + trophy.getMnemonic() + "'"
                + " ORDER BY " + COL_DATE + " DESC;", null);
        String result;
        if (!cursor.moveToFirst()) {
            Log.e("LAST_TROPHY", "currentPerson " +Person.currentPerson.getServerId() +" personId " +idPlayer + " cursor empty " + trophy.getMnemonic());
            return null;
        } else {
            // Only the first row, the newest, is read.
            result = cursor.getString(cursor.getColumnIndex(COL_DATE));
            Log.d("LAST_TROPHY", "idPlayer " + idPlayer + " trophy " + trophy.getMnemonic() + " date " + result);
        }
        cursor.close();
        return result;
    }

    /**
     * The three contexts stored in result.context. Rows hold the constant names through toString
     * and valueOf, not the lower-case value strings.
     */
    public static enum ContextBreakTime {
        BREAK_TIME_FORCED("break_time_forced"),
        BREAK_TIME_EXTENDED("break_time_extended"),
        BREAK_TIME_VOLONTEER("break_time_volonteer");

        private final String value;

        private ContextBreakTime(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Chooses the context for a new game 52 result; any other game number returns null. With no
     * earlier result other than game 11, the answer is BREAK_TIME_VOLONTEER. When play since the
     * last completed game 52 row exceeds the break_time_delay resource, the answer is
     * BREAK_TIME_FORCED. If the latest result was a game 52 with context FORCED or EXTENDED,
     * EXTENDED is chosen while its age is within break_time_delay_to_extended; in every other case
     * VOLONTEER.
     */
    public ContextBreakTime getConTextBreakTime(int idPerson, int currentGameNumber) {
        ContextBreakTime contextBreakTime  = null;
        if( currentGameNumber == 52 ) {
            // The person's latest result, excluding game 11, is found by the highest id rather
            // than by creationDate.
            String createQuery = "SELECT * FROM " + TABLE_RESULT + " WHERE id=(SELECT max(id) FROM " + TABLE_RESULT + " WHERE " + COL_ID_PERSON + "=" + idPerson + " AND game!=11);";
            Cursor c = db.rawQuery(createQuery, null);
            if (!c.moveToFirst()) {
                contextBreakTime = ContextBreakTime.BREAK_TIME_VOLONTEER;
            } else {
                // This measure spans today only, and falls back to the whole day when no completed
                // game 52 row exists today.
                long playingDuration = getPlayingDurationAfterBreakTime(idPerson);
                if(  playingDuration > context.getResources().getInteger(R.integer.break_time_delay) ){
                    contextBreakTime = ContextBreakTime.BREAK_TIME_FORCED;
                } else {
                    // Positions 2 and 3 of SELECT * are creationDate and game in the
                    // TABLE_RESULT_CREATE column order.
                    if (c.getInt(3) == 52) {
                        String previousContexString = c.getString(c.getColumnIndexOrThrow(COL_CONTEXT));
                        // valueOf throws IllegalArgumentException if the stored context is not one
                        // of the three constant names.
                        if(previousContexString != null &&  !ContextBreakTime.valueOf(previousContexString).equals(ContextBreakTime.BREAK_TIME_VOLONTEER) ) {
                            int breakTimeDelayToExtended = context.getResources().getInteger(R.integer.break_time_delay_to_extended);
                            // The age is in milliseconds from the stored creationDate to now,
                            // parsed by parseDate from the other Tools class, and compared with
                            // the break_time_delay_to_extended resource.
                            Date creationDate = com.brimevel.tools.Tools.parseDate(c.getString(2));
                            long diff = new Date().getTime() - creationDate.getTime();
                            if (diff > breakTimeDelayToExtended) {
                                contextBreakTime = ContextBreakTime.BREAK_TIME_VOLONTEER;
                            } else {
                                contextBreakTime = ContextBreakTime.BREAK_TIME_EXTENDED;
                            }
                        } else {
                            contextBreakTime = ContextBreakTime.BREAK_TIME_VOLONTEER;
                        }
                    } else {
                        contextBreakTime = ContextBreakTime.BREAK_TIME_VOLONTEER;
                    }
                }
            }
            c.close();
        }

        return contextBreakTime;
    }



    /**
     * Counts completed results, excluding game 11, optionally for one person (a negative idPerson
     * means every person) and from dateFilter on. MOVES keeps only game 52, THINKS drops it, and
     * ALL adds no game filter.
     */
    public int getGamesCount(int idPerson, String dateFilter, ScoreFragmentTabs.FilterGames filterGames) {
        String condition = "SELECT count(id) FROM " + TABLE_RESULT + " WHERE (" + COL_GAME_INTERRUPTED + "=0 OR " + COL_GAME_INTERRUPTED + " IS NULL)" + " AND " + COL_GAME + "!=" + 11 ;

        if (idPerson >= 0) {
            condition += " AND " + COL_ID_PERSON + "=" + idPerson;
        }

        if (dateFilter != null) condition += " AND " + COL_CREATION_DATE + ">=\"" + dateFilter +"\"";

        // Any filter other than ALL or MOVES becomes game != 52.
        if (filterGames != ScoreFragmentTabs.FilterGames.ALL) {
            condition += " AND "+ COL_GAME + (filterGames == ScoreFragmentTabs.FilterGames.MOVES?"=":"!=") + 52;
        }

        condition += ";";
        Cursor cursor = db.rawQuery(condition, null);
        cursor.moveToFirst();
        int res = cursor.getInt(0);
        cursor.close();
        return res;


    }

    /**
     * Same filters as getGamesCount, returning the summed duration instead of a row count.
     */
    public int getTimeCount(int idPerson, String dateFilter, ScoreFragmentTabs.FilterGames filterGames) {
        String condition = "SELECT sum(duration) FROM " + TABLE_RESULT + " WHERE (" + COL_GAME_INTERRUPTED + "=0 OR " + COL_GAME_INTERRUPTED + " IS NULL)" + " AND " + COL_GAME + "!=" + 11 ;

        if (idPerson >= 0) {
            condition += " AND " + COL_ID_PERSON + "=" + idPerson;
        }

        if (dateFilter != null) condition += " AND " + COL_CREATION_DATE + ">=\"" + dateFilter +"\"";

        if (filterGames != ScoreFragmentTabs.FilterGames.ALL) {
            condition += " AND " + COL_GAME + (filterGames == ScoreFragmentTabs.FilterGames.MOVES?"=":"!=") + 52;
        }

        condition += ";";
        Cursor cursor = db.rawQuery(condition, null);
        cursor.moveToFirst();
        int res = cursor.getInt(0);
        cursor.close();
        return res;

    }

    /**
     * Counts completed game 52 rows whose context is BREAK_TIME_FORCED, with the same person, date
     * and game filters as getGamesCount.
     */
    public int getNumberOfBreakTimeForced(int idPerson, String dateFilter, ScoreFragmentTabs.FilterGames filterGames) {
        // The enum is concatenated through toString, its constant name, matching what
        // resultToContentValues stores. With a THINKS filter the added game != 52 cannot hold
        // together with game = 52, so the count is 0.
        String condition = "SELECT count(id) FROM " + TABLE_RESULT
                + " WHERE (" + COL_GAME_INTERRUPTED + "=0 OR " + COL_GAME_INTERRUPTED + " IS NULL)"
                + " AND " + COL_GAME + "=" + 52
                + " AND " + COL_CONTEXT + "=\"".concat(ContextBreakTime.BREAK_TIME_FORCED+"\"");

        if (idPerson >= 0) {
            condition += " AND " + COL_ID_PERSON + "=" + idPerson;
        }

        if (dateFilter != null) condition += " AND " + COL_CREATION_DATE + ">=\"" + dateFilter +"\"";

        if (filterGames != ScoreFragmentTabs.FilterGames.ALL) {
            condition += " AND "+ COL_GAME + (filterGames == ScoreFragmentTabs.FilterGames.MOVES?"=":"!=") + 52;
        }

        condition += ";";
        Cursor cursor = db.rawQuery(condition, null);
        cursor.moveToFirst();
        int res = cursor.getInt(0);
        cursor.close();
        return res;

    }

    /**
     * Averages the sums of break durations grouped by calendar day of creationDate.
     */
    public int  getAVGTimeDailyBreakTime(int idPerson, String dateFilter) {
        // The inner query sums completed game 52 durations per calendar day of creationDate, and
        // the outer query averages those day totals. Example: days with 300+200 and 100 give
        // avg(500, 100) = 300.
        String query = "SELECT avg(duration) FROM (SELECT sum(duration) AS duration FROM "  + TABLE_RESULT
                + " WHERE (" + COL_GAME_INTERRUPTED + "=0 OR " + COL_GAME_INTERRUPTED + " IS NULL) "
                + " AND " + COL_GAME + "=" +  52;

        if (idPerson >= 0) {
            query += " AND " + COL_ID_PERSON + "=" + idPerson;
        }

        if (dateFilter != null) query += " AND " + COL_CREATION_DATE + ">=\"" + dateFilter +"\"";

        // date() groups by calendar day, so several rows on one day form a single total.
        query += " GROUP BY date("+ COL_CREATION_DATE + "));";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        int res = cursor.getInt(0);
        cursor.close();
        return res;
    }

    /**
     * Divides the summed duration of every FORCED or EXTENDED row by the number of FORCED rows.
     * The count comes from a one-row subquery cross-joined with result. Example: FORCED durations
     * 100 and 200 plus an EXTENDED 60 give 360/2 = 180. Interrupted rows are not excluded here.
     */
    public int getAVGTimeBreakTimePerSession (int idPerson, String dateFilter) {
        // The person and date filters are added twice, once inside this subquery and once to the
        // outer query, so both counts use the same rows.
        String condition = "SELECT sum(duration)/ nbSession FROM result,(SELECT COUNT(*) as nbSession FROM " + TABLE_RESULT + " WHERE " + COL_CONTEXT +"=\""+ ContextBreakTime.BREAK_TIME_FORCED +"\"" ;

        if (idPerson >= 0) {
            condition += " AND " + COL_ID_PERSON + "=" + idPerson;
        }

        if (dateFilter != null) condition += " AND " + COL_CREATION_DATE + ">=\"" + dateFilter +"\"";

         // The outer filter accepts EXTENDED rows, while the divisor above counts only FORCED
         // ones.
         condition += ") as session " + " WHERE (" + COL_CONTEXT +"=\"" + ContextBreakTime.BREAK_TIME_FORCED + "\"" + " OR " + COL_CONTEXT +"=\"" + ContextBreakTime.BREAK_TIME_EXTENDED +"\")";

        if (idPerson >= 0) {
            condition += " AND " + COL_ID_PERSON + "=" + idPerson;
        }

        if (dateFilter != null) condition += " AND " + COL_CREATION_DATE + ">=\"" + dateFilter +"\"";

        condition += ";";

        Cursor cursor = db.rawQuery(condition, null);
        cursor.moveToFirst();
        int res = cursor.getInt(0);
        cursor.close();
        return res;

    }

    /**
     * Sums duration of every row carrying the given context name, with no interrupted or game
     * filter; a null context matches the text "null".
     */
    public int getTimeOfBreakTimeWithContext(int idPerson, String dateFilter, ContextBreakTime contextBreakTime) {
        String condition = "SELECT sum(duration) FROM " + TABLE_RESULT + " WHERE " + COL_CONTEXT +"=\""+ contextBreakTime +"\"";

        if (idPerson >= 0) {
            condition += " AND " + COL_ID_PERSON + "=" + idPerson;
        }

        if (dateFilter != null) condition += " AND " + COL_CREATION_DATE + ">=\"" + dateFilter +"\"";

        condition += ";";
        Cursor cursor = db.rawQuery(condition, null);
        cursor.moveToFirst();
        int res = cursor.getInt(0);
        cursor.close();
        return res;
    }


    /**
     * Returns (name, count) pairs, largest count first. Game rows other than 52 are named by
     * Game.getGameMnemoByNumber, and game 52 rows by their gameMode. ALL joins both queries with
     * UNION, so the ORDER BY sorts the combined rows. Names are lower-cased, and a null name
     * becomes a single space.
     */
    public ArrayList<Pair<String, Integer>> getNumberGamesByGames(int  idPerson, String dateFilter, ScoreFragmentTabs.FilterGames filterGames) {
        ArrayList<Pair<String, Integer>> list = new ArrayList<>();
        String condition = "";

        switch (filterGames) {
            case ALL:
                // UNION drops identical rows, but the two queries never overlap: one excludes game
                // 52 and the other keeps only game 52.
                condition = getNumberGamesThinks(idPerson, dateFilter)+" UNION "+
                        getNumberGamesMoves(idPerson, dateFilter);
                break;
            case MOVES:
                condition = getNumberGamesMoves(idPerson, dateFilter);
                break;
            case THINKS:
                condition = getNumberGamesThinks(idPerson, dateFilter);
                break;
        }

        // Appended after the whole query so that the ordering covers both halves of a UNION.
        condition += " ORDER BY numberGames DESC";

        Cursor cursor = db.rawQuery(condition, null);
        while (cursor.moveToNext()) {
            String gameMnemo;

            int gameNum = cursor.getInt(cursor.getColumnIndexOrThrow("theGame"));

            // Game 52 rows are grouped per gameMode, so each mode becomes its own entry named
            // after the mode.
            if (gameNum!= 52) {
                gameMnemo = Game.getGameMnemoByNumber(gameNum);
            } else {
                gameMnemo = cursor.getString(cursor.getColumnIndexOrThrow("gameMode"));
            }

            int res = cursor.getInt(cursor.getColumnIndexOrThrow("numberGames"));
            Log.e("getNumberGamesByGames", gameMnemo != null ? gameMnemo.toLowerCase() :" ");
            list.add(new Pair<>((gameMnemo != null ? gameMnemo.toLowerCase() :" "), res));
        }

        cursor.close();
        return  list;
    }

    /**
     * Turns the pairs into a map; entries whose names collide, such as several mapped to a single
     * space, keep the count of the last pair, the smallest, since the list is sorted by count
     * descending.
     */
    public HashMap<String, Integer> getNumberGamesByGamesMap(int  idPerson, String dateFilter, ScoreFragmentTabs.FilterGames filterGames) {
        HashMap<String, Integer> map = new HashMap<>();

        for (Pair<String, Integer> pair: getNumberGamesByGames(idPerson, dateFilter, filterGames)) {
           map.put(pair.first, pair.second);
        }

        return map;
    }

    /**
     * SQL for completed non-52 results per game number, skipping game 0 and 11. The gameMode
     * column in a grouped row comes from any one row of the group and is not read for these games.
     */
    private String getNumberGamesThinks(int  idPerson, String dateFilter) {
        String condition = "SELECT count(id) as numberGames,"+  COL_GAME + " as theGame,gameMode FROM " + TABLE_RESULT
                + " WHERE (" + COL_GAME_INTERRUPTED + "=0 OR " + COL_GAME_INTERRUPTED + " IS NULL) " + " AND " + COL_GAME + "!="
                + 52 + " AND " + COL_GAME + "!= 0" + " AND " + COL_GAME + "!=" + 11;

        if (idPerson >= 0) {
            condition += " AND " + COL_ID_PERSON + "=" + idPerson;
        }

        if (dateFilter != null) condition += " AND " + COL_CREATION_DATE + ">=\"" + dateFilter +"\"";

        condition += " GROUP BY theGame";

        return condition;
    }

    /**
     * SQL for completed game 52 results per non-null gameMode, with the same person and date
     * filters.
     */
    private String getNumberGamesMoves(int  idPerson, String dateFilter) {
        String condition = "SELECT count(id) as numberGames,"+  COL_GAME + " as theGame, gameMode FROM " + TABLE_RESULT
                + " WHERE (" + COL_GAME_INTERRUPTED + "=0 OR " + COL_GAME_INTERRUPTED + " IS NULL) "
                + " AND " + COL_GAME + "!= 0"
                + " AND " + COL_GAME + "="  + 52
                + " AND "+ COL_GAME_MODE +" IS NOT NULL ";

        if (idPerson >= 0) {
            condition += " AND " + COL_ID_PERSON + "=" + idPerson;
        }

        if (dateFilter != null) condition += " AND " + COL_CREATION_DATE + ">=\"" + dateFilter +"\"";

        condition += " GROUP BY " + COL_GAME_MODE;

        return condition;
    }

    /**
     * Counts completed results per level above 0, excluding game 11. Keys are shifted down by one,
     * so level 1 is stored under key 0, to serve as zero-based indexes.
     */
    public HashMap<Integer, Integer> getNumberGamesByLevel(int  idPerson, String dateFilter) {
        String condition = "SELECT count(id) as numberGames, "+ COL_LEVEL + " FROM "
                + TABLE_RESULT + " WHERE (" + COL_GAME_INTERRUPTED + "=0 OR " + COL_GAME_INTERRUPTED
                + " IS NULL) " + " AND " + COL_LEVEL + ">0" + " AND " + COL_GAME + "!=" + 11;

        if (idPerson >= 0) {
            condition += " AND " + COL_ID_PERSON + "=" + idPerson;
        }

        if (dateFilter != null) condition += " AND " + COL_CREATION_DATE + ">=\"" + dateFilter +"\"";

        condition += " GROUP BY "+ COL_LEVEL + ";";

        Cursor cursor = db.rawQuery(condition, null);
        HashMap<Integer, Integer> map = new HashMap<>();

        while (cursor.moveToNext()) {
            // The minus one turns the stored level into a zero-based key.
            int level = cursor.getInt(cursor.getColumnIndexOrThrow(COL_LEVEL))-1;
            int res = cursor.getInt(cursor.getColumnIndexOrThrow("numberGames"));
            map.put(level, res);
        }
        cursor.close();
        return  map;
    }

    /**
     * Averages successRate per level and divides by 10, with keys again zero-based. sum skips NULL
     * rates but count(id) counts every row, so rows without a rate pull the average down. Example:
     * rates 800, 600 and NULL give 1400/3 = 466, then 46 with integer columns.
     */
    public HashMap<Integer, Integer> getAVGGradeByLevel(int  idPerson, String dateFilter) {
        String condition = "SELECT (sum("+ COL_SUCCESS_RATE + ") / count(id) ) / 10 as average, "+ COL_LEVEL + " FROM " + TABLE_RESULT
                + " WHERE (" + COL_GAME_INTERRUPTED + "=0 OR " + COL_GAME_INTERRUPTED + " IS NULL) "
                + " AND " + COL_LEVEL + ">0" + " AND " + COL_GAME + "!=" + 11;

        if (idPerson >= 0) condition += " AND " + COL_ID_PERSON + "=" + idPerson;

        if (dateFilter != null) condition += " AND " + COL_CREATION_DATE + ">=\"" + dateFilter +"\"";

        condition += " GROUP BY "+ COL_LEVEL + ";";

        Cursor cursor = db.rawQuery(condition, null);
        HashMap<Integer, Integer> map = new HashMap<>();

        while (cursor.moveToNext()) {
            int level = cursor.getInt(cursor.getColumnIndexOrThrow(COL_LEVEL))-1;
            int res = cursor.getInt(cursor.getColumnIndexOrThrow("average"));
            map.put(level, res);
        }

        cursor.close();
        return  map;
    }

    /**
     * Averages successRate per calendar day, divided by 10, oldest day first. Each day's
     * yyyy-MM-dd from SQLite is reformatted with the device's default date format for display.
     */
    public ArrayList<Pair<String, Integer>> getAVGSuccessRateByDate(int  idPerson, String dateFilter) {
        ArrayList<Pair<String, Integer>> map = new ArrayList<>();
        // avg returns a real, so getInt later truncates the divided value; the grouping is by
        // date() so each day gives one pair.
        String condition = "SELECT date("+ COL_CREATION_DATE + ") as date, avg("+ COL_SUCCESS_RATE +") / 10 as average "
                + " FROM " + TABLE_RESULT + " WHERE (" + COL_GAME_INTERRUPTED + "=0 OR " + COL_GAME_INTERRUPTED + " IS NULL) "
                + " AND " + COL_GAME + "!=" + 11;

        if (idPerson >= 0) condition += " AND " + COL_ID_PERSON + "=" + idPerson;

        if (dateFilter != null)  condition += " AND " + COL_CREATION_DATE + ">=\"" + dateFilter +"\"";

        condition += " GROUP BY date("+ COL_CREATION_DATE + ")";
        condition += " ORDER BY "+ COL_CREATION_DATE +" ASC ;";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The default DateFormat instance follows the device locale, so the label text changes
        // with the language setting.
        DateFormat simpleFormatData = DateFormat.getDateInstance();

        Cursor cursor = db.rawQuery(condition, null);

        while (cursor.moveToNext()) {
            String dateString = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            Date date = null;

            try {
                date = format.parse(dateString);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }

            int average = cursor.getInt(cursor.getColumnIndexOrThrow("average"));

            // A day SQLite returns in an unexpected form makes parse fail, and the ParseException
            // is rethrown unchecked.
            map.add(new Pair<>(simpleFormatData.format(date), average));
        }

        cursor.close();
        return  map;
    }

}
