/*
 * Builds ScoreManager lambdas that each measure one aspect of play as a ratio: answer accuracy,
 * speed against a champion time, indications left unused, a cost per clue, and challenges
 * completed. The time, clue and challenge factors look up their tuning values in app resources
 * each time they run. When a penalty or cost resource identifier resolves to 0, they fall back to
 * a fixed default. Results combine through ScoreManager.andThen, and getScoreVersion exposes the
 * constant version of these rules.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.common.utils.Tools;

public class ScoreManagerFactory {

    private static final int SCORE_VERSION = 1;

    private static String TAG = "ScoreManagerFactory";

    public static int getScoreVersion() {
        return SCORE_VERSION;
    }

    /*
    Factory
     */
    public ScoreManager identity() {
        // Neutral factor that leaves any product it joins unchanged.
        return (ScoreParams sparams, int level) -> 1.0f;
    }

    public ScoreManager getSCMAnswers() {
        return (ScoreParams sparams, int level) -> {
            Log.d(TAG, "getSCMAnswers: " + sparams.getNbRightAnswers() + " " + sparams.getNbWrongAnswers() + " " + (float) sparams.getNbRightAnswers() / (sparams.getNbRightAnswers() + sparams.getNbWrongAnswers()));
            // Accuracy is right over total: 3 right and 1 wrong give 0.75. With no right answers
            // the ratio is 0 and no division is done.
            return sparams.getNbRightAnswers() > 0 ?
                    (float) sparams.getNbRightAnswers() / (sparams.getNbRightAnswers() + sparams.getNbWrongAnswers()) :
                    0.0f;
        };
    }

    public ScoreManager getSCMTime(Context context, String gameName, String levelPref) {
        return (ScoreParams sparams, int level) -> {
            int champion_time_id = Tools.getIdentifier(context, "champion_time", gameName, levelPref);
            int time_penalty_id = Tools.getIdentifier(context, "time_penalty", gameName, levelPref);
            float time_penalty = time_penalty_id == 0 ? 0.02f : Float.parseFloat(context.getString(time_penalty_id));
            // Level 0 takes its array index from the time_index resource; any other level uses
            // level - 1.
            int ret = level - 1 < 0 ?
                    Integer.parseInt(context.getString(Tools.getIdentifier(context,"time_index", gameName, levelPref))) :
                    level - 1;
            // The resource values are multiplied by 1000 so they compare with the time in
            // milliseconds.
            float champion_time = 1000 * com.brimevel.tools.Tools.intResourceArray(context, champion_time_id)[ret];
            Log.d(TAG, "getSCMTime: " + sparams.getTime() + " championTime: " + champion_time);

            // A time within the champion time scores 1. Beyond it, the ratio loses the penalty
            // once per 5 seconds over: a champion time of 60 s, a time of 70000 ms and a penalty
            // of 0.02 give 0.98^2, about 0.96.
            return sparams.getTime() <= champion_time ?
                    1.0f :
                    (float) Math.pow(1 - time_penalty, (sparams.getTime() - champion_time)/5000.0f);
        };
    }

    public ScoreManager getSCMIndications() {
        return (ScoreParams sparams, int level) -> {
            Log.d(TAG, "getSCMIndications: " + sparams.getIndications() + " " + sparams.getNbRightAnswers() + " " + (float) (sparams.getNbRightAnswers() - sparams.getIndications()) / sparams.getNbRightAnswers());
            // Share of the allowed indications left unused: 1 used out of 4 gives 0.75. Using all
            // of them, or more, gives 0.
            return sparams.getIndications() >= sparams.getMaxIndications() ?
                    0.0f :
                    (float) (sparams.getMaxIndications() - sparams.getIndications()) / sparams.getMaxIndications();
        };
    }

    public ScoreManager getSCMClues(Context context, String resPreference) {
        return (ScoreParams sparams, int level) -> {
            int clues_cost_id = Tools.getIdentifier(context, "clues_cost", resPreference);
            float clues_cost = clues_cost_id == 0 ? 0.9f : Float.parseFloat(context.getString(clues_cost_id));
            Log.d(TAG, "getSCMClues: " + sparams.getClues() + " " +  Math.pow((double) clues_cost, (double) sparams.getClues()));
            // Each clue multiplies by the cost: with the default 0.9, two clues give 0.81 and no
            // clues give 1.
            return (float) Math.pow((double) clues_cost, (double) sparams.getClues());
        };
    }

    public ScoreManager getSCMChallenges(Context context, String gameName, String levelPref) {
        return (ScoreParams sparams, int level) -> {
           /*
            number of challenges to be done per levels
            ex: perfect score = {2,3,5} => to reach the highest level the player needs to do 5 challenges
            */
            int perfect_score_id = Tools.getIdentifier(context, "perfect_score", gameName, levelPref);
            int challenge_penalty_id = Tools.getIdentifier(context, "challenge_penalty", gameName, levelPref);
            float challenge_penalty = challenge_penalty_id == 0 ? 0.02f : Float.parseFloat(context.getString(challenge_penalty_id));
            int[] perfect_score = com.brimevel.tools.Tools.intResourceArray(context, perfect_score_id);

            int ret = level - 1 < 0 ?
                    Integer.parseInt(context.getString(Tools.getIdentifier(context,"challenge_index", gameName, levelPref))) :
                    level - 1;

            // Reaching the level's target scores 1, and doing no challenge scores 0. In between,
            // each missing challenge costs the penalty once: a target of 5 with 3 done and a
            // penalty of 0.02 gives 0.98^2, about 0.96.
            if (sparams.getNbChallenges() >= (float) perfect_score[ret]) {
                 return 1.0f;
            } else if (sparams.getNbChallenges() == 0.0f) {
                return 0.0f;
            } else {
                // C=challenge, P=perfect score, challenge_penalty = p
                float diff = (float) perfect_score[ret] - sparams.getNbChallenges();
                Log.d(TAG, "getSCMChallenges: " + perfect_score[ret] + " " + sparams.getNbChallenges());
                return (float) Math.pow(1 - challenge_penalty, diff);
            }
        };
    }
}
