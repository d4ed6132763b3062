package com.teltano.games.legacy.common.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for online matches
 */
public class OnlineGameResult {
    /**
     * Type values; the comparator below orders results by these before date.
     */
    public static final int TYPE_PLAYED = 0;
    public static final int TYPE_SENT = 1;
    public static final int TYPE_RECEIVED = 2;
    /**
     * Sorts by type (played, sent, received) and then by date string; dates compare as text, so
     * chronological order holds only if the server format sorts lexically.
     */
    public static Comparator<OnlineGameResult> OnlineGameDateSort = (result, t1) -> {
        Integer res1 = result.getType();
        Integer res2 = t1.getType();
        if(!res1.equals(res2))
            return res1.compareTo(res2);
        return result.getDate().compareTo(t1.getDate());
    };
    private int gameId;
    private String date;
    private String dateFR;

    private int score;
    private int scoreOpponent;

    private String gameMode;
    private int level;

    private int gameDuration;
    private int gameDurationOpponent;

    private String pseudoOpponent;
    private String firstnameOpponent;
    private String nameOpponent;

    private int institutionIdOpponent;

    // 0 finished, 1 interrupted, 2 saved
    private int interrupted;
    private int interruptedOpponent;

    /**
     * Indicates whether the opponent is an intern player (with first name and name) or not
     */
    private boolean internGame;
    private String game;
    /**
     * The type of the match :<br>
     * 0 match played, that is to say (not received or sent)<br>
     * 1 match sent (the user played the first move)<br>
     * 2 received (the user must take the first move)<br>
     */
    private int type;
    /**
     * Match Constructor from JSON object received from server
     * Type will need to be set to create the position in the display list
     *
     * @param result JSON result containing all data about the match
     */
    public OnlineGameResult(JSONObject result){
        // Every field uses opt getters, so missing keys give 0, false or "" instead of throwing;
        // type is not read here and stays TYPE_PLAYED until setType is called.
        gameId = result.optInt("gameId");
        score = result.optInt("score");
        scoreOpponent = result.optInt("scoreOpponent");
        gameDuration = result.optInt("gameDuration");
        pseudoOpponent = result.optString("pseudoOpponent");
        firstnameOpponent = result.optString("firstnameOpponent");
        nameOpponent = result.optString("nameOpponent");

        institutionIdOpponent = result.optInt("institutionIdOpponent");
        gameDurationOpponent = result.optInt("gameDurationOpponent");
        dateFR = result.optString("dateFR");
        date = result.optString("date");
        gameMode = result.optString("gameMode");
        game = result.optString("game");
        level = result.optInt("level");
        internGame = result.optBoolean("internGame");
        interrupted = result.optInt("interrupted");
        interruptedOpponent = result.optInt("interruptedOpponent");
        Log.d("OnlineGameResult", "create online result :" +
                "\npseudoOpponent : " + pseudoOpponent +
                ((internGame)?" | firstname and name opponent : " + firstnameOpponent + " " + nameOpponent : "") +
                " | score : " + score +
                " | duration : "  + gameDuration +
                " | scoreOpponent " + scoreOpponent +
                " | durationOpponent : " + gameDurationOpponent +
                " | interrupted : " + interrupted +
                " | interruptedOpponent : " + interruptedOpponent +
                " | internGame : " + internGame);
    }

    /**
     * An entry that is not an object is logged and skipped, so the list can be shorter than the
     * input array.
     */
    public static ArrayList<OnlineGameResult> jsonToResults(JSONArray resultMatches) {
        ArrayList<OnlineGameResult> results = new ArrayList<>();
        for (int i = 0; i < resultMatches.length(); i++)
            try{
                results.add(new OnlineGameResult(resultMatches.getJSONObject(i)));
            } catch (JSONException e) {e.printStackTrace();}
        return results;
    }

    /**
     * getDate - returns the date of the game
     *
     * @return the date, or "" if error reading
     */
    public String getDate(){
        return date;
    }

    public String getDateFR(){ return dateFR; }

    public String getFirstnameOpponent(){ return firstnameOpponent; }

    public String getGame() { return game; }
    /**
     * getGameDuration - returns the duration of the game
     *
     * @return the duration, or 0 if error reading
     */
    public int getGameDuration(){
        return gameDuration;
    }

    /**
     * getGameDurationOpponent - returns the duration of the opponent game
     *
     * @return the duration of the opponent game
     */
    public int getGameDurationOpponent(){
        return gameDurationOpponent;
    }

    /**
     * getGameFullName - returns the full name of this match's game
     *
     * @return the full name
     */
    public String getGameFullName(){
        return game;
    }

    /**
     * getGameId - returns the gameId
     *
     * @return the gameId
     */
    public int getGameId(){
        return gameId;
    }

    /**
     * getGameMode - returns the mode of the game
     *
     * @return the mode, or "" if error reading
     */
    public String getGameMode(){ return gameMode; }


    /**
     * getLevel - returns the level of the game
     *
     * @return the level
     */
    public int getLevel(){
        return level;
    }

    /**
     * getNameOpponent - returns the name of the opponent
     *
     * @return the name of the opponent
     */
    public String getNameOpponent() { return nameOpponent; }

    public String getPseudoOpponent() {
        return pseudoOpponent;
    }

    /**
     * getScore - returns the score of the game
     *
     * @return the score, or 0 if error reading
     */
    public int getScore(){
        return score;
    }

    /**
     * getScoreOpponent - returns the score of the opponent
     *
     * @return the score of the opponent
     */
    public int getScoreOpponent(){
        return scoreOpponent;
    }

    /**
     * getType - returns the type of this match
     *
     * @return the type
     */
    public int getType(){
        return type;
    }

    /**
     * setType - sets the type of this match
     *
     * @param type the type
     */
    public void setType(int type){
        this.type = type;
    }

    /**
     * isGameFinished - returns true if the game was correctly finished
     *
     * @return true if the game was correctly finished
     */
    public boolean isGameFinished(){
        // Values of interrupted are 0 finished, 1 interrupted, 2 saved; any other value makes all
        // three checks false.
        return interrupted == 0;
    }

    /**
     * isGameInterrupted - returns true if the game was interrupted
     *
     * @return true if the game was interrupted
     */
    public boolean isGameInterrupted(){
        return interrupted == 1;
    }

    /**
     * isGameSaved - returns true if the game was correctly saved
     *
     * @return true if the game was correctly saved
     */
    public boolean isGameSaved(){
        return interrupted == 2;
    }

    /**
     * isInternGame - returns true if the opponent is an intern opponent
     *
     * @return true if the opponent is an intern opponent
     */
    public boolean isInternGame(){
        return internGame;
    }

    /**
     * isOpponentGameInterrupted - returns true if the opponent game was interrupted
     *
     * @return true if the opponent game was interrupted
     */
    public boolean isOpponentGameInterrupted(){
        // interruptedOpponent uses the same codes as interrupted; no finished check exists for it.
        return interruptedOpponent == 1;
    }

    /**
     * isOpponentGameSaved - returns true if the opponent game was correctly saved
     *
     * @return true if the opponent game was correctly saved
     */
    public boolean isOpponentGameSaved(){
        return interruptedOpponent == 2;
    }

    public void setPseudoOpponent(String pseudoOpponent) {
        this.pseudoOpponent = pseudoOpponent;
    }
}
