/*
 * Builds the question prompt as a bold, blinking TextView whose text comes from
 * Location.getDescriptionByLevel. The level argument of getQuestionLayout is what is compared with
 * the game-type constants; typeOfGame is stored but never read here. A new TextView is created on
 * each call and replaces nameTextView.
 */
package com.teltano.games.legacy.games.geo.models;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;

public class QuestionViewProvider {
    private int typeOfGame ;

    // constants used to specify the type of game displayed

    public static final int FLAG_GAME = 1 ;
    public static final int NAME_GAME = 2 ;
    public static final int LOCATION_GAME = 3 ;

    private TextView nameTextView ;
    private Context context ;

    public QuestionViewProvider(int typeOfGame, Context context){
        this.typeOfGame = typeOfGame ;
        this.context = context ;
    }

    public View getQuestionLayout(Location location, int level){
        View questionLayout ;

        nameTextView = new TextView(this.context) ;
        setTextViewStyle();
        nameTextView.setText(location.getDescriptionByLevel(level));
        questionLayout = nameTextView ;
        return questionLayout ;
    }

    private void setTextViewStyle(){
        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        float locationTextSize = context.getResources().getDimension(R.dimen.location_text_size);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, locationTextSize);
        nameTextView.setTextColor(ContextCompat.getColor(context,R.color.geo_location_text_color));
        nameTextView.setTypeface(null, Typeface.BOLD);


        // Blinking the text view
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        // Fades from invisible to opaque over a duration taken from resources, starting after a 20
        // ms offset and reversing direction on each repeat.
        anim.setDuration(context.getResources().getInteger(R.integer.duration_geo_blinking_text));
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.REVERSE);

        nameTextView.startAnimation(anim);
    }
}
