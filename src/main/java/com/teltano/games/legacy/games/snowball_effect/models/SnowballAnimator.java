/*
 * Schedules and plays one snowball's flight from a trigger, keeping a start time, a duration, the
 * derived end time, the travel distance and the trigger it aims for. The motion comes from a
 * SnowballAnimationInterface callback that builds an AnimatorSet from the image and the distance.
 * configureAnimation wraps that set with linear timing and the duration. animateSnowball then
 * hides the origin trigger, shows and rotates the snowball, and starts both the motion and the
 * frame animation.
 */
package com.teltano.games.legacy.games.snowball_effect.models;

import android.animation.AnimatorSet;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SnowballAnimator {

    /**
     * The first and third constructors and setInitialTime set finalTime to initialTime + duration.
     * The second constructor leaves it at -1 until setInitialTime runs.
     */
    private long initialTime, finalTime, duration;
    private double distance;
    private ImageView target;
    private SnowballTrigger originSnowballTrigger, snowballTriggerToReach;
    private AnimatorSet animator;
    private SnowballAnimationInterface snowballAnimationInterface;
    private AnimationDrawable frameAnimation;

    /**
     * Timing-only form: target, origin, callback and animator stay null, so configureAnimation and
     * animateSnowball need the other constructors.
     */
    public SnowballAnimator(long initialTime, long duration, SnowballTrigger snowballTriggerToReach){
        this.initialTime = initialTime;
        this.duration = duration;
        this.finalTime = initialTime + duration;
        this.snowballTriggerToReach = snowballTriggerToReach;
    }

    public SnowballAnimator(SnowballTrigger originSnowballTrigger, ImageView target,
                            double distance, long duration, SnowballTrigger snowballTriggerToReach,
                            SnowballAnimationInterface snowballAnimationInterface) {
        this.finalTime = -1;
        this.originSnowballTrigger = originSnowballTrigger;
        this.target = target;
        this.distance = distance;
        this.duration = duration;
        this.snowballTriggerToReach = snowballTriggerToReach;
        this.animator = new AnimatorSet();
        this.snowballAnimationInterface = snowballAnimationInterface;
    }

    public SnowballAnimator(SnowballTrigger originSnowballTrigger, ImageView target,
                            double distance, long initialTime, long duration,
                            SnowballTrigger snowballTriggerToReach,
                            SnowballAnimationInterface snowballAnimationInterface) {
        this.originSnowballTrigger = originSnowballTrigger;
        this.target = target;
        this.distance = distance;
        this.initialTime = initialTime;
        this.duration = duration;
        this.finalTime = initialTime + duration;
        this.snowballTriggerToReach = snowballTriggerToReach;
        this.animator = new AnimatorSet();
        this.snowballAnimationInterface = snowballAnimationInterface;
    }

    /**
     * Keeps the duration and moves the end time with the start: duration 300 at initialTime 1000
     * gives finalTime 1300.
     */
    public void setInitialTime(long initialTime) {
        this.initialTime = initialTime;
        setFinalTime(initialTime + duration);
    }

    /**
     * configureAnimation runs first because it replaces animator. The cast throws
     * ClassCastException unless the target's drawable is an AnimationDrawable. The origin trigger
     * is hidden as the snowball, rotated to the trigger's angle, becomes visible.
     */
    public void animateSnowball() {
        configureAnimation();
        frameAnimation = (AnimationDrawable) target.getDrawable();
        target.setRotation(originSnowballTrigger.getAngle());
        originSnowballTrigger.getSnowballTriggerView().setVisibility(View.INVISIBLE);
        target.setVisibility(View.VISIBLE);
        animator.start();
        frameAnimation.start();
    }

    /**
     * Discards any earlier animator. Setting the interpolator and duration on the set applies them
     * to its child animations, so the whole distance is covered at a constant speed.
     */
    public void configureAnimation() {
        animator = this.snowballAnimationInterface.specifyAnimation(this.target, distance);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
    }

    public double getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public long getFinalTime() {
        return finalTime;
    }

    public AnimationDrawable getFrameAnimation() {
        return frameAnimation;
    }

    public long getInitialTime() {
        return initialTime;
    }

    public SnowballTrigger getSnowballTriggerToReach() {
        return snowballTriggerToReach;
    }

    public ImageView getTarget() {
        return target;
    }

    public void setFinalTime(long finalTime) {
        this.finalTime = finalTime;
    }

    /**
     * Turns a snowball image and a travel distance into its motion; SnowballTrigger supplies a
     * translation along its own direction.
     */
    public interface SnowballAnimationInterface {
        AnimatorSet specifyAnimation(ImageView snowballToAnimate, double distance);
    }
}
