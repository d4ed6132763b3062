/*
 * Builds a randomised Android animation for one moving element. It does this by combining three
 * parts in one AnimationSet: a main translation across the parent, a secondary sway of the
 * element, and a rocking rotation. The constructor first adds a random extra delay to the
 * duration, then picks one of four main directions. isUpOrDown tells the caller whether the chosen
 * main movement is vertical, so it can size the view's layout to match.
 */
package com.teltano.games.legacy.games.scrollandcatch.activities;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import java.util.Random;

public class AnimationMaker {

    TranslateAnimation mainTranslation, secondaryTranslation;
    RotateAnimation rotation;
    AnimationSet show;
    /**
     * True for the two vertical main movements (cases 0 and 2) and false for the two horizontal
     * ones.
     */
    boolean upOrDown;
    /**
     * Milliseconds for the main translation, after the random extra of up to 4999 ms has been
     * added. The repeat counts of the sway and the rotation are also derived from it.
     */
    int duration;


    public AnimationMaker(int duration, int possibleDirectionOfAnimation) {
        this.duration = duration;
        // Must run before makeAnimation, because every animation built there reads duration when
        // it is created.
        setDuration(); // ajout d'une valeur aléatoire sur la duration passé
        makeAnimation(possibleDirectionOfAnimation);
    }

    public void makeAnimation(int x) {
        // nextInt(x) gives a value from 0 to x-1, so x must be positive. Only the values 0 to 3
        // match a case, so x = 2 limits the choice to the up/right pair.
        int random = new Random().nextInt(x);
        switch (random) {
            case 0:
                setMainAnimationUp();
                setSecondaryAnimationLeft();
                upOrDown = true;
                break;
            case 1:
                setMainAnimationRight();
                setSecondaryAnimationUp();
                upOrDown = false;
                break;
            case 2:
                setMainAnimationDown();
                setSecondaryAnimationLeft();
                upOrDown = true;
                break;
            case 3:
                setMainAnimationLeft();
                setSecondaryAnimationUp();
                upOrDown = false;
                break;
        }

        setRotateAnimation();
        addToAnimationSet();
    }

    /**
     * Moves from y = 1 (one parent height down) to y = -0.5 of the parent height, with no
     * horizontal change, so the element rises across the whole parent.
     */
    public void setMainAnimationUp() {
        // from xFromDelta,xToDelta from Type flag 0,1,2,Value from yFromDelta to yToDelta
        mainTranslation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, -0.5f);
        mainTranslation.setDuration(duration);
    }

    /**
     * The reverse of setMainAnimationUp: y goes from -0.5 to 1 of the parent height.
     */
    public void setMainAnimationDown() {
        mainTranslation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, -0.5f,
                Animation.RELATIVE_TO_PARENT, 1);
        mainTranslation.setDuration(duration);
    }

    /**
     * Moves x from -0.2 to 1 of the parent width, starting just off the left edge; y stays
     * unchanged.
     */
    public void setMainAnimationLeft() {
        mainTranslation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                -0.2f, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        mainTranslation.setDuration(duration);
    }

    /**
     * Moves x from 1 to -0.2 of the parent width, ending just past the left edge.
     */
    public void setMainAnimationRight() {
        mainTranslation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        mainTranslation.setDuration(duration);
    }

    public void setSecondaryAnimationLeft() {
        secondaryTranslation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -0.3f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        // REVERSE with duration/1000 repeats makes the element sway 30% of its own width back and
        // forth for about the main duration. Example: duration 6500 gives 6 repeats, so 7 passes
        // of 1000 ms.
        secondaryTranslation.setRepeatCount(duration / 1000);
        secondaryTranslation.setRepeatMode(Animation.REVERSE);
        secondaryTranslation.setDuration(1000);
    }

    public void setSecondaryAnimationUp() {
        // Same sway as setSecondaryAnimationLeft, but 30% of the element's own height on the
        // vertical axis; it is paired with horizontal main movements.
        secondaryTranslation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -0.3f);
        secondaryTranslation.setRepeatCount(duration / 1000);
        secondaryTranslation.setRepeatMode(Animation.REVERSE);
        secondaryTranslation.setDuration(1000);
    }

    public void setRotateAnimation() {
        // Rocks between -5 and 10 degrees around the element's centre, repeating the same way as
        // the sway.
        rotation = new RotateAnimation(-5.0f, 10.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setRepeatCount(duration / 1000);
        rotation.setRepeatMode(Animation.REVERSE);
        rotation.setDuration(1000);
    }

    public void addToAnimationSet() {
        // Passing true makes the set share one interpolator among its three child animations.
        show = new AnimationSet(true);
        show.addAnimation(rotation);
        show.addAnimation(secondaryTranslation);
        show.addAnimation(mainTranslation);
    }

    public void setDuration() {
        Random rand = new Random();
        // Adds a random 0 to 4999 ms so that elements built from the same base duration move at
        // different speeds.
        int wait = rand.nextInt(5000);
        duration += wait;
    }

    public AnimationSet getShow() {
        return show;
    }

    public boolean isUpOrDown() {
        return upOrDown;
    }
}
