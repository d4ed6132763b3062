/*
 * The order of the constants matters, because rotation values are mapped by position.
 */
package com.teltano.games.utils;

/**
 * Screen orientation indexed by Display.getRotation(): ROTATION_0, ROTATION_90 and ROTATION_180
 * map to the constants in this order; callers fold ROTATION_270 onto LANDSCAPE.
 */
public enum ScreenOrientation {
    PORTRAIT,
    LANDSCAPE,
    REVERSE_PORTRAIT
}
