/*
 * Callback interface for touch actions that carry an optional payload of type T. Every overload
 * has a default, so an implementer overrides only the forms its caller uses.
 */
package com.teltano.games.legacy.common.utils;

import android.view.View;

import com.teltano.games.presentation.menu.Sliding;

public interface IAction<T>
{
    enum TouchType{SOFT, LONG}

    /**
     * Drops the data and forwards to action(type), so a listener that overrides only that form
     * still receives these calls.
     */
    default void action(TouchType type, T data) {
        action(type);
    }

    default void action(TouchType type) {

    }

    default void action(TouchType type, T data, View combinedView) {

    }

    /**
     * The enableAction flag is not passed on; the call forwards to the three-argument form.
     */
    default void action(TouchType type, T data, View combinedView, boolean enableAction) {
        action(type, data, combinedView);
    }

    default void action(TouchType type, T data, Sliding sliding) {

    }

    default void action(TouchType type, T data, Sliding sliding, View combinedView, int nbPos, int numPos) {

    }
}
