/*
 * Builds the flight animation for one pop-balloon image. It has three parts: a main translation
 * that carries the balloon past a screen edge, a sway on the other axis and a small rocking
 * rotation, all played together in one AnimatorSet. The constructor fixes a jittered duration and
 * a random direction, and makeAnimation must run before getShowAnimation returns anything but
 * null. Element's placement code reads the same direction constants to anchor the image on the
 * side it starts from.
 */
package com.teltano.games.legacy.games.popballoon;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.Random;

public class AnimatorMaker
{
    private String TAG = "AnimatorMaker";

    boolean upOrDown;
    /**
     * These are the direction codes; the switch in makeAnimation matches them as the literal cases
     * 0 to 3.
     */
    public static final int goLeft = 0, goRight = 1, goUp = 2, goDown = 3;
    ObjectAnimator mainAnimation, secondaryAnimation, rotationAnimation;
    AnimatorSet showAnimation;
    /**
     * Pixels added beyond the screen size so the balloon fully leaves the view; horizontal moves
     * use half of this value.
     */
    int offset = 500;
    Random random = new Random();
    int direction, duration, screenWidth, screenHeight;

    public AnimatorMaker (int duration, int numAnimations, int screenWidth, int screenHeight)
    {
        this.duration = duration;
        setRandomDuration();
        // Drawn from 0 to numAnimations - 1, so numAnimations must be positive or Random.nextInt
        // throws.
        direction = random.nextInt(numAnimations);
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    /**
     * Prépare l'animation du ballon selon sa direction.
     * L'AnimatorSet est différent d'un balloonImageView à l'autre.
     * @param balloonImageView l'image à animer
     */
    public void makeAnimation (ImageView balloonImageView)
    {
        // Each main move is paired with a sway on the other axis, so the main and secondary
        // animators never drive the same translation property inside the shared set.
        switch (direction) {
            case 0:
                mainAnimationGoLeft(balloonImageView);
                secondaryAnimationUp(balloonImageView);
                upOrDown = false;
                break;
            case 1:
                mainAnimationGoRight(balloonImageView);
                secondaryAnimationUp(balloonImageView);
                upOrDown = false;
                break;
            case 2:
                mainAnimationGoUp(balloonImageView);
                secondaryAnimationLeft(balloonImageView);
                upOrDown = true;
                break;
            case 3:
                mainAnimationGoDown(balloonImageView);
                secondaryAnimationLeft(balloonImageView);
                upOrDown = true;
                break;
            default:
                break;
        }
        setRotateAnimation(balloonImageView);
        addToAnimatorSet();
    }

    public void mainAnimationGoDown (ImageView balloonImageView)
    {
        // The target is a translation offset from the laid-out position; with screenHeight 1920
        // the balloon ends 2420 pixels below where it started.
        mainAnimation = ObjectAnimator.ofFloat(balloonImageView, "translationY", screenHeight + offset);
        mainAnimation.setDuration(duration);
    }

    /**
     * Animation qui fait monter le ballon jusqu'à sortir de l'écran
     * @param balloonImageView l'image à faire monter
     */
    public void mainAnimationGoUp (ImageView balloonImageView)
    {
        mainAnimation = ObjectAnimator.ofFloat(balloonImageView, "translationY", -screenHeight - offset);
        mainAnimation.setDuration(duration);
    }

    public void mainAnimationGoLeft (ImageView balloonImageView)
    {
        // With screenWidth 1080 the target is -1330. The decelerating interpolator slows
        // horizontal moves near their end, which the vertical moves do not set.
        mainAnimation = ObjectAnimator.ofFloat(balloonImageView, "translationX", -screenWidth - offset / 2f);
        mainAnimation.setDuration(duration);
        mainAnimation.setInterpolator(new DecelerateInterpolator());
    }

    public void mainAnimationGoRight (ImageView balloonImageView)
    {
        mainAnimation = ObjectAnimator.ofFloat(balloonImageView, "translationX", screenWidth + offset / 2f);
        mainAnimation.setDuration(duration);
        mainAnimation.setInterpolator(new DecelerateInterpolator());
    }

    public void secondaryAnimationLeft (ImageView balloonImageView)
    {
        int translation = 75;
        // The end point is 75 pixels past the image's translation at the moment this animator is
        // built.
        secondaryAnimation = ObjectAnimator.ofFloat(balloonImageView, "translationX", balloonImageView.getTranslationX() + translation);
        secondaryAnimation.setRepeatMode(ValueAnimator.REVERSE);
        // One-second legs are repeated duration / 1000 times, reversing each time. For example,
        // 4750 ms gives 4 repeats, which is 5 legs and about 5 s of sway beside a 4.75 s main
        // move.
        secondaryAnimation.setRepeatCount(duration / 1000);
        secondaryAnimation.setDuration(1000);
    }

    /**
     * Met en place une petite animation verticale en va-et-vient
     */
    public void secondaryAnimationUp (ImageView balloonImageView)
    {
        int translation = 75;
        secondaryAnimation = ObjectAnimator.ofFloat(balloonImageView, "translationY", balloonImageView.getTranslationY() + translation);
        secondaryAnimation.setRepeatMode(ValueAnimator.REVERSE);
        secondaryAnimation.setRepeatCount(duration / 1000);
        secondaryAnimation.setDuration(1000);
    }

    /**
     * Met en place une rotation qui sera ajoutée à l'AnimatorSet l'englobant
     * @param balloonImageView le ballon auquel sera appliquée la rotation
     */
    public void setRotateAnimation (ImageView balloonImageView)
    {
        float fromDegrees = -5;
        float toDegrees = 10;
        // Rocks between -5 and 10 degrees, using the same one-second, duration / 1000 repeat
        // scheme as the sway.
        rotationAnimation = ObjectAnimator.ofFloat(balloonImageView, "rotation", fromDegrees, toDegrees);
        rotationAnimation.setRepeatMode(ValueAnimator.REVERSE);
        rotationAnimation.setRepeatCount(duration / 1000);
        rotationAnimation.setDuration(1000);
    }

    /**
     * Ajoute les différents ObjectAnimator à un AnimatorSet afin de pouvoir appliquer les changements
     * d'orientation et de position lors de l'animation d'apparition
     */
    public void addToAnimatorSet ()
    {
        showAnimation = new AnimatorSet();
        // All three animators start at once, so makeAnimation must have set each of them first.
        showAnimation.playTogether(mainAnimation, secondaryAnimation, rotationAnimation);
    }

    public void setRandomDuration ()
    {
        // Replaces duration with a value within about ±5 % of it: 5000 gives a part of 500 and a
        // result from 4750 to 5249. duration must be at least 10, or the part is 0 and
        // Random.nextInt throws.
        int randomDurationPart = duration / 10;
        duration = random.nextInt(randomDurationPart) + (duration - randomDurationPart / 2);
    }

    public int getDirection() {
        return direction;
    }

    public AnimatorSet getShowAnimation() {
        return showAnimation;
    }
}
