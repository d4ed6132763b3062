/*
 * A ProgressBar used as a countdown: convertToCountdown fills the bar, and each update method sets
 * the bar to a given value at once. It then starts a linear ObjectAnimator that drives the named
 * property toward an end value through its setter.
 */
package com.teltano.games.legacy.common.animations;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

public class ExtendedProgressBar extends ProgressBar {

    public ExtendedProgressBar(Context context)
    {
        super(context);
    }

    public ExtendedProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExtendedProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Max, progress and secondary progress are all set to duration, so the bar starts full. Later
     * values are read in the same units as duration.
     */
    public void convertToCountdown(int duration){
        setMax(duration);
        setProgress(duration);
        setSecondaryProgress(duration);
    }

    public void updateSmooth(int remainingTime){
        Log.d("ProgressBarCountdown", "updateSmooth: Actualized remaining time from " + this.getProgress() + " to " + remainingTime);
        setProgress(remainingTime);

        // Animates from remainingTime to 0 over remainingTime milliseconds, so the linear rate is
        // one unit per millisecond: with 5000 the bar empties in 5 s.
        ObjectAnimator progressBarAnimation = ObjectAnimator.ofInt(this, "progress", remainingTime, 0);
        progressBarAnimation.setInterpolator(new LinearInterpolator());
        progressBarAnimation.setDuration(remainingTime);
        progressBarAnimation.start();
    }


    public void updateSmooth(int remainingTime, int finalProgress){
        Log.d("ProgressBarCountdown", "updateSmooth: Actualized remaining time from " + this.getProgress() + " to " + remainingTime);
        setProgress(remainingTime);

        // The duration is still remainingTime, so the rate is one unit per millisecond only when
        // finalProgress is 0: remainingTime 4000 and finalProgress 1000 move 3000 units in 4000
        // ms.
        ObjectAnimator progressBarAnimation = ObjectAnimator.ofInt(this, "progress", remainingTime, finalProgress);
        progressBarAnimation.setInterpolator(new LinearInterpolator());
        progressBarAnimation.setDuration(remainingTime);
        progressBarAnimation.start();
    }
    public void updateSmooth(int duration, int remainingTime, int finalProgress){
        Log.d("ProgressBarCountdown", "updateSmooth: Actualized remaining time from " + this.getProgress() + " to " + remainingTime);
        setProgress(remainingTime);

        // Here the caller chooses the duration separately from the span between remainingTime and
        // finalProgress.
        ObjectAnimator progressBarAnimation = ObjectAnimator.ofInt(this, "progress", remainingTime, finalProgress);
        progressBarAnimation.setInterpolator(new LinearInterpolator());
        progressBarAnimation.setDuration(duration);
        progressBarAnimation.start();
    }

    public void updateSecondarySmooth(int remainingTime){
        Log.d("ProgressBarCountdown", "updateSmooth: Actualized remaining time from " + this.getProgress() + " to " + remainingTime);
        // Only the secondary progress is set to remainingTime at once; the animator below runs for
        // remainingTime milliseconds.
        setSecondaryProgress(remainingTime);

        ObjectAnimator progressBarAnimation = ObjectAnimator.ofInt(this, "progress", remainingTime, 0);
        progressBarAnimation.setInterpolator(new LinearInterpolator());
        progressBarAnimation.setDuration(remainingTime);
        progressBarAnimation.start();
    }

    public void updateSecondarySmooth(int remainingTime, int finalProgress){
        Log.d("ProgressBarCountdown", "updateSmooth: Actualized remaining time from " + this.getProgress() + " to " + remainingTime);
        setSecondaryProgress(remainingTime);

        ObjectAnimator progressBarAnimation = ObjectAnimator.ofInt(this, "progress", remainingTime, finalProgress);
        progressBarAnimation.setInterpolator(new LinearInterpolator());
        progressBarAnimation.setDuration(remainingTime);
        progressBarAnimation.start();
    }

    public void updateSecondarySmooth(int duration, int remainingTime, int finalProgress){
        Log.d("ProgressBarCountdown", "updateSmooth: Actualized remaining time from " + this.getProgress() + " to " + remainingTime);
        // Same as the two-argument version, but with an explicit duration.
        setSecondaryProgress(remainingTime);

        ObjectAnimator progressBarAnimation = ObjectAnimator.ofInt(this, "progress", remainingTime, finalProgress);
        progressBarAnimation.setInterpolator(new LinearInterpolator());
        progressBarAnimation.setDuration(duration);
        progressBarAnimation.start();
    }
}
