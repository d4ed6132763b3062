/*
 * Listener that an animation driver calls back into: first with the prepared AnimationSet, then
 * once per image. It also has outcome callbacks for success, for an error passed as an untyped
 * object, and for the end of a whole group.
 */
package com.teltano.stimart.common.animations;

import android.view.animation.AnimationSet;

/**
 * Callbacks of the image animations (AsyncImagesSerieAnimation) and of the groups of animations
 * (games GroupAnimationListener).
 */
public interface AnimationInterface {

    /** The animation set is ready, before the first image. */
    void showImage(AnimationSet animationSet);

    /** values holds the next image resource id to show. */
    void onProgressUpdate(AnimationSet animationSet, Integer... values);

    void onAsyncAnimSuccess();

    void onAsyncAnimError(Object error);

    /** Every animation of the group has ended. */
    void onGroupOfAnimationsEnd();
}
