/*
 * End-of-game score panel inflated from include_only_grade. From ScoreInformation, init picks one
 * of three layouts: message only, performance rows plus grade, or grade alone. fillInfo adds one
 * label/value row per pair and records each row for the reveal animation and each label for
 * uniform text sizing. When no extra rows are shown, the grade alone is enlarged to fill the
 * space. animateView replays the rows one by one with a flip, using a shared handler to chain the
 * steps. isGameAddedToFavorite separately checks the current person's stored favourites for the
 * current game.
 */
package com.teltano.games.legacy.common.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameActivity;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.AnimatedView;
import com.teltano.stimart.utils.ProfileIcon;
import com.brimevel.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class ScoreView extends ConstraintLayout implements AnimatedView
{
    private static final String TAG = "ScoreView";

    private Context context;
    /**
     * textViews collects the label of every row in every section; viewsToAnimate collects every
     * inflated row in fill order.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();
    private ArrayList<View> viewsToAnimate = new ArrayList<>();

    /**
     * Assigned before init in the constructor because init reads it.
     */
    private GameActivity.ScoreInformation scoreInformation;

    private final int DURATION_ANIMATION = 500; //Duration in millisecond
    /**
     * Holds the chained reveal steps; animateView clears it before restarting.
     */
    Handler handler = new Handler();

    private View rootView;
    private enum ScoreType{NO_GRADE, ONLY_GRADE, PERFORMANCE}

    public ScoreView(Context context, GameActivity.ScoreInformation scoreInformation)
    {
        super(context);
        this.scoreInformation = scoreInformation;
        init(context);
    }

    /**
     * Opens an extractor, reads the current person's favourite list and checks it for the current
     * game's mnemonic. It closes the extractor on both paths and returns false when there is no
     * person or no list.
     */
    public boolean isGameAddedToFavorite()
    {
        if(Person.currentPerson != null)
        {
            Extractor myExtractor = new Extractor(context);
            myExtractor.open();

            List<String> tileList = myExtractor.getPersonById(Person.currentPerson.getId()).getFavoriteGamesList();
            if(tileList == null)
            {
                myExtractor.close();
                return false;
            }
            else
            {
                myExtractor.close();
                return tileList.contains(com.teltano.games.legacy.common.models.Game.currentGame.mnemonic);
            }
        }
        else
            return false;
    }

    /**
     * Layout choice: a null scoreString gives NO_GRADE even if performance strings exist;
     * otherwise any non-null performance string gives PERFORMANCE, and the rest fall to
     * ONLY_GRADE.
     */
    private void init(Context context_)
    {
        context = context_;
        rootView = LayoutInflater.from(context).inflate(R.layout.include_only_grade, this,true);

        //Sets the text content depending on the type of information received
        if(scoreInformation.scoreString == null)
            configureTexts(ScoreType.NO_GRADE);
        else if(scoreInformation.currentPerformanceString != null || scoreInformation.bestPerformanceString != null)
            configureTexts(ScoreType.PERFORMANCE);
        else
            configureTexts(ScoreType.ONLY_GRADE);

        configureProfilePicture();

        invalidate();
        requestLayout();
    }

    private void configureProfilePicture()
    {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        ProfileIcon profileIcon = rootView.findViewById(R.id.profile_picture);
        profileIcon.setProfileIconForPerson(contextWrapper.getPackageName());
        profileIcon.showMedal();
    }

    /**
     * simpleSetupApplied stays true only when no extra section was shown; in that case the tail of
     * the method enlarges the grade.
     */
    private void configureTexts(ScoreType parScoreType)
    {
        AppCompatTextView gradeTextView = rootView.findViewById(R.id.grade);
        AppCompatTextView specificTextViewToHide = rootView.findViewById(R.id.text_grade);
        LinearLayout performancesLayout = rootView.findViewById(R.id.performances_linear_layout);
        LinearLayout gradeLayout = rootView.findViewById(R.id.grade_linear_layout);
        LinearLayout optionalLayout = rootView.findViewById(R.id.optional_linear_layout);
        boolean simpleSetupApplied = true;
        switch(parScoreType)
        {
            // Only the message is shown, and no rows are added, so the enlarged-grade path runs.
            case NO_GRADE:
                gradeTextView.setText(scoreInformation.scoreMessage);
                break;
            case PERFORMANCE:
                //Différents types de scores : à la plupart des jeux

                ArrayList<Pair<String, String>> performances = new ArrayList<>();

                // Label for the first row, in time or score wording depending on isTimeBased.
                String bestPerformance = scoreInformation.isTimeBased ? context.getString(R.string.your_time) : context.getString(R.string.your_score);

                // The current-performance row is always added, even when that string is null.
                performances.add(new Pair<>(bestPerformance,scoreInformation.currentPerformanceString));
                // A second row is added only when this string is non-empty.
                if(scoreInformation.bestPerformanceString != null && !scoreInformation.bestPerformanceString.isEmpty())
                {

                    String lastPerformance = scoreInformation.isTimeBased ? context.getString(R.string.old_record_time) : context.getString(R.string.old_record);
                    Pair<String, String> lastPerformanceP = new Pair<>(lastPerformance, scoreInformation.bestPerformanceString);

                    Log.e("MAYBE HERE", scoreInformation.bestPerformanceString);

                    performances.add(lastPerformanceP);
                }


                fillInfo(performancesLayout, performances);

                rootView.findViewById(R.id.performances_layout).setVisibility(VISIBLE);
                performancesLayout.setVisibility(VISIBLE);

                TextView performanceTextView = rootView.findViewById(R.id.performances_text_view);
                performanceTextView.setText(scoreInformation.scoreMessage);

                // PERFORMANCE always counts as non-simple, even without grade or optional rows.
                simpleSetupApplied = false;
                // continues with the grade setup below
            default:
                // Reached by ONLY_GRADE and, through the fall-through, by PERFORMANCE.
                gradeTextView.setText(scoreInformation.scoreString);

                // gradeInformation and moreInformation must be non-null; an empty list leaves its
                // section hidden.
                if(scoreInformation.gradeInformation.size() > 0)
                {
                    rootView.findViewById(R.id.grade_list_layout).setVisibility(VISIBLE);
                    rootView.findViewById(R.id.grade_linear_layout).setVisibility(VISIBLE);
                    fillInfo(gradeLayout, scoreInformation.gradeInformation);
                    simpleSetupApplied = false;
                }

                if(scoreInformation.moreInformation.size() > 0)
                {
                    rootView.findViewById(R.id.optional_list_layout).setVisibility(VISIBLE);
                    rootView.findViewById(R.id.optional_linear_layout).setVisibility(VISIBLE);
                    fillInfo(optionalLayout, scoreInformation.moreInformation);
                    simpleSetupApplied = false;
                }

                // Gives one text size to every label collected so far, across all sections.
                if(textViews.size() > 0)
                    Tools.uniformTextSize(textViews);
                break;

        }

        if(!simpleSetupApplied)
            return;

        // Si aucun layout supplémentaire n'a été rajouté (donc aucune information supplémentaire n'a été envoyée)
        // masquer tout ce qui peut gêner l'affichage et afficher la note en grand
        rootView.findViewById(R.id.scroll_view).setVisibility(GONE);
        rootView.findViewById(R.id.grade_underline).setVisibility(GONE);
        // Autosizes the grade from sp5 to sp45 in sp1 steps; the last argument 0 is
        // TypedValue.COMPLEX_UNIT_PX, which matches the pixel sizes passed.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(gradeTextView,
                context.getResources().getDimensionPixelSize(com.example.brimevel.R.dimen.sp5),
                context.getResources().getDimensionPixelSize(com.example.brimevel.R.dimen.sp45),
                context.getResources().getDimensionPixelSize(com.example.brimevel.R.dimen.sp1), 0);

        specificTextViewToHide.setVisibility(GONE);

    }

    /**
     * Each pair inflates one score_infos_layout row into linearLayout. Row i is fetched as child
     * i, so the layout must hold no children before the call.
     */
    private void fillInfo(LinearLayout linearLayout, ArrayList<Pair<String,String>> listInfo)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < listInfo.size(); i++)
        {
            inflater.inflate(R.layout.score_infos_layout, linearLayout,true);

            String info = listInfo.get(i).first;
            String value = listInfo.get(i).second;
            View singleView = linearLayout.getChildAt(i);
            TextView infoTV = singleView.findViewById(R.id.label_text_view);
            TextView value_tv = singleView.findViewById(R.id.value_text_view);
            // The label is followed by the two_points string.
            infoTV.setText(info + context.getString(R.string.two_points));
            value_tv.setText(value);
            textViews.add(infoTV);

            viewsToAnimate.add(singleView);
        }
    }

    /**
     * Does nothing when there are no rows. Otherwise it cancels any reveal in progress, hides
     * every row, restarts from the first one and scrolls back to the top.
     */
    @Override
    public void animateView()
    {
        if(viewsToAnimate.size() > 0)
        {
            handler.removeCallbacksAndMessages(null);

            for(View view : viewsToAnimate)
                view.setVisibility(View.INVISIBLE);

            animateView(0);

            ScrollView scrollView = rootView.findViewById(R.id.scroll_view);
            scrollView.scrollTo(0,0);
        }
    }

    /**
     * Shows a row and flips it from 90° to 0° over 500 ms, and schedules the next row 500 ms
     * later. Three rows therefore start at 0, 500 and 1000 ms, and the chain stops once the index
     * reaches the row count.
     */
    private void animateView(int numImage)
    {
        if (numImage >= viewsToAnimate.size())
            return;

        viewsToAnimate.get(numImage).setVisibility(View.VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(viewsToAnimate.get(numImage), "rotationX", 90f, 0f);
        animator.setDuration(DURATION_ANIMATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        handler.postDelayed(() -> animateView(numImage+1), DURATION_ANIMATION);

        animator.start();
    }
}
