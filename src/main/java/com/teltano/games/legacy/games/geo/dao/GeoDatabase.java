/*
 * Reads the geography game's SQLite data, made of locations grouped by a belongsTo value and clues
 * linked to them by locationId. Text columns carry a language suffix, such as name_<lang> or
 * value_<lang>, so every lang passed in must match an existing column suffix. getLocations draws
 * the question set, and getClues feeds Clue.filterCluesByLevel. generateAlternatives builds wrong
 * answers by walking the comma-separated 'nearbyState' clue values outward through getAlternatives
 * and getAllNeighbours, then tops up with random names from generateRandomAnswer when too few
 * neighbours turn up. Every query goes through the inherited myDataBase.
 */
package com.teltano.games.legacy.games.geo.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltano.games.legacy.games.GameDatabase;
import com.teltano.games.legacy.games.geo.models.Clue;
import com.teltano.games.legacy.games.geo.models.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class GeoDatabase extends GameDatabase {

    private static final String TAG = "GeoDatabase";
    public static final String DB_NAME = "location.sqlite";
    public static final int DB_VERSION = 1;

    private static final String LOCATION_ID_COL_NAME = "locationId";
    private static final String ALTERNATIVE_NAME_COL_NAME = "alternativeName";
    private static final String KML_FILE_NAME_COL_NAME = "kmlFileName";
    private static final String ID_COL_NAME = "id";
    private static final String NAME_COL_NAME = "name";
    private static final String BELONGS_TO_COL_NAME = "belongsTo";
    private static final String CATEGORY_COL_NAME = "category";
    private static final String LANG_COL_NAME = "lang";

    public static final String TABLE_CLUE = "clue";
    public static final String TABLE_LOCATION = "location";

    private int maxDepth = 10 ;

    public GeoDatabase(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    /**
     * Returns the smallest location id in the group, or 0 when the group has no rows, because id
     * keeps its starting value if the cursor is empty.
     */
    public int getFirstLocationId(String belongsTo){
        Cursor cursor = myDataBase.rawQuery("SELECT " + ID_COL_NAME + " FROM " + TABLE_LOCATION + " WHERE " + BELONGS_TO_COL_NAME + " =? ORDER BY " + ID_COL_NAME + " LIMIT 1", new String[]{String.valueOf(belongsTo)});

        int id=0;

        while (cursor.moveToNext()){
            id =  cursor.getInt(cursor.getColumnIndex(ID_COL_NAME));
        }
        cursor.close();
        return id ;
    }

    /**
     * Maps each location's KML file name to its name in the requested language; if two rows share
     * a file name, the later row's name overwrites the earlier one.
     */
    public HashMap<String,String> buildKmlNameToDisplayName(String belongsTo, String lang){
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_LOCATION + " WHERE " + BELONGS_TO_COL_NAME + " =?", new String[]{String.valueOf(belongsTo)});
        HashMap<String,String> kmlFileNameToName = new HashMap<>();
        String langName = NAME_COL_NAME+"_"+lang;
        while (cursor.moveToNext()){
            kmlFileNameToName.put(
                    cursor.getString(cursor.getColumnIndex(KML_FILE_NAME_COL_NAME)),
                    cursor.getString(cursor.getColumnIndex(langName))
            );
        }
        cursor.close();
        return kmlFileNameToName ;
    }

    /**
     *
     * @param numberOfLocations
     * @param lang
     * @return la liste "numberOfLocations" localisations prises aléatoirement dans la base de données
     */
    public Location[] getLocations(int numberOfLocations, String belongsTo, String lang){
        // A count of -1 loads the whole group in table order; any other count draws that many rows
        // in random order, so two calls usually return different subsets.
        Cursor cursor ;
        if (numberOfLocations == -1){ // cas ou l'on veut récupérer toutes les réponses possibles
            cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_LOCATION + " WHERE " + BELONGS_TO_COL_NAME + " =?", new String[]{String.valueOf(belongsTo)});
        }
        else{
            cursor = myDataBase.rawQuery("SELECT * FROM " + TABLE_LOCATION + " WHERE " + BELONGS_TO_COL_NAME + " =? ORDER BY random() LIMIT " + numberOfLocations, new String[]{String.valueOf(belongsTo)});
        }
        Log.d(TAG, "query : SELECT * FROM " + TABLE_LOCATION + " WHERE " + BELONGS_TO_COL_NAME + " ='" + belongsTo + "' AND " + LANG_COL_NAME  + " ='" + lang + "'");
        // The array is sized from the cursor, so asking for more than the group holds just gives
        // fewer entries, e.g. 10 requested from a group of 6 yields 6 locations.
        Location[] locations = new Location[cursor.getCount()];
        int i = 0 ;
        String nameColumn = NAME_COL_NAME+"_"+lang;
        String alternativeNameColumn = ALTERNATIVE_NAME_COL_NAME+"_"+lang;
        while (cursor.moveToNext()){
            locations[i] = new Location(
                cursor.getInt(cursor.getColumnIndex(ID_COL_NAME)),
                cursor.getString(cursor.getColumnIndex(KML_FILE_NAME_COL_NAME)),
                cursor.getString(cursor.getColumnIndex(nameColumn)),
                cursor.getString(cursor.getColumnIndex(alternativeNameColumn))
            );
            i++ ;
        }
        cursor.close();
        return locations ;
    }

    /**
     * Loads every clue row of one location and keeps those with text in value_<lang>.
     * filterCluesByLevel then drops categories not set for Level and sorts the rest by cost.
     * Building a Clue reads Clue's static name table, so Clue.setCluesNamesAndCosts must already
     * have run.
     */
    public ArrayList<Clue> getClues(int Level, int locationDbId, String lang) {

        String query = "SELECT * FROM " + TABLE_CLUE + " WHERE " + LOCATION_ID_COL_NAME +" =" + locationDbId;

        Cursor cursor = myDataBase.rawQuery(query,null);

        Log.d(TAG, "getClues query : " + query);
        String valuesColName = "value_" + lang;
        Log.d(TAG, "langValues : " + valuesColName);
        ArrayList<Clue> clues = new ArrayList<>();
        while (cursor.moveToNext()){

            String values = cursor.getString(cursor.getColumnIndex(valuesColName));

            // Rows with a null or empty translation are skipped, so each kept clue has at least
            // one value to show.
            if ( values != null && !values.equals("")) {
                clues.add(new Clue(cursor.getString(cursor.getColumnIndex(CATEGORY_COL_NAME)), values));
            }
        }
        cursor.close();

        Log.d("Clues",clues.toString());
        clues = Clue.filterCluesByLevel(clues, Level) ;
        Log.d("Sorted Clues",clues.toString());

        return clues;
    }

    /**
     * Looks a location up by its localized name; with several matches the last row read wins, and
     * 0 means no match.
     */
    public int getId(String description, String lang) {
        String nameColumn = NAME_COL_NAME + "_" + lang ;

        Cursor cursor = myDataBase.rawQuery("SELECT " + ID_COL_NAME + " FROM " + TABLE_LOCATION + " WHERE " + nameColumn + " =?", new String[]{String.valueOf(description)});
        int id=0;

        while (cursor.moveToNext()){
            id =  cursor.getInt(cursor.getColumnIndex(ID_COL_NAME));
        }
        cursor.close();
        return id ;

    }

    /**
     * Returns up to n wrong-answer names for description. If fewer than n neighbours are found
     * within level hops, all are kept and random names from the group fill the gap, excluding
     * description and those neighbours. Otherwise n distinct neighbours are drawn. Example: n=3
     * with 2 neighbours gives both plus 1 random name.
     */
    public ArrayList<String> generateAlternatives(int n, int level, String description, String lang, String belongsTo){
        ArrayList<String> alternatives = new ArrayList<>();
        ArrayList<String> neighbours = getAlternatives(alternatives, description, level, description, lang, belongsTo);
        ArrayList<String> answers = new ArrayList<>();
        if (neighbours.isEmpty() || neighbours.size() < n){
            answers.addAll(neighbours);
            answers.addAll(generateRandomAnswer(n - answers.size(), description, answers, belongsTo, lang));
            Log.d("neighbours random", answers.toString());
        }
        else {
            Random rand = new Random();
            for (int i = 0; i < n; i++) {
                int r = rand.nextInt(neighbours.size());
                String s = neighbours.get(r);
                answers.add(s);
                // Removing the drawn entry keeps the same neighbour from being picked twice.
                neighbours.remove(r);
            }
        }

        return answers;
    }

    /**
     * Adds description's direct neighbours that are not already listed and are not
     * searchedDescription, then, while level > 1, recurses from each name added in this call with
     * level - 1. One list object is mutated throughout, so answers and alternatives are the same
     * list. Example: level 2 from A with neighbours B and C adds B and C, then adds B's and C's
     * neighbours except A.
     */
    private ArrayList<String> getAlternatives(ArrayList<String> alternatives ,String searchedDescription , int level, String description, String lang, String belongsTo){
        Log.d("neighbours of ", searchedDescription + ", " + description + ", " + level);
        String[] allNeighbours = getAllNeighbours(description, lang, belongsTo);
        int currentSize = alternatives.size();
        if (allNeighbours != null){
            for (int i=0;i<allNeighbours.length; i++){
                if (!alternatives.contains(allNeighbours[i]) && !searchedDescription.equals(allNeighbours[i])) {alternatives.add(allNeighbours[i]);}
            }
            Log.d("neighbours list ", alternatives.toString());

            if (level > 1) {
                // The range [currentSize, j) covers only names added by this call; j is fixed
                // first, so names appended by deeper calls are not expanded again at this depth.
                int i = currentSize;
                int j = alternatives.size();
                ArrayList<String> answers = alternatives ;
                while (i < j) {
                    answers = getAlternatives(answers, searchedDescription, level - 1, alternatives.get(i), lang, belongsTo);
                    i++;
                }
                alternatives = answers;
            }

        }
        return alternatives ;
    }

    /**
     * Splits the nearbyState clue value of the named location on commas. It returns null when no
     * such clue exists, which getAlternatives treats as no neighbours; with several matching rows
     * the last one read is used.
     */
    public String[] getAllNeighbours(String description, String lang, String belongsTo){

        String query = "SELECT * FROM clue INNER JOIN location ON clue.locationId = location.id WHERE clue.category = 'nearbyState' AND location.belongsTo = ? AND location.name_" + lang + " =?";
        Log.d("query", description + ", " +query);
        String res = null ;
        Cursor cursor = myDataBase.rawQuery(query, new String[]{String.valueOf(belongsTo), description});
        while (cursor.moveToNext()){
            res = cursor.getString(cursor.getColumnIndex("value_"+lang));
        }
        cursor.close();
        if ( res != null) {
            return res.split(",");
        }
        return null ;
    }

    /**
     * Picks up to n random names from the group, skipping description and every name in
     * alreadyRandom; it returns fewer than n when the group runs short.
     */
    private ArrayList<String> generateRandomAnswer(int n, String description, ArrayList<String> alreadyRandom, String belongsTo, String lang){
        ArrayList<String> theRandom = new ArrayList<>();
        String query = "SELECT * FROM " + TABLE_LOCATION + " WHERE " + BELONGS_TO_COL_NAME + "=? AND " + NAME_COL_NAME +'_'+ lang + "!= " + "?";
        for (String descript :
                alreadyRandom) {
            // Single quotes are doubled so that excluded names containing an apostrophe still form
            // valid SQL string literals.
            query += " AND " + NAME_COL_NAME +'_'+ lang + "!='" + descript.replace("'","''") + "'" ;
        }
        query += " ORDER BY RANDOM() LIMIT " + n ;
        Log.d(" neighbours random",query);
        Cursor cursor = myDataBase.rawQuery(query, new String[]{String.valueOf(belongsTo), description});
        while (cursor.moveToNext()){
            theRandom.add(cursor.getString(cursor.getColumnIndex(NAME_COL_NAME+"_"+lang))) ;
        }
        cursor.close();
        return theRandom ;
    }


}
