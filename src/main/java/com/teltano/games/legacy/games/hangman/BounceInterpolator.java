/*
 * Maps animation time t to 1 - e^(-t/amplitude) * cos(frequency * t), a damped wave that starts at
 * 0, can overshoot 1, and settles toward 1 for positive amplitude.
 */
package com.teltano.games.legacy.games.hangman;

import android.view.animation.Interpolator;

class BounceInterpolator implements Interpolator {
    private double mAmplitude;
    private double mFrequency;

    BounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
