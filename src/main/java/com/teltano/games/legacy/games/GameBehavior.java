/*
 * Builds the end-of-game dialog content (title, message, formatted current and best score) by
 * comparing the current performance with the stored best one. It reads shared static state:
 * Game.currentGame gives the mnemonic, timeBasedPerformance and ascendantPerformance flags, and
 * Person.currentPerson gives the first name, so both must be set before buildScoreInformation is
 * called. Time-based scores are formatted by Tools.convertMilliseconds. Other scores are shown as
 * a number followed by a plural unit chosen from the game's mnemonic. gameOverAnimation does
 * nothing here.
 */
package com.teltano.games.legacy.games;

import android.content.Context;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.utils.DialogManager;
import com.teltano.stimart.common.models.Person;
import com.brimevel.tools.Tools;

/**
 * Generic game : specific behaviors could be added
 */

public class GameBehavior implements GameBehaviorInterface {

    /**
     * Chooses one of four cases. If there is no comparison, both best and current appear in the
     * generic message. Otherwise it branches on equal, better or worse. newBestPerf is true only
     * in the better case. The dialog title, message and score strings come from context resources.
     */
    @Override
    public GameActivity.ScoreInformation buildScoreInformation(Context context, int currentPerformance, int bestPerformance) {
        Log.d("GameBehavior", "buildScoreInformation : currentPerformance = " + currentPerformance + " | bestPerformance = " + bestPerformance);
        String dialogMessage;
        String dialogTitle;
        String scoreMessage = null;
        String bestScoreMessage = null;
        boolean newBestPerf = false;

        // The plurals resource name is derived from the lower-cased mnemonic, so mnemonic "ABC"
        // looks up "performance_type_abc". R.plurals.performance_type_points is passed as the
        // default id for when no such name resolves.
        String performanceTypeId = "performance_type_" + Game.currentGame.mnemonic.toLowerCase();
        int performanceType = Tools.getResourceIdByName(context, performanceTypeId, R.plurals.performance_type_points, "plurals");

        boolean timeBasedPerformance = Game.currentGame.timeBasedPerformance;

        Log.e("GameBehavior", "(TEST) estPerformance "+bestPerformance+ " | score_display"+Tools.isResourceTrue(context, R.string.score_display));
        // The best score is compared only when the score_display resource is true and a best
        // performance exists. Otherwise the else branch at the end runs and leaves
        // bestScoreMessage null.
        if ((Tools.isResourceTrue(context, R.string.score_display)) && bestPerformance != GameActivity.NO_PERFORMANCE_SET) {
            // An equal result formats both strings from bestPerformance, so current and best
            // display identically.
            if (currentPerformance == bestPerformance) {

                dialogTitle = context.getString(R.string.dialog_playagain_title, Person.currentPerson.getFirstName());
                dialogMessage = context.getString(R.string.dialog_playagain_title_equal_bestperf);

                if (Game.currentGame.timeBasedPerformance) {
                    bestScoreMessage = (bestPerformance != GameActivity.NO_PERFORMANCE_SET ? Tools.convertMilliseconds(bestPerformance) : null);
                    scoreMessage = (bestPerformance != GameActivity.NO_PERFORMANCE_SET ? Tools.convertMilliseconds(bestPerformance) : null);
                } else {
                    // getQuantityString picks the plural form from the count itself, so a best of
                    // 1 and a best of 5 can get different unit words.
                    bestScoreMessage = (bestPerformance != GameActivity.NO_PERFORMANCE_SET ? bestPerformance + " " + context.getResources().getQuantityString(performanceType, bestPerformance) : null);
                    scoreMessage = (bestPerformance != GameActivity.NO_PERFORMANCE_SET ? bestPerformance + " " + context.getResources().getQuantityString(performanceType, bestPerformance) : null);
                }
            } else if ((Game.currentGame.ascendantPerformance && (currentPerformance > bestPerformance) || (!Game.currentGame.ascendantPerformance && (currentPerformance < bestPerformance)))) {
                newBestPerf = true;
                dialogTitle = context.getString(R.string.dialog_playagain_title, Person.currentPerson.getFirstName());
                dialogMessage = context.getString(R.string.dialog_playagain_title_bestperf);

                if (Game.currentGame.timeBasedPerformance) {
                    bestScoreMessage = (bestPerformance != GameActivity.NO_PERFORMANCE_SET ? Tools.convertMilliseconds(bestPerformance) : null);
                    scoreMessage = (currentPerformance != GameActivity.NO_PERFORMANCE_SET ? Tools.convertMilliseconds(currentPerformance) : null);
                } else {
                    bestScoreMessage = (bestPerformance != GameActivity.NO_PERFORMANCE_SET ? bestPerformance + " " + context.getResources().getQuantityString(performanceType, bestPerformance) : null);
                    scoreMessage = (currentPerformance != GameActivity.NO_PERFORMANCE_SET ? currentPerformance + " " + context.getResources().getQuantityString(performanceType, currentPerformance) : null);
                }
            } else {

                // Reached when the current result is worse than the best. A different title
                // resource is used here, and both current and best are still formatted.
                dialogTitle = context.getString(R.string.dialog_playagain_title_not_bestperf, Person.currentPerson.getFirstName());
                dialogMessage = context.getString(R.string.dialog_playagain_message_not_bestperf);

                if (Game.currentGame.timeBasedPerformance) {
                    bestScoreMessage = (bestPerformance != GameActivity.NO_PERFORMANCE_SET ? Tools.convertMilliseconds(bestPerformance) : null);
                    scoreMessage = (currentPerformance != GameActivity.NO_PERFORMANCE_SET ? Tools.convertMilliseconds(currentPerformance) : null);
                } else {
                    bestScoreMessage = (bestPerformance != GameActivity.NO_PERFORMANCE_SET ? bestPerformance + " " + context.getResources().getQuantityString(performanceType, bestPerformance) : null);
                    scoreMessage = (currentPerformance != GameActivity.NO_PERFORMANCE_SET ? currentPerformance + " " + context.getResources().getQuantityString(performanceType, currentPerformance) : null);
                }
            }
        } else {
            // Either score display is off or no best exists yet. Only the current score is
            // formatted, and it becomes null when currentPerformance is NO_PERFORMANCE_SET.
            dialogTitle = context.getString(R.string.dialog_playagain_title, Person.currentPerson.getFirstName());
            dialogMessage = context.getString(R.string.dialog_playagain_message);
            if (Game.currentGame.timeBasedPerformance) {
                scoreMessage = (currentPerformance != GameActivity.NO_PERFORMANCE_SET ? Tools.convertMilliseconds(currentPerformance) : null);
            } else {
                scoreMessage = (currentPerformance != GameActivity.NO_PERFORMANCE_SET ? currentPerformance + " " + context.getResources().getQuantityString(performanceType, currentPerformance) : null);
            }
        }

        // The third constructor argument is always null from this method.
        return new GameActivity.ScoreInformation(dialogTitle, dialogMessage, null, bestScoreMessage, scoreMessage, timeBasedPerformance, newBestPerf);
    }


    /**
     * Empty for the generic behavior, so nothing is animated unless a subclass overrides it.
     */
    @Override
    public void gameOverAnimation(Context context, DialogManager dialogManager, String coach) {

    }
}
