/*
 * Shows two durations as one split progress bar, with a value text and a colored caption for each
 * part. init reads per-type bool resources by name to decide whether a marker image rides along
 * the bar and whether the value texts move below it; it then changes the layout once. loadData
 * picks the pair of durations for the data type, hides the card when the filter isn't allowed, and
 * sets the bar to the first value's share of the total. It then colors the bar layers and caption
 * swatches, and fills the texts from string resources named after statsDataType.getValue(). The
 * same two colors are used for the bar and for the swatches, so each caption matches its part of
 * the bar.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.brimevel.utils.StimartTextView;

import java.util.ArrayList;

public class StatsCardProgressBar extends StatsCard {

    private ProgressBar progressBar;
    private StimartTextView data1TV;
    private StimartTextView data2TV;
    private StimartTextView caption1TV;
    private StimartTextView caption2TV;
    private ImageView progressImage;
    private ImageView caption1IV;
    private ImageView caption2IV;
    /**
     * Read once in init from the <type>_show_progress bool; loadData only moves the marker image
     * when this is true.
     */
    private boolean showProgressImage;
    /**
     * Read once in init from the <type>_progress_text_on_top bool; when false, init moves the
     * value texts below the bar.
     */
    private boolean progressTextOnTop;
    private ConstraintLayout progressLayout;
    private ConstraintLayout progressTextLayout;


    public StatsCardProgressBar(@NonNull Context context, StatsDataType statsDataType) {
        super(context, statsDataType);
    }

    @Override
    protected void init() {
        super.init();
        progressBar = findViewById(R.id.universe_mode_progress_bar_break_time);
        data1TV = view.findViewById(R.id.data1_tv);
        data2TV = view.findViewById(R.id.data2_tv);
        caption1TV = view.findViewById(R.id.caption1_tv);
        caption2TV = view.findViewById(R.id.caption2_tv);
        caption1IV = view.findViewById(R.id.caption1_iv);
        caption2IV = view.findViewById(R.id.caption2_iv);
        progressImage = view.findViewById(R.id.progress_image);
        progressLayout = view.findViewById(R.id.progress_layout);
        progressTextLayout = view.findViewById(R.id.progress_text_layout);


        // Both bool resources must exist for every data type this card is built with, because
        // getBoolean throws when the identifier is 0.
        int showProgressImageId = getResources().getIdentifier(statsDataType.getValue() + "_show_progress",
                "bool",
                getContext().getPackageName());
        showProgressImage = getResources().getBoolean(showProgressImageId);

        int progressTextOnTopId = getResources().getIdentifier(statsDataType.getValue() + "_progress_text_on_top",
                "bool",
                getContext().getPackageName());
        progressTextOnTop = getResources().getBoolean(progressTextOnTopId);

        if (showProgressImage) {
            int progressImageColor = getResources().getColor(
                    getResources().getIdentifier(
                            statsDataType.getValue() + "_progress_image_color",
                            "color",
                            getContext().getPackageName()));

            // Mutated so the tint applies only to this card's marker background, not to other
            // views that share the drawable.
            GradientDrawable gradientDrawable = (GradientDrawable) progressImage.getBackground().mutate();
            gradientDrawable.setColor(progressImageColor);

            progressImage.setVisibility(VISIBLE);

            int idImage = getResources().getIdentifier(statsDataType.getValue() + "_progress_image", "drawable", getContext().getPackageName());
            progressImage.setImageResource(idImage);
        }

        // Moves the text block so its top is attached to the bar's bottom, by rewriting the
        // constraints of the shared parent layout.
        if (!progressTextOnTop){
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) progressTextLayout.getParent());

            constraintSet.clear(progressTextLayout.getId(), ConstraintSet.TOP);
            constraintSet.connect(progressTextLayout.getId(), ConstraintSet.TOP, progressLayout.getId(), ConstraintSet.BOTTOM, 0);

            constraintSet.applyTo((ConstraintLayout) progressTextLayout.getParent());

            // Value texts shown below the bar are set to black.
            data1TV.setTextColor(getContext().getResources().getColor(R.color.black));
            data2TV.setTextColor(getContext().getResources().getColor(R.color.black));
        }
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.stats_card_progress_bar, null, false);
    }

    @Override
    public void loadData(int time, String context, ScoreFragmentTabs.FilterGames games) {
        int secondDatas = 0;
        int firstDatas = 0;
        String firstText = "";
        String secondText = "";
        String toAdd;
        ArrayList<ScoreFragmentTabs.FilterGames> allowedGames = new ArrayList<>();

        extractor.open();

        // The default case leaves allowedGames empty, so any other data type always hides the
        // card.
        switch (statsDataType){
            case TIME_BREAK_TIME_CONTEXT:
                allowedGames.add(ScoreFragmentTabs.FilterGames.MOVES);
                // First part is forced break time and second is extended break time, both in
                // milliseconds.
                firstDatas = extractor.getTimeOfBreakTimeWithContext(time, context, ExtractorGames.ContextBreakTime.BREAK_TIME_FORCED);
                secondDatas = extractor.getTimeOfBreakTimeWithContext(time, context, ExtractorGames.ContextBreakTime.BREAK_TIME_EXTENDED);
                firstText = com.brimevel.tools.Tools.convertMilliseconds(firstDatas);
                secondText = com.brimevel.tools.Tools.convertMilliseconds(secondDatas);
                break;
            case TIME_GAMES_ALL:
                allowedGames.add(ScoreFragmentTabs.FilterGames.ALL);
                // First part is THINKS time and second is MOVES time, shown only under the ALL
                // filter.
                firstDatas = extractor.getTimeCount(time, context, ScoreFragmentTabs.FilterGames.THINKS);
                secondDatas = extractor.getTimeCount(time, context, ScoreFragmentTabs.FilterGames.MOVES);
                firstText = com.brimevel.tools.Tools.convertMilliseconds(firstDatas);
                secondText = com.brimevel.tools.Tools.convertMilliseconds(secondDatas);
                break;
            default:
                break;
        }

        // Closed before the early return, so hiding the card still releases the extractor.
        extractor.close();

        if (!allowedGames.contains(games)){
            setVisibility(View.GONE);
            return;
        }

        else setVisibility(View.VISIBLE);

        // Example: first 30000 ms and second 90000 ms give total 120000 and percentage 0.25, so
        // the bar shows 25 and the marker sits a quarter of the way along.
        float totalTime = firstDatas + secondDatas;
        // With no recorded time, both parts are shown as equal halves
        float percentage = totalTime == 0 ? 0.5f : ((float) firstDatas) / totalTime;

        // The int cast truncates, e.g. a share of 0.666 becomes progress 66.
        progressBar.setProgress(totalTime == 0 ? 50 : (int)(100 * percentage));

        if (showProgressImage) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) progressImage.getLayoutParams();
            // The marker's horizontal bias follows the same share as the bar fill, from 0 at the
            // start to 1 at the end.
            params.horizontalBias = percentage;
            progressImage.setLayoutParams(params);
        }

        int progressBackgroundColor = getResources().getColor(
                getResources().getIdentifier(
                        statsDataType.getValue() + "_progress_background_color",
                        "color",
                        getContext().getPackageName()));

        int progressColor = getResources().getColor(
                getResources().getIdentifier(
                        statsDataType.getValue() + "_progress_color",
                        "color",
                        getContext().getPackageName()));

        // The fill layer is tinted with the _progress_background_color resource and the background
        // layer with _progress_color, so the filled part, which is the first value's share, uses
        // the first color.
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable drawableProgress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
        ClipDrawable clipDrawableProgress = (ClipDrawable) drawableProgress;
        clipDrawableProgress.setColorFilter(progressBackgroundColor, PorterDuff.Mode.SRC_OVER);
        Drawable drawableBackground = layerDrawable.findDrawableByLayerId(android.R.id.background);
        GradientDrawable gradientDrawableBackground = (GradientDrawable) drawableBackground;
        gradientDrawableBackground.setColor(progressColor);

        // Mutated so each caption swatch can take its own color.
        GradientDrawable gradientDrawableCaption1 = (GradientDrawable) caption1IV.getBackground().mutate();
        GradientDrawable gradientDrawableCaption2 = (GradientDrawable) caption2IV.getBackground().mutate();

        // Caption 1 gets the fill color and caption 2 the track color, matching the first and
        // second parts of the bar.
        gradientDrawableCaption1.setColor(progressBackgroundColor);
        gradientDrawableCaption2.setColor(progressColor);

        data1TV.setText(firstText);
        data2TV.setText(secondText);

        // Caption texts come from <type>_caption1 and <type>_caption2 string resources, each
        // followed by the two_points string.
        toAdd = getResources().getString(getResources().getIdentifier(
                statsDataType.getValue() + "_caption1",
                "string",
                getContext().getPackageName())
        );

        toAdd += getResources().getString(R.string.two_points);
        caption1TV.setText(toAdd);

        toAdd = getResources().getString(getResources().getIdentifier(
                statsDataType.getValue() + "_caption2",
                "string",
                getContext().getPackageName()))
        + getResources().getString(R.string.two_points);
        caption2TV.setText(toAdd);


    }
}
