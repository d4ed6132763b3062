/*
 * Static, app-wide layout state: the mutable screen size and scale ratios, and constant
 * reference-screen positions that callers scale before use.
 */
package com.teltano.stimart.common.models;

/**
 * Screen dimensions and layout models shared by the menu and the games.
 *
 * screenWidth/screenHeight are the display size in pixels, set by MainActivity.initializeScreen
 * and GameActivity; screenSizeW/screenSizeH are the ratios of that size to the 1280x800 reference
 * screen, by which the games multiply the values below.
 *
 * The models are positions in pixels of the 1280x800 reference screen, {left, top}: Game picks
 * one per game (and xml/game_parameters may pick another by index), TwoChoicesActivity places its
 * first button at levelButtonsMargin and sizes it with buttonSize {width, height}.
 */
public class ScreenSize {

    /**
     * These stay 0 until initialization sets them, so reading them earlier gives zero sizes.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * The default of 1 leaves values unscaled before the ratios are set. A 1920-pixel-wide screen
     * gives 1920 / 1280 = 1.5, so a left of 160 becomes 240.
     */
    public static float screenSizeW = 1f;
    public static float screenSizeH = 1f;

    // {width, height} of a level/mode choice button
    public static final int[] buttonSize = {400, 300};

    // {left, top} of the game title on the splash screen: 0 near the top, 1 near the bottom
    public static final int[][] splashTitleMarginModels = {
            {0, 80},
            {0, 600}
    };

    // {left, top} of the first level button: 0 centred, 1 lower, 2 in between
    public static final int[][] levelButtonsMarginModels = {
            {160, 250},
            {160, 350},
            {160, 300}
    };

    // {left, top} of the title on the level screen
    public static final int[][] levelTitleMarginModels = {
            {0, 60},
            {0, 100},
            {0, 140}
    };

    // {top} of the instruction text: 1 for games whose instructions have no picture, 2 below a picture
    public static final int[] instructionMarginTop1 = {120};
    /**
     * Single-element arrays: [0] is the top margin in reference pixels, to be multiplied by
     * screenSizeH before use.
     */
    public static final int[] instructionMarginTop2 = {200};
}
