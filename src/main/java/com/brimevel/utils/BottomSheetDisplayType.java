package com.brimevel.utils;

/**
 * How a {@link BottomSheetProvider} is shown.
 */
public enum BottomSheetDisplayType {
    /** The sheet opens fully expanded and covers the whole screen height. */
    FULL_SCREEN_DISPLAYING
}
