/*
 * LinearLayoutManager that scales every visible item by how far its centre is from the middle of
 * the list. The scale is 1 at the middle and falls to 0.85 at an edge or beyond. It recomputes the
 * scales after each layout pass and after each scroll along the list's own orientation.
 */
package com.brimevel.utils;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose items shrink as they move away from the middle of the list, so the
 * centred item stands out while the list scrolls.
 */
public class ShrinkLayoutManager extends LinearLayoutManager {

    /** Scale lost by an item whose centre is at the list's edge. */
    private static final float SHRINK_AMOUNT = 0.15f;

    public ShrinkLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Children that were just laid out or rebound would otherwise keep a stale scale until the
        // next scroll.
        shrinkChildren();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        // A vertical list only scrolls vertically, so only the matching axis re-scales.
        if (getOrientation() == VERTICAL) shrinkChildren();
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        if (getOrientation() == HORIZONTAL) shrinkChildren();
        return scrolled;
    }

    private void shrinkChildren() {
        boolean vertical = getOrientation() == VERTICAL;
        float middle = (vertical ? getHeight() : getWidth()) / 2f;
        // Before the first measure the size is 0; returning early avoids dividing by zero.
        if (middle <= 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            float childMiddle = vertical
                    ? (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
                    : (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            // Distance is capped at 1 relative to half the list size. For a height of 1000 (middle
            // 500), a child centred at 250 gets distance 0.5 and scale 0.925. A child centred at 0
            // or off screen gets 0.85.
            float distance = Math.min(1f, Math.abs(middle - childMiddle) / middle);
            float scale = 1f - SHRINK_AMOUNT * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
