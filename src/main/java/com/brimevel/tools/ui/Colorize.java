/*
 * Static colour helpers for the button classes. colorizeDrawable passes the tint to
 * Tools.setColorBackground. colorizeBackground applies that to a view's mutated background.
 * alterColorLuminosity scales the HSV value channel to derive shades.
 */
package com.brimevel.tools.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brimevel.tools.Tools;

/**
 * Colour helpers for the buttons: tinting drawables and deriving darker or lighter shades.
 */
public class Colorize {

    /** Colour value (not a resource id) given to disabled buttons: a mid grey. */
    public static final int colorDisabled = 0xFFB0B0B0;

    /**
     * Paints the drawable's visible pixels with the colour, keeping its shape and transparency.
     */
    public static void colorizeDrawable(Drawable drawable, int color) {
        Tools.setColorBackground(drawable, color);
    }

    /**
     * Paints the view's background with the colour; a view without background is left as it is.
     * The background is mutated first, so other views sharing the drawable keep their colour.
     */
    public static void colorizeBackground(View view, int color) {
        Drawable background = view.getBackground();
        if (background != null) {
            colorizeDrawable(background.mutate(), color);
        }
    }

    /**
     * Same colour with its brightness multiplied by factor (capped at full brightness) and the
     * same alpha; e.g. 0.7 gives the darker shade used for pressed buttons.
     */
    public static int alterColorLuminosity(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Hue and saturation are kept, so greys stay grey. Example: 0xFF808080 has a value of
        // about 0.50, and a factor of 0.7 gives about 0.35, roughly 0xFF5A5A5A. A factor above 1
        // brightens up to 1, and a negative factor clamps to black.
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] * factor));
        // The alpha of the input is passed back in because colorToHSV does not carry it.
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
