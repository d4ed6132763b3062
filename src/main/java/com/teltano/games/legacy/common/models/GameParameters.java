/*
 * Central table of numeric game identifiers and of the mode strings stored in Game.mode and
 * compared across the code. It also holds static registries of games by name, game numbers to
 * mnemonics and the visible games list. adaptGameParameters walks the game_parameters XML resource
 * and applies per-game display overrides and allPurposeParameter to Game objects already
 * registered in allGamesByName.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.teltano.games.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Hashtable;

public class GameParameters {


    //OFFICIAL GAME NUMBERS
    public static final int GAME_NUMBER_RELIBULLE = 1;
    public static final int GAME_NUMBER_PUZZLE = 2;
    public static final int GAME_NUMBER_QUIZZLE = 3;
    public static final int GAME_NUMBER_COLORMIND = 4;
    public static final int GAME_NUMBER_TEXTE = 5;
    public static final int GAME_NUMBER_POEME = 6;
    public static final int GAME_NUMBER_INTRUS = 7;
    public static final int GAME_NUMBER_SON = 8;
    public static final int GAME_NUMBER_INSTRUMENT = 9;
    public static final int GAME_NUMBER_QUIZZ_MUSICAL = 10;
    public static final int GAME_NUMBER_MOOD = 11;
    public static final int GAME_NUMBER_PROVERB = 12;
    public static final int GAME_NUMBER_BALL = 13;
    public static final int GAME_NUMBER_CASCADE = 14;
    public static final int GAME_NUMBER_TIMELINE = 15;
    public static final int GAME_NUMBER_EROS = 16;
    public static final int GAME_NUMBER_MEMORY= 17;
    public static final int GAME_NUMBER_TANGRAM= 18;
    public static final int GAME_NUMBER_TEXT= 19;
    public static final int GAME_NUMBER_GEO_LOCAL= 20;
    public static final int GAME_NUMBER_COOK= 21;
    public static final int GAME_NUMBER_CHESSBOARD= 23;
    public static final int GAME_NUMBER_LOST_POEM= 24;

    public static final int GAME_NUMBER_SUDOKU= 25;


    public static final int GAME_NUMBER_PONG= 26;
    public static final int GAME_NUMBER_CALCULUS= 27;
    public static final int GAME_NUMBER_SEQUENCE= 28;
    public static final int GAME_NUMBER_GEO_LOCAL_EU= 29;
    public static final int GAME_NUMBER_GEO_LOCAL_US= 30;
    public static final int GAME_NUMBER_COLORFORM= 31;
    public static final int GAME_NUMBER_SCROLLANDCATCH= 32;
    public static final int GAME_NUMBER_WALKER= 33;
    public static final int GAME_NUMBER_LETTERS= 35;
    public static final int GAME_NUMBER_SIMILI= 36;
    public static final int GAME_NUMBER_FURIOUS= 37;
    public static final int GAME_NUMBER_SOCCER= 38;
    public static final int GAME_NUMBER_PANURGE= 39;
    public static final int GAME_NUMBER_SYLLABUS= 40;
    public static final int GAME_NUMBER_ANIMALS= 41;
    public static final int GAME_NUMBER_HANGMAN= 42;
    public static final int GAME_NUMBER_SHAPEBOX= 43;
    public static final int GAME_NUMBER_WORDSEARCH= 44;

    /**
     * A separate number from GAME_NUMBER_ANIMALS (41), despite the similar name.
     */
    public static final int GAME_NUMBER_ANIMAL= 45;
    public static final int GAME_NUMBER_WHACKAMOLE= 46;
    public static final int GAME_NUMBER_POPBALLOON= 47;
    public static final int GAME_NUMBER_NOAH= 48;
    public static final int GAME_NUMBER_SLIDE_MAZE= 49;
    public static final int GAME_NUMBER_CARS= 50;
    public static final int GAME_NUMBER_SNAKE= 51;
    public static final int GAME_NUMBER_BREAK_TIME = 52;
    public static final int GAME_NUMBER_SNOWBALL_EFFECT= 53;
    public static final int GAME_NUMBER_MUSIC= 55;

    public static final int GAME_NUMBER_BLOCK_PUZZLE = 57;

    //MODE NAMES, may be used everywhere in the code.
    public static final String GAME_MODE_SNOWBALL_EFFECT_QUICK = "quick";
    public static final String GAME_MODE_SNOWBALL_EFFECT_CAREFUL = "careful";
    public static final String GAME_MODE_TIMELINE_BATTLE = "battle";
    public static final String GAME_MODE_TIMELINE_CHRONO = "chrono";
    /**
     * Same value as the "colorform" literal that GameHelper assigns when level 3 skips the
     * ColorForm mode choice.
     */
    public static final String GAME_MODE_COLORFORM_COLORFORM = "colorform";
    public static final String GAME_MODE_COLORFORM_COLOR = "color";
    public static final String GAME_MODE_COLORFORM_FORM = "form";
    public static final String GAME_MODE_PANURGE_QUICK = "quick";
    public static final String GAME_MODE_PANURGE_CAREFUL = "careful";
    public static final String GAME_MODE_SUDOKU_DIGITS = "digits";
    /**
     * GameHelper compares Sudoku's mode with this value to choose SudofunActivity; any other value
     * plays the digits screen.
     */
    public static final String GAME_MODE_SUDOKU_FORM = "forms";
    public static final String GAME_MODE_COOK_RECIPE = "recipe";
    public static final String GAME_MODE_COOK_INGREDIENT = "ingredient";
    public static final String GAME_MODE_GEO_LOCAL_NAMEIT = "nameit";
    public static final String GAME_MODE_GEO_LOCAL_PLACEIT = "placeit";
    public static final String GAME_MODE_QUIZZLE_PHOTOS = "photos";
    public static final String GAME_MODE_QUIZZLE_PAINTINGS = "paintings";
    public static final String GAME_MODE_MUSIC_ANIMAL = "animal";
    public static final String GAME_MODE_MUSIC_SON = "son";
    public static final String GAME_MODE_MUSIC_INSTRUMENT = "instrument";
    public static final String GAME_MODE_MUSIC_QUIZZ_MUSICAL = "quizz_musical";
    /**
     * GameHelper forces this mode for two-player Calculus and when mode choice is disallowed.
     */
    public static final String GAME_MODE_CALCULUS_PROPOSITIONS = "propositions";
    public static final String GAME_MODE_CALCULUS_KEYBOARD = "keyboard";
    /**
     * Break-time modes are upper case and matched with case-sensitive equals in GameHelper, so a
     * lower-case value would fall to the multi-exercise screen.
     */
    public static final String GAME_MODE_BREAK_TIME_DANCING_MUSIC = "DANCING_MUSIC";
    public static final String GAME_MODE_BREAK_TIME_COCO_SAID = "COCO_SAID";
    public static final String GAME_MODE_BREAK_TIME_FOLLOW_MUSIC = "FOLLOW_MUSIC";
    public static final String GAME_MODE_BREAK_TIME_QUIET_TIME = "QUIET_TIME";
    public static final String GAME_MODE_BREAK_TIME_SPRING = "SPRING";

    /**
     * Keyed by the game's name attribute in the XML. adaptGameParameters only looks games up here,
     * so entries must exist before it runs; unknown names are ignored.
     */
    public static Hashtable<String, Game> allGamesByName = new Hashtable<String, Game>();
    /**
     * Maps a game number to its mnemonic; GameSelector.getDailyGameNumber searches its values
     * linearly to go back from mnemonic to number.
     */
    public static Hashtable<Integer, String> allGames = new Hashtable<Integer, String>();
    /**
     * Ordered mnemonics that the daily-game index cycles through; its order fixes the daily
     * rotation.
     */
    public static ArrayList<String> visibleGamesList = new ArrayList<String>();
    public static int visibleGames = 0;


    /**
     * Pull-parser walk that remembers the game of the latest game start tag and the latest text
     * node. At each end tag the element name picks which setter consumes that text. For example,
     * inside a known game, <splashTitleMargin>12</splashTitleMargin> leaves lastString "12" at its
     * end tag, so setSplashTitleMargin(12) runs.
     */
    public static void adaptGameParameters(Context myMainContext) {
        try {
            XmlResourceParser parser = myMainContext.getResources().getXml(R.xml.game_parameters);
            int eventType = parser.getEventType();

            Game lastGame = null;
            String lastString = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is used only for START_TAG and END_TAG events, where the parser reports
                // an element name.
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equalsIgnoreCase("game")) {
                            String gameName = parser.getAttributeValue(null, "name");
                            // An unregistered name yields null, so that game's children are
                            // ignored. lastGame is not cleared at the closing game tag, so
                            // elements after it and before the next game still apply to the
                            // previous game.
                            lastGame = allGamesByName.get(gameName);
                        }
                        break;

                    case XmlPullParser.TEXT:
                        lastString = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (lastGame != null) {
                            if (tagName.equalsIgnoreCase("splashTitleMargin")) {
                                // An element with no text reaches here with lastString null, reset
                                // at the previous end tag, so parseInt throws
                                // NumberFormatException. The catch below then ends parsing and no
                                // later overrides are applied.
                                lastGame.setSplashTitleMargin(Integer.parseInt(lastString));
                            } else if (tagName.equalsIgnoreCase("levelButtonsMargin")) {
                                lastGame.setLevelButtonsMargin(Integer.parseInt(lastString));
                            } else if (tagName.equalsIgnoreCase("splashTitleColor")) {
                                lastGame.setSplashTitleColor(lastString, myMainContext);
                            } else if (tagName.equalsIgnoreCase("allPurposeParameter")) {
                                lastGame.setAllPurposeParameter(Integer.parseInt(lastString));
                            }
                            // Reset so that an empty element cannot reuse the previous element's
                            // text.
                            lastString = null;
                        }
                        break;

                    default:
                        break;
                }
                // Advancing at the end of the loop also handles the first event, read before the
                // loop with getEventType.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // parameters file is optional; parsing stops at the first error
        }
    }
}
