/*
 * Smooth-scrolls a RecyclerView to a position at one of three fixed speeds. The chosen Speed sets
 * milliseconds per inch, which calculateSpeedPerPixel turns into milliseconds per pixel for the
 * screen density. The two calculate methods work out how far to move so that the target view,
 * margins included, fits inside the layout manager's padded area. smoothScrollToPosition builds a
 * scroller, sets its target and hands it to the layout manager.
 */
package com.teltano.games.legacy.common.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedLinearSmoothScroller extends LinearSmoothScroller {
    public enum Speed {
        VERY_FAST,
        FAST,
        SLOW;
    }

    /**
     * Time in milliseconds to scroll one inch; a smaller value scrolls faster.
     */
    private float msPerInch;

    public SpeedLinearSmoothScroller(Context context, Speed speed) {
        super(context);
        switch (speed) {
            case VERY_FAST:
                this.msPerInch = 10f;
                break;
            case FAST:
                this.msPerInch = 150f;
                break;
            case SLOW:
                this.msPerInch = 600f;
                break;
        }

    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
    {
        // At FAST on a 480 dpi screen this gives 150 / 480 = 0.3125 ms per pixel, so 1000 pixels
        // take about 312 ms.
        return msPerInch / (float) displayMetrics.densityDpi;
    }


    @Override
    public int calculateDyToMakeVisible(View view, int snapPreference) {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Returns 0, meaning no vertical move, when there is no layout manager or it cannot scroll
        // vertically.
        if (layoutManager == null || !layoutManager.canScrollVertically()) {
            return 0;
        }
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int topMargin = lp.topMargin;
        final int bottomMargin = lp.bottomMargin;
        // The margins are added outside the decorated bounds, so they are brought into view along
        // with the item.
        final int top = layoutManager.getDecoratedTop(view) - topMargin;
        final int bottom = layoutManager.getDecoratedBottom(view) + bottomMargin;
        final int start = layoutManager.getPaddingTop();
        final int end = layoutManager.getHeight() - layoutManager.getPaddingBottom();
        // calculateDtToFit uses snapPreference to align the view's start, its end or whichever
        // edge is nearer within the space between the two paddings.
        return calculateDtToFit(top, bottom, start, end, snapPreference);
    }

    @Override
    public int calculateDxToMakeVisible(View view, int snapPreference) {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
            return 0;
        }
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int leftMargin = lp.leftMargin;
        final int rightMargin = lp.rightMargin;
        final int left = layoutManager.getDecoratedLeft(view) - leftMargin;
        final int right = layoutManager.getDecoratedRight(view) + rightMargin;
        final int start = layoutManager.getPaddingLeft();
        final int end = layoutManager.getWidth() - layoutManager.getPaddingRight();
        // Same fit as the vertical case, using left and right margins and paddings.
        return calculateDtToFit(left, right, start, end, snapPreference);
    }

    /**
     * The RecyclerView must already have a layout manager.
     */
    public static void smoothScrollToPosition(RecyclerView recyclerView, int position, Speed speed) {
        SpeedLinearSmoothScroller linearSmoothScroller = new SpeedLinearSmoothScroller(recyclerView.getContext(), speed);
        linearSmoothScroller.setTargetPosition(position);
        recyclerView.getLayoutManager().startSmoothScroll(linearSmoothScroller);
    }


}
