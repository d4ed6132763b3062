/*
 * Named text sizes with fixed integer values; SMALL_SIZE_TEXT and BANNER_SIZE_TEXT share the value
 * 20.
 */
package com.teltano.games.presentation.menu;

public enum TextSizeComposer {
    SMALL_SIZE_TEXT(20),
    BANNER_SIZE_TEXT(20),
    SUBTITLE_SIZE_TEXT(25),
    DEFAULT_SIZE_TEXT(35),
    BIG_SIZE_TEXT(40);

    private final int textSize;
    TextSizeComposer(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }
}
