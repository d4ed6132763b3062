/*
 * Runs the block puzzle game screen on top of GameActivity. onCreate sets the current game and
 * inflates the layout, then builds the controller, sizes and starts the countdown bar, and starts
 * the game. Per-level settings such as timer length, objective, piece count and excluded shapes
 * are read from resource arrays indexed by level minus one, with fixed values for two players. The
 * controller calls back to count answers, reset the timer and hand over score info. When the timer
 * ends, two-player play passes the turn, and otherwise the game ends.
 */
package com.teltano.games.legacy.games.block_puzzle.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.games.R;
import com.teltano.games.legacy.common.animations.ExtendedProgressBar;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.block_puzzle.PiecesManager;
import com.teltano.games.legacy.games.block_puzzle.controller.BlockPuzzleController;
import com.teltano.games.legacy.games.block_puzzle.models.BlockPuzzleScoreInfo;
import com.teltano.games.legacy.games.block_puzzle.views.BlockPuzzleTwoPlayersView;
import com.brimevel.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class BlockPuzzleActivity extends GameActivity {
    private static final String TAG = "BlockPuzzleGameActivity";
    private ExtendedProgressBar timerProgressBar;
    private BlockPuzzleController blockPuzzleController;
    /**
     * Saved by pauseGame and restored by resumeGame, so the bar resumes from where it stopped.
     */
    private int progressbarTimeLeft;
    /**
     * Replaced through setScoreInfo. calculScore and the one-player message read from it, so until
     * then they report the defaults of a fresh instance.
     */
    private BlockPuzzleScoreInfo blockPuzzleScoreInfo = new BlockPuzzleScoreInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Game.currentGame = Game.BLOCK_PUZZLE;
        setContentView(R.layout.game_block_puzzle_activity_layout);
        // doFinish is an inherited flag. When it is set, no controller, timer or game is created.
        if (doFinish) return;

        // Order matters: initialize finds the progress bar that initializeTimerProgressBar then
        // sizes and configures.
        initialize();
        initializeTimerProgressBar();
        startGame();
    }

    @Override
    protected void pauseGame() {
        super.pauseGame();
        Log.i(TAG, "pauseGame: fnusudsdij ");
        // Keeps the bar's current value so resumeGame can redraw it from the same point.
        progressbarTimeLeft = timerProgressBar.getProgress();
    }

    @Override
    public void resumeGame() {
        super.resumeGame();
        timerProgressBar.updateSecondarySmooth(progressbarTimeLeft);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The controller's toast is only cancelled in multi-player play, so it does not linger
        // after the activity stops.
        if (Game.nbPlayer > 1 && blockPuzzleController.getToast() != null) {
            blockPuzzleController.getToast().cancel();
        }
    }

    @Override
    protected void initialize() {
        blockPuzzleController = new BlockPuzzleController(this);
        timerProgressBar = findViewById(R.id.progressBarCountdown);
    }


    private void initializeTimerProgressBar() {
        boolean[] useTimers = Tools.booleanResourceArray(this, R.string.block_puzzle_use_timer);
        // There is one flag per level, so level 1 reads index 0. A missing array turns the timer
        // off for one player.
        useTimer = useTimers != null && useTimers[Game.currentGame.level - 1];

        if (Game.nbPlayer > 1) {
            timerProgressBar.setVisibility(View.VISIBLE);
            // Two players always play with a visible timer, whatever the per-level flags say.
            useTimer = true;
        } else {
            // Set if the timer can be seen by the player or not
            boolean[] showTimers = Tools.booleanResourceArray(this, R.string.block_puzzle_show_timer);
            // A missing array or a false flag for the level makes the bar invisible while it keeps
            // its space in the layout.
            timerProgressBar.setVisibility(showTimers == null || !showTimers[Game.currentGame.level - 1] ? View.INVISIBLE : View.VISIBLE);
        }

        DisplayMetrics metricsCover = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metricsCover);
        double height = metricsCover.heightPixels;

        // Timer Progress Bar
        ViewGroup.LayoutParams progressBarParams = timerProgressBar.getLayoutParams();
        // The bar is three quarters of 5% of the screen height, truncated twice: a 1920 px screen
        // gives 96, then 72 px.
        progressBarParams.height = (int) ((int) (height * 0.05) * 0.75);
        timerProgressBar.setLayoutParams(progressBarParams);
        timerProgressBar.bringToFront();

        // Both calls use the same duration, so the countdown starts full.
        timerProgressBar.convertToCountdown(getTimerDuration());
        timerProgressBar.updateSecondarySmooth(getTimerDuration());
    }

    @Override
    public int getTimerDuration() {
        int[] timeArray = Tools.intResourceArray(this, R.string.block_puzzle_chrono_time);

        if (Game.nbPlayer > 1) {
            // Two-player turns last a fixed 30000 ms, whatever the resource array holds.
            return 30000;
        }

        // Return one value for every level of difficulty. So the first element of the array correspond to
        // the first level
        if (timeArray != null && timeArray.length > Game.currentGame.level - 1) {
            return timeArray[Game.currentGame.level - 1];
        }

        // Levels beyond the array fall back to the parent's default duration.
        return super.getTimerDuration();
    }

    public int getObjectiveNumber() {
        int[] objectiveNumbers = Tools.intResourceArray(this, R.string.block_puzzle_objective_number);

        // One objective number for every level of difficulty. So the first element of the array correspond to
        // the first level
        if (objectiveNumbers != null && objectiveNumbers.length > Game.currentGame.level - 1) {
            return objectiveNumbers[Game.currentGame.level - 1];
        }

        // 0 when no objective is defined for the level.
        return 0;
    }

    public int getNumberOfPieces() {
        int[] numberOfPieces = Tools.intResourceArray(this, R.string.block_puzzle_number_of_pieces);

        if (Game.nbPlayer == 1) {
            if (numberOfPieces != null && numberOfPieces.length > Game.currentGame.level - 1) {
                return numberOfPieces[Game.currentGame.level - 1];
            }
        } else if (Game.nbPlayer == 2) {
            // Two players always get three pieces. Any other player count, or a one-player level
            // missing from the array, yields 0.
            return 3;
        }

        return 0;
    }

    public boolean isVersusMode() {
        // Versus mode is one global flag taken from the first array element, not a per-level
        // value.
        return Tools.booleanResourceArray(this, R.string.block_puzzle_versus_mode) != null && Tools.booleanResourceArray(this, R.string.block_puzzle_versus_mode)[0];
    }

    public boolean isTimedHardMode() {
        return Tools.booleanResourceArray(this, R.string.block_puzzle_timed_papy_mode) != null && Tools.booleanResourceArray(this, R.string.block_puzzle_timed_papy_mode)[0];
    }

    public List<PiecesManager.Shape> getPiecesToExclude() {
        Resources res = getResources();

        // Only levels 1 to 3 have exclusion lists, and any other level excludes nothing.
        if (Game.currentGame.level == 1) {
            return convertStringToList(res.getString(R.string.block_puzzle_easy_shapes_excluded));
        } else if (Game.currentGame.level == 2) {
            return convertStringToList(res.getString(R.string.block_puzzle_medium_shapes_excluded));
        } else if (Game.currentGame.level == 3) {
            return convertStringToList(res.getString(R.string.block_puzzle_hard_shapes_excluded));
        } else {
            return new ArrayList<>();
        }
    }

    private List<PiecesManager.Shape> convertStringToList(String list) {
        List<PiecesManager.Shape> finalList = new ArrayList<>();

        // Splits a comma-separated list of shape names and trims each item. Items that match no
        // Shape constant, including empty ones, are skipped without error.
        for (String item : list.split(",")) {
            try {
                finalList.add(PiecesManager.Shape.valueOf(item.trim()));
            } catch (IllegalArgumentException ignored) {}
        }
        return finalList;
    }

    public boolean getTimedTwoPlayersMode() {
        // Reads the same flag as isTimedHardMode.
        return Tools.booleanResourceArray(this, R.string.block_puzzle_timed_papy_mode) != null && Tools.booleanResourceArray(this, R.string.block_puzzle_timed_papy_mode)[0];
    }

    public void addRightAnswer() {
        nbRightAnswers++;
    }

    public void addWrongAnswer() {
        nbWrongAnswers++;
    }

    public void resetTimer() {
        // Restarts a running timer from its full duration. Without a timer, only the bar is
        // refilled.
        if (countDownTimer != null) {
            countDownTimer.reset();
            countDownTimer.start();
        }

        // Timer Progress Bar
        timerProgressBar.convertToCountdown(getTimerDuration());
        timerProgressBar.updateSecondarySmooth(getTimerDuration());
    }

    @Override
    protected void endOfTimer() {
        // In two-player play, the end of the countdown ends a turn rather than the game: the
        // controller passes the turn and the timer restarts.
        if (Game.nbPlayer > 1 && !blockPuzzleController.isGameOver()) {
            blockPuzzleController.turnOver();
            resetTimer();

            // At level 3 with the timed hard flag on, each expired turn also starts the
            // controller's last-round logic.
            if (Game.currentGame.level == 3 && isTimedHardMode()) {
                blockPuzzleController.initLastRound();
            }
        }
        else if (countDownTimer != null) {
            countDownTimer.cancel();
            endGame();
        }
    }



    @Override
    public void endGame() {
        // Keeps the result dialogs from being shown twice.
        if (isGameOver) return;
        if (Game.nbPlayer != 1) {
            // In versus mode the winner layout is added first, and the dialogs follow 2500 ms
            // later, leaving the layout on screen in between.
            if (isVersusMode()) {
                ((BlockPuzzleTwoPlayersView) blockPuzzleController.getBlockPuzzleView()).addDualModeEndingLayout(blockPuzzleController.getBlockPuzzleGame().getWinnerPlayers());
                new Handler().postDelayed(() -> showDialogsAndSendResult(0), 2500);
            } else {
                showDialogsAndSendResult(0);
            }


            // Multi-player games stop the countdown here, so no further turn switch follows the
            // result.
            countDownTimer.cancel();

        } else {
            showDialogsAndSendResult(0);
        }
    }

    @Override
    public void calculScore() {
        // The points total is passed as the challenge count. The score record takes points,
        // completed rows and columns, combos and max combo, with the last three slots set to 0.
        gameParams.setNbChallenges(blockPuzzleScoreInfo.scorePoint);
        gameScore.setScores(blockPuzzleScoreInfo.scorePoint, blockPuzzleScoreInfo.nbRowAndColumnCompleted,
                blockPuzzleScoreInfo.nbCombos, blockPuzzleScoreInfo.combosMax, 0, 0, 0);
    }

    @Override
    protected ScoreInformation gameScoreInformation() {
        ScoreInformation scoreInformation = super.gameScoreInformation();

        if (Game.nbPlayer == 1) {
            // One player sees their own points, with the plural form chosen from the same number.
            scoreInformation.scoreMessage = getString(R.string.block_puzzle_you)
                    + " " + blockPuzzleScoreInfo.scorePoint + " " + getResources().getQuantityString(R.plurals.numberOfPoints, blockPuzzleScoreInfo.scorePoint)
                    + "\n" + getString(R.string.dialog_playagain_message);
        } else {
            if (!isVersusMode()) {
                // Cooperative two-player play shows the game's total score, with the plural form
                // chosen from the first winner's points.
                scoreInformation.scoreMessage = getResources().getString(R.string.block_puzzle_you) + " "
                        + blockPuzzleController.getBlockPuzzleGame().getTotalScore() + " " + getResources().getQuantityString(R.plurals.numberOfPoints, blockPuzzleController.getBlockPuzzleGame().getWinnerPlayers().get(0).getScorePoint()) + "\n" + getString(R.string.dialog_playagain_message);

            } else {
                // A single winner is named by id plus one, so id 0 shows as player 1. More than
                // one winner is reported as a tie.
                if (blockPuzzleController.getBlockPuzzleGame().getWinnerPlayers().size() == 1) {

                    scoreInformation.scoreMessage = getString(R.string.block_puzzle_player) + " " + (blockPuzzleController.getBlockPuzzleGame().getWinnerPlayers().get(0).getId() + 1)
                            + " " + getString(R.string.block_puzzle_win)
                            + getResources().getString(R.string.block_puzzle_number_of_lines_completed,
                            getString(R.string.block_puzzle_player) + " " + (blockPuzzleController.getBlockPuzzleGame().getWinnerPlayers().get(0).getId() + 1),
                            blockPuzzleController.getBlockPuzzleGame().getWinnerPlayers().get(0).getScorePoint()) + " " + getResources().getQuantityString(R.plurals.numberOfPoints, blockPuzzleController.getBlockPuzzleGame().getWinnerPlayers().get(0).getScorePoint()) + "\n" + getString(R.string.dialog_playagain_message);
                } else {
                    scoreInformation.scoreMessage = getResources().getString(R.string.equality) + " !\n ";
                    scoreInformation.scoreMessage = scoreInformation.scoreMessage + getString(R.string.dialog_playagain_message);
                }
            }
        }
        return scoreInformation;
    }

    public void setScoreInfo(BlockPuzzleScoreInfo blockPuzzleScoreInfo) {
        this.blockPuzzleScoreInfo = blockPuzzleScoreInfo;
    }
}
