/*
 * Models one game result: which person played (local and server ids), which game and level, when,
 * in which break-time context, and the Score reached. A result comes either from a server JSON
 * object, whose nested score fields are read from the same object, or from local constructors that
 * stamp the current time. Dates move between Date and text through the shared dateFormatStr
 * pattern, and resultPointComparator orders results by their score points.
 */
package com.teltano.games.legacy.common.models;

import android.util.Log;

import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.brimevel.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {

    /**
     * Shared by getDate and setCreationDate; because it is a mutable static, changing it alters
     * both parsing and formatting for every Result.
     */
    public static String dateFormatStr = "yyyy-MM-dd HH:mm:ss"; // String format for SimpleDateFormat

    // Sorts results by decreasing number of points
    public static Comparator<Result> resultPointComparator = new Comparator<Result>() {
        // Compares boxed Integers by value with equals, so equal point counts of any size match.
        public int compare(Result l, Result l2) {
            Integer a = l.score.getNbPoints();
            Integer b = l2.score.getNbPoints();

            // A smaller left value returns 1, so it sorts after the other: results with 40 and 90
            // points end up ordered 90, 40.
            if (a.equals(b))
                return 0;
            else if (a < b)
                return 1;
            else
                return -1;
        }
    };

    private int id;                                 // id dans la table
    private int personId;                           // id of the person (local db)
    private int personServerId;                      // server id of the person
    int serverId;                           // id of result at server
    int onlineGameId;                   // gameId on server
    private int gameId;                             // gameId (local db)
    private int level;                                // level of the game
    String status;
    private ExtractorGames.ContextBreakTime context;
    private Date creationDate;                 // results date
    private Score score;                            // score de la partie

    public Result() {
    }

    /**
     * Reads this result and its Score from the same object. Key personId fills the server person
     * id, so the local personId stays 0, and onlineGameId is not read.
     */
    public Result(JSONObject o) throws JSONException {
        score = new Score(o);
        serverId = o.getInt("serverId");
        creationDate = Tools.parseDateComplete(o.optString("date", null));
        gameId = Game.getGameByMnemo(o.getString("game")).gameNumber;
        personServerId = o.getInt("personId");
        level = o.getInt("level");
        String sContext = o.optString("context", "");
        // An absent or empty context gives null. Any other text must match an enum constant name
        // exactly, or valueOf throws IllegalArgumentException.
        if (sContext.isEmpty()) {
            context = null;
        } else {
            context = ExtractorGames.ContextBreakTime.valueOf(sContext);
        }
    }

    /**
     * Builds a local result timestamped now; id is the game id, and level and onlineGameId stay 0.
     */
    public Result(int personId, int id, Score score) {
        this.creationDate = new Date();
        this.personId = personId;
        this.gameId = id;
        this.score = score;
    }

    /**
     * Points go through Score.setNbPoints, so 150 is stored as 100 and a negative value as 0.
     */
    public Result(long time, String date, int points) {
        setCreationDate(date);
        score = new Score();
        score.setTime(time);
        score.setNbPoints(points);
    }

    public Result(int personId, int id, int level, Score score, int onlineGameId) {
        this.creationDate = new Date();
        this.personId = personId;
        this.gameId = id;
        this.level = level;
        this.score = score;
        this.onlineGameId = onlineGameId;
    }

    /**
     * Zero or negative ids, including the unset default, yield an empty name instead of a lookup.
     */
    public String getGameName() {
        if (gameId > 0)
            return Game.getGameMnemoByNumber(gameId);

        return "";
    }

    public String getDate() {
        // A new formatter is made on each call because SimpleDateFormat keeps internal state and
        // is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatStr);
        return sdf.format(creationDate);
    }

    /**
     * Tries the full pattern, then the same pattern without seconds. If neither parses the string,
     * it falls back to the current time.
     */
    public void setCreationDate(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatStr);
        try {
            creationDate = sdf.parse(dateStr);
        } catch (ParseException e1) {
            Log.d("RESULT_DATE", "format of data \"" + dateFormatStr + "\" incorrect");
            try {
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                creationDate = sdf.parse(dateStr);
            } catch (ParseException e2) {
                Log.d("RESULT_DATE", "format of data \"yyyy-MM-dd HH:mm\" incorrect");
                creationDate = new Date(); // today
            }
        }
    }

    public String toString() {
        return personId + ", " + personServerId + ", " + gameId + "(" + score + ")";
    }

    public ExtractorGames.ContextBreakTime getContext() {
        return context;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public int getGameId() {
        return gameId;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getOnlineGameId() {
        return onlineGameId;
    }

    public int getPersonId() {
        return personId;
    }

    public int getPersonServerId() {
        return personServerId;
    }

    public Score getScore() {
        return score;
    }

    public int getServerId() {
        return serverId;
    }

    public String getStatus() {
        return status;
    }

    public void setContext(ExtractorGames.ContextBreakTime context) {
        this.context = context;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setPersonServerId(int personServerId) {
        this.personServerId = personServerId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
