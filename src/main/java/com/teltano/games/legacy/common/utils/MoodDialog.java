/*
 * Full-screen mood picker whose six buttons share one listener. The clicked button's tag is parsed
 * as a score from 1 to 6, and that score indexes three parallel tables of icon, text and colour
 * resources. A click hides the choices and shows the chosen mood. When a person is current, it
 * also stores the score as a finished Result through the hosting activity's extractor. The dialog
 * dismisses itself 3.5 seconds after the click, and the constructor builds everything, so it is
 * ready to show once created.
 */
package com.teltano.games.legacy.common.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.MenuAppliActivity;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.Score;
import com.teltano.stimart.common.models.Person;
import com.brimevel.tools.Tools;

public class MoodDialog extends Dialog {
    private static final String TAG = "MoodDialog";
    /**
     * Milliseconds between a mood click and the automatic dismiss.
     */
    private static final int delayDialog = 3500;
    /**
     * Used for resources and the background-colour flag, and cast to MenuAppliActivity when a
     * result is saved.
     */
    private Activity activity;
    /**
     * The three tables are indexed by the parsed score; slot 0 holds 0, so usable scores run from
     * 1 to 6.
     */
    private int[] drawables;
    private int[] textsMood;
    private int[] colorMood;

    public MoodDialog(Activity activity) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        initialize();
    }

    public void initialize() {
        Log.d(TAG, "initialize()");
        // Outside touches don't cancel the dialog; after a choice it closes through the delayed
        // dismiss.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_mood_layout);
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        drawables = new int[7];
        drawables[0] = 0; //cheat for get the right index
        drawables[1] = R.drawable.mood_terrible;
        drawables[2] = R.drawable.mood_bad;
        drawables[3] = R.drawable.mood_bored;
        drawables[4] = R.drawable.mood_ok;
        drawables[5] = R.drawable.mood_good;
        drawables[6] = R.drawable.mood_awesome;

        textsMood = new int[7];
        textsMood[0] = 0; //cheat for get the right index
        // The resource suffixes run opposite to the index: score 1 picks mood_terrible, mood_5 and
        // mood_color6, and score 6 picks mood_awesome, mood_0 and mood_color1.
        textsMood[1] = R.string.mood_5;
        textsMood[2] = R.string.mood_4;
        textsMood[3] = R.string.mood_3;
        textsMood[4] = R.string.mood_2;
        textsMood[5] = R.string.mood_1;
        textsMood[6] = R.string.mood_0;

        colorMood = new int[7];
        colorMood[0] = 0; //cheat for get the right index
        colorMood[1] = R.color.mood_color6;
        colorMood[2] = R.color.mood_color5;
        colorMood[3] = R.color.mood_color4;
        colorMood[4] = R.color.mood_color3;
        colorMood[5] = R.color.mood_color2;
        colorMood[6] = R.color.mood_color1;

        // The buttons all get the same listener, which tells them apart by their view tag rather
        // than by their id.
        int buttonsId[] = new int[]{R.id.awesome_icon, R.id.good_icon, R.id.ok_icon, R.id.bored_icon, R.id.bad_icon, R.id.terrible_icon};
        Button buttons[] = new Button[6];
        MyOnClickListener listener = new MyOnClickListener();
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = findViewById(buttonsId[i]);
            buttons[i].setOnClickListener(listener);
        }

    }

    /**
     * Inner class, so the click can reach the dialog's views, dismiss() and the lookup tables.
     */
    class MyOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            //when clicking, change layout, wait ~3sec, close

            //delay the dismiss
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, MoodDialog.delayDialog);

            //make choose invisible
            findViewById(R.id.linearLayout1).setVisibility(View.INVISIBLE);
            findViewById(R.id.linearLayout2).setVisibility(View.INVISIBLE);

            // set text title
            TextView titleView = findViewById(R.id.text_title);
            titleView.setText(R.string.moodtitle2);

            //set response mood
            final View resultMood = findViewById(R.id.resultmood);
            findViewById(R.id.resultmood).setVisibility(View.VISIBLE);

            // The tag must be a numeric string; a missing or non-numeric tag throws here, and
            // values outside 1 to 6 fail on the table lookups below.
            int score = Integer.parseInt((String) v.getTag());
            TextView t = findViewById(R.id.mood_text);

            Context context = getContext();
            View i = findViewById(R.id.mood_icon);
            i.setBackgroundDrawable(context.getResources().getDrawable(drawables[score]));
            t.setText(context.getResources().getString(textsMood[score]));
            float sizeTitle = titleView.getTextSize();

            // The mood text is 1.25 times the title size, e.g. a 40 px title gives 50; setTextSize
            // is given that value in px.
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sizeTitle * 1.25));
            // The mood colour fills the background only when this boolean resource is true.
            if(Tools.isResourceTrue(activity, R.string.mood_with_background_color)) {
                int color = colorMood[score];
                findViewById(R.id.layout_mood).setBackgroundColor(activity.getResources().getColor(color));
            }

            //save the result
            if (Person.currentPerson != null) {
                Score myScore = new Score();
                myScore.setScores(score, 0);
                myScore.setGameFinished();
                Result result = new Result(Person.currentPerson.getId(), 11, myScore);
                // The cast requires the dialog to be built from a MenuAppliActivity; the extractor
                // is opened, written and closed around each insert.
                if (((MenuAppliActivity)activity).extractor != null) {
                    ((MenuAppliActivity)activity).extractor.open();
                    ((ExtractorGames)((MenuAppliActivity)activity).extractor).insertResult(result);
                    ((MenuAppliActivity)activity).extractor.close();
                }
            }

        }
    }
}
