/*
 * Lays out and styles the game's views in proportions of the screen. The static width and height
 * hold the screen size, toWidthRate and toHeightRate turn percentages of it into pixels, and
 * setViewsPosition uses them to size and place each view. The setButtonDesign overloads apply text
 * size, layout, typeface, background and click listener to a TextView, and differ only in how the
 * background is supplied.
 */
package com.teltano.games.legacy.games.cascade.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevel.tools.BitmapUtils;

public class Constants {

    /**
     * Screen size in pixels. Both start at 0, so every rate conversion returns 0 until they are
     * assigned.
     */
    public static int height, width;

    public static void setButtonDesign(Context context, TextView textView, RelativeLayout.LayoutParams buttonLayoutParams, Typeface buttonTypeface, int textSize, int backgroundResource, View.OnClickListener onClickListener) {
        textView.setTextSize(textSize);
        if (buttonLayoutParams != null ) {
            textView.setLayoutParams(buttonLayoutParams);
        }
        if (buttonTypeface != null) {
            textView.setTypeface(buttonTypeface);
        }
        // Decodes the resource into a bitmap sized to buttonLayoutParams.width and height before
        // wrapping it as the background.
        textView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), BitmapUtils.createBitmapFromResource(context.getResources(), backgroundResource, buttonLayoutParams.width, buttonLayoutParams.height)));
        if (onClickListener != null) {
            textView.setOnClickListener(onClickListener);
        }
    }

    public static void setButtonDesign(TextView textView, RelativeLayout.LayoutParams buttonLayoutParams, Typeface buttonTypeface, int textSize, int backgroundResource, View.OnClickListener onClickListener) {
        textView.setTextSize(textSize);
        if (buttonLayoutParams != null ) {
            textView.setLayoutParams(buttonLayoutParams);
        }
        if (buttonTypeface != null) {
            textView.setTypeface(buttonTypeface);
        }
        textView.setBackgroundResource(backgroundResource);
        if (onClickListener != null) {
            textView.setOnClickListener(onClickListener);
        }
    }

    public static void setButtonDesign(TextView textView, RelativeLayout.LayoutParams buttonLayoutParams, Typeface buttonTypeface, int textSize, Drawable background, View.OnClickListener onClickListener) {
        textView.setTextSize(textSize);
        if (buttonLayoutParams != null ) {
            textView.setLayoutParams(buttonLayoutParams);
        }
        if (buttonTypeface != null) {
            textView.setTypeface(buttonTypeface);
        }
        textView.setBackground(background);
        if (onClickListener != null) {
            textView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Converts a percentage of width to pixels, and the integer division truncates: with width
     * 1080, 8 gives 8640 / 100 = 86.
     */
    public static int toWidthRate(int widthRate) {
        return (widthRate * width / 100);
    }

    public static int toHeightRate(int heightRate) {
        return (heightRate * height / 100);
    }

    /**
     * Fills params in place, one entry per index up to params.length, so views, pos and dimen need
     * at least as many rows. Each pos row is {left, top} and each dimen row is {width, height},
     * all in percent of the screen.
     */
    public static void setViewsPosition(View[] views, int[][] pos, int[][] dimen, RelativeLayout.LayoutParams[] params) {
        for (int index = 0; index < params.length; index++) {
            params[index] = new RelativeLayout.LayoutParams(toWidthRate(dimen[index][0]), toHeightRate(dimen[index][1]));
            params[index].topMargin = toHeightRate(pos[index][1]);
            params[index].leftMargin = toWidthRate(pos[index][0]);
            views[index].setLayoutParams(params[index]);
        }
    }

}
