package com.brimevel.tools.ui;

/**
 * A view whose foreground and background images take colours given by the code.
 */
public interface Colorization {

    /**
     * Sets the normal colours and the disabled ones; a disabled colour of 0 keeps the current one.
     */
    void colorize(int foregroundNormalColor, int backgroundNormalColor, int foregroundDisabledColor, int backgroundDisabledColor);

    /**
     * Sets the normal colours, with {@link Colorize#colorDisabled} as the disabled colours.
     */
    void colorize(int foregroundNormalColor, int backgroundNormalColor);
}
