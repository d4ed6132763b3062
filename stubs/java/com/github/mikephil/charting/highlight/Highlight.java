// Stand-in for MPAndroidChart's Highlight: the x value (entry index) of a selected value.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;

    public Highlight(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
