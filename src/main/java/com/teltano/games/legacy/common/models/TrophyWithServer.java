/*
 * Defines the champion and super champion trophies for each game as static instances whose award
 * comes from a server response rather than a local check of play. awardChampionTrophies walks a
 * JSON array of won trophies, maps each server person id to a local id through ExtractorGames,
 * looks up the trophy by a "GAME-TYPE" key in trophyMap and awards it, adding the champion trophy
 * for a super champion. checkAndRemove drops a trophy once the calendar month of its last award
 * has passed. Loading the class builds the instances and then releases a semaphore held by
 * MenuAppliActivity.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.dao.ExtractorGames;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a trophy to save in database whose award is decided by the server.
 */

public class TrophyWithServer extends Trophy {

    /**
     * Arguments go straight to Trophy; the type strings below follow the form game name, dash,
     * trophy kind, which is the same form awardChampionTrophies builds for its lookup.
     */
    protected TrophyWithServer(int titleId, int textId, String type, Game game, boolean linkedToActivity, int iconId) {
        super(titleId, textId, type, game, linkedToActivity, iconId);
    }


    /**
     * No local check is made here; these trophies are granted through awardChampionTrophies.
     */
    @Override
    protected void checkAndAward(Context context, int groupId, ArrayList<Trophy> trophiesToDisplay) {

    }

    @Override
    protected void checkAndRemove(Context context, int groupId, ArrayList<Trophy> trophiesToDisplay) {
        // The pattern matches the stored award time string, which is parsed below from position 0.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date();
        ExtractorGames ext = new ExtractorGames(context);
        // The extractor is opened before lastTimeAwarded is queried and is closed at the end
        // whichever branch runs.
        ext.open();
        // Null means this trophy was never awarded to the group, so there is nothing to remove.
        if (ext.lastTimeAwarded(this, groupId) != null) {
            Date date = sf.parse(ext.lastTimeAwarded(this, groupId), new ParsePosition(0));
            // Both year and month are compared, so an award made in March is still stale in March
            // of the next year. Example: awarded in March and checked in April, the months differ,
            // so the date moves one month forward to April and is passed to remove.
            if (d.getYear() != date.getYear() || d.getMonth() != date.getMonth()) {
                // Date normalises overflow, so month 11 (December) plus one becomes January of the
                // following year.
                date.setMonth(date.getMonth() + 1);
                remove(ext, date, groupId, trophiesToDisplay);
            }
        }
        ext.close();
    }

    /**
     * No instance is created for these two, so they hold null.
     */
    public static Trophy QUIZZ_MUSICAL_CHAMPION;
    public static Trophy QUIZZ_MUSICAL_SUPER_CHAMPION;

    /**
     * Quizzle *
     */
    public static Trophy QUIZZLE_CHAMPION = new TrophyWithServer(R.string.quizzle_champion_trophy, R.string.quizzle_champion_explanation, "QUIZZLE-CHAMPION", Game.QUIZZLE, true, R.drawable.trophylevel4);
    public static Trophy QUIZZLE_SUPER_CHAMPION = new TrophyWithServer(R.string.quizzle_super_champion_trophy, R.string.quizzle_super_champion_explanation, "QUIZZLE-SUPER_CHAMPION", Game.QUIZZLE, true, R.drawable.trophylevel5);

    /**
     * Sequence *
     */
    public static Trophy SEQUENCE_CHAMPION = new TrophyWithServer(R.string.sequence_champion_trophy, R.string.sequence_champion_explanation, "SEQUENCE-CHAMPION", Game.SEQUENCE, true, R.drawable.trophylevel4);
    public static Trophy SEQUENCE_SUPER_CHAMPION = new TrophyWithServer(R.string.sequence_super_champion_trophy, R.string.sequence_super_champion_explanation, "SEQUENCE-SUPER_CHAMPION", Game.SEQUENCE, true, R.drawable.trophylevel5);


    /**
     * Cascade *
     */
    public static Trophy CASCADE_CHAMPION = new TrophyWithServer(R.string.cascade_champion_trophy, R.string.cascade_champion_explanation, "CASCADE-CHAMPION", Game.CASCADE, true, R.drawable.trophylevel4);
    public static Trophy CASCADE_SUPER_CHAMPION = new TrophyWithServer(R.string.cascade_super_champion_trophy, R.string.cascade_super_champion_explanation, "CASCADE-SUPER_CHAMPION", Game.CASCADE, true, R.drawable.trophylevel5);

    /**
     * Puzzle *
     */
    public static Trophy PUZZLE_CHAMPION = new TrophyWithServer(R.string.puzzle_champion_trophy, R.string.puzzle_champion_explanation, "PUZZLE-CHAMPION", Game.PUZZLE, true, R.drawable.trophylevel4);
    public static Trophy PUZZLE_SUPER_CHAMPION = new TrophyWithServer(R.string.puzzle_super_champion_trophy, R.string.puzzle_super_champion_explanation, "PUZZLE-SUPER_CHAMPION", Game.PUZZLE, true, R.drawable.trophylevel5);

    /**
     * Calculus *
     */
    public static Trophy CALCULUS_CHAMPION = new TrophyWithServer(R.string.calculus_champion_trophy, R.string.calculus_champion_explanation, "CALCULUS-CHAMPION", Game.CALCULUS, true, R.drawable.trophylevel4);
    public static Trophy CALCULUS_SUPER_CHAMPION = new TrophyWithServer(R.string.calculus_super_champion_trophy, R.string.calculus_super_champion_explanation, "CALCULUS-SUPER_CHAMPION", Game.CALCULUS, true, R.drawable.trophylevel5);

    /**
     * Sudoku *
     */
    public static Trophy SUDOKU_CHAMPION = new TrophyWithServer(R.string.sudoku_champion_trophy, R.string.sudoku_champion_explanation, "SUDOKU-CHAMPION", Game.SUDOKU, true, R.drawable.trophylevel4);
    public static Trophy SUDOKU_SUPER_CHAMPION = new TrophyWithServer(R.string.sudoku_super_champion_trophy, R.string.sudoku_super_champion_explanation, "SUDOKU-SUPER_CHAMPION", Game.SUDOKU, true, R.drawable.trophylevel5);

    /**
     * Intrus *
     */
    public static Trophy INTRUS_CHAMPION = new TrophyWithServer(R.string.intrus_champion_trophy, R.string.intrus_champion_explanation, "INTRUS-CHAMPION", Game.INTRUS, true, R.drawable.trophylevel4);
    public static Trophy INTRUS_SUPER_CHAMPION = new TrophyWithServer(R.string.intrus_super_champion_trophy, R.string.intrus_super_champion_explanation, "INTRUS-SUPER_CHAMPION", Game.INTRUS, true, R.drawable.trophylevel5);

    /**
     * Panurge *
     */
    public static Trophy PANURGE_CHAMPION = new TrophyWithServer(R.string.panurge_champion_trophy, R.string.panurge_champion_explanation, "PANURGE-CHAMPION", Game.PANURGE, true, R.drawable.trophylevel4);
    public static Trophy PANURGE_SUPER_CHAMPION = new TrophyWithServer(R.string.panurge_super_champion_trophy, R.string.panurge_super_champion_explanation, "PANURGE-SUPER_CHAMPION", Game.PANURGE, true, R.drawable.trophylevel5);

    /**
     * Simili *
     */
    public static Trophy SIMILI_CHAMPION = new TrophyWithServer(R.string.simili_champion_trophy, R.string.simili_champion_explanation, "SIMILI-CHAMPION", Game.SIMILI, true, R.drawable.trophylevel4);
    public static Trophy SIMILI_SUPER_CHAMPION = new TrophyWithServer(R.string.simili_super_champion_trophy, R.string.simili_super_champion_explanation, "SIMILI-SUPER_CHAMPION", Game.SIMILI, true, R.drawable.trophylevel5);

    /**
     * Colorform *
     */
    public static Trophy COLORFORM_CHAMPION = new TrophyWithServer(R.string.colorform_champion_trophy, R.string.colorform_champion_explanation, "COLORFORM-CHAMPION", Game.COLORFORM, true, R.drawable.trophylevel4);
    public static Trophy COLORFORM_SUPER_CHAMPION = new TrophyWithServer(R.string.colorform_super_champion_trophy, R.string.colorform_super_champion_explanation, "COLORFORM-SUPER_CHAMPION", Game.COLORFORM, true, R.drawable.trophylevel5);

    /**
     * Shapebox *
     */
    public static Trophy SHAPEBOX_CHAMPION = new TrophyWithServer(R.string.shapebox_champion_trophy, R.string.shapebox_champion_explanation, "SHAPEBOX-CHAMPION", Game.SHAPEBOX, true, R.drawable.trophylevel4);
    public static Trophy SHAPEBOX_SUPER_CHAMPION = new TrophyWithServer(R.string.shapebox_super_champion_trophy, R.string.shapebox_super_champion_explanation, "SHAPEBOX-SUPER_CHAMPION", Game.SHAPEBOX, true, R.drawable.trophylevel5);

    static {
        // Static initialisers run in textual order, so this runs after every trophy field above
        // has been built, and it tells MenuAppliActivity that the trophies exist.
        MenuAppliActivity.initTrophySemaphore.release();
    }

    /**
     * Calling it loads the class, which initializes the trophies */
    public static void init() {
    }


    /**
     * Awards the champion trophies listed by the server; a super champion also gets the champion trophy.
     */
    public static void awardChampionTrophies(JSONArray achievedTrophies, ExtractorGames ext, Date date) throws JSONException {
        int n = achievedTrophies.length();
        String type, gameName;
        ArrayList<Trophy> trophiesToAward = new ArrayList<>();

        /** we retrieve the local id corresponding to each server person id */
        Hashtable<Integer, Integer> personsServerId = ext.getPersonsServerId(null);
        // Logs the whole mapping from server person id to local id.
        Log.e("JSONOBJECT", personsServerId.toString());

        JSONObject achievedTrophy;

        // Each entry carries the trophy kind, the server person id and the game name.
        for (int i = 0; i < n; i++) {
            achievedTrophy = achievedTrophies.getJSONObject(i);
            type = achievedTrophy.getString("wonTrophy");
            // This is a server person id, not yet the local group id; the local id comes from
            // personsServerId.
            int groupId = achievedTrophy.getInt("personId");
            // A server person with no local id is skipped.
            Integer key = personsServerId.get(groupId);
            if (key == null) {
                continue;
            }
            Log.d("JSONOBJECT", achievedTrophy + " type:" + type + " key:" + personsServerId.get(groupId));
            // The lookup key joins game and type. For example, game "SUDOKU" and type
            // "SUPER_CHAMPION" give "SUDOKU-SUPER_CHAMPION", which is the type string of
            // SUDOKU_SUPER_CHAMPION. The cast assumes the key maps to a TrophyWithServer.
            gameName = achievedTrophy.getString("game");

            ((TrophyWithServer) trophyMap.get(gameName + "-" + type)).award(ext, date, key, trophiesToAward);

            // A super champion also receives the plain champion trophy of the same game, so one
            // entry can award two trophies, and both go into trophiesToAward.
            if (type.equals("SUPER_CHAMPION")) {
                ((TrophyWithServer) trophyMap.get(gameName + "-" + "CHAMPION")).award(ext, date, key, trophiesToAward);
            }
        }
    }

    /**
     * Does nothing here; server trophies are granted through awardChampionTrophies and removed by
     * checkAndRemove.
     */
    @Override
    protected void checkAfterSynchro(Date nextTrophiesTime, Context context, int groupId, boolean displayTrophies, ExtractorGames mExtractorGames, ArrayList<Trophy> trophiesToDisplay) {
    }
}
