/*
 * Bar-chart card that, for NUMBER_GAMES_WITH_LEVEL, reads game counts per level from the extractor
 * and draws one bar per level. loadData collects (label, count) pairs between extractor.open() and
 * close(). It shows the card only under the THINKS filter and passes the pairs to showBarChart,
 * which uses each pair's list position as the bar's x value and label index. Any other type leaves
 * the accepted filters empty, so the card stays hidden.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class StatsCardBarChart extends StatsCard {

    BarChart barChart;

    public StatsCardBarChart(Context context, StatsDataType _statsType) {
        super(context, _statsType);
    }

    @Override
    protected void init() {
        super.init();
        // The chart lives in the body attached by super.init(), so this lookup has to follow that
        // call.
        barChart = (BarChart) this.findViewById(R.id.barChart_view);
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.stats_card_bar_chart, null, false);
    }

    @Override
    public void loadData(int personId, String date, ScoreFragmentTabs.FilterGames filterGames) {
        ArrayList<Pair<String, Integer>> levelsAndData = new ArrayList<>();
        ArrayList<ScoreFragmentTabs.FilterGames> filtersOk = new ArrayList<>();

        extractor.open();

        switch (statsDataType) {
            case NUMBER_GAMES_WITH_LEVEL:
                filtersOk.add(ScoreFragmentTabs.FilterGames.THINKS);
                HashMap<Integer, Integer> numberOfGamesByLevel = extractor.getNumberGamesByLevel(personId, date);
                // One bar per level; levels without games count as 0
                for (int levelNumber=0; levelNumber <3; levelNumber++) {
                    String levelText = Tools.getLevelString(getContext(), levelNumber);
                    // Levels 0 to 2 are read, so a map {0=4, 2=1} gives bars 4, 0, 1.
                    int numberOfGames = numberOfGamesByLevel.get(levelNumber) == null ? 0 : (int) numberOfGamesByLevel.get(levelNumber);
                    Pair<String, Integer> data = new Pair<>(
                            levelText,
                            numberOfGames
                    );
                    levelsAndData.add(data);
                }
                break;
            default:
                break;
        }

        // The extractor is closed before any view change, whatever the filter is.
        extractor.close();

        // The queries above have already run; the filter only decides whether the card is shown.
        if (!filtersOk.contains(filterGames)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // The no-data text shows only for an empty list, and the level loop always adds three
            // pairs.
            setNoEnoughDataVisibility(levelsAndData.size() == 0);
            showBarChart(levelsAndData);
        }

    }

    private void showBarChart(ArrayList<Pair<String, Integer>> levelsAndData) {

        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        for (int i=0; i < levelsAndData.size(); i++) {
            // The list index is the x value, and IndexAxisValueFormatter maps x back to a label by
            // that same index, so entries and labels must be added in the same order.
            entries.add(new BarEntry(i, levelsAndData.get(i).second));
            labels.add(levelsAndData.get(i).first);
        }

        BarDataSet barDataSet = new BarDataSet(entries, "Title");
        barDataSet.setColor(getResources().getColor(R.color.menu_background_dark));
        BarData barData = new BarData(barDataSet);
        barData.setDrawValues(false);

        barChart.setExtraOffsets(15f, 15f, 15f, 15f);
        barChart.getLegend().setEnabled(false);
        barChart.getDescription().setEnabled(false);
        barChart.setTouchEnabled(true);
        barChart.setClickable(true);
        barChart.setPinchZoom(false);
        barChart.setScaleEnabled(false);

        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of 1 keeps x labels at whole indexes, so each label appears once under its
        // bar.
        barChart.getXAxis().setGranularity(1f);
        barChart.getXAxis().setTextSize(getResources().getDimension(R.dimen.text_labels_barchart));
        barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
        barChart.getXAxis().setGridColor(getResources().getColor(R.color.gray));

        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getAxisRight().setDrawAxisLine(false);

        barChart.getAxisLeft().setDrawAxisLine(false);
        // The y axis starts at 0 with whole-number steps because the values are game counts.
        barChart.getAxisLeft().setAxisMinimum(0f);
        barChart.getAxisLeft().setGranularity(1f);
        barChart.getAxisLeft().setGranularityEnabled(true);
        barChart.getAxisLeft().setTextSize(getResources().getDimension(R.dimen.text_labels_barchart));
        barChart.getAxisLeft().setGridColor(getResources().getColor(R.color.gray));

        barChart.setData(barData);
        // invalidate() redraws the chart with the new data.
        barChart.invalidate();

    }
}
