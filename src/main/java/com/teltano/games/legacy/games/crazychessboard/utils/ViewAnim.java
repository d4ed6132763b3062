/*
 * Runs a two-phase horizontal flip on a checkbox's view. The IN animation squeezes the view's
 * width from full to zero around its centre, and the OUT animation grows it back. When IN ends,
 * the requester is told ANIM_IN and OUT starts on the same view. When OUT ends, the requester is
 * told ANIM_OUT. Both phases use the duration given to the constructor.
 */
package com.teltano.games.legacy.games.crazychessboard.utils;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.teltano.games.legacy.games.crazychessboard.CustomCheckBox;

public class ViewAnim {
    protected AnimationInterface requester;
    private CustomCheckBox customCheckBox;
    /**
     * Width goes from 1 to 0 while height stays 1, pivoting on the view's centre, so the view
     * collapses toward its vertical middle line.
     */
    private final ScaleAnimation scaleAnimationIN  = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF,0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
    private final ScaleAnimation scaleAnimationOUT = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF,0.5f , Animation.RELATIVE_TO_SELF, 0.5f);

    public ViewAnim(int duration , final CustomCheckBox customCheckBox, final AnimationInterface aRequester){
        this.customCheckBox = customCheckBox;
        requester  = aRequester;

        scaleAnimationIN.setStartOffset(0);
        scaleAnimationIN.setDuration(duration);
        scaleAnimationOUT.setStartOffset(0);
        scaleAnimationOUT.setDuration(duration);

        scaleAnimationIN.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The callback runs while the view has zero width and before OUT starts, so
                // changes it makes appear as OUT grows the view back.
                requester.onAnimFinished(AnimationInterface.ANIM_IN, customCheckBox);
                customCheckBox.getView().startAnimation(scaleAnimationOUT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        scaleAnimationOUT.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                requester.onAnimFinished(AnimationInterface.ANIM_OUT, customCheckBox);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void startAnimation(){
        customCheckBox.getView().startAnimation(scaleAnimationIN);
    }

    public CustomCheckBox getCustomCheckBox() {
        return customCheckBox;
    }

    /**
     * Only changes which view startAnimation animates; both end callbacks keep the box captured by
     * the constructor.
     */
    public void setCustomCheckBox(CustomCheckBox customCheckBox) {
        this.customCheckBox = customCheckBox;
    }
}
