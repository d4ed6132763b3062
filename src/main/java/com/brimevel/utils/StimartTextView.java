/*
 * Text view used in the app's screens. It adds nothing to AppCompatTextView.
 */
package com.brimevel.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view of the app's screens; it takes its look from the layout attributes and the theme.
 */
public class StimartTextView extends AppCompatTextView {

    /**
     * For views built in code, with no layout attributes.
     */
    public StimartTextView(Context context) {
        super(context);
    }

    public StimartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
