/*
 * A square button that dims while pressed and can size and place itself from the screen metrics.
 * Every constructor installs the touch listener that changes alpha. setAbsolutePosition sizes the
 * button from the screen height and puts it in a bottom corner, and calculateAndSetSize applies
 * only the size.
 */
package com.teltano.games.legacy.games.sequence;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class ClickControllerButton extends Button {

    private static final float PUSHED_DOWN_ALPHA = 0.6f;
    private static final float NORMAL_ALPHA = 1f;

    /**
     * The side of the square is 20% of the screen height.
     */
    private static final double SIZE_PROPORTION_TO_SCREEN_HEIGHT = 0.2;

    public ClickControllerButton(Context context) {
        super(context);
        init();
    }

    public ClickControllerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClickControllerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initClickEffect();
    }

    private void initClickEffect() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN and UP change the alpha; any other action leaves it as it is.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // PRESSED
                        displayClickedEffect();
                        break;

                    case MotionEvent.ACTION_UP:
                        // RELEASED
                        removeClickedEffect();
                        break;
                }

                return false; // lets the button register the click as well
            }
        });
    }

    private void displayClickedEffect() {
        setAlpha(PUSHED_DOWN_ALPHA);
    }

    private void removeClickedEffect() {
        setAlpha(NORMAL_ALPHA);
    }


    @Override
    public void setOnClickListener(final OnClickListener clickListener){
        // Wraps the given listener in a new one that forwards each click to it.
        super.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Will use the listener we give to the normal button
                clickListener.onClick(v);
            }
        });
    }

    /**
     * Places the button half its own size away from the bottom edge and from either the left or
     * the right edge. For example, metrics of 1080 wide by 1920 high give size 384 and gap 192, so
     * left is 192 or 1080 - 576 = 504, and top is 1920 - 576 = 1344.
     */
    public void setAbsolutePosition(DisplayMetrics displayMetrics, boolean buttonShouldBeOnTheLeft) {
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        int buttonSize = calculateButtonSize(screenHeight);
        int widthDistanceToBorder = calculateWidthDistanceToBorder(buttonSize);
        int leftDistanceToScreenBorder = calculateDistanceToLeftBorder(buttonShouldBeOnTheLeft, widthDistanceToBorder, screenWidth, buttonSize);
        int topDistanceToScreenBorder = calculateDistanceToTopBorder(widthDistanceToBorder, screenHeight, buttonSize);


        // Margins are measured from the parent's top-left corner, so the position matches the
        // screen corner only when the parent spans the whole screen.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams.leftMargin = leftDistanceToScreenBorder;
        layoutParams.topMargin = topDistanceToScreenBorder;
        setLayoutParams(layoutParams);
    }

    /**
     * Sets only the size and leaves the position to the layout.
     */
    public void calculateAndSetSize(DisplayMetrics displayMetrics) {
        int screenHeight = displayMetrics.heightPixels;
        int buttonSize = calculateButtonSize(screenHeight);
        setWidth(buttonSize);
        setHeight(buttonSize);
    }

    private static int calculateDistanceToTopBorder(int widthDistanceToBorder, int screenHeight, int buttonSize) {
        return screenHeight - (buttonSize + widthDistanceToBorder);
    }

    private static int calculateDistanceToLeftBorder(boolean buttonShouldBeOnTheLeft, int widthDistanceToBorder, int screenWidth, int buttonSize) {
        return buttonShouldBeOnTheLeft ? widthDistanceToBorder : screenWidth - (buttonSize + widthDistanceToBorder);
    }

    private static int calculateWidthDistanceToBorder(int buttonSize) {
        return buttonSize / 2;
    }

    /**
     * Rounds rather than truncating; for example, a height of 1000 gives 200 and a height of 1003
     * gives 201.
     */
    private static int calculateButtonSize(int screenHeight) {
        return (int) Math.round(screenHeight * SIZE_PROPORTION_TO_SCREEN_HEIGHT);
    }
}
