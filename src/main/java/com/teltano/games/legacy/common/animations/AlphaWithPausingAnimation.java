/*
 * An alpha fade that can be frozen and continued: while paused, each frame shifts the start time
 * so the elapsed time, and so the alpha, stays fixed.
 */
package com.teltano.games.legacy.common.animations;

import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

public class AlphaWithPausingAnimation extends AlphaAnimation {
    private long mElapsedAtPause = 0;
    private boolean mPaused = false;

    public AlphaWithPausingAnimation(float fromAlpha, float toAlpha) {
        super(fromAlpha, toAlpha);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        // The first frame after pause() records how far the animation had run; zero marks it as
        // not yet recorded.
        if (mPaused && mElapsedAtPause == 0) {
            mElapsedAtPause = currentTime - getStartTime();
        }
        if (mPaused)
            setStartTime(currentTime - mElapsedAtPause);
        return super.getTransformation(currentTime, outTransformation);
    }

    public void pause() {
        mElapsedAtPause = 0;
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

}
