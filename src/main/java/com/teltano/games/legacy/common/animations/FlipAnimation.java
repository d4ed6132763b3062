/*
 * Flips a card view around its vertical axis in two timed halves: it turns edge-on to 90 degrees,
 * swaps the image while edge-on, jumps to -90 and turns back to 0. halfFlipCard and
 * halfFlipCardEnd split those halves so a caller can run something between them. The durations are
 * static and shared by every call, so the setters change all later flips.
 */
package com.teltano.games.legacy.common.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

import com.brimevel.tools.ImageLoader;

public class FlipAnimation {

    /**
     * Milliseconds for the turn to edge-on; speedSecondPart is for the turn back.
     */
    private static int speedFirstPart = 300;
    private static int speedSecondPart = 400;

    public static void flipCard(final View view, final ImageLoader imageLoader, final int newSkin) {
        view.animate().rotationY(90).setDuration(speedFirstPart).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the listener matters because a ViewPropertyAnimator keeps its
                        // listener for later animations on the view; if it stayed set, the end of
                        // the return turn would run this callback again.
                        view.animate().setListener(null).scaleX(1);
                        // The view must be an ImageView, or this cast throws.
                        imageLoader.loadImageSource(newSkin, (ImageView) view);
                        view.setRotationY(-90);
                        view.animate().rotationY(0).setDuration(speedSecondPart).start();
                    }
                }).start();
    }

    public static void flipCard(final View view, final ImageLoader imageLoader, final String newSkin) {
        view.animate().rotationY(90).setDuration(speedFirstPart).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null).scaleX(1);
                        imageLoader.loadImageSource(newSkin, (ImageView) view);
                        view.setRotationY(-90);
                        view.animate().rotationY(0).setDuration(speedSecondPart).start();
                    }
                }).start();
    }

    public static void halfFlipCard(final View view, final ImageLoader imageLoader) {
        view.animate().rotationY(90).setDuration(speedFirstPart).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null).scaleX(1);
                        // The view is left invisible at 90 degrees; halfFlipCardEnd loads the new
                        // image and turns it back but does not change visibility itself.
                        view.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    public static void halfFlipCardEnd(final View view, final ImageLoader imageLoader, int newSkin) {
        imageLoader.loadImageSource(newSkin, (ImageView) view);
        view.setRotationY(-90);
        view.animate().rotationY(0).setDuration(speedSecondPart).start();
    }

    public static void halfFlipCardEnd(final View view, final ImageLoader imageLoader, String newSkin) {
        imageLoader.loadImageSource(newSkin, (ImageView) view);
        view.setRotationY(-90);
        view.animate().rotationY(0).setDuration(speedSecondPart).start();
    }

    public static void setSpeedFirstPart(int speedFirstPart) {
        FlipAnimation.speedFirstPart = speedFirstPart;
    }

    public static void setSpeedSecondPart(int speedSecondPart) {
        FlipAnimation.speedSecondPart = speedSecondPart;
    }

}
