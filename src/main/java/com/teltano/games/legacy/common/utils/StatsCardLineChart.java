/*
 * Line-chart card for PROGRESS. loadData fetches label and value pairs from
 * getAVGSuccessRateByDate and shows the card only under the THINKS filter. It marks the card as
 * lacking data when there are fewer than two points. showLineChart then plots each pair at its
 * list index, with the pair's label under it.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.games.R;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;

public class StatsCardLineChart extends StatsCard {

    LineChart lineChart;

    public StatsCardLineChart(Context context, StatsCard.StatsDataType _statsType) {
        super(context, _statsType);
    }

    @Override
    protected void init() {
        super.init();
        // The lookup must follow super.init(), which attaches the body holding the chart.
        lineChart = (LineChart) this.findViewById(R.id.barChart_view);
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.stats_card_line_chart, null, false);
    }

    @Override
    public void loadData(int personId, String date, ScoreFragmentTabs.FilterGames filterGames) {
        ArrayList<Pair<String, Integer>> levelsAndData = new ArrayList<>();
        ArrayList<ScoreFragmentTabs.FilterGames> filtersOk = new ArrayList<>();

        extractor.open();

        switch (statsDataType) {
            case PROGRESS :
                filtersOk.add(ScoreFragmentTabs.FilterGames.THINKS);
                // The extractor's list replaces the empty one; every other type keeps the empty
                // list.
                levelsAndData = extractor.getAVGSuccessRateByDate(personId, date);
                break;
            default:
                break;
        }

        extractor.close();

        if (!filtersOk.contains(filterGames)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Zero or one point cannot form a line, so those counts show the no-data text, while
            // the chart is still filled behind the hidden content.
            setNoEnoughDataVisibility(levelsAndData.size() <= 1);
            showLineChart(levelsAndData);
        }

    }

    private void showLineChart(ArrayList<Pair<String, Integer>> levelsAndData) {

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        for (int i=0; i < levelsAndData.size(); i++) {
            Pair<String, Integer> single = levelsAndData.get(i);
            // x is the list index, matched to a label by the same index in
            // IndexAxisValueFormatter.
            entries.add(new Entry(i, single.second));
            labels.add(single.first);
        }

        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setLineWidth(2f);
        dataSet.setColor(getResources().getColor(R.color.menu_background_dark));
        dataSet.setCircleColor(getResources().getColor(R.color.menu_background_dark));
        dataSet.setDrawValues(false);
        dataSet.setCircleRadius(6f);
        dataSet.setCircleHoleRadius(3f);
        dataSet.setValueTextSize(12f);
        dataSet.setValueTextColor(Color.RED);

        LineData lineData = new LineData(dataSet);

        lineChart.setPinchZoom(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.setDrawMarkers(true);

        lineChart.getLegend().setEnabled(false);

        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setGranularityEnabled(true);
        lineChart.getXAxis().setAvoidFirstLastClipping(true);
        // Label spacing is half the point count: 6 points give a step of 3, and 1 point gives 0.5.
        lineChart.getXAxis().setGranularity(dataSet.getEntryCount() / 2f);
        lineChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
        lineChart.getXAxis().setGridColor(getResources().getColor(R.color.gray));
        // Ending the axis at the last index keeps the final point on the edge: 5 points give a
        // maximum of 4, and an empty list gives 0 rather than -1.
        lineChart.getXAxis().setAxisMaximum(Math.max(0f, entries.size() - 1f));

        lineChart.getAxisRight().setEnabled(false);

        lineChart.getAxisRight().setGridColor(getResources().getColor(R.color.gray));

        lineChart.setData(lineData);

        // Values grow in along the vertical axis over 1000 ms each time data loads.
        lineChart.animateY(1000);


    }
}
