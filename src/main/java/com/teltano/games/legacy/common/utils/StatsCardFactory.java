/*
 * Maps each StatsDataType to the card subclass that displays it. TIME_GAMES_ALL and
 * TIME_BREAK_TIME_CONTEXT share the progress-bar card, and every type not listed, such as
 * NUMBER_GAMES or TIME_GAMES, falls through to StatsCardImageText.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;

public class StatsCardFactory {

    /**
     * Never returns null, because the default branch covers every type without its own case.
     */
    public static StatsCard createCard(Context context, StatsCard.StatsDataType type) {
        StatsCard card;
        switch (type) {
            case FAVORITE_GAMES:
                 card = new StatsCardRecyclerView(context, type);
                 break;
            case NUMBER_GAMES_WITH_LEVEL:
                 card = new StatsCardBarChart(context, type);
                 break;
            case AVG_BY_LEVEL:
                card = new StatsCardProgressChart(context, type);
                break;
            case TIME_GAMES_ALL:
            case TIME_BREAK_TIME_CONTEXT:
                 card = new StatsCardProgressBar(context, type);
                 break;
            case TIME_BREAK_TIME_TOTAL:
                card = new StatsCardPieChart(context, type);
                break;
            case PROGRESS:
                card = new StatsCardLineChart(context, type);
                break;
            default:
                card = new StatsCardImageText(context, type);
                break;
        }

        return card;
    }
}
