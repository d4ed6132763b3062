/*
 * A button of fixed size, both sides from the quit_button_width dimension, pinned with a margin to
 * one corner of a RelativeLayout parent and colored from a color resource. The static add method
 * builds one and attaches it to an activity's content view, or to that view's first child when
 * there is one, then sets its click listener.
 */
package com.brimevel.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.brimevel.R;

public class QuitButton extends ColorizableButton {
    public static final int QUIT_BUTTON_POSITION_LEFT_TOP=1,QUIT_BUTTON_POSITION_RIGHT_TOP=2,QUIT_BUTTON_POSITION_LEFT_BOTTOM=3,QUIT_BUTTON_POSITION_RIGHT_BOTTOM=4;

    public QuitButton(Context context, int backgroundColorResourceId, int quitButtonPosition){
        super(context);
        int width = (int) getResources().getDimension(R.dimen.quit_button_width);
        int height = (int) getResources().getDimension(R.dimen.quit_button_width);
        int margin = (int) getResources().getDimension(R.dimen.quit_button_margin);
        Log.d("QuitButton","width: "+width+", height: "+height+", margin: "+margin+" test 564dp = ");
        RelativeLayout.LayoutParams  params= new RelativeLayout.LayoutParams(width,height);
        // An unknown position adds no alignment rules and no margins.
        switch(quitButtonPosition){
            case QUIT_BUTTON_POSITION_LEFT_TOP:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.setMargins(margin, margin, 0, 0);
                break;
            case QUIT_BUTTON_POSITION_RIGHT_TOP:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.setMargins(0, margin, margin, 0);
                break;
            case QUIT_BUTTON_POSITION_LEFT_BOTTOM:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(margin, 0, 0, margin);
                break;
            case QUIT_BUTTON_POSITION_RIGHT_BOTTOM:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(0, 0, margin, margin);
                break;
        }
        this.setLayoutParams(params);
        this.setPadding(5,5,5,5);

        // backgroundColorResourceId is a color resource id; the pressed color is derived from it
        // with a 0.7 luminosity factor.
        this.normalColor = this.getResources().getColor(backgroundColorResourceId);
        pressedColor = Colorize.alterColorLuminosity(normalColor,.7f);
        configureQuitButton();
    }

    /**
     * normalColor is passed to the constructor as a color resource id. The listener is set only
     * when the content view is a ViewGroup.
     */
    public static QuitButton add(Activity activity, int normalColor, int pressedColor, int quitButtonPosition, View.OnClickListener incrementScoreListener) {
        QuitButton quitButton =  new QuitButton(activity,normalColor,quitButtonPosition);
        if (activity.findViewById(android.R.id.content) instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
            if(viewGroup.getChildCount()==0) {
                Log.d("quitButton", "quitButton 2");
                viewGroup.addView(quitButton);
            } else {
                // The first child is cast to ViewGroup and must be one.
                ViewGroup mainLayout = (ViewGroup)viewGroup.getChildAt(0);
                mainLayout.addView(quitButton);
                Log.d("quitButton", "quitButton 1 : "+viewGroup.getChildAt(0).getBackground());
            }
            quitButton.setOnClickListener(incrementScoreListener);
        }

        return quitButton;
    }


}
