/*
 * One-method contract for views that start their own animation.
 */
package com.teltano.stimart.utils;

/**
 * View that plays its own entrance animation once it has been added and laid out.
 */
public interface AnimatedView {

    void animateView();
}
