/*
 * Shows one colored arrow button on a RelativeLayout, with the snowball images that fly from it
 * once it is hit. The constructor builds and adds the arrow, creates hidden snowballs at the same
 * margins, measures the path to the container wall along its direction, and installs a default
 * SnowballAnimator aimed at that wall. hitSnowballTrigger marks the trigger as triggered and
 * stamps the start time on its animators the first time. It then points animator 0 at the nearest
 * untriggered trigger lying exactly on its ray. getSnowballAnimations exposes the resulting
 * animators for playing.
 */
package com.teltano.games.legacy.games.snowball_effect.models;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.games.snowball_effect.activities.SnowballEffectActivity;
import com.brimevel.tools.ui.ColorizableButton;

import java.util.ArrayList;
import java.util.List;

public class SnowballTrigger {
    /**
     * nbOfTriggeredSnowball sets how many snowball images are created, but only the one at index 0
     * ever gets an animator.
     */
    private int nbOfTriggeredSnowball, angle, xFactor, yFactor, sizeSnowballTrigger, snowballImageResource, colorId;
    /**
     * x and y are the left and top margins in the parent, not a center point.
     */
    private double x, y;
    private List<ImageView> snowballs;
    private List<SnowballAnimator> snowballAnimators;
    private View snowballTriggerView;
    private boolean isTriggered;
    private RelativeLayout parentView;
    /**
     * An int, so the compound assignment in computeDistanceToWall narrows the scaled diagonal
     * length back to a whole number.
     */
    private int distanceToWall;


    public SnowballTrigger(RelativeLayout parentView, double x, double y, int sizeSnowballTrigger, int nbOfTriggeredSnowball,
                           int snowballImageResource, final int xFactor, final int yFactor, int colorId, int angle){
        this.snowballs = new ArrayList<>();
        this.snowballAnimators = new ArrayList<>();
        this.parentView = parentView;
        this.x = x;
        this.y = y;
        this.colorId = colorId;
        this.nbOfTriggeredSnowball = nbOfTriggeredSnowball;
        this.snowballImageResource = snowballImageResource;
        this.sizeSnowballTrigger = sizeSnowballTrigger;
        this.isTriggered = false;
        this.xFactor = xFactor;
        this.yFactor = yFactor;
        this.angle = angle;
        // Order matters here. The trigger view and the snowballs must exist before the view is
        // added and before setDefaultAnimation reads snowballs.get(0). The wall distance must be
        // known before that default animator is built.
        createGameLayout();
        inflateSnowballTriggerLayout();
        computeDistanceToWall();
        setDefaultAnimation();
    }

    /**
     * Moves the trigger's center one step at a time and counts the steps that stay inside the
     * container, inset by half a trigger and offset by the margins. If the center starts 40 units
     * left of the right bound, RIGHT counts 41 steps. A center that starts outside the bounds
     * counts 0.
     */
    private void computeDistanceToWall() {
        // distance between the current snowball and the next wall on the same direction.
        int tempX = (int) x + sizeSnowballTrigger / 2;
        int tempY = (int) y + sizeSnowballTrigger / 2;
        while (tempX >= sizeSnowballTrigger / 2 + SnowballEffectActivity.MARGIN_LEFT
                && tempX <= SnowballEffectActivity.CONTAINER_WIDTH - sizeSnowballTrigger / 2 + SnowballEffectActivity.MARGIN_LEFT
                && tempY >= sizeSnowballTrigger / 2 + SnowballEffectActivity.MARGIN_TOP
                && tempY <= SnowballEffectActivity.CONTAINER_HEIGHT - sizeSnowballTrigger / 2 + SnowballEffectActivity.MARGIN_TOP) {
            distanceToWall++;
            tempX += xFactor;
            tempY += yFactor;
        }
        // Turns the step count into a Euclidean length: a diagonal step is sqrt(2) long, so 100
        // steps give 141.42, stored as 141.
        distanceToWall *= Math.sqrt(Math.pow(xFactor, 2) + Math.pow(yFactor, 2));
    }

    /**
     * The default target is the wall: snowballTriggerToReach is null and there is no start time
     * yet, so finalTime stays -1 until a hit. Duration grows with distance in trigger sizes, so a
     * flight of 5 trigger widths lasts about 5 * SPEED.
     */
    private void setDefaultAnimation(){
        snowballAnimators.add(new SnowballAnimator(this, snowballs.get(0),
                distanceToWall,
                SnowballEffectActivity.SPEED * distanceToWall / sizeSnowballTrigger,
                null,
                this::specifyAnimation));
    }

    /**
     * Splits the distance along the unit direction vector. For DIAGONAL_RIGHT_DOWN and distance
     * 141.42, both translations are 141.42 / sqrt(2) = 100. Translation is relative to the layout
     * position that setMargins gave the view.
     */
    private AnimatorSet specifyAnimation(ImageView snowball, double distance) {
        AnimatorSet snowballAnimatorSet = new AnimatorSet();
        double translationX = xFactor * distance / Math.sqrt(Math.pow(xFactor, 2) + Math.pow(yFactor, 2));
        double translationY = yFactor * distance / Math.sqrt(Math.pow(xFactor, 2) + Math.pow(yFactor, 2));
        snowballAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(snowball, "translationX", (float) translationX),
                ObjectAnimator.ofFloat(snowball, "translationY", (float) translationY));
        return snowballAnimatorSet;
    }

    private void createGameLayout() {
        createSnowballTriggerView();
        createSnowballs();
    }

    private void inflateSnowballTriggerLayout() {
        this.parentView.addView(this.snowballTriggerView);
    }

    /**
     * The constructor adds only the trigger view, so the snowballs reach the layout only through
     * this call. Because they are added later, they draw above the trigger.
     */
    public void inflateSnowballsLayout() {
        for (ImageView snowball: this.snowballs) {
            this.parentView.addView(snowball);
        }
    }

    /**
     * Layout params are set before setMargins, which casts them to MarginLayoutParams.
     */
    private void createSnowballTriggerView() {
        int snowballTriggerColor = this.parentView.getContext().getResources().getColor(colorId);
        ColorizableButton clickableSnowball =
                new ColorizableButton(this.parentView.getContext(), snowballTriggerColor);
        clickableSnowball.configureButton(R.drawable.arrow, angle);
        clickableSnowball.setLayoutParams(new RelativeLayout.LayoutParams(sizeSnowballTrigger, sizeSnowballTrigger));
        this.setMargins(clickableSnowball, this.x, this.y);
        this.snowballTriggerView = clickableSnowball;
    }

    /**
     * Each snowball starts invisible at the trigger's own margins, which is where animateSnowball
     * shows it in place of the trigger.
     */
    private void createSnowballs() {
        for(int index = 0; index < nbOfTriggeredSnowball; index++) {
            ImageView snowball = this.createSnowballImageView();
            this.setMargins(snowball, this.x, this.y);
            this.snowballs.add(snowball);
            this.snowballs.get(index).setVisibility(View.INVISIBLE);
        }
    }

    private ImageView createSnowballImageView() {
        ImageView imageView = new ImageView(this.parentView.getContext());
        imageView.setImageResource(this.snowballImageResource);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(sizeSnowballTrigger, sizeSnowballTrigger));
        return imageView;
    }

    /**
     * The start time is stamped only on the first hit, but every hit re-runs target selection. A
     * new target found later builds its animator with that later initialTime.
     */
    public void hitSnowballTrigger(List<SnowballTrigger> snowballTriggers, double initialTime) {
        if(!this.isTriggered) {
            for (SnowballAnimator snowballAnimator: this.snowballAnimators) {
                snowballAnimator.setInitialTime((long)initialTime);
            }
        }
        this.isTriggered = true;
        this.evaluateAllSnowballTrigger(snowballTriggers, initialTime);
    }

    /**
     * The list may include this trigger itself; its zero distance is rejected in
     * evaluateSnowballTrigger.
     */
    private void evaluateAllSnowballTrigger(List<SnowballTrigger> snowballTriggers, double initialTime) {
        for(SnowballTrigger snowballTriggerToReach : snowballTriggers) {
            double distance = computeDistance(this.x, this.y, snowballTriggerToReach);
            this.evaluateSnowballTrigger(distance, snowballTriggerToReach, initialTime);
        }
    }

    /**
     * Retargets animator 0 only when the candidate is closer than the current target (or the
     * current target is the wall), is not at distance 0, is not yet triggered, and lies on this
     * trigger's ray. Each accepted candidate becomes the new bar to beat, so the nearest
     * qualifying one wins whatever the list order. The cast applies to distance alone, so 141.9 is
     * counted as 141 in the duration.
     */
    private void evaluateSnowballTrigger(double distance, SnowballTrigger snowballTriggerToReach, double initialTime) {
        if ( this.isLowestDistance(distance, 0) && distance != 0
                    && !snowballTriggerToReach.isTriggered() && this.isReachable(snowballTriggerToReach))
        this.snowballAnimators.set(0, new SnowballAnimator(this, this.snowballs.get(0),
                distance,
                (long) initialTime,
                (long) distance * SnowballEffectActivity.SPEED / sizeSnowballTrigger,
                snowballTriggerToReach,
                this::specifyAnimation));
    }

    // Checks if the target snowballTrigger:
    // * is in the correct direction :
    //      - X-axis direction -> xFactor ;
    //      - Y-axis direction -> yFactor.
    // * aligned with the current snowballTrigger on the Y-axis ;
    // * aligned with the current snowballTrigger on the X-axis ;
    // * aligned with the current snowballTrigger on the diagonal (any direction).
    private boolean isReachable(SnowballTrigger snowballTriggerToReach) {
        return this.analyseSignalX(snowballTriggerToReach)
                && this.analyseSignalY(snowballTriggerToReach)
                && this.analyseAngle(snowballTriggerToReach);
    }

    /**
     * A null target means the animator still aims at the wall, so any candidate counts as closer,
     * without comparing to the wall distance.
     */
    private boolean isLowestDistance(double distance, int index) {
        return this.snowballAnimators.get(index).getSnowballTriggerToReach() == null
                || distance < this.snowballAnimators.get(index).getDistance();
    }

    /**
     * Passes when the X offset is zero or has the same sign as xFactor. With xFactor 0 every
     * offset passes here, and analyseAngle then enforces the alignment.
     */
    private boolean analyseSignalX(SnowballTrigger snowballTriggerToReach) {
        return (snowballTriggerToReach.getX() - this.x) * this.xFactor >= 0;
    }

    private boolean analyseSignalY(SnowballTrigger snowballTriggerToReach) {
        return (snowballTriggerToReach.getY() - this.y) * this.yFactor >= 0;
    }

    /**
     * Cross-product test: the offset (dx, dy) is parallel to (xFactor, yFactor) when dx*yFactor ==
     * dy*xFactor. For UP (0, -1) this becomes -dx == 0, so the target must share x. The doubles
     * are compared exactly.
     */
    private boolean analyseAngle(SnowballTrigger snowballTriggerToReach) {
        return (snowballTriggerToReach.getX() - this.x) * this.yFactor
                == (snowballTriggerToReach.getY() - this.y) * this.xFactor;
    }

    /**
     * Straight-line distance between the two top-left positions.
     */
    private double computeDistance(double initialX, double initialY, SnowballTrigger snowballTriggerToReach) {
        return Math.sqrt(Math.pow(initialX - snowballTriggerToReach.getX(), 2)
                + Math.pow(initialY - snowballTriggerToReach.getY(), 2));
    }

    /**
     * The view must already carry MarginLayoutParams (RelativeLayout.LayoutParams here);
     * fractional positions are truncated.
     */
    private void setMargins(View toSetMargins, double x, double y) {
        ViewGroup.MarginLayoutParams clickableSnowballLayoutParam = (ViewGroup.MarginLayoutParams) toSetMargins.getLayoutParams();
        clickableSnowballLayoutParam.leftMargin = (int) x;
        clickableSnowballLayoutParam.topMargin = (int) y;
        toSetMargins.setLayoutParams(clickableSnowballLayoutParam);
    }

    public int getAngle() {
        return angle;
    }

    /**
     * Returns the live list, so changes made by callers affect this trigger.
     */
    public List<SnowballAnimator> getSnowballAnimations() {
        return this.snowballAnimators;
    }

    public View getSnowballTriggerView() {
        return this.snowballTriggerView;
    }

    public List<ImageView> getSnowballs() {
        return this.snowballs;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public boolean isTriggered() {
        return this.isTriggered;
    }
}
