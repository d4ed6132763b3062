/*
 * Shows the average grade for levels 0 to 2 as a stack of labelled progress rows. loadData reads
 * averages keyed by level from the extractor, turns them into a level label and value, hides the
 * card unless the filter is THINKS, and passes the rows to showProgress. showProgress rebuilds the
 * rows from scratch on each call.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.teltano.games.R;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.brimevel.utils.StimartTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class StatsCardProgressChart extends StatsCard {

    /**
     * Container that showProgress clears and refills with one row per level.
     */
    LinearLayout progressLL;

    public StatsCardProgressChart(@NonNull Context context, StatsDataType statsDataType) {

        super(context, statsDataType);
    }

    @Override
    protected void init() {
        super.init();
        progressLL = findViewById(R.id.linear_layout);
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.stats_card_progress_chart, null, false);
    }

    @Override
    public void loadData(int time, String context, ScoreFragmentTabs.FilterGames games) {
        ArrayList<Pair<String, Integer>> results = new ArrayList<>();
        ArrayList<ScoreFragmentTabs.FilterGames> allowedGames = new ArrayList<>();

        extractor.open();
        // All data types use the average-by-level branch.
        switch (statsDataType){
            case AVG_BY_LEVEL:
            default:
                HashMap<Integer, Integer> results_by_level = extractor.getAVGGradeByLevel(time, context);
                // Always three rows, for levels 0, 1 and 2; THINKS is added once per pass, and the
                // duplicates do not affect the contains check below.
                for (int level_int = 0; level_int < 3; level_int++){
                    allowedGames.add(ScoreFragmentTabs.FilterGames.THINKS);
                    String levelText = Tools.getLevelString(getContext(), level_int);
                    Pair<String, Integer> pair;
                    Integer result_level = results_by_level.get(level_int);
                    // A level with no stored average is shown as 0, so results always has three
                    // entries and the no-data flag below is false here.
                    pair = new Pair<>(levelText, result_level != null ? result_level : 0);
                    results.add(pair);
                }
                break;
        }

        extractor.close();

        if (!allowedGames.contains(games)){
            setVisibility(View.GONE);
            return;
        }

        else setVisibility(View.VISIBLE);

        setNoEnoughDataVisibility(results.size() == 0);

        showProgress(results);
    }

    /**
     * Each row is inflated from progress_title_text and shows the level label, the value out of 10
     * and a bar filled with that value.
     */
    private void showProgress(ArrayList<Pair<String, Integer>> results) {
        progressLL.removeAllViews();
        progressLL.setVisibility(View.VISIBLE);

        for (Pair<String, Integer> result:results){

            View rowView = LayoutInflater.from(getContext()).inflate(R.layout.progress_title_text, null, false);

            StimartTextView titleTV = rowView.findViewById(R.id.title_tv);
            StimartTextView progressTV = rowView.findViewById(R.id.text_tv);
            ProgressBar progressBar = rowView.findViewById(R.id.universe_mode_progress_bar_break_time);

            titleTV.setText(result.first + getResources().getString(R.string.two_points));

            // Example: an average of 7 is shown as "7 / 10", and setProgress receives 7.
            String progressString = result.second + " / 10";
            progressTV.setText(progressString);

            progressBar.setProgress(result.second);

            progressLL.addView(rowView);
        }
    }
}
