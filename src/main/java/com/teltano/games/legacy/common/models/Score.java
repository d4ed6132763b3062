/*
 * Holds one game's raw counters and derived results: six numeric slots in which SCORE_NULL marks a
 * slot never used, the elapsed time, points and success rate that their setters keep between 0 and
 * 100, and a status of finished, interrupted or saved. Game code fills it through the increment
 * and setScores methods. ScoreManager.computeScore later writes points and success rate into it,
 * and getScoreString renders it according to typeOfScore or an app resource flag. It can also be
 * rebuilt from a server JSON object whose key names differ from the field names.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.R;
import com.brimevel.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class Score {

    /**
     * Denominator of the GRADE_SCORE display, which scales right answers to a mark out of this
     * value.
     */
    public static final int TOTAL = 10;

    private static final String TAG = "Score";
    /**
     * Display modes that getScoreString selects by typeOfScore; the default 0 matches none of
     * them.
     */
    public static final int TIME_SCORE = 1;
    public static final int GRADE_SCORE = 2;
    public static final int NO_LIMIT_SCORE = 3;
    public static final int NB_POINTS_SCORE = 4; // result display only nb of points
    /**
     * Marks a slot that was never counted. The increment methods turn it into 0 before adding, and
     * the displays treat it as 0.
     */
    public static final int SCORE_NULL = -1;

    private String gameMode;
    private long time;
    private int typeOfScore;
    private int score1;
    private int score2;
    private int score3;
    private int score4;
    private int score5;
    private int score6;
    private int nbPoints;
    private int successRate;
    private String extraData;
    private int gameStatus; // 0 : terminé, 1 : interrompu, 2 : sauvegardé
    private String versionName;
    private int versionCode;
    private int scoreVersion;

    /**
     * typeOfScore, time, successRate and gameStatus keep their zero defaults, so a new score
     * counts as finished until a status setter runs.
     */
    public Score() {
        score1 = SCORE_NULL;
        score2 = SCORE_NULL;
        score3 = SCORE_NULL;
        score4 = SCORE_NULL;
        score5 = SCORE_NULL;
        score6 = SCORE_NULL;
        extraData = null;
        nbPoints = 0;
    }

    /**
     * Key names differ from the fields: points, duration, interrupted and appVersion fill
     * nbPoints, time, gameStatus and versionName. Points and success rate are assigned directly,
     * without the 0 to 100 clamp. typeOfScore is not read and stays 0.
     */
    public Score(JSONObject o) throws JSONException {
        score1 = o.optInt("score1", SCORE_NULL);
        score2 = o.optInt("score2", SCORE_NULL);
        score3 = o.optInt("score3", SCORE_NULL);
        score4 = o.optInt("score4", SCORE_NULL);
        score5 = o.optInt("score5", SCORE_NULL);
        score6 = o.optInt("score6", SCORE_NULL);
        extraData = o.optString("extraData", null);
        nbPoints = o.optInt("points", 0);
        time = o.optLong("duration", 0);
        successRate = o.optInt("successRate", 0);
        gameStatus = o.optInt("interrupted", 0);
        gameMode = o.optString("gameMode", null);
        versionName = o.optString("appVersion", null);
        versionCode = o.optInt("versionCode", -1);
        scoreVersion = o.optInt("scoreVersion", -1);
    }

    /**
     * The 6, 7 and 8 argument overloads chain down to the two-argument setScores, and each adds
     * its own fields.
     */
    public void setScores(int score1, int score2, int score3, int score4, int score5, int score6) {
        setScores(score1, score2);
        this.score3 = score3;
        this.score4 = score4;
        this.score5 = score5;
        this.score6 = score6;
    }

    public void setScores(int score1, int score2, int score3, int score4, int score5, int score6, int nbPoints) {
        setScores(score1, score2, score3, score4, score5, score6);
        // Assigned directly, so unlike setNbPoints this path does not clamp points to 0 to 100.
        this.nbPoints = nbPoints;
    }

    public void setScores(int score1, int score2, int score3, int score4, int score5, int score6, int nbPoints, String extraData) {
        setScores(score1, score2, score3, score4, score5, score6, nbPoints);
        this.extraData = extraData;
    }

    public void setType(int type) {
        Log.d(TAG, "setType to " + type);
        this.typeOfScore = type;
    }

    public void setGameFinished() {
        Log.d(TAG, "setGameFinished");
        gameStatus = 0;
    }

    public void setGameInterrupted() {
        Log.d(TAG, "setGameInterrupted");
        gameStatus = 1;
    }

    /**
     * Marks the game as saved
     */
    public void setGameSaved() {
        Log.d(TAG, "setGameSaved");
        gameStatus = 2;
    }

    public String getScoreString(Context context) {
        Log.d(TAG, "getScoreString => score1 : " + score1 + " & score2 : " + score2);

        // When the app flag score_nbPoints is set, typeOfScore is ignored and points are shown
        // against the level maximum. That indexes maxScoreByLevel with the current game's level,
        // so the level must be 1 to 3.
        if (Tools.isResourceTrue(context, R.string.score_nbPoints)) {
            // On affiche nb points
            Log.d(TAG, "nbPoints : " + nbPoints);
            return context.getString(R.string.score) + context.getString(R.string.two_points) + nbPoints + " / " + ScoreManager.maxScoreByLevel[Game.currentGame.level - 1];

        } else {
            Log.d(TAG, "getScoreString Papy");
            switch (typeOfScore) {
                case NO_LIMIT_SCORE:
                    Log.d(TAG, "NO_LIMIT_SCORE");
                    // Unset slots count as 0: score1 7 with score2 at SCORE_NULL shows 7 / 7.
                    return context.getString(R.string.score) + context.getString(R.string.two_points) + Math.max(0, score1) + " / " + (Math.max(0, score1) + Math.max(0, score2));
                case TIME_SCORE:
                    Log.d(TAG, "TIME_SCORE");
                    // The long time is narrowed to int before formatting.
                    return context.getString(R.string.time) + "\n" + Tools.timeToString((int) time);
                case GRADE_SCORE:
                    Log.d(TAG, "GRADE_SCORE");
                    int score = 0;
                    int right = score1 == SCORE_NULL ? 0 : score1;
                    int wrong = score2 == SCORE_NULL ? 0 : score2;
                    if (right + wrong != 0) {
                        // Integer division truncates: 7 right and 3 wrong give 70 / 10 = 7, and 2
                        // right and 1 wrong give 20 / 3 = 6. With no answers at all the mark stays
                        // 0 and no division is done.
                        score = Math.max(0, (right * 10) / (right + wrong));
                    }
                    return context.getString(R.string.score) + "\n" + score + " / " + TOTAL;
                case NB_POINTS_SCORE:
                    Log.d(TAG, "NB_POINTS_SCORE");
                    return context.getString(R.string.score_text, getNbPoints());
            }
        }
        // Reached for any other typeOfScore, including the default 0, when the flag is off.
        return "";
    }

    public String toString() {
        return " score1 : " + score1
                + "| score2 : " + score2
                + "| score3 : " + score3
                + "| score4 : " + score4
                + "| score5 : " + score5
                + "| score6 : " + score6
                + "| extraData : " + extraData
                + "| successRate : " + successRate
                + "| gameMode : " + gameMode
                + "| time : " + time
                + "| versionName : " + versionName
                + "| versionCode : " + versionCode
                + "| scoreVersion : " + scoreVersion
                + "| points : " + nbPoints
                + "| status : " + gameStatus;
    }

    public long getDuration() {
        return time;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getGameMode() {
        return gameMode;
    }

    public int getGameStatus() {
        return gameStatus;
    }

    public int getNbPoints() {
        return nbPoints;
    }

    public int getScore1() {
        return score1;
    }

    public int getScore2() {
        return score2;
    }

    public int getScore3() {
        return score3;
    }

    public int getScore4() {
        return score4;
    }

    public int getScore5() {
        return score5;
    }

    public int getScore6() {
        return score6;
    }

    public int getScoreVersion() {
        return scoreVersion;
    }

    public int getSuccessRate() {
        return successRate;
    }

    public int getTypeOfScore() {
        return typeOfScore;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Each incrementScoreN method treats SCORE_NULL as 0, so the first increment of an unset slot
     * yields 1 rather than 0.
     */
    public void incrementScore1() {
        if (score1 == SCORE_NULL) score1 = 0;
        score1++;
    }

    public void incrementScore2() {
        if (score2 == SCORE_NULL) score2 = 0;
        score2++;
    }

    public void incrementScore3() {
        if (score3 == SCORE_NULL) score3 = 0;
        score3++;
    }

    public void incrementScore4() {
        if (score4 == SCORE_NULL) score4 = 0;
        score4++;
    }

    public void incrementScore5() {
        if (score5 == SCORE_NULL) score5 = 0;
        score5++;
    }

    public void incrementScore6() {
        if (score6 == SCORE_NULL) score6 = 0;
        score6++;
    }

    /**
     * Accumulates elapsed time; getDuration returns the running total.
     */
    public void incrementTime(long delay) {
        time += delay;
    }

    /**
     * Only status 0 counts as completed; ScoreManager.computeScore skips computing points for any
     * other status.
     */
    public boolean isGameCompleted() {
        return gameStatus == 0;
    }

    public boolean isGameSaved() {
        return gameStatus == 2;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    /**
     * Accepts any value, but isGameCompleted and isGameSaved recognise only 0 and 2.
     */
    public void setGameStatus(int gameStatus) {
        this.gameStatus = gameStatus;
    }

    public void setNbPoints(int nbPoints) {
        // Clamps to 0 through 100: 150 becomes 100, and -5 becomes 0.
        if (nbPoints > 100) {
            this.nbPoints = 100;
        } else if (nbPoints > 0){
            this.nbPoints = nbPoints;
        } else {
            this.nbPoints = 0;
        }
    }

    public void setScore1(int score1) {
        this.score1 = score1;
    }

    public void setScore2(int score2) {
        this.score2 = score2;
    }

    public void setScore3(int score3) {
        this.score3 = score3;
    }

    public void setScore4(int score4) {
        this.score4 = score4;
    }

    public void setScore5(int score5) {
        this.score5 = score5;
    }

    public void setScore6(int score6) {
        this.score6 = score6;
    }

    public void setScoreVersion(int version) { this.scoreVersion = version; }

    public void setScores(int score1, int score2) {
        this.score1 = score1;
        this.score2 = score2;
    }

    public void setSuccessRate(int successRate) {
        // Same clamp as setNbPoints, so a rate above 100 is stored as 100.
        if (successRate > 100) {
            this.successRate = 100;
        } else if (successRate > 0) {
            this.successRate = successRate;
        } else {
            this.successRate = 0;
        }
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }

    public void setVersionName(String versionName) { this.versionName = versionName; }
}
