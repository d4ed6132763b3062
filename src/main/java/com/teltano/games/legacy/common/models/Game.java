/*
 * Defines the app's games as static Game instances built in a static initializer. Each one is
 * registered by number and by mnemonic in the GameParameters maps, and each carries an ordered
 * list of activity classes that drives navigation from screen to screen. Each definition packs
 * resource ids, margins and flags into positional arrays, which the main constructor unpacks into
 * fields. A second static block at the end adjusts scoring flags and adds geographic aliases, so
 * it must stay after the first. The static navigation helpers read the shared currentGame, find
 * the caller's class in its list and start the next or previous entry, so currentGame and the
 * GameHelperInterface must be set before any navigation call.
 */
package com.teltano.games.legacy.common.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.InstructionsActivity;
import com.teltano.games.legacy.common.activities.LevelActivity;
import com.teltano.games.legacy.common.activities.NumberOfPlayerActivity;
import com.teltano.games.legacy.common.activities.OnlineModeActivity;
import com.teltano.games.legacy.common.activities.QuizzleOrPuzzleResourcesActivity;
import com.teltano.games.legacy.common.activities.SavedOrNewActivity;
import com.teltano.games.legacy.common.activities.SplashActivity;
import com.teltano.games.legacy.common.utils.Tools;
import com.teltano.games.legacy.games.ChooseColorFormModeActivity;
import com.teltano.games.legacy.games.animals.activities.AnimalsActivity;
import com.teltano.games.legacy.games.ball.BallActivity;
import com.teltano.games.legacy.games.block_puzzle.activities.BlockPuzzleActivity;
import com.teltano.games.legacy.games.breaktime.activities.BreakTimeActivity;
import com.teltano.games.legacy.games.breaktime.activities.CreateChoregraphyActivity;
import com.teltano.games.legacy.games.calculus.activities.CalculusActivity;
import com.teltano.games.legacy.games.cars.CarsActivity;
import com.teltano.games.legacy.games.cascade.activities.CascadeActivity;
import com.teltano.games.legacy.games.colorform.activities.ColorFormActivity;
import com.teltano.games.legacy.games.colormind.ColorMindActivity;
import com.teltano.games.legacy.games.cook.activities.ChooseRecipeActivity;
import com.teltano.games.legacy.games.cook.activities.CookActivity;
import com.teltano.games.legacy.games.cook.activities.RecipeOrIngredientModeActivity;
import com.teltano.games.legacy.games.crazychessboard.ChessboardActivity;
import com.teltano.games.legacy.games.furious.FuriousActivity;
import com.teltano.games.legacy.games.geo.activities.ChooseMapActivity;
import com.teltano.games.legacy.games.geo.activities.GeoPlaceItGameActivity;
import com.teltano.games.legacy.games.hangman.HangmanActivity;
import com.teltano.games.legacy.games.intrus.activities.IntrusActivity;
import com.teltano.games.legacy.games.letters.LettersActivity;
import com.teltano.games.legacy.games.lostpoem.activities.ChoosePoemActivity;
import com.teltano.games.legacy.games.lostpoem.activities.PoemActivity;
import com.teltano.games.legacy.games.memory.MemoryActivity;
import com.teltano.games.legacy.games.music.activities.ChooseMusicGameActivity;
import com.teltano.games.legacy.games.music.activities.MusicActivity;
import com.teltano.games.legacy.games.noahs_ark.NoahsArkActivity;
import com.teltano.games.legacy.games.panurge.activities.PanurgeActivity;
import com.teltano.games.legacy.games.pong.PongActivity;
import com.teltano.games.legacy.games.popballoon.PopBalloonActivity;
import com.teltano.games.legacy.games.proverb.activities.ProverbActivity;
import com.teltano.games.legacy.games.puzzleplus.ChooseImageActivity;
import com.teltano.games.legacy.games.puzzleplus.PuzzleActivity;
import com.teltano.games.legacy.games.quizzle.activities.QuizzleGameActivity;
import com.teltano.games.legacy.games.relibulle.RelibulleActivity;
import com.teltano.games.legacy.games.scrollandcatch.activities.ScrollAndCatchActivity;
import com.teltano.games.legacy.games.sequence.ChooseSequenceGameActivity;
import com.teltano.games.legacy.games.sequence.SequenceActivity;
import com.teltano.games.legacy.games.shapebox.activities.ShapeBoxActivity;
import com.teltano.games.legacy.games.simili.activities.SimiliGameActivity;
import com.teltano.games.legacy.games.slide_maze.SlideMazeActivity;
import com.teltano.games.legacy.games.snake.SnakeActivity;
import com.teltano.games.legacy.games.snowball_effect.activities.SnowballEffectActivity;
import com.teltano.games.legacy.games.soccer.SoccerActivity;
import com.teltano.games.legacy.games.sudoku.activities.ChooseSudokuGameActivity;
import com.teltano.games.legacy.games.sudoku.activities.SudokuActivity;
import com.teltano.games.legacy.games.syllabus.activities.ColumnSyllabusActivity;
import com.teltano.games.legacy.games.tangram.activities.ChooseTangramActivity;
import com.teltano.games.legacy.games.tangram.activities.TangramDragAndDropActivity;
import com.teltano.games.legacy.games.timeline.activities.ChooseModeActivity;
import com.teltano.games.legacy.games.timeline.activities.SelectCategoryActivity;
import com.teltano.games.legacy.games.untexteunjour.TextJourActivity;
import com.teltano.games.legacy.games.walker.activities.WalkerGameActivity;
import com.teltano.games.legacy.games.whackamole.WhackAMoleActivity;
import com.teltano.games.legacy.games.wordsearch.activities.WordSearchActivity;
import com.teltano.stimart.common.models.GameHelperInterface;
import com.teltano.stimart.common.models.NavigationClass;
import com.teltano.stimart.common.models.ScreenSize;

import java.io.Serializable;
import java.util.HashSet;

/**
 * All three constructors are private, so the only Game objects are those created in the first
 * static block; other code reaches them through these static fields or through
 * GameParameters.allGamesByName.
 */
public class Game {

    /**
     * Log tag for the navigation and score-building log calls; the Serializable navigation
     * overload logs under its own tag instead.
     */
    public static final String TAG = "Game";
    /**
     * The game whose flow every static navigation method follows: they call
     * currentGame.getNextActivity or getPreviousActivity, so it must be assigned before them or
     * they throw NullPointerException. getNextActivityOnline also reads this field rather than the
     * instance it is called on.
     */
    public static Game currentGame;
    /**
     * Declared without initializers and assigned one by one in the first static block. The second
     * static block at the end reads several of them, which works only because Java runs static
     * initializers in textual order and that block comes last.
     */
    public static Game SNOWBALL_EFFECT, RELIBULLE, PUZZLE, QUIZZLE,
            COLORMIND, INTRUS, MUSIC, PROVERB, BALL, PONG,
            CASCADE, TIMELINE, MEMORY,
            GEO_LOCAL, COOK, CHESSBOARD,
            LOST_POEM, SUDOKU, CALCULUS,
            SEQUENCE,
            COLORFORM, SCROLLANDCATCH,
            WALKER, SIMILI, LETTERS, FURIOUS, SOCCER,
            PANURGE, SYLLABUS, HANGMAN, ANIMALS,
            SHAPEBOX, TEXTE, POEME, EROS, TEXT, TANGRAM,
            BLOCK_PUZZLE, WORDSEARCH, WHACKAMOLE, SNAKE,
            SLIDE_MAZE, POPBALLOON, NOAHS_ARK, CARS,
            MOOD, BREAK_TIME;
    /**
     * GEO_FR equals GEO_LOCAL's own mnemonic, which its constructor registers. GEO_US and GEO_EU
     * are registered only in the closing static block, under numbers 30 and 29, as extra names
     * that lead to the same GEO_LOCAL object.
     */
    public static String GEO_FR = "GEO_LOCAL", GEO_US = "GEO_LOCAL_US", GEO_EU = "GEO_LOCAL_EU";
    public static String lastPlayerMode = null;
    /**
     * Player count shared by all games rather than held per instance; resetParameters puts it back
     * to 1, whichever game it is called on.
     */
    public static int nbPlayer = 1;
    /**
     * Static like nbPlayer, so a value set while one game runs is still seen by the next until
     * resetParameters sets it back to false.
     */
    public static boolean dualSpeed = false;
    public static int language = 0;
    /**
     * Filled with MOOD and BREAK_TIME in the closing static block. Game declares no equals or
     * hashCode, so membership is by object identity, which is enough because each game exists as a
     * single static instance.
     */
    public static HashSet<Game> notTrueGames = new HashSet<>();

    static {
        // Argument order for the main constructor: needsConnection, mnemonic, game number, score
        // type, and the ordered screen flow. Next come seven ids (button drawable, button
        // background, light, base and dark background colours, normal and pressed button colours),
        // then splash (image, title margin, optional name), then level (background, buttons
        // margin, title margin, title colour, title text, description, optional name). Last come
        // instructions (text array, image array, top margin), hasLargeButtons and hasLevel. Here
        // the flow is Splash, ChooseSnowballEffectGame, Level, Instructions, game, so
        // getNextActivity(LevelActivity.class) yields InstructionsActivity before any change by
        // the helper.
        SNOWBALL_EFFECT = new Game(false, "SNOWBALL_EFFECT", 53, 2,
                new Object[]{SplashActivity.class,
                        com.teltano.games.legacy.games.snowball_effect.activities.ChooseSnowballEffectGameActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        SnowballEffectActivity.class},
                new int[]{0, 0,
                        R.color.snowball_effect_background_light,
                        R.color.snowball_effect_background,
                        R.color.snowball_effect_background_dark,
                        R.color.snowball_effect_button_normal,
                        R.color.snowball_effect_button_pressed},
                new Object[]{R.drawable.snowball_effect_splashscreen,
                        ScreenSize.splashTitleMarginModels[0]},
                new Object[]{R.drawable.background_level_snowball_effect,
                        ScreenSize.levelButtonsMarginModels[0],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.blue,
                        R.string.title_game_snowball_effect,
                        R.string.description_game_snowball_effect},
                new Object[]{R.array.snowball_effect_instructions, R.array.snowball_effect_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Together with CARS, one of the two definitions whose first two colour entries are a
        // drawable rather than 0, so buttonDrawableId and buttonBackgroundId are non-zero here.
        // The four-step flow is the shortest pattern with a level screen: Splash, Level,
        // Instructions, game.
        RELIBULLE = new Game(false, "RELIBULLE", 1, 2,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        RelibulleActivity.class},
                new int[]{R.drawable.background_button_raw, R.drawable.background_button_raw,
                        R.color.relibulle_background_light,
                        R.color.relibulle_background,
                        R.color.relibulle_background_dark,
                        R.color.relibulle_button_normal,
                        R.color.relibulle_button_pressed},
                new Object[]{R.drawable.relibulle_splashscreen,
                        ScreenSize.splashTitleMarginModels[0]},
                new Object[]{R.drawable.background_level_relibulle,
                        ScreenSize.levelButtonsMarginModels[0],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.blue,
                        R.string.title_game_relibulle,
                        R.string.description_game_relibulle
                },
                new Object[]{R.array.relibulle_instructions, R.array.relibulle_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Longest flow, with nine entries; tracing
        // getPreviousActivity(NumberOfPlayerActivity.class) gives SavedOrNewActivity, and
        // getNextActivity(OnlineModeActivity.class) gives QuizzleOrPuzzleResourcesActivity before
        // the helper's adjustment. Score type is 1, and the closing static block later clears
        // ascendantPerformance and sets timeBasedPerformance for this game.
        PUZZLE = new Game(false, "PUZZLE", 2, 1,
                new Object[]{SplashActivity.class,
                        SavedOrNewActivity.class,
                        NumberOfPlayerActivity.class,
                        OnlineModeActivity.class,
                        QuizzleOrPuzzleResourcesActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        ChooseImageActivity.class,
                        PuzzleActivity.class},
                new int[]{0, 0,
                        R.color.puzzle_background_light,
                        R.color.puzzle_background,
                        R.color.puzzle_background_dark,
                        R.color.puzzle_button_normal,
                        R.color.puzzle_button_pressed},
                new Object[]{R.drawable.puzzle_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_puzzle,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.title_puzzle,
                        R.string.title_game_puzzle,
                        R.string.description_game_puzzle},
                new Object[]{R.array.puzzle_instructions, R.array.puzzle_instructions_images, ScreenSize.instructionMarginTop2},
                false, true);
        // The only definition whose splash array has a third element and whose level array has a
        // seventh, so splashImageName and levelBackgroundImageName are set only here and stay null
        // for every other game.
        QUIZZLE = new Game(false, "QUIZZLE", 3, 2,
                new Object[]{SplashActivity.class,
                        NumberOfPlayerActivity.class,
                        OnlineModeActivity.class,
                        QuizzleOrPuzzleResourcesActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        QuizzleGameActivity.class},
                new int[]{0, 0,
                        R.color.quizzle_background_light,
                        R.color.quizzle_background,
                        R.color.quizzle_background_dark,
                        R.color.quizzle_button_normal,
                        R.color.quizzle_button_pressed},
                new Object[]{R.drawable.quizzle_splashscreen,
                        ScreenSize.splashTitleMarginModels[1],
                        "quizzle_splashscreen"},
                new Object[]{R.drawable.background_level_quizzle,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.title_quiz,
                        R.string.title_game_quizzle,
                        R.string.description_game_quizzle,
                        "background_level_quizzle"},
                new Object[]{R.array.quizzle_instructions, R.array.quizzle_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Uses levelTitleMarginModels[1] for the level title, where most games use index 0, and
        // black as the level title colour.
        COLORMIND = new Game(false, "COLORMIND", 4, 2,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        ColorMindActivity.class},
                new int[]{0, 0,
                        R.color.colormind_background_light,
                        R.color.colormind_background,
                        R.color.colormind_background_dark,
                        R.color.colormind_button_normal,
                        R.color.colormind_button_pressed},
                new Object[]{R.drawable.colormind_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_colormind,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[1],
                        R.color.black,
                        R.string.title_game_colormind,
                        R.string.description_game_colormind
                },
                new Object[]{R.array.colormind_instructions, R.array.colormind_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // One of three definitions passing hasLargeButtons = true. Its flow contains
        // NumberOfPlayerActivity and OnlineModeActivity, so once an opponent is set
        // getNextActivityOnline resolves to LevelActivity, the entry after OnlineModeActivity.
        INTRUS = new Game(false, "INTRUS", 7, 2,
                new Object[]{SplashActivity.class,
                        NumberOfPlayerActivity.class,
                        OnlineModeActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        IntrusActivity.class},
                new int[]{0, 0,
                        R.color.intrus_background_light,
                        R.color.intrus_background,
                        R.color.intrus_background_dark,
                        R.color.intrus_button_normal,
                        R.color.intrus_button_pressed},
                new Object[]{R.drawable.intrus_splashscreen,
                        ScreenSize.splashTitleMarginModels[0]},
                new Object[]{R.drawable.background_level_intrus,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.title_intruder,
                        R.string.title_game_intrus,
                        R.string.description_game_intrus},
                new Object[]{R.array.intrus_instructions, R.array.intrus_instructions_images, ScreenSize.instructionMarginTop1},
                true, true
        );
        // Passes 0 for both instruction arrays, so arrayInstructionId and arrayInstructionImagesId
        // are 0 even though InstructionsActivity is in the flow. The same drawable serves as
        // splash image and level background, and hasLargeButtons is true.
        MUSIC = new Game(false, "MUSIC", 55, 2,
                new Object[]{SplashActivity.class,
                        ChooseMusicGameActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        MusicActivity.class},
                new int[]{0, 0,
                        R.color.music_background_light,
                        R.color.music_background,
                        R.color.music_background_dark,
                        R.color.music_button_normal,
                        R.color.music_button_pressed},
                new Object[]{R.drawable.music_choose_game_background,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.music_choose_game_background,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.title_music_ear,
                        R.string.title_game_music,
                        R.string.description_game_music},
                new Object[]{0, 0, ScreenSize.instructionMarginTop1},
                true, true
        );
        // Level title colour id is 0 here, as in many later definitions, so levelTitleColorId
        // holds 0 for this game.
        PROVERB = new Game(false, "PROVERB", 12, 2,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        ProverbActivity.class},
                new int[]{0, 0,
                        R.color.proverb_background_light,
                        R.color.proverb_background,
                        R.color.proverb_background_dark,
                        R.color.proverb_button_normal,
                        R.color.proverb_button_pressed},
                new Object[]{R.drawable.proverb_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_proverb,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_proverb,
                        R.string.description_game_proverb},
                new Object[]{R.array.proverb_instructions, R.array.proverb_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // The closing static block clears ascendantPerformance for this game but does not set
        // timeBasedPerformance; it is the only game treated that way.
        BALL = new Game(false, "BALL", 13, 2,
                new Object[]{SplashActivity.class,
                        NumberOfPlayerActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        BallActivity.class},
                new int[]{0, 0,
                        R.color.ball_background_light,
                        R.color.ball_background,
                        R.color.ball_background_dark,
                        R.color.ball_button_normal,
                        R.color.ball_button_pressed},
                new Object[]{R.drawable.ball_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_ball,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.title_ball,
                        R.string.title_game_ball,
                        R.string.description_game_ball},
                new Object[]{R.array.ball_instructions, R.array.ball_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Shares BALL's splash image, level background and title colour while keeping its own
        // title, description and instruction arrays; number 26 and its own colour set tell the two
        // apart.
        PONG = new Game(false, "PONG", 26, 2,
                new Object[]{SplashActivity.class,
                        NumberOfPlayerActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        PongActivity.class},
                new int[]{0, 0,
                        R.color.pong_background_light,
                        R.color.pong_background,
                        R.color.pong_background_dark,
                        R.color.pong_button_normal,
                        R.color.pong_button_pressed},
                new Object[]{R.drawable.ball_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_ball,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.title_ball,
                        R.string.title_game_pong,
                        R.string.description_game_pong},
                new Object[]{R.array.pong_instructions, R.array.pong_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Plain four-step flow; the level title colour is a cascade-specific colour resource
        // rather than 0.
        CASCADE = new Game(false, "CASCADE", 14, 2,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        CascadeActivity.class},
                new int[]{0, 0,
                        R.color.cascade_background_light,
                        R.color.cascade_background,
                        R.color.cascade_background_dark,
                        R.color.cascade_button_normal,
                        R.color.cascade_button_pressed},
                new Object[]{R.drawable.cascade_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_cascade,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.yellow_cascade,
                        R.string.title_game_cascade,
                        R.string.description_game_cascade},
                new Object[]{R.array.cascade_instructions, R.array.cascade_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // No LevelActivity in the flow and hasLevel is false, so after the timeline
        // ChooseModeActivity the next entry is InstructionsActivity, and SelectCategoryActivity is
        // last and has no successor.
        TIMELINE = new Game(false, "TIMELINE", 15, 2,
                new Object[]{SplashActivity.class,
                        ChooseModeActivity.class,
                        InstructionsActivity.class,
                        SelectCategoryActivity.class},
                new int[]{0, 0,
                        R.color.timeline_background_light,
                        R.color.timeline_background,
                        R.color.timeline_background_dark,
                        R.color.timeline_button_normal,
                        R.color.timeline_button_pressed},
                new Object[]{R.drawable.timeline_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_timeline,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_timeline,
                        R.string.description_game_timeline},
                new Object[]{R.array.timeline_instructions, R.array.timeline_instructions_images, ScreenSize.instructionMarginTop2},
                false, false
        );
        // Score type 1 and level title margin model index 2; the closing static block marks it as
        // not ascending and time-based.
        MEMORY = new Game(false, "MEMORY", 17, 1,
                new Object[]{SplashActivity.class,
                        NumberOfPlayerActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        MemoryActivity.class},
                new int[]{0, 0,
                        R.color.memory_background_light,
                        R.color.memory_background,
                        R.color.memory_background_dark,
                        R.color.memory_button_normal,
                        R.color.memory_button_pressed},
                new Object[]{R.drawable.memory_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_memory,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[2],
                        R.color.intrus_dialog_title,
                        R.string.title_game_memory,
                        R.string.description_game_memory},
                new Object[]{R.array.memory_instructions, R.array.memory_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // The geo ChooseModeActivity is written with its full package name because the plain
        // ChooseModeActivity import refers to the timeline one. Registered as number 20; numbers
        // 29 and 30 are later added as aliases for this same object.
        GEO_LOCAL = new Game(false, "GEO_LOCAL", 20, 2,
                new Object[]{SplashActivity.class,
                        com.teltano.games.legacy.games.geo.activities.ChooseModeActivity.class,
                        ChooseMapActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        GeoPlaceItGameActivity.class},
                new int[]{0, 0,
                        R.color.geo_local_background_light,
                        R.color.geo_local_background,
                        R.color.geo_local_background_dark,
                        R.color.geo_local_button_normal,
                        R.color.geo_local_button_pressed},
                new Object[]{R.drawable.geo_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_geo,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[2],
                        R.color.title_geo,
                        R.string.title_game_geo_local,
                        R.string.description_game_geo_local},
                new Object[]{R.array.geo_placeit_instructions, R.array.geo_placeit_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // ChooseRecipeActivity sits after InstructionsActivity, so instructions are shown before a
        // recipe is picked. The instruction arrays passed are the ingredient-easy set, and they
        // are the only ones this object holds.
        COOK = new Game(false, "COOK", 21, 2,
                new Object[]{SplashActivity.class,
                        RecipeOrIngredientModeActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        ChooseRecipeActivity.class,
                        CookActivity.class},
                new int[]{0, 0,
                        R.color.cook_background_light,
                        R.color.cook_background,
                        R.color.cook_background_dark,
                        R.color.cook_button_normal,
                        R.color.cook_button_pressed},
                new Object[]{R.drawable.cook_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_cook,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[2],
                        R.color.intrus_dialog_title,
                        R.string.title_game_cook,
                        R.string.description_game_cook
                },
                new Object[]{R.array.cook_instructions_ingredient_easy, R.array.cook_instructions_ingredient_easy_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Flow has NumberOfPlayerActivity but no OnlineModeActivity, so from
        // NumberOfPlayerActivity the next entry is LevelActivity.
        CHESSBOARD = new Game(false, "CHESSBOARD", 23, 2,
                new Object[]{SplashActivity.class,
                        NumberOfPlayerActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        ChessboardActivity.class},
                new int[]{0, 0,
                        R.color.chessboard_background_light,
                        R.color.chessboard_background,
                        R.color.chessboard_background_dark,
                        R.color.chessboard_button_normal,
                        R.color.chessboard_button_pressed},
                new Object[]{R.drawable.chessboard_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_chessboard,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[2],
                        R.color.intrus_dialog_title,
                        R.string.title_game_chessboard,
                        R.string.description_game_chessboard},
                new Object[]{R.array.chessboard_instructions, R.array.chessboard_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // ChoosePoemActivity comes after InstructionsActivity, and PoemActivity is the last entry,
        // so getNextActivity on it returns null.
        LOST_POEM = new Game(false, "LOST_POEM", 24, 2,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        ChoosePoemActivity.class,
                        PoemActivity.class},
                new int[]{0, 0,
                        R.color.lost_poem_background_light,
                        R.color.lost_poem_background,
                        R.color.lost_poem_background_dark,
                        R.color.lost_poem_button_normal,
                        R.color.lost_poem_button_pressed},
                new Object[]{R.drawable.lost_poem_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_lost_poem,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_lost_poem,
                        R.string.description_game_lost_poem},
                new Object[]{R.array.lost_poem_instructions, R.array.lost_poem_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Eight-entry flow with saved-game and online steps. Score type 1, and the closing static
        // block marks it as not ascending and time-based.
        SUDOKU = new Game(false, "SUDOKU", 25, 1,
                new Object[]{SplashActivity.class,
                        SavedOrNewActivity.class,
                        NumberOfPlayerActivity.class,
                        OnlineModeActivity.class,
                        ChooseSudokuGameActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        SudokuActivity.class},
                new int[]{0, 0,
                        R.color.sudoku_background_light,
                        R.color.sudoku_background,
                        R.color.sudoku_background_dark,
                        R.color.sudoku_button_normal,
                        R.color.sudoku_button_pressed},
                new Object[]{R.drawable.sudoku_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_sudoku,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_sudoku,
                        R.string.description_game_sudoku},
                new Object[]{R.array.sudoku_instructions, R.array.sudoku_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // The calculus ChooseModeActivity is referenced by its full package name and sits between
        // NumberOfPlayerActivity and LevelActivity. hasLargeButtons is true, and the closing block
        // marks the game as not ascending and time-based.
        CALCULUS = new Game(false, "CALCULUS", 27, 2,
                new Object[]{SplashActivity.class,
                        NumberOfPlayerActivity.class,
                        com.teltano.games.legacy.games.calculus.activities.ChooseModeActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        CalculusActivity.class},
                new int[]{0, 0,
                        R.color.calculus_background_light,
                        R.color.calculus_background,
                        R.color.calculus_background_dark,
                        R.color.calculus_button_normal,
                        R.color.calculus_button_pressed},
                new Object[]{R.drawable.calculus_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_calculus,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_calculus,
                        R.string.description_game_calculus},
                new Object[]{R.array.calculus_instructions, R.array.calculus_instructions_images, ScreenSize.instructionMarginTop2},
                true, true
        );
        // ChooseSequenceGameActivity precedes LevelActivity, so the game variant is picked before
        // the level.
        SEQUENCE = new Game(false, "SEQUENCE", 28, 2,
                new Object[]{SplashActivity.class,
                        ChooseSequenceGameActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        SequenceActivity.class},
                new int[]{0, 0,
                        R.color.sequence_background_light,
                        R.color.sequence_background,
                        R.color.sequence_background_dark,
                        R.color.sequence_button_normal,
                        R.color.sequence_button_pressed},
                new Object[]{R.drawable.sequence_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_sequence,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_sequence,
                        R.string.description_game_sequence},
                new Object[]{R.array.sequence_instructions, R.array.sequence_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // ChooseColorFormModeActivity sits after LevelActivity and before InstructionsActivity, so
        // the mode is chosen after the level; SHAPEBOX uses the same ordering.
        COLORFORM = new Game(false, "COLORFORM", 31, 2,
                new Object[]{SplashActivity.class,
                        NumberOfPlayerActivity.class,
                        LevelActivity.class,
                        ChooseColorFormModeActivity.class,
                        InstructionsActivity.class,
                        ColorFormActivity.class},
                new int[]{0, 0,
                        R.color.colorform_background_light,
                        R.color.colorform_background,
                        R.color.colorform_background_dark,
                        R.color.colorform_button_normal,
                        R.color.colorform_button_pressed},
                new Object[]{R.drawable.colorform_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_colorform,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_colorform,
                        R.string.description_game_colorform},
                new Object[]{R.array.colorform_instructions, R.array.colorform_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Plain four-step flow with level title colour 0.
        SCROLLANDCATCH = new Game(false, "SCROLLANDCATCH", 32, 2,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        ScrollAndCatchActivity.class},
                new int[]{0, 0,
                        R.color.scrollandcatch_background_light,
                        R.color.scrollandcatch_background,
                        R.color.scrollandcatch_background_dark,
                        R.color.scrollandcatch_button_normal,
                        R.color.scrollandcatch_button_pressed},
                new Object[]{R.drawable.scrollandcatch_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_scrollandcatch,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_scrollandcatch,
                        R.string.description_game_scrollandcatch},
                new Object[]{R.array.scrollandcatch_instructions, R.array.scrollandcatch_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Seven-entry flow with saved-game, player-count and online steps. The colour entry at
        // index 2, stored as colorGameBackgroundLightId, is the walker super-light colour.
        WALKER = new Game(false, "WALKER", 33, 1,
                new Object[]{SplashActivity.class,
                        SavedOrNewActivity.class,
                        NumberOfPlayerActivity.class,
                        OnlineModeActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        WalkerGameActivity.class},
                new int[]{0, 0,
                        R.color.walker_background_super_light,
                        R.color.walker_background,
                        R.color.walker_background_dark,
                        R.color.walker_button_normal,
                        R.color.walker_button_pressed},
                new Object[]{R.drawable.walker_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_walker,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_walker,
                        R.string.description_game_walker},
                new Object[]{R.array.walker_instructions, R.array.walker_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Number 36 while LETTERS below uses 35; the registry is keyed by number, so declaration
        // order does not matter to lookups.
        SIMILI = new Game(false, "SIMILI", 36, 2,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        SimiliGameActivity.class},
                new int[]{0, 0,
                        R.color.simili_background_light,
                        R.color.simili_background,
                        R.color.simili_background_dark,
                        R.color.simili_button_normal,
                        R.color.simili_button_pressed},
                new Object[]{R.drawable.simili_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_simili,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_simili,
                        R.string.description_game_simili},
                new Object[]{R.array.simili_instructions, R.array.simili_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // The level title string passed here is the same resource as SIMILI's, and the description
        // is a numbered description resource rather than a game-named one.
        LETTERS = new Game(false, "LETTERS", 35, 2,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        LettersActivity.class},
                new int[]{0, 0,
                        R.color.letter_background_light,
                        R.color.letter_background,
                        R.color.letter_background_dark,
                        R.color.letter_button_normal,
                        R.color.letter_button_pressed},
                new Object[]{R.drawable.letters_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_letters,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.title_puzzle,
                        R.string.title_game_simili,
                        R.string.description_game30},
                new Object[]{R.array.letter_instructions, R.array.letter_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // The colour at index 3, stored as colorGameBackgroundId, is the furious menu colour
        // rather than a background colour.
        FURIOUS = new Game(false, "FURIOUS", 37, 2,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        FuriousActivity.class},
                new int[]{0, 0,
                        R.color.furious_background_light,
                        R.color.furious_menu_color,
                        R.color.furious_background_dark,
                        R.color.furious_button_normal,
                        R.color.furious_button_pressed},
                new Object[]{R.drawable.furious_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_furious,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_furious,
                        R.string.description_game_furious},
                new Object[]{R.array.furious_instructions, R.array.furious_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Uses the COLORFORM colour set, but colorform_background is passed at index 2 and
        // colorform_background_light at index 3. colorGameBackgroundLightId therefore holds the
        // base colour and colorGameBackgroundId the light one. Splash, level background and
        // instruction images are COLORFORM's as well.
        SOCCER = new Game(false, "SOCCER", 38, 2,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        SoccerActivity.class},
                new int[]{0, 0,
                        R.color.colorform_background,
                        R.color.colorform_background_light,
                        R.color.colorform_background_dark,
                        R.color.colorform_button_normal,
                        R.color.colorform_button_pressed},
                new Object[]{R.drawable.colorform_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_colorform,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_soccer,
                        R.string.description_game_soccer},
                new Object[]{R.array.soccer_instructions, R.array.colorform_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Score type 4 and hasLevel false; the flow has no LevelActivity, so from
        // ChoosePanurgeGameActivity the next entry is InstructionsActivity.
        PANURGE = new Game(false, "PANURGE", 39, 4,
                new Object[]{SplashActivity.class,
                        com.teltano.games.legacy.games.panurge.activities.ChoosePanurgeGameActivity.class,
                        InstructionsActivity.class,
                        PanurgeActivity.class},
                new int[]{0, 0,
                        R.color.panurge_background_light,
                        R.color.panurge_menu_color,
                        R.color.panurge_background_dark,
                        R.color.panurge_button_normal,
                        R.color.panurge_button_pressed},
                new Object[]{R.drawable.panurge_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_panurge,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_panurge,
                        R.string.description_game_panurge},
                new Object[]{R.array.panurge_instructions, R.array.panurge_instructions_images, ScreenSize.instructionMarginTop2},
                false, false
        );
        // Score type 1; the closing static block marks it as not ascending and time-based.
        SYLLABUS = new Game(false, "SYLLABUS", 40, 1,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        ColumnSyllabusActivity.class},
                new int[]{0, 0,
                        R.color.syllabus_background_light,
                        R.color.syllabus_background,
                        R.color.syllabus_background_dark,
                        R.color.syllabus_button_normal,
                        R.color.syllabus_button_pressed},
                new Object[]{R.drawable.syllabus_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_syllabus,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_syllabus,
                        R.string.description_game_syllabus},
                new Object[]{R.array.syllabus_instructions, R.array.syllabus_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Number 42; ANIMALS, defined next, takes 41.
        HANGMAN = new Game(false, "HANGMAN", 42, 2,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        HangmanActivity.class},
                new int[]{0, 0,
                        R.color.hangman_background_light,
                        R.color.hangman_background,
                        R.color.hangman_background_dark,
                        R.color.hangman_button_normal,
                        R.color.hangman_button_pressed},
                new Object[]{R.drawable.hangman_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_hangman,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_hangman,
                        R.string.description_game_hangman},
                new Object[]{R.array.hangman_instructions, R.array.hangman_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Plain four-step flow with level title colour 0.
        ANIMALS = new Game(false, "ANIMALS", 41, 2,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        AnimalsActivity.class},
                new int[]{0, 0,
                        R.color.animals_background_light,
                        R.color.animals_background,
                        R.color.animals_background_dark,
                        R.color.animals_button_normal,
                        R.color.animals_button_pressed},
                new Object[]{R.drawable.animals_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_animals,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_animals,
                        R.string.description_game_animals},
                new Object[]{R.array.animals_instructions, R.array.animals_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Same ordering as COLORFORM: player count, level, then ChooseColorFormModeActivity before
        // instructions.
        SHAPEBOX = new Game(false, "SHAPEBOX", 43, 2,
                new Object[]{SplashActivity.class,
                        NumberOfPlayerActivity.class,
                        LevelActivity.class,
                        ChooseColorFormModeActivity.class,
                        InstructionsActivity.class,
                        ShapeBoxActivity.class},
                new int[]{0, 0,
                        R.color.shapebox_background_light,
                        R.color.shapebox_background,
                        R.color.shapebox_background_dark,
                        R.color.shapebox_button_normal,
                        R.color.shapebox_button_pressed},
                new Object[]{R.drawable.shapebox_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_shapebox,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_shapebox,
                        R.string.description_game_shapebox},
                new Object[]{R.array.shapebox_instructions, R.array.shapebox_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Uses the eleven-argument constructor, so scoreType becomes -1 and the quit message
        // becomes dialog_quit_read_message. Instructions are null, so both instruction ids are 0
        // and instructionMarginTop is null. The null at level index 1 leaves levelButtonsMargin
        // null. The flow is just SplashActivity then TextJourActivity.
        TEXTE = new Game(false, "TEXTE", 5,
                new Object[]{SplashActivity.class,
                        TextJourActivity.class},
                new int[]{0, 0,
                        R.color.texte_background_light,
                        R.color.texte_background,
                        R.color.texte_background_dark,
                        R.color.texte_button_normal,
                        R.color.texte_button_pressed},
                new Object[]{R.drawable.texte_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{0, null,
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_texte,
                        R.string.description_game_texte},
                null,
                R.string.dialog_quit_read_message,
                false, false
        );
        // Like TEXTE but with a buttons-margin model of index 1 instead of null, and its own
        // colours and strings.
        POEME = new Game(false, "POEME", 6,
                new Object[]{SplashActivity.class,
                        TextJourActivity.class},
                new int[]{0, 0,
                        R.color.poeme_background_light,
                        R.color.poeme_background,
                        R.color.poeme_background_dark,
                        R.color.poeme_button_normal,
                        R.color.poeme_button_pressed},
                new Object[]{R.drawable.poeme_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{0,
                        ScreenSize.levelButtonsMarginModels[1],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_poeme,
                        R.string.description_game_poeme},
                null,
                R.string.dialog_quit_read_message,
                false, false
        );
        // Identical resources to POEME (colours, splash, level strings); only the mnemonic EROS
        // and number 16 differ, which keeps it a separate entry in both registry maps.
        EROS = new Game(false, "EROS", 16,
                new Object[]{SplashActivity.class,
                        TextJourActivity.class},
                new int[]{0, 0,
                        R.color.poeme_background_light,
                        R.color.poeme_background,
                        R.color.poeme_background_dark,
                        R.color.poeme_button_normal,
                        R.color.poeme_button_pressed},
                new Object[]{R.drawable.poeme_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{0,
                        ScreenSize.levelButtonsMarginModels[1],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_poeme,
                        R.string.description_game_poeme},
                null,
                R.string.dialog_quit_read_message,
                false, false
        );
        // Same shape as TEXTE, including the null buttons margin, with its own title and
        // description strings and number 19.
        TEXT = new Game(false, "TEXT", 19,
                new Object[]{SplashActivity.class,
                        TextJourActivity.class},
                new int[]{0, 0,
                        R.color.texte_background_light,
                        R.color.texte_background,
                        R.color.texte_background_dark,
                        R.color.texte_button_normal,
                        R.color.texte_button_pressed},
                new Object[]{R.drawable.texte_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{0, null,
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_text,
                        R.string.description_game_text},
                null,
                R.string.dialog_quit_read_message,
                false, false
        );
        // Score type 4; ChooseTangramActivity comes after InstructionsActivity, and the
        // drag-and-drop activity is last.
        TANGRAM = new Game(false, "TANGRAM", 18, 4,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        ChooseTangramActivity.class,
                        TangramDragAndDropActivity.class},
                new int[]{0, 0,
                        R.color.tangram_background_light,
                        R.color.tangram_background,
                        R.color.tangram_background_dark,
                        R.color.tangram_button_normal,
                        R.color.tangram_button_pressed},
                new Object[]{R.drawable.tangram_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_tangram,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_tangram,
                        R.string.description_game_tangram},
                new Object[]{R.array.tangram_instructions, R.array.tangram_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Score type 4, with splash title margin model 0 and level buttons margin model 0, the
        // pattern shared by the later action games.
        BLOCK_PUZZLE = new Game(false, "BLOCK_PUZZLE", 57, 4,
                new Object[]{SplashActivity.class,
                        NumberOfPlayerActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        BlockPuzzleActivity.class},
                new int[]{0, 0,
                        R.color.block_puzzle_background_light,
                        R.color.block_puzzle_background,
                        R.color.block_puzzle_background_dark,
                        R.color.block_puzzle_button_normal,
                        R.color.block_puzzle_button_pressed},
                new Object[]{R.drawable.block_puzzle_splashscreen,
                        ScreenSize.splashTitleMarginModels[0]},
                new Object[]{R.drawable.background_level_block_puzzle,
                        ScreenSize.levelButtonsMarginModels[0],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_block_puzzle,
                        R.string.description_game_block_puzzle},
                new Object[]{R.array.block_puzzle_instructions, R.array.block_puzzle_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Score type 1, with a plain four-step flow.
        WORDSEARCH = new Game(false, "WORDSEARCH", 44, 1,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        WordSearchActivity.class},
                new int[]{0, 0,
                        R.color.wordsearch_background_light,
                        R.color.wordsearch_background,
                        R.color.wordsearch_background_dark,
                        R.color.wordsearch_button_normal,
                        R.color.wordsearch_button_pressed},
                new Object[]{R.drawable.wordsearch_splashscreen,
                        ScreenSize.splashTitleMarginModels[1]},
                new Object[]{R.drawable.background_level_word_search,
                        ScreenSize.levelButtonsMarginModels[2],
                        ScreenSize.levelTitleMarginModels[0],
                        0,
                        R.string.title_game_wordsearch,
                        R.string.description_game_wordsearch},
                new Object[]{R.array.wordsearch_instructions, R.array.wordsearch_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // The colour at index 4, stored as colorGameBackgroundDarkId, is the whackamole dark
        // button colour.
        WHACKAMOLE = new Game(false, "WHACKAMOLE", 46, 4,
                new Object[]{SplashActivity.class,
                        NumberOfPlayerActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        WhackAMoleActivity.class},
                new int[]{0, 0,
                        R.color.whackamole_background_light,
                        R.color.whackamole_background,
                        R.color.whackamole_button_dark,
                        R.color.whackamole_button_normal,
                        R.color.whackamole_button_pressed},
                new Object[]{R.drawable.whackamole_splashscreen,
                        ScreenSize.splashTitleMarginModels[0]},
                new Object[]{R.drawable.background_level_whackamole,
                        ScreenSize.levelButtonsMarginModels[0],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.gray_extralight,
                        R.string.title_game_whackamole,
                        R.string.description_game_whackamole},
                new Object[]{R.array.whackamole_instructions, R.array.whackamole_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Score type 4 with a plain four-step flow.
        SNAKE = new Game(false, "SNAKE", 51, 4,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        SnakeActivity.class},
                new int[]{0, 0,
                        R.color.snake_background_light,
                        R.color.snake_background,
                        R.color.snake_background_dark,
                        R.color.snake_button_normal,
                        R.color.snake_button_pressed},
                new Object[]{R.drawable.snake_splashscreen,
                        ScreenSize.splashTitleMarginModels[0]},
                new Object[]{R.drawable.background_level_snake,
                        ScreenSize.levelButtonsMarginModels[0],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.gray_extralight,
                        R.string.title_game_snake,
                        R.string.description_game_snake},
                new Object[]{R.array.snake_instructions, R.array.snake_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // ChooseSlideMazeGameActivity is referenced by its full package name and precedes
        // LevelActivity. The closing block marks the game as not ascending and time-based.
        SLIDE_MAZE = new Game(false, "SLIDE_MAZE", 49, 4,
                new Object[]{SplashActivity.class,
                        com.teltano.games.legacy.games.slide_maze.ChooseSlideMazeGameActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        SlideMazeActivity.class},
                new int[]{0, 0,
                        R.color.slide_maze_background_light,
                        R.color.slide_maze_background,
                        R.color.slide_maze_background_dark,
                        R.color.slide_maze_button_normal,
                        R.color.slide_maze_button_pressed},
                new Object[]{R.drawable.slide_maze_splashscreen,
                        ScreenSize.splashTitleMarginModels[0]},
                new Object[]{R.drawable.background_level_slide_maze,
                        ScreenSize.levelButtonsMarginModels[0],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.gray_extralight,
                        R.string.title_game_slide_maze,
                        R.string.description_game_slide_maze},
                new Object[]{R.array.slide_maze_instructions, R.array.slide_maze_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Score type 4 with a plain four-step flow.
        POPBALLOON = new Game(false, "POPBALLOON", 47, 4,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        PopBalloonActivity.class},
                new int[]{0, 0,
                        R.color.popballoon_background_light,
                        R.color.popballoon_background,
                        R.color.popballoon_background_dark,
                        R.color.popballoon_button_normal,
                        R.color.popballoon_button_pressed},
                new Object[]{R.drawable.popballoon_splashscreen,
                        ScreenSize.splashTitleMarginModels[0]},
                new Object[]{R.drawable.background_level_popballoon,
                        ScreenSize.levelButtonsMarginModels[0],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.gray_extralight,
                        R.string.title_game_popballoon,
                        R.string.description_game_popballoon},
                new Object[]{R.array.popballoon_instructions, R.array.popballoon_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Score type 4 with a plain four-step flow.
        NOAHS_ARK = new Game(false, "NOAHS_ARK", 48, 4,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        NoahsArkActivity.class},
                new int[]{0, 0,
                        R.color.noahs_ark_background_light,
                        R.color.noahs_ark_background,
                        R.color.noahs_ark_background_dark,
                        R.color.noahs_ark_button_normal,
                        R.color.noahs_ark_button_pressed},
                new Object[]{R.drawable.noahs_ark_splashscreen,
                        ScreenSize.splashTitleMarginModels[0]},
                new Object[]{R.drawable.background_level_noahs_ark,
                        ScreenSize.levelButtonsMarginModels[0],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.gray_extralight,
                        R.string.title_game_noahs_ark,
                        R.string.description_game_noahs_ark},
                new Object[]{R.array.noahs_ark_instructions, R.array.noahs_ark_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Like RELIBULLE, the first two colour entries are a drawable, so the button drawable and
        // background ids are non-zero. Score type 1; the closing block marks the game as not
        // ascending and time-based.
        CARS = new Game(false, "CARS", 50, 1,
                new Object[]{SplashActivity.class,
                        LevelActivity.class,
                        InstructionsActivity.class,
                        CarsActivity.class},
                new int[]{R.drawable.background_button_cars, R.drawable.background_button_cars,
                        R.color.cars_background_light,
                        R.color.cars_background,
                        R.color.cars_background_dark,
                        R.color.cars_button_normal,
                        R.color.cars_button_pressed},
                new Object[]{R.drawable.cars_splashscreen,
                        ScreenSize.splashTitleMarginModels[0]},
                new Object[]{R.drawable.background_level_cars,
                        ScreenSize.levelButtonsMarginModels[0],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.gray_extralight,
                        R.string.title_game_cars,
                        R.string.description_game_cars},
                new Object[]{R.array.cars_instructions, R.array.cars_instructions_images, ScreenSize.instructionMarginTop2},
                false, true
        );
        // Built with the three-argument constructor: no flow, colours, splash, level or
        // instructions, scoreType -1. It is added to notTrueGames at the end of class
        // initialization.
        MOOD = new Game("MOOD", 11, false);
        // Reuses the CARS splash, level and instruction resources. Its flow skips the level screen
        // (Splash, Instructions, game), and hasLevel is false. getGameByMnemo maps any name
        // beginning with BREAK_TIME_ to this object.
        BREAK_TIME = new Game(false, "BREAK_TIME", 52,
                new Object[]{SplashActivity.class,
                        InstructionsActivity.class,
                        BreakTimeActivity.class},
                new int[]{0, 0,
                        R.color.break_time_background_light,
                        R.color.break_time_background,
                        R.color.break_time_background_dark,
                        R.color.break_time_button_normal,
                        R.color.break_time_button_pressed},
                new Object[]{R.drawable.cars_splashscreen,
                        ScreenSize.splashTitleMarginModels[0]},
                new Object[]{R.drawable.background_level_cars,
                        ScreenSize.levelButtonsMarginModels[0],
                        ScreenSize.levelTitleMarginModels[0],
                        R.color.gray_extralight,
                        R.string.title_game_break_time,
                        R.string.description_game_break_time},
                new Object[]{R.array.cars_instructions, R.array.cars_instructions_images, ScreenSize.instructionMarginTop2},
                R.string.dialog_quit_message,
                false, false
        );
    }

    // il faut définir toutes les propriétés de la classes Game ici !
    public ScoreManager scoreManager;
    /**
     * Read by getNextActivityOnline on currentGame: once it is non-null, the online flow moves
     * past OnlineModeActivity. resetParameters does not clear it.
     */
    public Player opponentPlayer;
    /**
     * Defaults to true; the closing static block sets it to false for nine games.
     */
    public boolean ascendantPerformance = true;
    /**
     * Defaults to false and is set to true for eight of the nine games whose ascendantPerformance
     * is cleared; BALL is the exception.
     */
    public boolean timeBasedPerformance;
    /**
     * None of the constructors set the authorize flags, so a game gains a capability only through
     * the setters below or by direct assignment to the public field. authorizeTurnBasedDualMode
     * has no setter.
     */
    public boolean authorizeDualPlayerMode = false;
    public boolean authorizeBuzzerMode = false;
    public boolean authorizeOnlineMode = false;
    public boolean authorizeChooseMode = false;
    public boolean authorizeTurnBasedDualMode = false;
    /**
     * Copied from the constructor argument; true only for INTRUS, MUSIC and CALCULUS among the
     * definitions above.
     */
    public boolean hasLargeButtons = false;
    /**
     * isNewGame, onlineMode and onlineGameId are per-game session state that resetParameters
     * restores to true, false and 0.
     */
    public boolean isNewGame = true;
    public boolean onlineMode = false;
    public int onlineGameId = 0;
    /**
     * Final and set once per instance; every definition above passes false.
     */
    public final boolean needsConnection;
    /**
     * Set only through setAllPurposeParameter; resetParameters leaves it unchanged.
     */
    public int allPurposeParameter;
    /**
     * mnemonic is the key in allGamesByName and what toString returns; mode starts null and
     * resetParameters sets it back to null.
     */
    public String mnemonic, mode = null;
    /**
     * gameNumber is the key in allGames. scoreType is -1 for games built through the two shorter
     * constructors. level is an int reset to 0 by resetParameters, separate from the String level
     * that buildScoreManager takes.
     */
    public int level, gameNumber, scoreType;
    /**
     * Ordered screen flow; getFirstActivity takes entry 0, and navigation compares each entry's
     * activityClass by reference to find the caller's position.
     */
    public NavigationClass[] navClasses;
    /**
     * Taken from colors[0]; being final, it must be assigned in both branches of the main
     * constructor, which is why the null branch sets it to 0 explicitly.
     */
    public final int buttonDrawableId;

    /**
     * Taken from colors[1]; non-zero only for RELIBULLE and CARS.
     */
    public int buttonBackgroundId;

    /**
     * Colour entries 2, 3 and 4 go to the light, base and dark fields in that order, whatever the
     * resource names passed at those positions say.
     */
    public int colorGameBackgroundLightId;

    public int colorGameBackgroundId;

    public int colorGameBackgroundDarkId;

    /**
     * When colors is null, the constructor zeroes the light, base and dark ids but not the two
     * button colour ids, which keep Java's default of 0.
     */
    public int colorGameButtonNormalId;

    public int colorGameButtonPressedId;

    /**
     * Taken from splashScreen[0]; 0 for MOOD.
     */
    public int splashImageId;
    /**
     * Holds the same array object as the chosen ScreenSize.splashTitleMarginModels entry, so
     * changing its elements changes that model for every game that shares it.
     */
    public int[] splashTitleMargin;
    /**
     * Set only when the splash array has a third element, which only QUIZZLE passes; null
     * otherwise.
     */
    public String splashImageName;

    /**
     * Taken from level[0]; 0 for the four text games and MOOD.
     */
    public final int levelBackgroundImageId;
    /**
     * Not final, unlike levelTitleMargin, so setLevelButtonsMargin can replace it after
     * construction; it is null for TEXTE, TEXT and MOOD.
     */
    public int[] levelButtonsMargin;
    public final int[] levelTitleMargin;
    /**
     * Many definitions pass 0 here, so consumers may receive 0 rather than a colour resource id.
     */
    public final int levelTitleColorId;
    public final int levelTitleTextId;
    public int descriptionId;
    /**
     * Set only from a seventh level element, which only QUIZZLE passes.
     */
    public String levelBackgroundImageName;

    /**
     * Instruction text and image array ids come from instructions[0] and [1], the top margin from
     * instructions[2]; all are 0 or null when the instructions array is null.
     */
    public final int arrayInstructionId;
    public final int arrayInstructionImagesId;
    public final int[] instructionMarginTop;

    /**
     * Always set to 0 by the main constructor; nothing in this class assigns another value.
     */
    public int introSoundId;
    /**
     * Defaults to dialog_quit_message; only the eleven-argument constructor overwrites it, after
     * delegation.
     */
    public int dialogQuitMessage;
    /**
     * Copied from the last constructor argument; false for TIMELINE, PANURGE, TEXTE, POEME, EROS,
     * TEXT, MOOD and BREAK_TIME, true for the rest.
     */
    public boolean hasLevel;
    /**
     * Stays 0 until setSplashTitleColor resolves a colour name.
     */
    public int splashTitleColorId;

    protected static BilingualManagerInterface bilingualManager;
    /**
     * Installed through setSequenceManager; getNextActivity calls it whenever it finds a successor
     * or handles CreateChoregraphyActivity, so it must be set first or those paths throw
     * NullPointerException.
     */
    protected static GameHelperInterface gameHelper;

    /**
     * Unpacks the positional arrays with casts. An element of the wrong type throws
     * ClassCastException, and a null where an int is expected throws NullPointerException; since
     * these calls run in the static initializer, either error makes loading the Game class fail
     * with ExceptionInInitializerError.
     */
    private Game(boolean needsConnection, String mnemonic, int gameNumber, int scoreType, Object[] activities, int[] colors, Object[] splashScreen, Object[] level, Object[] instructions, boolean hasLargeButtons, boolean hasLevel) {
        this.needsConnection = needsConnection;
        this.mnemonic = mnemonic;
        this.gameNumber = gameNumber;
        this.scoreType = scoreType;
        // Converts the raw class array into the navigation entries that getNextActivity and
        // getPreviousActivity search.
        navClasses = NavigationClass.build(activities);
        // A non-null colors array must have at least seven entries, or the index reads throw
        // ArrayIndexOutOfBoundsException.
        if (colors != null) {
            this.buttonDrawableId = colors[0];
            this.buttonBackgroundId = colors[1];
            this.colorGameBackgroundLightId = colors[2];
            this.colorGameBackgroundId = colors[3];
            this.colorGameBackgroundDarkId = colors[4];
            this.colorGameButtonNormalId = colors[5];
            this.colorGameButtonPressedId = colors[6];
        } else {
            this.buttonDrawableId = 0;
            this.buttonBackgroundId = 0;
            this.colorGameBackgroundLightId = 0;
            this.colorGameBackgroundId = 0;
            this.colorGameBackgroundDarkId = 0;
        }
        // Entries 0 and 1 are required; the length check makes the name at index 2 optional,
        // leaving splashImageName null when it is absent.
        if (splashScreen != null) {
            this.splashImageId = (int) splashScreen[0];
            this.splashTitleMargin = (int[]) splashScreen[1];
            if (splashScreen.length > 2)
                this.splashImageName = (String) splashScreen[2];
        } else {
            this.splashImageId = 0;
            this.splashTitleMargin = null;
        }
        // Six entries are required and a seventh is optional. A null at index 1, as TEXTE and TEXT
        // pass, is allowed because casting null to int[] succeeds, whereas a null at an int
        // position would fail on unboxing.
        if (level != null) {
            this.levelBackgroundImageId = (int) level[0];
            this.levelButtonsMargin = (int[]) level[1];
            this.levelTitleMargin = (int[]) level[2];
            this.levelTitleColorId = (int) level[3];
            this.levelTitleTextId = (int) level[4];
            this.descriptionId = (int) level[5];
            if (level.length > 6)
                this.levelBackgroundImageName = (String) level[6];
        } else {
            this.levelBackgroundImageId = 0;
            this.levelButtonsMargin = null;
            this.levelTitleMargin = null;
            this.levelTitleColorId = 0;
            this.levelTitleTextId = 0;
        }
        // All three entries are required when the array is non-null; MUSIC passes two zeros, which
        // unbox to 0 ids.
        if (instructions != null) {
            this.arrayInstructionId = (int) instructions[0];
            this.arrayInstructionImagesId = (int) instructions[1];
            this.instructionMarginTop = (int[]) instructions[2];
        } else {
            this.arrayInstructionId = 0;
            this.arrayInstructionImagesId = 0;
            this.instructionMarginTop = null;
        }
        this.introSoundId = 0;
        this.hasLargeButtons = hasLargeButtons;
        // Default quit message; the eleven-argument constructor replaces it only after this
        // constructor has already returned.
        this.dialogQuitMessage = R.string.dialog_quit_message;
        Log.e("difffffff", mnemonic + hasLevel);
        this.hasLevel = hasLevel;
        Log.e("difffffffffff",mnemonic+ this.hasLevel);

        // Registers the object before any delegating constructor has finished. The maps hold the
        // same reference, so the later dialogQuitMessage assignment is still visible through them.
        addToAllGames(this);
    }

    /**
     * Fixes scoreType at -1 and then overrides the default quit message; TEXTE, for example, ends
     * up with dialog_quit_read_message, and BREAK_TIME passes the default value explicitly.
     */
    private Game(boolean needsConnection, String mnemonic, int gameNumber, Object[] activities, int[] colors, Object[] splashScreen, Object[] level, Object[] instructions, int dialogQuitMessage, boolean hasLargeButtons, boolean hasLevel) {
        this(needsConnection, mnemonic, gameNumber, -1, activities, colors, splashScreen, level, instructions, hasLargeButtons, hasLevel);
        this.dialogQuitMessage = dialogQuitMessage;
    }

    /**
     * Nulls for every array select the zero branches of the main constructor; navClasses is
     * whatever NavigationClass.build returns for null.
     */
    private Game(String mnemonic, int gameNumber, boolean hasLevel) {
        this(false, mnemonic, gameNumber, -1, null, null, null, null, null, false, hasLevel);
    }

    /**
     * Map puts replace any earlier entry with the same key, so a second game reusing a number or
     * mnemonic would hide the first. The numbers passed in the first static block are distinct,
     * and 29 and 30 are left free for the aliases added at the end.
     */
    private static void addToAllGames(Game game) {
        // ajoute le jeu aux listes de tous les jeux, indexés par le numéro du jeu et le "mnemonic"
        GameParameters.allGames.put(game.gameNumber, game.mnemonic);
        GameParameters.allGamesByName.put(game.mnemonic, game);
    }

    /**
     * Indices outside the model array are ignored without error: -1 or the array length leaves the
     * current margin unchanged.
     */
    public void setSplashTitleMargin(int i) {
        if (i >= 0 && i < ScreenSize.splashTitleMarginModels.length)
            splashTitleMargin = ScreenSize.splashTitleMarginModels[i];
    }

    /**
     * Same bounds rule as setSplashTitleMargin; an out-of-range index keeps the existing
     * levelButtonsMargin.
     */
    public void setLevelButtonsMargin(int i) {
        if (i >= 0 && i < ScreenSize.levelButtonsMarginModels.length)
            levelButtonsMargin = ScreenSize.levelButtonsMarginModels[i];
    }

    /**
     * Looks up a colour resource by name in the app's own package; for example "blue" gives the id
     * of R.color.blue, and an unknown name gives 0, as Resources.getIdentifier returns 0 when
     * nothing matches.
     */
    public void setSplashTitleColor(String color, Context context) {
        String packageName = context.getPackageName();
        this.splashTitleColorId = context.getResources().getIdentifier(color, "color", packageName);
    }

    /**
     * Matching ignores case because the input is upper-cased first; a null argument throws
     * NullPointerException, and an unknown name returns null.
     */
    public static Game getGameByMnemo(String gameMnemo) {
        gameMnemo = gameMnemo.toUpperCase();
        // Any name with this prefix collapses to BREAK_TIME: "break_time_3" becomes
        // "BREAK_TIME_3", starts with the prefix, and is looked up as "BREAK_TIME". Plain
        // "BREAK_TIME" lacks the trailing underscore and is found directly.
        String today = "BREAK_TIME_";
        if (gameMnemo.startsWith(today)) {
            gameMnemo = "BREAK_TIME";
        }
        // The alias keys added in the closing static block make "GEO_LOCAL_US" and "GEO_LOCAL_EU"
        // return GEO_LOCAL, whose own mnemonic is still "GEO_LOCAL".
        return GameParameters.allGamesByName.get(gameMnemo);
    }

    /**
     * Returns the registered name or null; for example 30 gives "GEO_LOCAL_US", while 22, which no
     * definition uses, gives null.
     */
    public static String getGameMnemoByNumber(int number) {
        String gameMnemo = null;
        if (GameParameters.allGames.get(number) != null)
            gameMnemo = GameParameters.allGames.get(number);

        return gameMnemo;
    }

    /**
     * Replaces the whole flow. Because the static navigation methods read currentGame, a change
     * made on currentGame takes effect from the next navigation step.
     */
    public void setNavigationClasses(Object[] activities) {
        this.navClasses = NavigationClass.build(activities);
    }

    public int getIdentifier(Context context, String toGet) {
        Resources resources = context.getResources();
        // Builds a string-resource name from the prefix and the lower-cased mnemonic: toGet
        // "title_game" on SUDOKU looks up "title_game_sudoku". The result is 0 when no such string
        // exists.
        int identifier = resources.getIdentifier(toGet + "_" + mnemonic.toLowerCase(), "string", context.getPackageName());
        return identifier;
    }

    /**
     * Combines up to five score components, each weighted by a per-game, per-level factor read
     * from resources. It returns null when that resource is missing and the identity manager when
     * no factor is positive.
     */
    public ScoreManager buildScoreManager(Context context, String level) {
        ScoreManager scm = null;
        // A 0 id means no relevance resource for this mnemonic and level, so the caller receives
        // null rather than a manager.
        int relevanceFactorsId = Tools.getIdentifier(context, "relevance_factors", mnemonic, level);
        if (relevanceFactorsId == 0) return null;
        else {
            // Uses a different Tools class, named by its full package, to read the resource as
            // floats.
            float[] relevanceFactors = com.brimevel.tools.Tools.floatResourceArray(context, relevanceFactorsId);
            int i;
            ScoreManagerFactory scoreManagerFactory = new ScoreManagerFactory();
            // Scoring starts from the identity manager, so an array whose factors are all 0 or
            // negative returns it unchanged.
            scm = scoreManagerFactory.identity();
            // Position in this array matches position in the factor array: answers, time,
            // indications, clues, challenges. All five are built even when their factor is 0.
            ScoreManager[] allScms = {
                    scoreManagerFactory.getSCMAnswers(),
                    scoreManagerFactory.getSCMTime(context, mnemonic, level),
                    scoreManagerFactory.getSCMIndications(),
                    scoreManagerFactory.getSCMClues(context, mnemonic),
                    scoreManagerFactory.getSCMChallenges(context, mnemonic, level)};
            // Only positive factors add a component. For factors {1.0, 0.5, 0, 0, 0} the result is
            // identity, then answers weighted 1.0, then time weighted 0.5. A positive factor past
            // index 4 would index beyond the five-entry array, so the resource must hold at most
            // five meaningful entries.
            for (i = 0; i < relevanceFactors.length; i++) {
                Log.d(TAG, "buildScoreManager: index=" + i + " r=" + relevanceFactors[i]);
                if (relevanceFactors[i] > 0)
                    scm = scm.andThen(relevanceFactors[i], allScms[i]);
            }
        }
        // ajouter le % de relevance avec un nombre réel positif ex 0.1f, 0.9f et != 0.
        return scm;
    }


    public Class getFirstActivity() throws ClassNotFoundException {

        // Every definition with a flow starts with SplashActivity, so this returns that class;
        // getAtIndex may throw ClassNotFoundException, which is passed on to the caller.
        Class firstActivityClass = NavigationClass.getAtIndex(navClasses, 0);
        return firstActivityClass;
    }


    public void skipFirstActivity(Activity activity, Class levelActivityClass) {
        // Uses currentGame, not this, and treats levelActivityClass as the current screen: for
        // RELIBULLE with LevelActivity it starts InstructionsActivity with a fade and finishes the
        // calling activity. No extra is added to the Intent.
        goToNextActivityWithZoomAnimationAndData(activity, levelActivityClass, false, null, 0);
    }


    // ici on renvoie la classe de la prochaine activité, après l'activité passée en paramètre
    // si elle n'est pas trouvée, null est retourné (sauf pour CreateChoregraphyActivity).
    public Class getNextActivity(Class activityClass) throws ClassNotFoundException {
        // The loop stops before the last entry, so the final screen has no successor. The first
        // matching position wins, and classes are compared by reference.
        for (int i = 0; i < navClasses.length - 1; i++) {
            // si on trouve la classe activityClass, retourner la suivante !
            if (navClasses[i].activityClass == activityClass) {
                Class nextClass = NavigationClass.getAtIndex(this.navClasses, i + 1);
                // The helper receives the standard successor and may return a different class;
                // whatever it returns, including null, is what the navigation methods use.
                return gameHelper.changeStandardActivitySequence(nextClass);
            }
        }
        // sinon rien n'a été trouvé
        if (activityClass == CreateChoregraphyActivity.class) {
            // CreateChoregraphyActivity appears in none of the flows defined here, so it only
            // reaches this branch; the helper is given that class itself and decides what follows.
            return gameHelper.changeStandardActivitySequence(activityClass);
        }
        return null;
    }


    /**
     * Uses the static currentGame, not this instance; with an opponent already chosen the flow
     * skips the opponent screen (to the mode choice, if the game has one, or the level).
     */
    public Class getNextActivityOnline() throws ClassNotFoundException {
        // Without an opponent, the caller is sent to OnlineModeActivity. With one, for INTRUS this
        // resolves to LevelActivity and for PUZZLE to QuizzleOrPuzzleResourcesActivity, each after
        // the helper's adjustment.
        Class nextClass = OnlineModeActivity.class;

        if (currentGame.opponentPlayer != null) {
            nextClass = currentGame.getNextActivity(OnlineModeActivity.class);
        }
        return nextClass;
    }


    public static void goToNextActivity(Activity activity) {
        // The literal 0 selects the int overload, because an exact primitive match is preferred
        // over boxing to Serializable; with a null name no extra is added.
        goToNextActivityWithZoomAnimationAndData(activity, false, null, 0);
    }

    public static void goToNextActivityWithZoomAnimation(Activity activity, boolean goesDeeper) {
        goToNextActivityWithZoomAnimationAndData(activity, goesDeeper, null, 0);
    }

    public static void goToNextActivityWithZoomAnimationAndData(Activity activity, boolean goesDeeper, String dataName, int dataValue) {
        try {
            // The caller's runtime class must be an entry of currentGame's flow. If it is the last
            // entry or absent, nextActivityClass is null and the method does nothing, leaving the
            // activity on screen.
            Class nextActivityClass = currentGame.getNextActivity(activity.getClass());
            if (nextActivityClass != null) {
                Log.d(TAG, "nextActivity : " + nextActivityClass.getName());
                Intent nextActivityIntent = new Intent(activity, nextActivityClass);
                if (dataName != null)
                    nextActivityIntent.putExtra(dataName, dataValue);
                // The order is start, finish, then overridePendingTransition, which Android
                // applies only when called right after startActivity or finish; goesDeeper chooses
                // the zoom pair, otherwise the system fade pair is used.
                activity.startActivity(nextActivityIntent);
                activity.finish();
                if (goesDeeper) {
                    activity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                } else {
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps, but the successor is looked up for activityClass instead of the caller's own
     * class, while the Intent is still built from and finishes the given activity.
     */
    public static void goToNextActivityWithZoomAnimationAndData(Activity activity, Class activityClass, boolean goesDeeper, String dataName, int dataValue) {
        try {
            Class nextActivityClass = currentGame.getNextActivity(activityClass);
            if (nextActivityClass != null) {
                Log.d(TAG, "nextActivity : " + nextActivityClass.getName());
                Intent nextActivityIntent = new Intent(activity, nextActivityClass);
                if (dataName != null)
                    nextActivityIntent.putExtra(dataName, dataValue);
                activity.startActivity(nextActivityIntent);
                activity.finish();
                if (goesDeeper) {
                    activity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                } else {
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow with a Serializable extra. Logging currentGame through toString already
     * dereferences it, so a null currentGame fails here before navigation.
     */
    public static void goToNextActivityWithZoomAnimationAndData(Activity activity, boolean goesDeeper, String dataName, Serializable dataValue) {
        try {
            Log.d("Game-ser", "currentChallengeGame : " + currentGame.toString());
            Log.d("Game-ser", "currentActivity : " + activity.toString());
            Class nextActivityClass = currentGame.getNextActivity(activity.getClass());
            if (nextActivityClass != null) {
                Log.d("Game-ser", "nextActivity : " + nextActivityClass.getName());
                Intent nextActivityIntent = new Intent(activity, nextActivityClass);
                if (dataName != null)
                    nextActivityIntent.putExtra(dataName, dataValue);
                activity.startActivity(nextActivityIntent);
                activity.finish();
                if (goesDeeper) {
                    activity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                } else {
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public Class getPreviousActivity(Class activityClass) throws ClassNotFoundException {
        // Starts at 1, so entry 0 has no predecessor and yields null. For SUDOKU,
        // NumberOfPlayerActivity gives SavedOrNewActivity. Unlike the forward direction, the
        // result is not passed through the helper.
        for (int i = 1; i < navClasses.length; i++)
            if (navClasses[i].activityClass == activityClass)
                return NavigationClass.getAtIndex(this.navClasses, i - 1);

        return null;
    }

    public static void goToPreviousActivity(Activity activity) {
        try {
            // Without a predecessor the activity is only finished, with no transition override and
            // no new screen; the previous screen is started without extras.
            Class previousActivityClass = currentGame.getPreviousActivity(activity.getClass());
            if (previousActivityClass != null) {
                activity.startActivity(new Intent(activity, previousActivityClass));
                activity.finish();
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else
                activity.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static BilingualManagerInterface getBilingualManager() {
        return bilingualManager;
    }

    public static void setBilingualManager(BilingualManagerInterface bilingualManagerParam) {
        bilingualManager = bilingualManagerParam;
    }

    /**
     * Installs the helper that getNextActivity consults; it must be called before any forward
     * navigation.
     */
    public static void setSequenceManager(GameHelperInterface sequenceManagerParam) {
        gameHelper = sequenceManagerParam;
    }

    // Réinitialise les paramètres du jeu
    public void resetParameters() {
        // nbPlayer and dualSpeed are static, so this clears them for all games; the other fields
        // are per instance. opponentPlayer, allPurposeParameter, mode flags of type authorize* and
        // scoreManager are left as they are.
        nbPlayer = 1;
        dualSpeed = false;
        onlineMode = false;
        isNewGame = true;
        mode = null;
        onlineGameId = 0;
        level = 0;
    }


    public void setAllPurposeParameter(int allPurposeParameter) {
        this.allPurposeParameter = allPurposeParameter;
    }

    public void setAuthorizeBuzzerMode(boolean authorizeBuzzerMode) {
        this.authorizeBuzzerMode = authorizeBuzzerMode;
    }

    public void setAuthorizeChooseMode(boolean authorizeChooseMode) {
        this.authorizeChooseMode = authorizeChooseMode;
    }

    public void setAuthorizeDualPlayerMode(boolean authorizeDualPlayerMode) {
        this.authorizeDualPlayerMode = authorizeDualPlayerMode;
    }

    public void setAuthorizeOnlineMode(boolean authorizeOnlineMode) {
        this.authorizeOnlineMode = authorizeOnlineMode;
    }

    /**
     * Overrides the value given at construction; the constructors set it from their last argument.
     */
    public void setHasLevel(boolean hasLevel) {
        this.hasLevel = hasLevel;
    }

    /**
     * Changes only the fields; the registry maps filled at construction still hold the old number
     * and mnemonic for this object.
     */
    public void setNumberAndMnemonic(int gameNumber, String mnemonic) {
        this.gameNumber = gameNumber;
        this.mnemonic = mnemonic;
    }

    /**
     * Replaces the construction value, including the -1 that the two shorter constructors set.
     */
    public void setScoreType(int scoreType) {
        this.scoreType = scoreType;
    }

    @Override
    public String toString() {
        // The mnemonic is what the log lines print when they concatenate a Game, and it is null if
        // setNumberAndMnemonic was given null.
        return mnemonic;
    }

    static {
        // Runs after the first static block and after notTrueGames is initialized, so the games it
        // reads are already built; moving it above the first block would add nulls and dereference
        // null fields.
        notTrueGames.add(Game.MOOD);
        notTrueGames.add(Game.BREAK_TIME);
        // These nine games get ascendantPerformance false; all but BALL are also set time-based
        // just below.
        MEMORY.ascendantPerformance = false;
        PUZZLE.ascendantPerformance = false;
        BALL.ascendantPerformance = false;
        SUDOKU.ascendantPerformance = false;
        WALKER.ascendantPerformance = false;
        SYLLABUS.ascendantPerformance = false;
        CALCULUS.ascendantPerformance = false;
        SLIDE_MAZE.ascendantPerformance = false;
        CARS.ascendantPerformance = false;
        // Eight games become time-based; each of them also has ascendantPerformance cleared above.
        MEMORY.timeBasedPerformance = true;
        PUZZLE.timeBasedPerformance = true;
        SUDOKU.timeBasedPerformance = true;
        WALKER.timeBasedPerformance = true;
        SYLLABUS.timeBasedPerformance = true;
        SLIDE_MAZE.timeBasedPerformance = true;
        CALCULUS.timeBasedPerformance = true;
        CARS.timeBasedPerformance = true;

        // Numbers 29 and 30 map to the alias names, and those names map back to the single
        // GEO_LOCAL object, so lookups by number give the alias string but lookups by that name
        // give GEO_LOCAL.
        GameParameters.allGames.put(30, Game.GEO_US);
        GameParameters.allGamesByName.put(Game.GEO_US, Game.GEO_LOCAL);
        GameParameters.allGames.put(29, Game.GEO_EU);
        GameParameters.allGamesByName.put(Game.GEO_EU, Game.GEO_LOCAL);
    }

}
