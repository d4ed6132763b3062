/*
 * Button used in the app's layouts. It adds nothing to AppCompatButton and only passes the layout
 * attributes up.
 */
package com.brimevel.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button of the app's screens; it takes its look from the layout attributes and the theme.
 */
public class StimartButton extends AppCompatButton {

    public StimartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
