package com.teltano.games.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.teltano.games.presentation.onboarding.models.Coord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Animate views appearing from the center of the parent view, towards their final positions on
 * the View parent. Final positions come from the coordinates maps and then
 * include rotations, and a little bit of randomness
 *
 */
public class ViewsAnimator extends CoordinateUtils {
    /**
     * Must run after the parent and cards have been laid out, since every size used here comes
     * from getWidth and getHeight; before layout they read 0 and all cards start at the parent's
     * top-left area.
     */
    public ViewsAnimator(View parentView, List<View> cardViews, final long animationDuration, CoordType coordType, ScreenOrientation screenOrientation, Context context) {
        //Arrays to store the animated view initial positions
        int[] origXs, origYs;

        //Find parent view height, width and position on screen
        int parentPadding = parentView.getPaddingLeft() + parentView.getPaddingRight();;
        int parentWidth = parentView.getWidth() - parentPadding;
        int parentPaddingHeight = parentView.getPaddingTop() + parentView.getPaddingBottom();
        int parentHeight = parentView.getHeight() - parentPaddingHeight;
        // Center of the parent's content box in its own parent's coordinates, e.g. left 0, padding
        // 20+20, width 440 gives 20 + 400/2 = 220.
        int parentX = parentView.getLeft() + (parentView.getPaddingLeft()) + parentWidth / 2;
        int parentY = parentView.getTop() + (parentView.getPaddingTop()) + parentHeight / 2;

        //Random instance for generation of slight randomization on animation
        Random rand = new Random();

        //Centered positions of the animated views on the origin view
        origXs = new int[cardViews.size()];
        origYs = new int[cardViews.size()];
        for (int i = 0; i < cardViews.size(); i++) {
            // Offset by half the card size so the card's center, not its corner, sits on the
            // parent center: a 100 px card at center 220 gets X 170.
            origXs[i] = parentX - cardViews.get(i).getWidth()/2;
            origYs[i] = parentY - cardViews.get(i).getHeight()/2;
            // Cards are placed at the center before the animators start, so they do not flash at
            // their old positions during the start delay.
            cardViews.get(i).setX(origXs[i]);
            cardViews.get(i).setY(origYs[i]);
        }

        //Calculate the animation final positions for each animated view
        Double[] finXs = new Double[cardViews.size()];
        Double[] finYs = new Double[cardViews.size()];
        Double[] rots = new Double[cardViews.size()];

        //Use the specified coordinates for the calculation
        Map<Integer, Coord> coords = getCoordsMap(coordType, screenOrientation, context);

        Log.d("Coord", String.valueOf(cardViews.size()));
        for (int i = 0; i < cardViews.size(); i++) {
            // The map must hold a key for every index from 0 to size-1; a missing key gives null
            // and the next line throws.
            Coord loc = coords.get(i);
            finXs[i] = loc.X;
            finYs[i] = loc.Y;
            // Uniform tilt in [-10, 10) degrees: nextDouble in [0, 1) times 20 minus 10.
            rots[i] = rand.nextDouble() * 20 - 10;
        }

        // Generate random delays for each view's animation to start
        int[] delays = new int[cardViews.size()];
        for(int i = 0; i < cardViews.size(); i++) {
            // Start delay in [200, 999] ms, so cards leave the center one by one rather than all
            // together.
            delays[i] = 200 + rand.nextInt(800);
        }

        // Create animations for each view
        List<Animator> animators = new ArrayList<>();
        for(int i = 0; i < cardViews.size(); i++) {

            // Random delay for each animation
            int delay = delays[i];

            // Horizontal translation animation
            ObjectAnimator xTranslate = ObjectAnimator.ofFloat(cardViews.get(i), View.X, origXs[i], Float.parseFloat(String.valueOf(finXs[i])));
            xTranslate.setDuration(animationDuration);
            xTranslate.setStartDelay(delay);
            // Redraws the target on every frame of the animation.
            xTranslate.addUpdateListener(animation -> ((View) ((ObjectAnimator) animation).getTarget()).invalidate());
            animators.add(xTranslate);

            // Vertical translation animation
            ObjectAnimator yTranslate = ObjectAnimator.ofFloat(cardViews.get(i), View.Y, origYs[i], Float.parseFloat(String.valueOf(finYs[i])));
            yTranslate.setDuration(animationDuration);
            yTranslate.setStartDelay(delay);
            yTranslate.addUpdateListener(animation -> ((View) ((ObjectAnimator) animation).getTarget()).invalidate());
            animators.add(yTranslate);

            // Rotation animation
            ObjectAnimator rotate = ObjectAnimator.ofFloat(cardViews.get(i), View.ROTATION, Float.parseFloat(String.valueOf(rots[i])));
            rotate.setDuration(animationDuration);
            rotate.setStartDelay(delay);
            rotate.addUpdateListener(animation -> ((View) ((ObjectAnimator) animation).getTarget()).invalidate());
            animators.add(rotate);
        }

        // Start animations for all views
        AnimatorSet animatorSet = new AnimatorSet();
        // All animators share one set; each keeps its own start delay, so the set ends after the
        // longest delay plus the duration.
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    /** Get correct coordinates for different coordType **/

    @Override
    protected Map<Integer, Coord> sideCoords(ScreenOrientation screenOrientation, Context context) {
        return super.sideCoords(screenOrientation, context);
    }

    @Override
    protected Map<Integer, Coord> breakTimeCoords(ScreenOrientation screenOrientation, Context context) {
        return super.breakTimeCoords(screenOrientation, context);
    }

    @Override
    protected Map<Integer, Coord> trainingCoords(ScreenOrientation screenOrientation, Context context) {
        return super.trainingCoords(screenOrientation, context);
    }

    @Override
    protected Map<Integer, Coord> gamesCoords(ScreenOrientation screenOrientation, Context context) {
        return super.gamesCoords(screenOrientation, context);
    }


    /**
     * Any type other than SIDE, BREAKTIME or TRAINING, GAMES included, falls to the games
     * coordinates.
     */
    private Map<Integer, Coord> getCoordsMap(CoordType coordType, ScreenOrientation screenOrientation, Context context) {
        Map<Integer, Coord> coordsMap;

        switch (coordType) {
            case SIDE:
                coordsMap = sideCoords(screenOrientation, context);
                break;

            case BREAKTIME:
                coordsMap = breakTimeCoords(screenOrientation, context);
                break;

            case TRAINING:
                coordsMap = trainingCoords(screenOrientation, context);
                break;

            default:
                coordsMap = gamesCoords(screenOrientation, context);
                break;
        }
        return coordsMap;
    }

    /** Different views final coordinates **/
    public enum CoordType{
        GAMES,
        TRAINING,
        SIDE,
        BREAKTIME
    }

}
