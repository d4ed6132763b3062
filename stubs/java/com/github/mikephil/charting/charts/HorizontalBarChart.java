// Stand-in for MPAndroidChart's HorizontalBarChart: a BarChart stand-in laid sideways in the real
// library; here it keeps the same data and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
