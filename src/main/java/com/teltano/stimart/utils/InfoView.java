/*
 * Builds its four children in code when inflated: a picture, a vertical block holding label and
 * value, and an end icon. Only the label shows at first; configure fills the texts, shows or hides
 * each optional part and makes the row visible. Sizes are given in dp and turned into pixels for
 * the current display.
 */
package com.teltano.stimart.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the About dialog: an optional picture, a label, an optional value under it, and an
 * optional icon at the end telling that the row opens something when tapped.
 */
public class InfoView extends LinearLayout {

    private ImageView imageView;
    private TextView labelView;
    private TextView valueView;
    private ImageView iconView;

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 6dp on every side of the whole row.
        int padding = dp(6);
        setPadding(padding, padding, padding, padding);

        imageView = new ImageView(context);
        // Fixed 36dp square; GONE takes no room until configure sets an image.
        LayoutParams imageParams = new LayoutParams(dp(36), dp(36));
        imageParams.setMarginEnd(dp(10));
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setVisibility(GONE);
        addView(imageView);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Width 0 with weight 1: the text block takes all width left between picture and icon, so
        // long texts wrap instead of pushing the icon out.
        texts.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(texts);

        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Keeps the current typeface family and only adds bold.
        labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
        texts.addView(labelView);

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueView.setVisibility(GONE);
        texts.addView(valueView);

        iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
        iconParams.setMarginStart(dp(10));
        iconView.setLayoutParams(iconParams);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setVisibility(GONE);
        addView(iconView);
    }

    /**
     * Fills the row. A blank value hides the value line; an image or icon id of 0 hides that
     * picture.
     *
     * @param imageResId picture shown before the texts
     * @param iconResId  icon shown at the end of the row
     */
    public void configure(Context context, String label, String value, int imageResId, int iconResId) {
        labelView.setText(label);

        // A value of spaces only counts as absent and hides the line; the text is cleared too, so
        // no earlier value stays behind.
        boolean hasValue = value != null && !value.trim().isEmpty();
        valueView.setText(hasValue ? value : "");
        valueView.setVisibility(hasValue ? VISIBLE : GONE);

        if (imageResId != 0) {
            imageView.setImageResource(imageResId);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }

        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
        // Also undoes any earlier hiding of the whole row.
        setVisibility(View.VISIBLE);
    }

    private int dp(int value) {
        // Rounded to whole pixels, e.g. 10dp at density 1.5 gives 15px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
