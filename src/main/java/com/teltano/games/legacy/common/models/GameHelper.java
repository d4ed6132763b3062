/*
 * Decides which activity screen really follows a given one in the game launch chain, reading and
 * sometimes changing the shared static state Game.currentGame, Game.nbPlayer and Game.dualSpeed.
 * It first applies skips common to every game (player-count, saved-or-new and online-mode
 * screens), delegating to Game.currentGame.getNextActivity to step past a screen. Then one
 * if/else-if chain swaps in two-player, dual-speed, saved-game or mode-specific screens; the first
 * branch that matches wins. Branches matched on the game alone (Sudoku, Puzzle, Memory,
 * Chessboard) capture every nextClass for that game, so later nextClass-based branches never run
 * for them.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.common.activities.InstructionsActivity;
import com.teltano.games.legacy.common.activities.LevelActivity;
import com.teltano.games.legacy.common.activities.NumberOfPlayerActivity;
import com.teltano.games.legacy.common.activities.OnlineModeActivity;
import com.teltano.games.legacy.common.activities.QuizzleOrPuzzleResourcesActivity;
import com.teltano.games.legacy.common.activities.SavedOrNewActivity;
import com.teltano.games.legacy.games.ChooseColorFormModeActivity;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.games.legacy.games.breaktime.activities.BreakTimeActivity;
import com.teltano.games.legacy.games.breaktime.activities.CocoSaysActivity;
import com.teltano.games.legacy.games.breaktime.activities.CreateChoregraphyActivity;
import com.teltano.games.legacy.games.breaktime.activities.GifExercisesActivity;
import com.teltano.games.legacy.games.breaktime.activities.MultipleExercisesActivity;
import com.teltano.games.legacy.games.breaktime.activities.QuietTimeActivity;
import com.teltano.games.legacy.games.breaktime.activities.VideoExercisesActivity;
import com.teltano.games.legacy.games.calculus.activities.CalculusActivity;
import com.teltano.games.legacy.games.calculus.activities.CalculusActivityTwoPlayers;
import com.teltano.games.legacy.games.calculus.activities.CalculusDualSpeedActivity;
import com.teltano.games.legacy.games.calculus.activities.CalculusKeyboardActivity;
import com.teltano.games.legacy.games.calculus.activities.ChooseModeActivity;
import com.teltano.games.legacy.games.colorform.activities.ColorFormActivity;
import com.teltano.games.legacy.games.colorform.activities.ColorFormActivityTwoPlayers;
import com.teltano.games.legacy.games.crazychessboard.ChessboardActivity;
import com.teltano.games.legacy.games.crazychessboard.ChessboardActivityTwoPlayers;
import com.teltano.games.legacy.games.geo.activities.ChooseMapActivity;
import com.teltano.games.legacy.games.geo.activities.GeoNameItGameActivity;
import com.teltano.games.legacy.games.geo.activities.GeoPlaceItGameActivity;
import com.teltano.games.legacy.games.intrus.activities.IntrusActivity;
import com.teltano.games.legacy.games.intrus.activities.IntrusActivityTwoPlayers;
import com.teltano.games.legacy.games.intrus.activities.IntrusDualSpeedActivity;
import com.teltano.games.legacy.games.memory.MemoryActivity;
import com.teltano.games.legacy.games.memory.MemoryActivityTwoPlayers;
import com.teltano.games.legacy.games.puzzleplus.ChooseImageActivity;
import com.teltano.games.legacy.games.puzzleplus.PuzzleActivity;
import com.teltano.games.legacy.games.shapebox.activities.ShapeBoxActivity;
import com.teltano.games.legacy.games.shapebox.activities.ShapeBoxActivityTwoPlayers;
import com.teltano.games.legacy.games.sudoku.activities.SudofunActivity;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.games.legacy.games.walker.activities.WalkerGameActivity;
import com.teltano.games.legacy.games.whackamole.WhackAMoleActivity;
import com.teltano.games.legacy.games.whackamole.WhackAMoleTwoPlayersActivity;
import com.teltano.stimart.common.models.GameHelperInterface;
import com.brimevel.platform.AppManager;

public class GameHelper implements GameHelperInterface {
    private static final String TAG = GameHelper.class.getSimpleName();

    /**
     * Used to look for saved games and to read the map list string resource.
     */
    protected Context context;

    public GameHelper(Context context) {
        this.context = context;
    }


    @Override
    public Class changeStandardActivitySequence(Class nextClass) throws ClassNotFoundException {

        // The log dereferences Game.currentGame, so it must be set before any call or a
        // NullPointerException is thrown.
        Log.d(TAG, "next class : " + nextClass.toString()
                + "\nGame : " + Game.currentGame.mnemonic
                + "\nOnline game id : " + Game.currentGame.onlineGameId
                + "\nGame mode : " + Game.currentGame.mode
                + "\nLevel : " + Game.currentGame.level);
        /* Replaces the next activity of the standard game chain (see Game.getNextActivity)
         * when the current game, mode or number of players requires another screen.
         */
        if (nextClass.getName().equals(NumberOfPlayerActivity.class.getName())) {
            // The player-count screen is skipped only when dual, buzzer and online play are all
            // disallowed; otherwise control falls through to the later checks.
            if (!Game.currentGame.authorizeDualPlayerMode && !Game.currentGame.authorizeBuzzerMode && !Game.currentGame.authorizeOnlineMode) {
                Log.d(TAG, "Only single player mode => skip NumberOfPlayersActivity");
                return Game.currentGame.getNextActivity(nextClass);
            }
        }

        // Skipped when answering an online game (nonzero id) or when no level has a saved game.
        // Otherwise the screen is returned at once, so no game-specific branch below runs for it.
        if (nextClass.getName().equals(SavedOrNewActivity.class.getName())) {
            if (Game.currentGame.onlineGameId != 0
                    || !GameActivity.existsSavedGameForAnyLevel(context)) {
                Log.d(TAG, "Answer online game OR no game saved => skip SavedOrNewActivity");
                return Game.currentGame.getNextActivity(nextClass);
            }
            return nextClass;
        }

        // Reached only when the player-count screen was not skipped above; answering an online
        // game jumps straight to the instructions.
        if (nextClass.getName().equals(NumberOfPlayerActivity.class.getName())) {
            if (Game.currentGame.onlineGameId != 0) {
                Log.d(TAG, "Answer online game => skip NumberOfPlayersActivity");
                return InstructionsActivity.class;
            }
        }

        // The online-mode screen appears only when the game is flagged for online play.
        if (nextClass.getName().equals(OnlineModeActivity.class.getName())) {
            if (!Game.currentGame.onlineMode) {
                Log.d(TAG, "User plays locally => skip OnlineModeActivity");
                return Game.currentGame.getNextActivity(nextClass);
            }
        }


        // Two players not turn by turn
        if (nextClass.getName().equals(IntrusActivity.class.getName())) {
            // Intrus with two players picks the dual-speed screen when Game.dualSpeed is set, else
            // the two-player screen; one player keeps IntrusActivity.
            if (Game.nbPlayer == 2) {
                if (Game.dualSpeed)
                    return IntrusDualSpeedActivity.class;
                else
                    return IntrusActivityTwoPlayers.class;
            } else {
                return nextClass;
            }
        }

        else if (Game.currentGame.mnemonic.equals(Game.SUDOKU.mnemonic)) {
            // For a new local game only the SudokuActivity step is swapped, by mode; any other
            // nextClass reaches the final return unchanged.
            if (Game.currentGame.isNewGame && Game.currentGame.onlineGameId == 0) {
                if (nextClass.getName().equals(SudokuActivity.class.getName())) {
                    Log.d(TAG, "Game mode has been chosen : " + Game.currentGame.mode);
                    if (Game.currentGame.mode.equals(GameParameters.GAME_MODE_SUDOKU_FORM))
                        return SudofunActivity.class;
                    else
                        return nextClass;
                }
            } else {
                // Saved or online game: go straight to the game screen of its mode
                Log.d(TAG, "Answer online game OR play saved game => go to game : " + Game.currentGame.mode);
                // Every mode except GAME_MODE_SUDOKU_FORM, including null-free unknown values,
                // lands on SudokuActivity.
                if (Game.currentGame.mode.equals(GameParameters.GAME_MODE_SUDOKU_FORM))
                    return SudofunActivity.class;
                else
                    return SudokuActivity.class;
            }
        } else if (Game.currentGame.mnemonic.equals(Game.WALKER.mnemonic) && !Game.currentGame.isNewGame) {
            // A saved Walker game goes to the game screen whatever nextClass is; new Walker games
            // continue down the chain.
            return WalkerGameActivity.class;
        }

        //Modes avec plusieurs joueurs
        else if (Game.currentGame == Game.CALCULUS) {
            // Two players always play in propositions mode, so the mode choice is skipped and the
            // level screen follows.
            if (nextClass.getName().equals(ChooseModeActivity.class.getName()) && Game.nbPlayer == 2) {
                Game.currentGame.mode = GameParameters.GAME_MODE_CALCULUS_PROPOSITIONS;
                return LevelActivity.class;
            } else if (nextClass.getName().equals(ChooseModeActivity.class.getName()) && !Game.currentGame.authorizeChooseMode) {
                // The same propositions default applies when the current game does not allow
                // choosing a mode.
                Game.currentGame.mode = GameParameters.GAME_MODE_CALCULUS_PROPOSITIONS;
                return LevelActivity.class;
            } else if (nextClass.getName().equals(CalculusActivity.class.getName())) {
                if (Game.nbPlayer == 2) {
                    if (Game.dualSpeed)
                        return CalculusDualSpeedActivity.class;
                    else
                        return CalculusActivityTwoPlayers.class;
                } else {
                    // A single player in keyboard mode gets the keyboard screen; propositions mode
                    // falls through to the final return, keeping CalculusActivity.
                    if (Game.currentGame.mode.equals(GameParameters.GAME_MODE_CALCULUS_KEYBOARD))
                        return CalculusKeyboardActivity.class;
                }

            }
        } else if (nextClass.getName().equals(ChooseMapActivity.class.getName())) {
            // Reads the string resource named "map_list_" followed by the app manager's alternate
            // language code; entries are separated by ';' and fields within an entry by ','.
            String mapList = this.context.getResources().getString(
                    context.getResources().getIdentifier("map_list_" + AppManager.getAppManager().getLangAlter(),
                            "string", context.getPackageName()));
            // With no ';' there is a single map. For example "a,b" sets mode to "a" and skips the
            // chooser, while "a,b;c,d" stores the whole string in mode and shows the chooser.
            if (mapList.indexOf(';') == -1) {
              /* Take the only map given in String ressource and go directly to LevelActivity
               */

                Game.currentGame.mode = mapList.split(",")[0];
                return LevelActivity.class;
            } else {
                Game.currentGame.mode = mapList;
                return nextClass;
            }
        } else if (Game.currentGame == Game.GEO_LOCAL && nextClass.getName().equals(GeoPlaceItGameActivity.class.getName())) {
            // An allPurposeParameter of 1, which adaptGameParameters can set from the
            // game_parameters XML, selects the name-it screen instead of place-it.
            if (Game.currentGame.allPurposeParameter == 1)
                return GeoNameItGameActivity.class;
            else
                return nextClass;
        } else if (nextClass.getName().equals(ChooseColorFormModeActivity.class.getName())) {
            // Level 3 forces the combined colorform mode, with allPurposeParameter 2, and skips
            // the mode choice to go straight to the instructions.
            if (Game.currentGame.level == 3) {
                Game.currentGame.allPurposeParameter = 2;
                Game.currentGame.mode = "colorform";
                return InstructionsActivity.class;
            } else
                return nextClass;
        } else if (nextClass.getName().equals(ColorFormActivity.class.getName())) {
            // Two players get the two-player ColorForm screen; otherwise ColorFormActivity is
            // kept.
            if (Game.nbPlayer == 2) {
                return ColorFormActivityTwoPlayers.class;
            } else {
                return nextClass;
            }

        } else if (nextClass.getName().equals(ChooseColorFormModeActivity.class.getName())) {
            if (Game.currentGame.level == 3) {
                Game.currentGame.allPurposeParameter = 2;
                return InstructionsActivity.class;
            } else
                return nextClass;
        } else if (nextClass.getName().equals(ShapeBoxActivity.class.getName())) {
            // Two players get the two-player ShapeBox screen; otherwise ShapeBoxActivity is kept.
            if (Game.nbPlayer == 2) {
                return ShapeBoxActivityTwoPlayers.class;
            } else {
                return nextClass;
            }
        } else if (nextClass.getName().equals(NumberOfPlayerActivity.class.getName()) && Game.currentGame.mnemonic.equals("QUIZZLE")) {
            // Reads the flag from Game.QUIZZLE itself, not from Game.currentGame. When online play
            // is allowed, control falls to the final return and the player-count screen is shown.
            if (!Game.QUIZZLE.authorizeOnlineMode) {
                return LevelActivity.class;
            }
        } else if (Game.currentGame.mnemonic.equals("PUZZLE")) {
            // Only these three cases redirect to the puzzle screen; any other Puzzle step falls
            // through to the final return unchanged.
            if (!Game.currentGame.isNewGame) {
                Log.d(TAG, "play a saved game => go to game : " + Game.currentGame.mode);
                return PuzzleActivity.class;
            } else if (nextClass.getName().equals(QuizzleOrPuzzleResourcesActivity.class.getName()) && Game.currentGame.onlineMode && Game.currentGame.onlineGameId != 0) {
                Log.d(TAG, "answer online game => go to game : " + Game.currentGame.mode);
                return PuzzleActivity.class;
            } else if(nextClass.getName().equals(ChooseImageActivity.class.getName()) && Game.currentGame.onlineMode) {
                Log.d(TAG, "start online game => go to game : " + Game.currentGame.mode);
                return PuzzleActivity.class;
            }
        }

        // Single player turn by turn
        else if (Game.currentGame == Game.MEMORY) {
            // Set on every Memory call, whatever nextClass is, before the two-player swap is
            // checked.
            Game.currentGame.authorizeTurnBasedDualMode = true; // lets the first screen offer 2 players
            if (nextClass.getName().equals(MemoryActivity.class.getName()) && Game.nbPlayer == 2) {
                return MemoryActivityTwoPlayers.class;
            } else {
                return nextClass;
            }
        } else if (Game.currentGame == Game.WHACKAMOLE) {
            // Two players get the two-player Whack-a-Mole screen; otherwise nextClass is kept.
            if (nextClass.getName().equals(WhackAMoleActivity.class.getName()) && Game.nbPlayer == 2) {
                return WhackAMoleTwoPlayersActivity.class;
            } else {
                return nextClass;
            }
        }

        else if (nextClass.getName().equals(BreakTimeActivity.class.getName())) {
            // Any mode other than these four, including null-free unknown values, goes to the
            // multi-exercise screen. A null mode throws here.
            if (Game.currentGame.mode.equals(GameParameters.GAME_MODE_BREAK_TIME_DANCING_MUSIC)) {
                return VideoExercisesActivity.class;
            } else if (Game.currentGame.mode.equals(GameParameters.GAME_MODE_BREAK_TIME_FOLLOW_MUSIC)) {
                return GifExercisesActivity.class;
            } else if (Game.currentGame.mode.equals(GameParameters.GAME_MODE_BREAK_TIME_QUIET_TIME)) {
                return QuietTimeActivity.class;
            } else if (Game.currentGame.mode.equals(GameParameters.GAME_MODE_BREAK_TIME_COCO_SAID)) {
                // COCO_SAID first goes to the choreography builder, whose own step is remapped
                // just below. GAME_MODE_BREAK_TIME_SPRING has no branch, so it ends on
                // MultipleExercisesActivity.
                return CreateChoregraphyActivity.class;
            } else
                return MultipleExercisesActivity.class;
        }

        else if (nextClass.getName().equals(CreateChoregraphyActivity.class.getName())) {
            // The choreography built there is played by CocoSaysActivity.
            return CocoSaysActivity.class;
        }

        else if (Game.currentGame.mnemonic.equals(Game.CHESSBOARD.mnemonic)) {
            // Logs the player count under a fixed tag.
            Log.i("twoPlayersChess", "" + Game.nbPlayer);
            // Two players get the two-player chessboard screen; otherwise nextClass is kept.
            if (nextClass.getName().equals(ChessboardActivity.class.getName()) && Game.nbPlayer == 2) {
                return ChessboardActivityTwoPlayers.class;
            } else {
                return nextClass;
            }
        }
        // Reached when no branch returned, leaving the standard chain unchanged.
        return nextClass;
    }
}
