/*
 * Compound view pairing a progress bar with a percentage label, both inflated from
 * progress_bar_text. setProgress drives the bar in reverse, so it shrinks as progress grows, and
 * it caps both the bar and the text. finish() hides the text, animates the bar down to 0 over 300
 * ms, and then hides the whole view. Every update is posted to the views, so it runs on the UI
 * thread, whichever thread calls.
 */
package com.teltano.games.legacy.common.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltano.games.R;

public class ProgressBarText extends ConstraintLayout
{
    View root;
    Context context;

    ProgressBar progressBar;
    TextView textView;

    // Pour laisser accessible les valeur de dimension lors de l'appel des méthodes d'animation
    public float viewHeight = 0, textHeight = 0;

    public ProgressBarText(Context context)
    {
        super(context);
        init(context);
    }

    public ProgressBarText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ProgressBarText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called by each constructor.
     */
    public void init(Context context_)
    {
        // With attachToRoot true, inflate returns this view, so the lookups below search this
        // component.
        root = LayoutInflater.from(context_).inflate(R.layout.progress_bar_text, this, true);
        context = context_;

        progressBar = root.findViewById(R.id.the_progress_bar);
        textView = root.findViewById(R.id.the_text_view);

        // Runs after the first layout pass, so the heights are measured values; until then both
        // read 0.
        post(() -> {
            invalidate();
            viewHeight = getHeight();
            textHeight = textView.getHeight();
        });


    }

    /**
     * The bar shows 100 minus the progress and never falls below 20. For example, 30 gives bar 70
     * and text "30%", 95 gives bar 20 and text "95%", and 120 gives bar 20 and text "99%".
     */
    public void setProgress(int progress)
    {
        if(progress <= 80)
            progressBar.post(() -> progressBar.setProgress(100-progress));
        else
            progressBar.post(() -> progressBar.setProgress(100-80));

        // The label stops at 99%, so it never reads 100%.
        if(progress <= 99)
            textView.post(() -> textView.setText(progress+"%"));
        else
            textView.post(() -> textView.setText("99%"));
    }

    public void finish()
    {
        textView.post(() -> textView.setVisibility(View.GONE));

        progressBar.post(() ->
        {
            // Animates the bar's progress from its current value down to 0.
            ObjectAnimator animation = ObjectAnimator.ofInt (progressBar, "progress", 0);
            animation.setDuration (300);
            animation.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // This hides the whole ProgressBarText, not just the bar.
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
            animation.start ();
        });
    }
}
