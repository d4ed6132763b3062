/*
 * One extra setText overload that sets the justification mode before the text.
 */
package com.teltano.stimart.utils;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that can justify its text, stretching the spaces so that every full line reaches
 * both edges. Justification needs Android 8.0 or later; older versions show the text unjustified.
 */
public class TextViewEx extends AppCompatTextView {

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the text, justified or not.
     */
    public void setText(CharSequence text, boolean justify) {
        // setJustificationMode exists only from API 26, so on older devices the flag is ignored
        // and the text is set as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // false resets to no justification, so a view given new text does not stay justified.
            setJustificationMode(justify ? Layout.JUSTIFICATION_MODE_INTER_WORD : Layout.JUSTIFICATION_MODE_NONE);
        }
        setText(text);
    }
}
