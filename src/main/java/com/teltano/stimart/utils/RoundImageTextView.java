/*
 * Provides a reusable round icon with a caption underneath, inflated from round_image_text_view
 * into this ConstraintLayout by every constructor through init. After init has found the image,
 * background and text views, configure sets the icon, text and highlight colour and starts the
 * view unselected; select and unselect then toggle the highlight. Selection is shown by the stroke
 * colour of the background's GradientDrawable and by a bold or normal caption.
 */
package com.teltano.stimart.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltano.stimart.R;

public class RoundImageTextView extends ConstraintLayout{

    ImageView imageView;
    View imageViewBackground;
    View root;
    TextView textView;
    Context context;
    int color_2 = 0;


    public RoundImageTextView(Context context) {
        super(context);
        init(context);
    }

    public RoundImageTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundImageTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        root = LayoutInflater.from(context).inflate(R.layout.round_image_text_view, this, true);
        this.context = context;

        imageView = root.findViewById(R.id.image_view);
        imageViewBackground = root.findViewById(R.id.image_view_background);
        textView = root.findViewById(R.id.text_view);
    }

    /**
     * color_1 is stored so that select can reuse it later, and the closing unselect call puts
     * every freshly configured view in the white, non-bold state.
     */
    public void configure(int resid, String string,int color_1){
        imageView.setImageResource(resid);
        textView.setText(string);
        color_2 = color_1;
        unselect();
    }

    public void select(){
        // The background must be a GradientDrawable for this cast. mutate gives the view its own
        // drawable state, so changing the stroke does not recolour other views that share the same
        // background resource.
        GradientDrawable drawable = (GradientDrawable) imageViewBackground.getBackground();
        drawable.mutate();
        drawable.setStroke((int) context.getResources().getDimension(R.dimen.dp5), color_2);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.invalidate();
    }

    public void unselect(){
        GradientDrawable drawable = (GradientDrawable) imageViewBackground.getBackground();
        drawable.mutate();
        drawable.setStroke((int) context.getResources().getDimension(R.dimen.dp5), context.getResources().getColor(R.color.white));
        // Typeface.create with NORMAL builds a non-bold face, because passing a bold typeface with
        // the NORMAL style would keep it bold.
        textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        textView.invalidate();
    }

    public TextView getTextView() {
        return textView;
    }
}
