/*
 * Shows how break time splits between the BREAK_TIME_FORCED and BREAK_TIME_VOLONTEER contexts as a
 * pie chart, with a caption legend laid out in two columns. loadData opens the extractor and
 * queries one total per context. It fills three lists that share the same index order: labelled
 * values, caption keys and colors. It then closes the extractor and either hides the card or
 * passes the lists to showPieChart, which builds the slices and the caption rows. Colors, caption
 * texts and caption images are all found by resource name, built from statsDataType.getValue() and
 * the context value, so each context needs matching resources.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatsCardPieChart extends StatsCard {

    /**
     * Assigned in init; showPieChart draws into all three, so init must have run before loadData.
     */
    PieChart pieChart;
    LinearLayout leftLL;
    LinearLayout rightLL;

    public StatsCardPieChart(@NonNull Context context, StatsDataType statsDataType) {
        super(context, statsDataType);
    }

    @Override
    protected void init() {
        super.init();
        pieChart = findViewById(R.id.pieChart_view);
        leftLL = findViewById(R.id.caption_left_ll);
        rightLL = findViewById(R.id.caption_right_ll);
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.stats_card_pie_chart, null, false);
    }

    @Override
    public void loadData(int time, String context, ScoreFragmentTabs.FilterGames games) {
        ArrayList<Pair<String, Integer>> results = new ArrayList<>();
        ArrayList<String> captionImages = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        ArrayList<ScoreFragmentTabs.FilterGames> allowedGames = new ArrayList<>();
        boolean allZeros = false;

        extractor.open();

        // Every data type falls through to this one branch, so the card always shows forced
        // against BREAK_TIME_VOLONTEER time.
        switch (statsDataType) {
            case TIME_BREAK_TIME_TOTAL:
            default:
                // MOVES is the only filter that leaves this card visible.
                allowedGames.add(ScoreFragmentTabs.FilterGames.MOVES);
                List<ExtractorGames.ContextBreakTime> breakTimes = Arrays.asList(
                        ExtractorGames.ContextBreakTime.BREAK_TIME_FORCED,
                        ExtractorGames.ContextBreakTime.BREAK_TIME_VOLONTEER
                );
                // Raw millisecond totals, stored by each context's position in breakTimes (0
                // forced, 1 BREAK_TIME_VOLONTEER), so the zero check below can add them.
                int[] rawResult = {0, 0};
                for (ExtractorGames.ContextBreakTime breakTime : new ArrayList<>(breakTimes)) {
                    int result = extractor.getTimeOfBreakTimeWithContext(time, context, breakTime);
                    rawResult[breakTimes.indexOf(breakTime)] = result;
                    // The formatted duration becomes the slice label and the raw milliseconds
                    // become the slice size; captionImages and colors each gain one entry per
                    // pass, which keeps all three lists aligned by index for showPieChart.
                    results.add(new Pair<>(com.brimevel.tools.Tools.convertMilliseconds(result), result));
                    captionImages.add(breakTime.getValue());

                    // The color is found by a name such as <type value>_<context value>_color; if
                    // no such resource exists the identifier is 0 and getColor throws
                    // Resources.NotFoundException.
                    int color = getResources().getColor(
                            getResources().getIdentifier(
                                    statsDataType.getValue() + "_" + breakTime.getValue() + "_color",
                                    "color",
                                    getContext().getPackageName()));
                    colors.add(color);

                }
                // Example: 0 ms forced plus 0 ms BREAK_TIME_VOLONTEER gives a total of 0, so the
                // card is flagged as having no data even though results holds two entries.
                int total = rawResult[0] + rawResult[1];
                if (total == 0)
                    allZeros = true;
                break;
        }

        // Closed before the early return below, so the hidden-card path also releases the
        // extractor.
        extractor.close();

        // The queries above run even when the card ends up hidden; the filter only decides
        // visibility.
        if (!allowedGames.contains(games)){
            setVisibility(View.GONE);
            return;
        }

        else setVisibility(View.VISIBLE);

        setNoEnoughDataVisibility(allZeros || results.size() == 0);

        showPieChart(results, captionImages, colors);
    }

    /**
     * Rebuilds both the chart data and the caption rows on each call, and reads captionImages and
     * colors by the same index i, so the three lists must stay aligned.
     */
    private void showPieChart(ArrayList<Pair<String, Integer>> results, ArrayList<String> captionImages, ArrayList<Integer> colors) {
        pieChart.setDrawHoleEnabled(true);
        // Slices are sized by their share of the total, so only the ratio between the two
        // millisecond values matters.
        pieChart.setUsePercentValues(true);
        pieChart.setEntryLabelTextSize(12);
        pieChart.setEntryLabelColor(Color.BLACK);
        pieChart.getDescription().setEnabled(false);

        Legend legend = pieChart.getLegend();
        // The chart's own legend is turned off because the caption rows built below serve as the
        // legend.
        legend.setEnabled(false);

        ArrayList<PieEntry> entrys = new ArrayList<>();

        for (Pair<String, Integer> result: results){
            // The slice value is the raw milliseconds and the label is the formatted duration from
            // loadData.
            entrys.add(new PieEntry((int) result.second, result.first));
        }

        PieDataSet pieDataSet = new PieDataSet(entrys, "");
        // The colors apply to the entries in list order, matching the order in which loadData
        // added them.
        pieDataSet.setColors(colors);

        PieData pieData = new PieData(pieDataSet);
        // Numeric values are not drawn inside the slices, so the size and color settings on the
        // next lines have no visible effect.
        pieData.setDrawValues(false);
        pieData.setValueTextSize(12);
        pieData.setValueTextColor(Color.BLACK);

        pieChart.setData(pieData);
        pieChart.invalidate();
        pieChart.animateY(1400, Easing.EasingOption.EaseInCirc);

        // Cleared first so that reloading the card replaces the captions instead of adding to
        // them.
        leftLL.removeAllViews();
        rightLL.removeAllViews();
        ArrayList<TextView> textViews = new ArrayList<>();

        for (int i = 0; i < captionImages.size(); i++){
            String captionImage = captionImages.get(i);
            View captionView = LayoutInflater.from(getContext()).inflate(R.layout.stats_card_caption_image_text, null, false);
            ImageView imageView = captionView.findViewById(R.id.caption_iv);
            TextView textView = captionView.findViewById(R.id.caption_tv);
            ImageView coloredView = captionView.findViewById(R.id.caption_iv2);

            // Caption text is required: a missing <type>_<key>_caption_text string gives
            // identifier 0 and getString throws.
            String text = getResources().getString(getResources().getIdentifier(
                    statsDataType.getValue() + "_" + captionImage + "_caption_text",
                    "string",
                    getContext().getPackageName()));
            textView.setText(text);
            int idImg = getResources().getIdentifier(
                    statsDataType.getValue() + "_" + captionImage + "_caption_image",
                    "drawable",
                    getContext().getPackageName());

            // The caption image is optional; when no drawable with that name exists, the
            // identifier is 0 and the image is left unchanged.
            if (idImg != 0){
                imageView.setImageResource(idImg);
            }

            // Mutated so that tinting this swatch does not change the shared background drawable
            // of the other caption rows.
            GradientDrawable gradientDrawable = (GradientDrawable) coloredView.getBackground().mutate();
            gradientDrawable.setColor(colors.get(i));

            // Ties go to the left column, so captions alternate: the first goes left, the second
            // right, the third left.
            LinearLayout targetLL = leftLL.getChildCount() <= rightLL.getChildCount() ? leftLL : rightLL;

            // Zero height with weight 1 makes every caption row an equal share of its column's
            // height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            captionView.setLayoutParams(layoutParams);
            targetLL.addView(captionView);
            textViews.add(textView);
        }

        com.brimevel.tools.Tools.uniformTextSize(textViews);

        // Both columns get the larger child count as their weight sum. Example: 3 captions give
        // left 2 and right 1, both with sum 2, so the lone right row takes half the height and
        // does not stretch.
        int maxChildCount = Math.max(leftLL.getChildCount(), rightLL.getChildCount());
        leftLL.setWeightSum(maxChildCount);
        rightLL.setWeightSum(maxChildCount);
        leftLL.invalidate();
        rightLL.invalidate();
    }
}
