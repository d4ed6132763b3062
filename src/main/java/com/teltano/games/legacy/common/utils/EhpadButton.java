/*
 * An ImageTextButton that calls the parent's convertToEhpad at construction and uses inverted
 * colors when pressed: the pressed foreground takes the normal background color, and the pressed
 * background takes the normal foreground color.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.brimevel.tools.ui.ImageTextButton;

public class EhpadButton extends ImageTextButton {

    public EhpadButton(Context context) {
        this(context, null);
    }

    public EhpadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        convertToEhpad();
    }

    /**
     * The pressed background is refreshed from the new normal color before the foreground colors
     * are copied from the two background colors, so the foreground colors are read only after the
     * refresh.
     */
    public void setNormalColor(int color) {
        setBackgroundNormalColor(color);
        refreshBackgroundPressedColor();
        setForegroundNormalColor(backgroundPressedColor);
        setForegroundPressedColor(backgroundNormalColor);
        invalidate();
    }

    /**
     * Pressed colors swap the normal foreground and background. A disabled color of 0 leaves the
     * current disabled color in place.
     */
    @Override
    public void colorize(int foregroundNormaleColor, int backgroundNormaleColor,
                         int foregroundDisabledColor, int backgroundDisabledColor) {

        setForegroundNormalColor(foregroundNormaleColor);
        setBackgroundNormalColor(backgroundNormaleColor);
        setForegroundPressedColor(backgroundNormaleColor);
        setBackgroundPressedColor(foregroundNormaleColor);

        if (foregroundDisabledColor != 0)
            this.foregroundDisabledColor = foregroundDisabledColor;
        if (backgroundDisabledColor != 0)
            this.backgroundDisabledColor = backgroundDisabledColor;
        invalidate();
    }

}
