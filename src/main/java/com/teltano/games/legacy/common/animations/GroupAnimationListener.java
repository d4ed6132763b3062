/*
 * Counts the ends of a group of animations, one listener per view, for both the older Animation
 * API and the Animator API. The counters and requester are static, so every instance adds to one
 * shared count, and when it reaches finalCounter the requester's onGroupOfAnimationsEnd is called.
 * Callers set the final count, reset the current count and set the requester before the group
 * starts.
 */
package com.teltano.games.legacy.common.animations;

import android.animation.Animator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.teltano.stimart.common.animations.AnimationInterface;

public class GroupAnimationListener implements Animation.AnimationListener, Animator.AnimatorListener {

    /**
     * Zero means no group is being tracked; an end then only hides the view.
     */
    private static int finalCounter = 0;
    private static int currentCounter = 0;
    private static AnimationInterface animInterfaceRequester = null;
    private View view;


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.INVISIBLE);

        if (finalCounter != 0 && animInterfaceRequester != null) {
            currentCounter++;
            Log.d("Scrolandcatchanimation", " " + currentCounter);
            // Equality, not >=, so with finalCounter 3 the callback fires on the third end only; a
            // fourth end brings the count to 4 and fires nothing.
            if (currentCounter == finalCounter) {
                Log.d("Scrollandcatch2", "finalcounter");
                animInterfaceRequester.onGroupOfAnimationsEnd();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.INVISIBLE);
        if (finalCounter != 0 && animInterfaceRequester != null) {
            currentCounter++;
            Log.d("Scrolandcatchanimation", " " + currentCounter);
            if (currentCounter == finalCounter) {
                Log.d("Scrollandcatch2", "finalcounter");
                animInterfaceRequester.onGroupOfAnimationsEnd();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void setView(View view) {
        this.view = view;
    }

    public static void setAnimationRequester(AnimationInterface requester) {
        animInterfaceRequester = requester;
    }

    public static void setFinalCounter(int fc) {
        finalCounter = fc;
    }

    public static void setCurrentCounter(int currentCounter) {
        GroupAnimationListener.currentCounter = currentCounter;
    }
}
