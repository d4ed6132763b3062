/*
 * Stores game content from the server in a local SQLite database and reads it back for play. The
 * content lives in per-language challenge tables named mnemo_lang, a CARD table of timeline cards,
 * and the audioDescription and audioFile tables for music clips. Every query method uses the db
 * field, so open() must run first and close() afterwards. The insert methods take JSON arrays and
 * insert each row; when a serverId already exists they update that row instead, inside one
 * transaction per table. The read methods build SQL, run it and map rows to ChallengeQuestion,
 * Card or AudioChallenge through the cursorTo methods.
 */
package com.teltano.games.legacy.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teltano.games.legacy.games.ChallengeQuestion;
import com.teltano.games.legacy.games.music.models.AudioChallenge;
import com.teltano.games.legacy.games.timeline.utils.Card;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.models.GamePersonInfo;
import com.teltano.stimart.common.models.Person;
import com.brimevel.platform.AppManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance wraps one DatabaseHelperResources. It holds the database it opened until close().
 */
public class ExtractorResources {
	
	/////////////////*****  LISTING *********\\\\\\\\\\\\\\\\\\
	public static final String COL_ID = "id";
	/**
	 * These names serve as SQL column names and, in the insert methods, as JSON keys (serverId,
	 * title, date, category and others). Renaming one changes both the schema and the parsing.
	 */
	public static final String COL_SERVER_ID = "serverId";
	public static final String COL_TITLE = "title";
	public static final String COL_LEVEL = "level";
	public static final String COL_CATEGORY = "category";
	public static final String COL_SUBCATEGORY = "subCategory";
	public static final String COL_BELONGSTO = "belongsTo";
	public static final String COL_LABEL = "label";
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_ANSWER = "answer";
	public static final String COL_OPTION1 = "option1";
	public static final String COL_OPTION2 = "option2";
	public static final String COL_OPTION3 = "option3";
	public static final String COL_EXPLANATION = "explanation";
	public static final String COL_DATE = "date";
	public static final String COL_AUTHOR = "author";
	public static final String COL_MNEMO = "mnemo";
	public static final String COL_FILENAME = "fileName";
	public static final String COL_AUDIO_FILENAME = "audioFileName";
	public static final String COL_IMAGE_FILENAME = "imageFileName";
	public static final String COL_SEX = "sex";
	public static final String COL_LEGALNOTICES = "legalNotices";
	public static final String COL_DESCRIPTION_EXTRA = "description_extra_lang";
	public static final String COL_TITLE_LANG_EXTRA = "title_extra_lang";
	public static final String COL_LANG = "lang";

	/**
	 * These fragments start with a space and are appended to "ALTER TABLE name" by getAlterScript.
	 * The two audioDescription constants are complete statements.
	 */
	protected static final String ALTER_TABLE_FOR_AUDIO_FILENAME = " ADD COLUMN audioFileName VARCHAR(80);";
	protected static final String ALTER_TABLE_FOR_IMAGE_FILENAME = " ADD COLUMN imageFileName VARCHAR(80);";
	protected static final String ALTER_TABLE_IMAGE_FILENAME = "ALTER TABLE audioDescription ADD COLUMN imageFileName VARCHAR(80);";

	protected static final String ALTER_TABLE_FOR_EXPLANATION = " ADD COLUMN explanation TEXT;";
	protected static final String ALTER_TABLE_AUDIO_DESCRIPTION = "ALTER TABLE audioDescription ADD COLUMN title_extra_lang VARCHAR(80);";

	/**
	 * These are column positions in TABLE_STRUCTURE order, from id at 0 to explanation at 12.
	 * cursorToChallenge reads SELECT * rows by these numbers, so they must change whenever that
	 * column order changes.
	 */
	public static final int NUM_COL_ID = 0;
	public static final int NUM_COL_SERVER_ID = 1;
	public static final int NUM_COL_LEVEL = 2;
	public static final int NUM_COL_CATEGORY = 3;
	public static final int NUM_COL_BELONGSTO = 4;
	public static final int NUM_COL_LABEL = 5;
	public static final int NUM_COL_ANSWER = 6;
	public static final int NUM_COL_OPTION1 = 7;
	public static final int NUM_COL_OPTION2 = 8;
	public static final int NUM_COL_OPTION3 = 9;
	public static final int NUM_COL_AUDIO_FILENAME = 10;
	public static final int NUM_COL_IMAGE_FILENAME = 11;
	public static final int NUM_COL_EXPLANATION = 12;
	
	protected static final String TAG = "ExtractorResources";

	private static int count;
	
	/**
	 * The database is null until open() assigns it, and close() closes it.
	 */
	protected SQLiteDatabase db;
	protected Context context;
	DatabaseHelperResources dbHelperResourcesGames;
	
	public ExtractorResources(Context context){
		this.context = context;
		this.dbHelperResourcesGames = new DatabaseHelperResources(context);
	}
	
	/**
	 * serverId is UNIQUE, which makes insertOrThrow fail on a repeated card so that
	 * insertCardsList switches to an update. cursorToCard reads columns 1 to 5 in this exact
	 * order.
	 */
	protected static final String TABLE_CARD_CREATE = "CREATE TABLE IF NOT EXISTS CARD (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, serverId INTEGER UNIQUE," +
			"fileName VARCHAR(30),title VARCHAR(80),date INTEGER,category VARCHAR(20)" +
			");";

	/**
	 * This is the shared body of every per-language challenge table, prefixed with a table name by
	 * getCreationScript. The UNIQUE serverId drives the update fallback in insertChallengesList.
	 */
	protected static final String TABLE_STRUCTURE = " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, serverId INTEGER UNIQUE" +
			",level INTEGER,category VARCHAR(20),belongsTo VARCHAR(20)" +
			",label,answer VARCHAR(80),option1 VARCHAR(80),option2 VARCHAR(80),option3 VARCHAR(80)" +
			",audioFileName VARCHAR(80),imageFileName VARCHAR(80),explanation TEXT " +
			");";
	
	public static final String TABLE_BREAKTIME = "breakTime";

	protected static final String TABLE_BREAKTIME_CREATE = "CREATE TABLE IF NOT EXISTS "+TABLE_BREAKTIME+"(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, mnemo VARCHAR(40),title VARCHAR(80)," +
			"title_extra_lang VARCHAR(80),category VARCHAR(20));";

	/**
	 * serverId is UNIQUE here but not in audioFile, so one description can own several file rows
	 * that share its serverId.
	 */
	protected static final String TABLE_AUDIO_DESCRIPTION_CREATE = "CREATE TABLE IF NOT EXISTS audioDescription (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, serverId INTEGER UNIQUE," +
			"title VARCHAR(80),category VARCHAR(20),subCategory VARCHAR(20),date INTEGER," +
			"author VARCHAR(40),sex CHAR(1),description TEXT,legalNotices TEXT,title_extra_lang VARCHAR(80),imageFileName VARCHAR(80)" +
			");";

	protected static final String TABLE_AUDIO_FILE_CREATE = "CREATE TABLE IF NOT EXISTS audioFile (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, serverId INTEGER," +
			"fileName TEXT" +
			");";
	
	/**
	 * For example, getCreationScript(getTableName("quiz", "en")) gives "CREATE TABLE IF NOT EXISTS
	 * quiz_en (id INTEGER ...".
	 */
	public static String getCreationScript(String tableName){
		return "CREATE TABLE IF NOT EXISTS "+tableName+TABLE_STRUCTURE;
	}
	
	/**
	 * The alter argument must begin with a space. With ALTER_TABLE_FOR_EXPLANATION and "quiz_en"
	 * the result is "ALTER TABLE quiz_en ADD COLUMN explanation TEXT;".
	 */
	public static String getAlterScript(String tableName, String alter){
		return "ALTER TABLE "+tableName+alter;
	}

	/**
	 * Every challenge method derives its table this way, so inserts and reads for mnemo "quiz" and
	 * lang "fr" both hit quiz_fr.
	 */
	public static String getTableName(String mnemo, String lang){
		return mnemo+"_"+lang;
	}
	
	/**
	 * This rebuilds the helper if it is missing and returns this, so a call can read new
	 * ExtractorResources(ctx).open().
	 */
	public ExtractorResources open(){
		if (dbHelperResourcesGames == null)
			dbHelperResourcesGames = new DatabaseHelperResources(context);
		db = dbHelperResourcesGames.getWritableDatabase();
		Log.d(TAG, "db open :"+db);
		return this;
	}

	public void close(){
		if (db!=null)db.close();
		if (dbHelperResourcesGames!=null) dbHelperResourcesGames.close();
		Log.d(TAG, "db close :"+db);
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor rawQuery(String query){
		return db.rawQuery(query,null);
	}
	
	/**
	 * First the inventory is split by language, then each language's list is written to its own
	 * table in one transaction. Objects whose language is not in the list are never stored. An
	 * element that fails JSON parsing is skipped.
	 */
	public void insertChallengesList(JSONArray inventory, String mnemo) {
		Log.d(TAG, "insertChallengesList");
		ArrayList<ArrayList<ChallengeQuestion>> arrayListChallengesLang = new ArrayList<ArrayList<ChallengeQuestion>>();
		int resId = context.getResources().getIdentifier(mnemo+"Languages", "array", context.getPackageName());
		String[] languages;
		// getIdentifier returns 0 when no string-array named mnemo + "Languages" exists. In that
		// case only the app's current language is loaded.
		if (resId != 0) languages = context.getResources().getStringArray(resId);
		else {
			languages = new String[]{AppManager.getAppManager().getLang()};
		}
		
		for (int i=0;i<languages.length;i++){
			ArrayList<ChallengeQuestion> list = new ArrayList<ChallengeQuestion>();
			// The inventory is reparsed once for every language. Each pass keeps only the
			// challenges whose getLang() matches.
			for (int index = 0; index < inventory.length(); index++) {
				try {
					ChallengeQuestion challenge = new ChallengeQuestion(inventory.getJSONObject(index));
					if (challenge.getLang().equals(languages[i])){
						list.add(challenge);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			arrayListChallengesLang.add(list);
		}
		for (int index=0;index<arrayListChallengesLang.size();index++){
			db.beginTransaction();
			String tableName = getTableName(mnemo, languages[index]);
			for (ChallengeQuestion challenge : arrayListChallengesLang.get(index)) {
				ContentValues value = new ContentValues();
				value.put(COL_SERVER_ID,challenge.getServerId());
				value.put(COL_LEVEL,challenge.getLevel());
				// The category is stored in lower case so that lookups compare consistently, while
				// a null category stays null.
				value.put(COL_CATEGORY,challenge.getCategory()!=null?challenge.getCategory().toLowerCase():challenge.getCategory());
				value.put(COL_BELONGSTO,challenge.getBelongsTo());
				value.put(COL_LABEL,challenge.getQuestion());
				// Option 0 always goes into the answer column, so the correct answer is whatever
				// sits at index 0 of the challenge's options.
				value.put(COL_ANSWER,challenge.getOption(0));
				value.put(COL_OPTION1,challenge.getOption(1));
				value.put(COL_OPTION2,challenge.getOption(2));
				value.put(COL_OPTION3,challenge.getOption(3));
				value.put(COL_AUDIO_FILENAME, challenge.getAudioFileName());
				value.put(COL_IMAGE_FILENAME,challenge.getImageFileName());
				value.put(COL_EXPLANATION,challenge.getExplanation());
				try{
					db.insertOrThrow(tableName,null,value);
				}catch(SQLiteConstraintException sce){
					// A constraint failure here comes from a repeated serverId, so the existing
					// row with that serverId is overwritten with the new values.
					db.update(tableName, value, COL_SERVER_ID+" = "+value.get(COL_SERVER_ID), null);
	
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * serverId is a comma-separated list placed inside IN(...), so "4,7,9" removes three rows.
	 */
	public void deleteChallengeByListId(String mnemo, String lang, String serverId) {
		String tableName = getTableName(mnemo, lang);
		String query = "delete from "+tableName+" where "+COL_SERVER_ID+" in("+serverId+")";
		Log.d(TAG, query);
		db.execSQL(query);
	}

	/**
	 * This returns the local ids of the given serverIds as a comma-separated string, such as
	 * "3,8". isLast keeps a trailing comma off the end, and no matches give an empty result.
	 */
	public String getChallengeIdByListServerId(String mnemo, String lang, String serverId) {
		Log.d(TAG, "selectChallengeIdByListServerId");
		String tableName = getTableName(mnemo, lang);
		String query = "SELECT "+COL_ID+" FROM "+tableName+" where "+COL_SERVER_ID+" in("+serverId+")";
		Cursor c = db.rawQuery(query, null);
		String res = "";
		while (c.moveToNext()){
			if (c.isLast()) res+=String.valueOf(c.getInt(0));
			else res+=String.valueOf(c.getInt(0))+",";
		}
		if(c != null) c.close();
		return res;
	}

	/**
	 * This returns null for an empty cursor. An unmoved cursor is moved to its first row, while a
	 * positioned cursor is read in place, which lets the loops below call it after moveToNext. It
	 * needs SELECT * rows in TABLE_STRUCTURE order.
	 */
	public ChallengeQuestion cursorToChallenge(Cursor c){
		if (c.getCount()==0) return null;
		if (c.getPosition()==-1) c.moveToFirst();
		ChallengeQuestion challenge = new ChallengeQuestion();
		challenge.setId(c.getInt(NUM_COL_ID));
		challenge.setServerId(c.getInt(NUM_COL_SERVER_ID));
		challenge.setLevel(c.getInt(NUM_COL_LEVEL));
		challenge.setCategory(c.getString(NUM_COL_CATEGORY)!=null?c.getString(NUM_COL_CATEGORY).toLowerCase():c.getString(NUM_COL_CATEGORY));
		challenge.setQuestion(c.getString(NUM_COL_LABEL));
		challenge.setOption(0,c.getString(NUM_COL_ANSWER));
		challenge.setOption(1,c.getString(NUM_COL_OPTION1));
		challenge.setOption(2,c.getString(NUM_COL_OPTION2));
		challenge.setOption(3,c.getString(NUM_COL_OPTION3));
		challenge.setAudioFileName(c.getString(NUM_COL_AUDIO_FILENAME));
		challenge.setImageFileName(c.getString(NUM_COL_IMAGE_FILENAME));
		challenge.setExplanation(c.getString(NUM_COL_EXPLANATION));
		return challenge;
	}
	
	public boolean existsInDatabase(int serverId, String tableName) {
		Cursor c = db.query(tableName, new String[]{COL_ID}, COL_SERVER_ID+" = "+serverId, null, null, null, null);
		boolean i = c.getCount()>0;
		c.close();
		return i;
	}

	/**
	 * This returns -1 only when the cursor has no row. count(*) without GROUP BY yields a single
	 * row, so the usual result is the count itself.
	 */
	public int getNbChallenges(int level, String mnemo, String lang){
		String tableName = getTableName(mnemo, lang);
		String query = "SELECT count(*) FROM "+tableName+" where "+ COL_LEVEL+" = "+level;
		Cursor c = db.rawQuery(query, null);
		int count = -1;
		if (c.getCount()==0) return count;
		if (c.getPosition()==-1) c.moveToFirst();
		count = c.getInt(0);
		if(c != null)c.close();
		return count;
	}

	public String getChallengeTableName(String mnemo, String lang) {
		return getTableName(mnemo,lang);
	}

	/**
	 * This picks count random challenges at the level. It returns null when fewer exist, for
	 * example 7 rows for count 10.
	 */
	public ChallengeQuestion[] getChallenges(int level, int count, String mnemo, String lang) {
		String tableName = getTableName(mnemo, lang);
		ArrayList<ChallengeQuestion> listChallenges = new ArrayList<ChallengeQuestion>();
		String query = "SELECT * FROM "+tableName+" where "+ COL_LEVEL+" = "+level+" order by random() limit "+count;
		Cursor c = db.rawQuery(query, null);
		while (c.moveToNext()){
			listChallenges.add(cursorToChallenge(c));
		}
		if(c != null)c.close();
		return listToArray(listChallenges, count);
	}
	
	/**
	 * Each round asks for the missing number of challenges, offset by how many are already
	 * collected. An empty round gives up and returns null instead of looping forever.
	 */
	public ChallengeQuestion[] getChallenges(Person person, int level, int count, String mnemo, String lang){
		ArrayList<ChallengeQuestion> listChallenge = new ArrayList<ChallengeQuestion>();
		while (listChallenge.size()!=count){
			ArrayList<ChallengeQuestion> found = getArrayListOfChallenges(person, level, count-listChallenge.size(), mnemo, lang, listChallenge.size());
			if (found.isEmpty()) return null;
			listChallenge.addAll(found);
		}
		return listToArray(listChallenge, count);
	}

	/**
	 * This returns null when the list is empty or shorter than count. Otherwise it copies the list
	 * into an array of length count.
	 */
	private static ChallengeQuestion[] listToArray(ArrayList<ChallengeQuestion> list, int count){
		int size = list.size();
		if (size!=0&&size>=count){
			ChallengeQuestion[] arrayChallenges = new ChallengeQuestion[count];
			int index=0;
			for (ChallengeQuestion challenge : list){
				arrayChallenges[index]=challenge;
				index++;
			}
			return arrayChallenges;
		}
		return null;
	}
	
	/**
	 * This keeps a shuffled, comma-separated list of local ids in the GamePersonInfo info1 field
	 * for this person, level and lang, saves it back, and loads count challenges starting at
	 * offset in that list.
	 */
	private ArrayList<ChallengeQuestion> getArrayListOfChallenges(Person person, int level, int count, String mnemo, String lang, int offset){
		String tableName = getTableName(mnemo, lang);
		ArrayList<ChallengeQuestion> listChallenges = new ArrayList<ChallengeQuestion>();
		String query = null;
		String where = "";
		String info1 = null;
		
		ExtractorGames gamesDao = new ExtractorGames(context);
		gamesDao.open();
		// The same (person, 3, level, lang) key is passed to setGamePersonInfo below, so the saved
		// list is found again on the next call.
		GamePersonInfo gpi = gamesDao.getGamePersonInfo(person, 3, level, null, lang);
		gamesDao.close();
		int id = -1;
		if (gpi!=null){
			id = gpi.getId();
			info1 = gpi.getInfo1();
		}
		
		// A leading comma is dropped so that split and the NOT IN clause don't see an empty first
		// entry.
		if (info1!=null&&info1.indexOf(",")==0)
			info1 = info1.substring(1);
		// With no stored list, group_concat returns one row holding every id at this level in
		// random order, for example "12,4,30".
		if (info1==null||info1.equals("")){
			where = "";
			query = "SELECT group_concat("+ COL_ID+") FROM (" +
					"SELECT "+ COL_ID+" FROM "+tableName+
					" where "+ COL_LEVEL+" = "+level+where+" order by random()" +
					")";
		}else {
			
			
			String[] infos = info1.split(",");
			// A stored list shorter than count gets topped up with shuffled ids that are not in it
			// yet. A list that is long enough leaves query null, and the stored order is reused
			// unchanged.
			if (infos.length<count){
				where = " and "+COL_ID+" not in ("+info1+")";
				query = "SELECT group_concat("+ COL_ID+") FROM (" +
						"SELECT "+ COL_ID+" FROM "+tableName+
						" where "+ COL_LEVEL+" = "+level+where+" order by random()" +
						")";
			}
		}
		
		if (query!=null){
			Log.d("query", "#########   query = "+query);
			Cursor c = db.rawQuery(query, null);
			while (c.moveToNext()){
				// group_concat yields a null column when no row matches. With an empty info1, that
				// keeps info1 null, and the check below returns an empty list.
				if (info1==null||info1.equals("")){
					info1 = c.getString(0);
					continue;
				}
				// This appends the new ids. For example, stored "5" plus "8,1,4" becomes
				// "5,8,1,4".
				info1 += ","+c.getString(0);
			}
			if(c != null)c.close();
			// Too few ids to fill the request gives an empty list, which makes the person-based
			// getChallenges return null.
			if (info1==null||info1.split(",").length<count){
				return new ArrayList<ChallengeQuestion>();
			}
			// gamesDao was closed after the first read, so it has to be reopened before saving. An
			// existing record is updated in place, and otherwise a new one is created and kept.
			gamesDao.open();
			if (gpi!=null){
				gpi.setInfo1(info1);
				gamesDao.setGamePersonInfo(id, person, 3, level, info1, null, lang);
			}
			else gpi = gamesDao.setGamePersonInfo(id, person, 3, level, info1, null, lang);
			gamesDao.close();
		}
		person.setGamePersonInfo(gpi);

		// This takes count ids starting at offset. For example, with info1 "5,8,1,4", count 2 and
		// offset 1, ids becomes "8,1".
		String[] infos = info1.split(",");
		String ids = "";
		int index=0;
		while(index<count){
			if (ids.length()>0) {
				ids+=",";
			}
			ids+=infos[offset+index];
			index++;
		}
		Log.d("info1", "#########   info1 = "+info1);
		Log.d("info1", "#################### limit : "+count+","+infos.length);
		
		Log.d("idsList", "idsList = "+ids);
		query = "SELECT * FROM "+tableName+" where "+ COL_ID+" in ("+ids+")";
		Cursor c = db.rawQuery(query, null);
		while (c.moveToNext()){
			listChallenges.add(cursorToChallenge(c));
		}
		if(c != null)c.close();
		return listChallenges;
	}
	
	/**
	 * The result is null when no row has this id.
	 */
	public ChallengeQuestion getChallengeById(int id, String tableName) {
		Cursor cursor = db.query(tableName, null, COL_ID+" = "+id, null, null, null, null);
		ChallengeQuestion challengeQuestion = cursorToChallenge(cursor);
		cursor.close();
		return challengeQuestion;
	}

	public ChallengeQuestion getChallengeByServerId(int serverId, String tableName) {
		Cursor cursor = db.query(tableName, null, COL_SERVER_ID+" = "+serverId, null, null, null, null);
		ChallengeQuestion challengeQuestion = cursorToChallenge(cursor);
		cursor.close();
		return challengeQuestion;
	}
	
	/**
	 * serverId and date fall back to 0 when absent. The file name comes from the JSON key
	 * "filename" in lower case.
	 */
	public void insertCardsList(JSONArray inventory) {
		Log.d(TAG, "insertCardsList");
		db.beginTransaction();
		for (int index = 0; index < inventory.length(); index++) {
			try {
				JSONObject cardJSON = inventory.getJSONObject(index);
				ContentValues value = new ContentValues();
				value.put(COL_SERVER_ID,cardJSON.optInt(COL_SERVER_ID,0));
				value.put(COL_FILENAME,cardJSON.optString("filename", null));
				value.put(COL_TITLE,cardJSON.optString(COL_TITLE, null));
				value.put(COL_DATE,cardJSON.optInt(COL_DATE, 0));
				value.put(COL_CATEGORY,cardJSON.optString(COL_CATEGORY, null));
				try{
					// A repeated serverId breaks the UNIQUE constraint. The card with that
					// serverId is then updated instead.
					db.insertOrThrow("CARD",null,value);
				}catch(SQLiteConstraintException sce){
					db.update("CARD", value, COL_SERVER_ID+" = "+value.get(COL_SERVER_ID), null);
		
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * This reads CARD columns 1 to 5 by position, so it needs SELECT * on CARD. The local id is
	 * not copied.
	 */
	public Card cursorToCard(Cursor c){
		if (c.getCount()==0) return null;
		if (c.getPosition()==-1) c.moveToFirst();
		Card card = new Card();
		card.setServerId(c.getInt(1));
		card.setFileName(c.getString(2));
		card.setTitle(c.getString(3));
		card.setDate(c.getInt(4));
		card.setCategory(c.getString(5));
		return card;
	}
	
	/**
	 * This expects the six columns of the self-join in getPairsOfCards: file name, title and date
	 * for card a, then the same for card b.
	 */
	public Card[] cursorToPairOfCards(Cursor c){
		if (c.getCount()==0) return null;
		if (c.getPosition()==-1) c.moveToFirst();
		Card[] cards = new Card[2];
		cards[0] = new Card();
		cards[0].setFileName(c.getString(0));
		cards[0].setTitle(c.getString(1));
		cards[0].setDate(c.getInt(2));
		
		cards[1] = new Card();
		cards[1].setFileName(c.getString(3));
		cards[1].setTitle(c.getString(4));
		cards[1].setDate(c.getInt(5));
		return cards;
	}
	
	public ArrayList<Card> getCards(int number, String category){

		ArrayList<Card> cards = new ArrayList<Card>();

		String query = "";
		// The category is upper-cased and has its quotes doubled before it goes into the literal.
		// For example, rock'n becomes 'ROCK''N'.
		if (category!=null) query = "SELECT * FROM CARD where "+ COL_CATEGORY+"='"+convertString(category.toUpperCase())+"'";
		else query = "SELECT * FROM CARD";

		// Grouping by filename leaves one row per file name, so the same image is not returned
		// twice.
		query+=" group by filename";
		query+=" order by random()";
		// A number of -1 means no limit.
		if (number!=-1) query += " limit "+number;

		Log.d("query", query);
		Cursor c = db.rawQuery(query, null);

		while (c.moveToNext()){
			cards.add(cursorToCard(c));
		}

		if(c != null)c.close();
		return cards;
	}

	/**
	 * This pairs two different cards with different dates. With limitDate, the dates must also
	 * differ by less than 50 in either direction.
	 */
	public Card[][] getPairsOfCards(int number, String category, boolean limitDate){

		Card[][] pairs = new Card[number][2];
		String query = "";
		if (limitDate){
			query = "SELECT a.filename, a.title, a.date, b.filename, b.title, b.date"
			+" FROM CARD a, CARD b where a.id != b.id and a.date != b.date and (a.date - b.date) < 50 and (b.date - a.date) < 50";
		}
		else {
			query = "SELECT a.filename, a.title, a.date, b.filename, b.title, b.date"
			+" FROM CARD a, CARD b where a.id != b.id and a.date != b.date";
		}
		// Both cards are held to the same category by requiring b's category to equal a's.
		if (category!=null) query+=" and a."+COL_CATEGORY+"='"+convertString(category.toUpperCase())+"' and b."+COL_CATEGORY+" = a."+COL_CATEGORY;

		query+=" order by random() limit "+number;
		Log.d("query", query);
		Cursor c = db.rawQuery(query, null);
		int index = 0;
		while (c.moveToNext()){
			Card[] cards = cursorToPairOfCards(c);
			pairs[index][0]=cards[0];
			pairs[index][1]=cards[1];
			index++;
			Log.d("query cards","card 1 :"+cards[0]);
			Log.d("query cards","card 2 :"+cards[1]);
		}
		if (c != null)c.close();
		// When the date-limited query finds fewer pairs than requested, the call runs once more
		// without the limit. If that still falls short, the remaining slots stay null.
		if (limitDate&&index<number) {
			pairs = getPairsOfCards(number, category, false);
		}
		return pairs;
	}

	/**
	 * This inserts or updates one audioDescription row per JSON item and stores its file names as
	 * separate audioFile rows.
	 */
	public void insertAudiosList(JSONArray inventory) {
		Log.d(TAG, "insertAudiosList");
		db.beginTransaction();
		for (int index = 0; index < inventory.length(); index++) {
			try {
				JSONObject cardJSON = inventory.getJSONObject(index);
				ContentValues value = new ContentValues();
				ContentValues audioFile = new ContentValues();
				value.put(COL_SERVER_ID,cardJSON.optInt(COL_SERVER_ID,0));
				value.put(COL_TITLE,cardJSON.optString(COL_TITLE, null));
				value.put(COL_CATEGORY,cardJSON.optString(COL_CATEGORY, null));
				value.put(COL_SUBCATEGORY,cardJSON.optString(COL_SUBCATEGORY, null));
				value.put(COL_DATE,cardJSON.optInt(COL_DATE, 0));
				value.put(COL_AUTHOR,cardJSON.optString(COL_AUTHOR, null));
				value.put(COL_SEX,cardJSON.optString(COL_SEX, null));
				value.put(COL_DESCRIPTION,cardJSON.optString(COL_DESCRIPTION, null));
				value.put(COL_LEGALNOTICES,cardJSON.optString(COL_LEGALNOTICES, null));
				value.put(COL_TITLE_LANG_EXTRA,cardJSON.optString("titleExtra", null));
				value.put(COL_IMAGE_FILENAME,cardJSON.optString("imageFilename", null));

				////////////////*****  audioFile *******\\\\\\\\\\\\\\\\\\\\\
				audioFile.put(COL_SERVER_ID,cardJSON.optInt(COL_SERVER_ID,0));
				try{
					db.insertOrThrow("audioDescription",null,value);
				}catch(SQLiteConstraintException sce){
					db.update("audioDescription", value, COL_SERVER_ID+" = "+value.get(COL_SERVER_ID), null);
					// On a repeated serverId, the description is updated and its old file rows are
					// deleted, so the file list below replaces the stored one.
					db.delete("audioFile", COL_SERVER_ID+" = "+value.get(COL_SERVER_ID), null);
				}
				try{
					// The "filename" value is split on commas, so "a.mp3,b.mp3" becomes two
					// audioFile rows that share the serverId.
					String[] fileNames =  cardJSON.optString("filename", "").split(",");
					for (int i=0;i<fileNames.length;i++){
						audioFile.put(COL_FILENAME, fileNames[i]);
						db.insertOrThrow("audioFile",null,audioFile);
					}
				}catch(SQLiteConstraintException sce){
					// No update
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Columns are looked up by name, so this works on the join in the audio getChallenges that
	 * appends fileName. The file name is prefixed with the audio directory path.
	 */
	public AudioChallenge cursorToAudioChallenge(Cursor c){
		AudioChallenge audio = new AudioChallenge();
		audio.setId(c.getInt(c.getColumnIndex(COL_ID)));
		audio.setServerId(c.getInt(c.getColumnIndex(COL_SERVER_ID)));
		audio.setTitle(c.getString(c.getColumnIndex(COL_TITLE)));
		audio.setAudioFileName(AppResourcesManager.getAppResourcesManager().getPathAudios()+c.getString(c.getColumnIndex(COL_FILENAME)));
		audio.setCategory(c.getString(c.getColumnIndex(COL_CATEGORY)));
		audio.setSubCategory(c.getString(c.getColumnIndex(COL_SUBCATEGORY)));
		audio.setDate(c.getInt(c.getColumnIndex(COL_DATE)));
		audio.setSinger(c.getString(c.getColumnIndex(COL_AUTHOR)));
		audio.setSex(c.getString(c.getColumnIndex(COL_SEX)));
		audio.setDescription(c.getString(c.getColumnIndex(COL_DESCRIPTION)));
		audio.setLegalNotices(c.getString(c.getColumnIndex(COL_LEGALNOTICES)));
		audio.setTitleLangExtra(c.getString(c.getColumnIndex(COL_TITLE_LANG_EXTRA)));
		audio.setImageFileName(c.getString(c.getColumnIndex(COL_IMAGE_FILENAME)));
		return audio;
	}

	/**
	 * Audio files are shuffled within each serverId and grouped by serverId, so each description
	 * joins a single file row. queryPart sits before ORDER BY, so it must be empty or a WHERE
	 * clause on audioFile. categories is a ready SQL list.
	 */
	public ChallengeQuestion[] getChallenges(int nbOfQuestions, int nbOfAnswers, String categories, boolean isTypeBySingers, String queryPart, boolean hasTitleLangExtra) {
		
		AudioChallenge[] pairs = new AudioChallenge[nbOfAnswers];
		String query = "select audioDescription.*, randAudioFile."+COL_FILENAME+" from audioDescription, " +
				"(select * from (select * from audioFile "+queryPart+
				" order by "+COL_SERVER_ID+", random()) group by "+COL_SERVER_ID+") as randAudioFile" +
				" where audioDescription.serverId = randAudioFile.serverId" +
				" and "+COL_CATEGORY+" in ("+categories+") order by random() limit "+nbOfAnswers;
		Log.d(TAG, query);
		Cursor c = db.rawQuery(query, null);
		int index = 0;
		while (c.moveToNext()){
			AudioChallenge audio = cursorToAudioChallenge(c);
			setOptionsForChallenge(audio,nbOfQuestions, isTypeBySingers, hasTitleLangExtra);
			pairs[index]=audio;
			index++;
		}
		if (c != null)c.close();

		// This returns null unless exactly nbOfAnswers descriptions matched, so callers never get
		// a partly filled array.
		if (index < nbOfAnswers) return null;
		
		return pairs;
	}
	
	/**
	 * Option 0 gets the right answer, either the singer or the title. Options 1 to 3 get
	 * distractors taken from other audioDescription rows.
	 */
	public void setOptionsForChallenge(AudioChallenge pair, int nbOfQuestions, boolean isTypeBySingers, boolean hasTitleLangExtra){
		
		boolean bySinger = false;
		// Singer mode applies only when a single question is asked.
		if (isTypeBySingers&&nbOfQuestions==1) {
			bySinger = true;
		}
		String category = pair.getCategory();
		String singer = pair.getSinger();
		String sex = pair.getSex();
		String subCategory = pair.getSubCategory();
		int id = pair.getId();
		// With nbOfQuestions of 1, all three distractors come from other subcategories. Otherwise
		// the first query takes 4-n rows from other subcategories and the second takes n-1 rows
		// from the same subcategory. With n = 2, that gives 2 + 1 = 3 distractors.
		String[] queries = new String[nbOfQuestions==1?1:2];
		String[][] queryArgs = new String[queries.length][];
		// The sex filter is added only when sex is known. queryArgs adds sex in the same case, so
		// the placeholders and arguments stay aligned.
		String sexPart = sex!=null?" and "+COL_SEX+" = ?":"";
		int remaining = 4-nbOfQuestions;
		if (bySinger) {
			// Grouping by author gives each distractor singer once, and no distractor matches the
			// correct singer.
			queries[0] = "SELECT "+COL_AUTHOR+", "+COL_TITLE+", "+COL_TITLE_LANG_EXTRA
				+" from audioDescription where "+COL_CATEGORY+" = ? and "+COL_AUTHOR+" != ? "+sexPart+" and "+COL_SUBCATEGORY+" != ? group by "+COL_AUTHOR+" order by random() limit "
				+remaining;
			// String.valueOf turns a null category or subCategory into the text "null", which is
			// bound as an ordinary value.
			queryArgs[0] = sex!=null
				? new String[]{String.valueOf(category), singer, sex, String.valueOf(subCategory)}
				: new String[]{String.valueOf(category), singer, String.valueOf(subCategory)};
		}
		else {
			queries[0] = "SELECT "+COL_AUTHOR+", "+COL_TITLE+", "+COL_TITLE_LANG_EXTRA+" from audioDescription where "+COL_CATEGORY+" = ? and "+COL_SUBCATEGORY+" != ? order by random() limit "+remaining;
			queryArgs[0] = new String[]{String.valueOf(category), String.valueOf(subCategory)};
		}
		
		Log.d(TAG, "first query : "+queries[0]);
		if (queries.length==2){
			// Excluding the row's own id keeps the correct answer out of the same-subcategory
			// distractors.
			queries[1] = "SELECT "+COL_AUTHOR+", "+COL_TITLE+", "+COL_TITLE_LANG_EXTRA+" from audioDescription where "+COL_CATEGORY+" = ? and "+COL_SUBCATEGORY+" = ? and "+COL_ID+" != "
			+id+" order by random() limit "
			+(nbOfQuestions-1);
			queryArgs[1] = new String[]{String.valueOf(category), String.valueOf(subCategory)};
			Log.d(TAG, "second query : "+queries[1]);
		}
		String[] allOptions = new String[3];
		String[] allOptionsTitleExtra = null;
		if (hasTitleLangExtra){
			allOptionsTitleExtra = new String[3];
		}
		int index = 0;
		for (int i=0;i<queries.length;i++){
			Cursor c = db.rawQuery(queries[i], queryArgs[i]);
			while (c.moveToNext()){
				// Singer mode reads the author column, and otherwise the title is read. When the
				// queries return fewer than three rows, the remaining options stay null.
				allOptions[index] = bySinger?c.getString(0):c.getString(1);
				if (!bySinger&&hasTitleLangExtra) allOptionsTitleExtra[index] = c.getString(2);
				Log.d("All options", allOptions[index]);
				index++;
			}
			if (c != null)c.close();
		}
		
		pair.setOption(0, bySinger?pair.getSinger():pair.getTitle());
		for (int i=0;i<allOptions.length;i++){
			pair.setOption(i+1, allOptions[i]);
		}
		
		// allOptionsTitleExtra exists only when hasTitleLangExtra is set. In singer mode its
		// entries stay null.
		if (hasTitleLangExtra){
			pair.setOptionLangExtra(0, pair.getTitleLangExtra());
			for (int i=0;i<allOptionsTitleExtra.length;i++){
				pair.setOptionLangExtra(i+1, allOptionsTitleExtra[i]);
			}
		}
		
	}
	
	/**
	 * Doubling single quotes lets the text sit inside an SQL string literal. For example, it's
	 * becomes it''s.
	 */
	public static String convertString(String str){
		str = str.replace("'", "''");
		return str;
	}
	
	/**
	 * This removes every row of the table whose serverId matches.
	 */
	public void deleteElementMedia(String tableName, int serverId){
		db.delete(tableName, COL_SERVER_ID+" = "+serverId, null);
	}

	public void truncateTable(String tableName) {
	}
}
