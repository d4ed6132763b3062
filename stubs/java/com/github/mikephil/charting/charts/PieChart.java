// Stand-in for MPAndroidChart's PieChart: keeps the data, centre text and listener the app hands
// it; draws the centre text only. Slice, hole and label looks are taken and dropped.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {

    private CharSequence centerText;
    private boolean drawCenterText = true;
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /**
     * The size is used as pixels here; MPAndroidChart reads it as dp and converts it to pixels.
     */
    public void setCenterTextSize(float size) {
        centerTextPaint.setTextSize(size);
    }

    /** Nothing is ever highlighted in this stand-in. */
    public boolean valuesToHighlight() {
        return false;
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    /**
     * Ignored here; in MPAndroidChart this switches turning the chart by touch.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setHoleColor(int color) {
    }

    public void setHoleRadius(float percent) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setEntryLabelTextSize(float size) {
    }

    public void setEntryLabelColor(int color) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawCenterText && centerText != null) {
            canvas.drawText(centerText.toString(), getWidth() / 2f, getHeight() / 2f, centerTextPaint);
        }
    }
}
