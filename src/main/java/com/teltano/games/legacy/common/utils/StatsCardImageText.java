/*
 * Card showing one icon and one line of text for single-value types: a game count, a forced-break
 * count or a formatted duration. loadData picks the query, the text and the drawable by type while
 * the extractor is open. It then hides the card if the current filter is not accepted for that
 * type, or otherwise writes the text and image. The default image is looked up as "<value>_image",
 * and some types replace it.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.brimevel.utils.StimartTextView;

import java.util.ArrayList;

public class StatsCardImageText extends StatsCard {

    StimartTextView textTV;
    ImageView imageIV;

    public StatsCardImageText(Context context, StatsCard.StatsDataType _statsType) {
        super(context, _statsType);
    }

    @Override
    protected void init() {
        super.init();
        textTV = (StimartTextView) view.findViewById(R.id.text_tv);
        imageIV = (ImageView) view.findViewById(R.id.image_iv);
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.stats_card_image_text, null, false);
    }

    @Override
    public void loadData(int personId, String date, ScoreFragmentTabs.FilterGames filterGames) {

        String text = "Default";
        // The drawable id is 0 if no "<value>_image" exists; the cases below override it for some
        // types.
        int imageResId = getResources().getIdentifier(statsDataType.getValue() + "_image", "drawable", getContext().getPackageName());
        ArrayList<ScoreFragmentTabs.FilterGames> filtersOk = new ArrayList<>();

        extractor.open();

        switch (statsDataType) {
            case NUMBER_GAMES:
                filtersOk.add(ScoreFragmentTabs.FilterGames.ALL);
                filtersOk.add(ScoreFragmentTabs.FilterGames.THINKS);
                filtersOk.add(ScoreFragmentTabs.FilterGames.MOVES);
                int number = extractor.getGamesCount(personId, date, filterGames);
                // getQuantityText picks the plural form for the count, so 1 and 5 can use
                // different unit words.
                text = number + " " + getResources().getQuantityText(R.plurals.number_games_unit, number);
                // The image also depends on the filter, looked up as "number_games_<filter
                // value>_image".
                imageResId = getResources().getIdentifier(statsDataType.getValue() + "_" + filterGames.getValue() + "_image", "drawable", getContext().getPackageName());
                break;
            case NUMBER_BREAK_TIME_FORCED:
                filtersOk.add(ScoreFragmentTabs.FilterGames.MOVES);
                int numberBreaks = extractor.getNumberOfBreakTimeForced(personId, date, filterGames);
                text = numberBreaks + " " + getResources().getQuantityText(R.plurals.number_break_time_forced_unit, numberBreaks);
                imageResId = R.drawable.icon_break;
                break;
            case TIME_GAMES:
                filtersOk.add(ScoreFragmentTabs.FilterGames.MOVES);
                // TIME_GAMES keeps the default "time_games_image" drawable.
                filtersOk.add(ScoreFragmentTabs.FilterGames.THINKS);

                long time =  extractor.getTimeCount(personId, date, filterGames);
                text = com.brimevel.tools.Tools.convertMilliseconds(time);
                break;
            case AVG_BREAK_TIME_PER_SESSION:
                filtersOk.add(ScoreFragmentTabs.FilterGames.MOVES);
                // This query and the daily one below take only the person and date; the filter
                // matters only for visibility.
                long avgTimeBreakTimePerSession =  extractor.getAVGTimeBreakTimePerSession(personId, date);
                text = com.brimevel.tools.Tools.convertMilliseconds(avgTimeBreakTimePerSession);
                // Borrows the TIME_GAMES image.
                imageResId = getResources().getIdentifier(StatsDataType.TIME_GAMES.getValue() + "_image", "drawable", getContext().getPackageName());
                break;
            case DAILY_AVG_TIME_MOVE:
                filtersOk.add(ScoreFragmentTabs.FilterGames.MOVES);
                long avgTimeBreakTime = extractor.getAVGTimeDailyBreakTime(personId, date);
                text = com.brimevel.tools.Tools.convertMilliseconds(avgTimeBreakTime);
                imageResId = getResources().getIdentifier(StatsDataType.TIME_GAMES.getValue() + "_image", "drawable", getContext().getPackageName());
                break;
            default:
                break;
        }

        extractor.close();

        // Types not handled in the switch keep an empty filter list, so the card is hidden and the
        // "Default" text is never shown.
        if (!filtersOk.contains(filterGames)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            textTV.setText(text);
            imageIV.setImageResource(imageResId);
        }

    }
}
