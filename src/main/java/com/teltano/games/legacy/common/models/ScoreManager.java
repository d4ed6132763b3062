/*
 * Turns a game's ScoreParams into a success ratio, and from that ratio the points and success rate
 * stored in a Score. Implementations are lambdas. andThen chains them: this ratio times the other
 * ratio raised to level_param.
 */
package com.teltano.games.legacy.common.models;

import android.util.Log;

public interface ScoreManager {

    /* maximum number of points per level */
    int maxScoreByLevel[] = {70, 85, 100};

    float computeSuccessRatio(ScoreParams sparams, int level);

    default ScoreManager andThen(float level_param, ScoreManager after) {
        return (ScoreParams sparams, int level) -> computeSuccessRatio(sparams, level) *
                (float) Math.pow(after.computeSuccessRatio(sparams, level),
                        level_param);
    }

    default Score computeScore(Score score, int level, ScoreParams sparams) {
        if (score.isGameCompleted()) {
            float success_ratio = computeSuccessRatio(sparams, level);
            Log.d("ScoreManager", "success ratio = " + success_ratio + " WITHOUT ROUND " + computeSuccessRatio(sparams, level) + " level : " + level + " " + (level == 0 ? "" : success_ratio * maxScoreByLevel[level - 1]));
            // Level 0 scales by 100 and any other level by its maximum. Level 2 with ratio 0.5
            // gives 85 times 0.5, truncated to 42 points, and a rate of 50.
            score.setNbPoints((int) ((float) (level == 0 ? 100 : maxScoreByLevel[level - 1]) * success_ratio));
            score.setSuccessRate((int) (success_ratio * 100.0f));

            Log.d("ScoreManager", "time = " + score.getDuration() + " AND nb points = " + score.getNbPoints() + " AND success rate = " + score.getSuccessRate());
        }
        return score;
    }
}
