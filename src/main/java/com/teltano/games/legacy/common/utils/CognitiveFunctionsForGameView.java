/*
 * Draws a horizontal bar chart with one bar per cognitive function, its height the function's
 * intensity either for one game or, for general_stats, from per-game play counts read through
 * ExtractorGames. init inflates the layout and takes the list from CognitiveFunctionManager, so
 * that manager must be loaded before the view is built. configure fills the bar entries, names and
 * descriptions in the same order, which lets a tapped bar find its name and description by
 * position and show them in a dialog tinted with the game's colour.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.CognitiveFunction;
import com.teltano.stimart.utils.AnimatedView;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CognitiveFunctionsForGameView extends ConstraintLayout implements AnimatedView {

    HorizontalBarChart barChart;
    View root;
    TextView description;
    BarData data = new BarData();
    List<CognitiveFunction> cognitiveFunctionList;
    ExtractorGames extractorGames;

    /**
     * Play counts per game, filled only for general_stats and cleared at the end of each configure
     * call.
     */
    HashMap<String, Integer> gamesByGames = new HashMap<>();

    public CognitiveFunctionsForGameView(Context context) {
        super(context);
        init(context);
    }

    public CognitiveFunctionsForGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CognitiveFunctionsForGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.cognitive_functions_for_game_view,this, true);
        barChart = root.findViewById(R.id.chart_working_function);
        // Captured once; a later reload in the manager creates a new list, which this view does
        // not see.
        cognitiveFunctionList = CognitiveFunctionManager.getCognitiveFunction();
        extractorGames = new ExtractorGames(context);
    }

    public void configure(String currentGame) {
        // The user, month and filter matter only when currentGame is general_stats, the one case
        // that queries the database.
        configure(0, null, null, currentGame);
    }
    public void configure(int userId, String month, ScoreFragmentTabs.FilterGames gamesFilter, String currentGame) {

        if (currentGame.equals("general_stats")) {
            // The database is opened just around this read and closed right after.
            extractorGames.open();
            gamesByGames = extractorGames.getNumberGamesByGamesMap(userId, month, gamesFilter);
            extractorGames.close();
        }

        ArrayList<BarEntry> intensities = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> descriptions = new ArrayList<>();

        // i is both the bar's x position and its index in names and descriptions, keeping the
        // three aligned.
        int i=0;
        for (CognitiveFunction cognitiveFunction : cognitiveFunctionList) {
            float intensity = 0;
            if (currentGame.equals("general_stats")){
                intensity = cognitiveFunction.getIntensity(gamesByGames);
                intensities.add(new BarEntry(i, intensity));
            } else {
                intensity = cognitiveFunction.getIntensity(currentGame);
                intensities.add(new BarEntry(i, intensity));
            }
            names.add(cognitiveFunction.getName());
            descriptions.add( cognitiveFunction.getDescription());
            i++;
        }
        // The colour resource is named from the game, so MEMORY looks up memory_background_dark; a
        // game without one gets id 0 from getIdentifier, which getColor rejects.
        int colorId = getResources().getIdentifier(currentGame.toLowerCase()+"_background_dark", "color", getContext().getPackageName());
        int color = getResources().getColor(colorId);

        BarDataSet barDataSet = new BarDataSet(intensities, "");
        barDataSet.setColor(color);
        barDataSet.setHighLightColor(color);

        data = new BarData();

        // This set, built on the same entry objects as intensities, is the one the chart draws.
        BarDataSet desc = new BarDataSet(intensities, "");
        desc.setColor(color);

        BarData barData = new BarData(desc);
        barData.setDrawValues(false);

        barChart.setExtraOffsets(15, 15, 15, 15);
        barChart.getLegend().setEnabled(false);
        barChart.getDescription().setEnabled(false);

        barChart.setTouchEnabled(true);
        barChart.setClickable(true);
        barChart.setPinchZoom(false);

        barChart.setScaleEnabled(false);

        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);



        // One label per bar so every function name is shown.
        barChart.getXAxis().setLabelCount(intensities.size());
        barChart.getXAxis().setTextSize(getResources().getDimension(R.dimen.text_labels_barchart));

        // Maps x position i to names[i], so the label order matches the entries built above.
        barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(names));

        barChart.getXAxis().setGridColor(getResources().getColor(R.color.gray));


        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getAxisRight().setDrawAxisLine(false);

        barChart.getAxisLeft().setDrawAxisLine(false);
        // Starting at zero with a step of 1 keeps the intensity axis on whole numbers.
        barChart.getAxisLeft().setAxisMinimum(0f);
        
        barChart.getAxisLeft().setGranularity(1f);
        barChart.getAxisLeft().setGranularityEnabled(true);

        barChart.getAxisLeft().setTextSize(getResources().getDimension(R.dimen.text_labels_barchart));
        barChart.getAxisLeft().setGridColor(getResources().getColor(R.color.gray));



        barChart.setData(barData);

        barChart.invalidate();

        animateView();

        DialogManager dialogManager = new DialogManager(getContext(), color);
        // indexOf finds the tapped entry because the chart holds the same BarEntry objects as
        // intensities; one dialog manager per configure call is shared by each tap, which closes
        // any open dialog first.
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Hide previous dialog
                dialogManager.endDialog();

                // Show custom dialog
                dialogManager.buildDialog(names.get(intensities.indexOf(e)),
                        descriptions.get(intensities.indexOf(e)),
                        getResources().getString(R.string.understood), view -> dialogManager.endDialog());
                dialogManager.showDialog();
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Empties the map fetched above so a later single-game call starts with no stale counts.
        gamesByGames.clear();
    }



    @Override
    public void animateView() {
        // Runs a one-second animation on both axes each time configure redraws the chart.
        barChart.animateXY(1000,1000);
    }
}
