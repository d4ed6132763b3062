/*
 * Makes smooth scrolling in a grid RecyclerView run at a fixed pace per inch of travel instead of
 * the scroller's default pace. Each smoothScrollToPosition call builds a new linear smooth
 * scroller with the slower per-pixel timing, points it at the requested adapter position and hands
 * it to the layout manager to run.
 */
package com.teltano.games.legacy.games.breaktime.layout_manager;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyGridLayoutManager extends GridLayoutManager {

    /**
     * Time in milliseconds to scroll one inch; dividing it by the screen density gives the time
     * per pixel.
     */
    private static final float MILLISECONDS_PER_INCH = 250f;

    public SpeedyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return super.computeScrollVectorForPosition(targetPosition);
                    }

                    // This returns the milliseconds it takes to
                    // scroll one pixel.
                    @Override
                    protected float calculateSpeedPerPixel
                    (DisplayMetrics displayMetrics) {
                        // Example: at 160 dpi, 250 / 160 ≈ 1.56 ms per pixel, and at 480 dpi ≈
                        // 0.52 ms, so one physical inch always takes about 250 ms.
                        return MILLISECONDS_PER_INCH /displayMetrics.densityDpi;
                    }
                };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
