// Stand-in for MPAndroidChart's AxisBase: keeps the labels, label count and bounds the app sets
// on an axis; grid, line and text looks are taken and dropped.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    protected IndexAxisValueFormatter valueFormatter;
    protected int labelCount;
    protected float granularity;
    protected boolean granularityEnabled;
    protected Float axisMinimum;
    protected Float axisMaximum;

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Kept as given here; MPAndroidChart clamps the count to 2–25.
     */
    public void setLabelCount(int count) {
        labelCount = count;
    }

    /**
     * Leaves granularityEnabled as it is; MPAndroidChart switches granularity on here too.
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setTextSize(float size) {
    }

    public void setGridColor(int color) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }
}
