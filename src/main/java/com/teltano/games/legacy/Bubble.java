/*
 * A custom ConstraintLayout that inflates a bubble layout holding an image and a text view.
 * Callers can set the text and switch the bubble image to green, red, white or any other drawable.
 * Every constructor calls init, so the child views and text auto-sizing are ready however the view
 * is created, from code or from XML.
 */
package com.teltano.games.legacy;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import com.teltano.games.R;
import com.brimevel.utils.StimartTextView;

public class Bubble extends ConstraintLayout {
    ImageView bubbleIv;
    StimartTextView bubbleTv;
    Context context;
    View root;

    public Bubble(Context context) {
        super(context);
        init(context);
    }

    public Bubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Bubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Bubble(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflating with this view as the parent attaches the layout's views to the bubble, so the
        // returned root is this view and the lookups below search its children.
        root = LayoutInflater.from(context).inflate(R.layout.bubble_layout, this);
        bubbleIv = root.findViewById(R.id.bubble_iv);
        bubbleTv = root.findViewById(R.id.bubble_tv);

        int min = getResources().getDimensionPixelSize(com.example.brimevel.R.dimen.sp5);
        int max = getResources().getDimensionPixelSize(com.example.brimevel.R.dimen.sp100);
        int step = getResources().getDimensionPixelSize(com.example.brimevel.R.dimen.sp1);

        // The text resizes uniformly to fit the bubble, between the min and max dimensions, in
        // increments of the step dimension.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(bubbleTv, min, max, step, TypedValue.COMPLEX_UNIT_DIP);

    }

    public void setText(String text) {
        bubbleTv.setText(text);
    }

    public void setCorrect() {
        bubbleIv.setImageResource(R.drawable.relibulle_bubble_green);
    }

    public void setNotCorrect() {
        bubbleIv.setImageResource(R.drawable.relibulle_bubble_red);
    }

    public void setNormal() {
        bubbleIv.setImageResource(R.drawable.relibulle_bubble_white);
    }
    public void setImageResource(int resource){bubbleIv.setImageResource(resource);}
}
