/*
 * Finds the largest text size, between a minimum and the maximum the caller set, at which the text
 * fits. Any change of text, size, minimum or dimensions only sets needsResize and asks for a new
 * layout; onLayout then measures candidate sizes with StaticLayout and applies the result through
 * the superclass. The resizing flag marks that inner call, so setTextSize can tell a caller's
 * size, which becomes the new maximum, from the view's own shrinking.
 */
package com.teltano.stimart.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * Text view that shrinks its text until it fits inside the view, never below the minimum size.
 * The size set with setTextSize is the largest one used. A view given the platform auto-size
 * (TextViewCompat) is left to it.
 */
public class AutoResizeTextView extends AppCompatTextView {

    /** Minimum text size in pixels. */
    private float minTextSize;
    /** Largest text size in pixels: the one last set by setTextSize. */
    private float maxTextSize;
    /**
     * Set by anything that may change the fit; cleared only once resizeText runs on non-empty text
     * with room to draw.
     */
    private boolean needsResize = true;
    /**
     * True only around the inner size change, so that it is not taken as a new maximum.
     */
    private boolean resizing = false;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    /**
     * @param minTextSize smallest text size in pixels
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestResize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!resizing) {
            // getTextSize returns pixels whatever unit was given, so the maximum is always kept in
            // pixels.
            maxTextSize = getTextSize();
            requestResize();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestResize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || needsResize) {
            resizeText(right - left, bottom - top);
        }
    }

    private void requestResize() {
        needsResize = true;
        requestLayout();
        invalidate();
    }

    /**
     * Picks the largest size between the minimum and the maximum at which the text fits in the
     * space left by the padding.
     */
    private void resizeText(int width, int height) {
        // Before the superclass constructor has finished, the fields are not set yet.
        if (maxTextSize <= 0) return;
        // With platform auto-size on, the platform owns the text size and nothing is done here.
        if (TextViewCompat.getAutoSizeTextType(this) != TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE) return;

        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        // Nothing to fit yet: needsResize stays true, so a later layout tries again.
        if (availableWidth <= 0 || availableHeight <= 0 || text == null || text.length() == 0) {
            return;
        }
        needsResize = false;

        // min guards a minimum set above the maximum: with 40px and 30px, low and high are both
        // 30, the loop never runs and 30 is used.
        float low = Math.min(minTextSize, maxTextSize);
        float high = maxTextSize;
        float size = high;
        // The maximum is tried first, so text that already fits keeps it without any search.
        if (!fits(text, high, availableWidth, availableHeight)) {
            // If no middle fits, the minimum is used even though the text may still overflow at
            // it.
            size = low;
            // Binary search down to half a pixel.
            while (high - low > 0.5f) {
                // Example: min 10, max 30, text fitting up to 21: middles 20 fits, 25, 22.5 and
                // 21.25 fail, 20.625 and 20.9375 fit, and the gap drops below 0.5, so size is
                // 20.9375.
                float middle = (low + high) / 2f;
                if (fits(text, middle, availableWidth, availableHeight)) {
                    low = middle;
                    size = middle;
                } else {
                    high = middle;
                }
            }
        }

        // Pixels are passed so the value matches what getTextSize reports; an unchanged size is
        // not set again.
        if (size != getTextSize()) {
            resizing = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            resizing = false;
        }
    }

    private boolean fits(CharSequence text, float textSize, int width, int height) {
        // A copy, so measuring never changes the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(textSize);
        // Measured with the view's own line spacing and font padding, so the height matches what
        // is drawn.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (getMaxLines() > 0 && getMaxLines() < Integer.MAX_VALUE && layout.getLineCount() > getMaxLines()) {
            return false;
        }
        if (layout.getHeight() > height) {
            return false;
        }
        // A word wider than the view is cut across lines; a smaller size is needed then.
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > width) return false;
        }
        return true;
    }
}
