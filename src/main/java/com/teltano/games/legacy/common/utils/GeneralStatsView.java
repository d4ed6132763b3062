/*
 * Lays out a fixed set of statistics cards in two columns and passes reload requests to each card.
 * init, run by all three constructors, inflates the layout, then adds one favorite-games card to
 * the right column and eleven cards to the left, each built by StatsCardFactory. loadData then
 * walks both columns and asks each card to reload for the given period, game filter and game
 * mnemonic. The cards hold their own data, so this view only places them and forwards requests.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;

public class GeneralStatsView extends ConstraintLayout {

    View view;
    LinearLayout leftCardLL;
    RelativeLayout rightCardLL;
    public GeneralStatsView(@NonNull Context context) {
        super(context);
        init();
    }

    public GeneralStatsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GeneralStatsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        view = LayoutInflater.from(getContext()).inflate(R.layout.general_stats_view, this, true);
        leftCardLL = view.findViewById(R.id.left_card_ll);
        rightCardLL = view.findViewById(R.id.right_card_ll);

        // The right column holds only the favorite-games card.
        rightCardLL.addView(StatsCardFactory.createCard(getContext(), StatsCard.StatsDataType.FAVORITE_GAMES));

        // The order of these addView calls is the order of the cards in the left column, so
        // reordering them moves the cards.
        leftCardLL.addView(StatsCardFactory.createCard(getContext(), StatsCard.StatsDataType.TIME_GAMES_ALL));
        leftCardLL.addView(StatsCardFactory.createCard(getContext(), StatsCard.StatsDataType.TIME_GAMES));
        leftCardLL.addView(StatsCardFactory.createCard(getContext(), StatsCard.StatsDataType.NUMBER_GAMES));
        leftCardLL.addView(StatsCardFactory.createCard(getContext(), StatsCard.StatsDataType.NUMBER_GAMES_WITH_LEVEL));
        leftCardLL.addView(StatsCardFactory.createCard(getContext(), StatsCard.StatsDataType.AVG_BY_LEVEL));
        leftCardLL.addView(StatsCardFactory.createCard(getContext(), StatsCard.StatsDataType.PROGRESS));
        leftCardLL.addView(StatsCardFactory.createCard(getContext(), StatsCard.StatsDataType.NUMBER_BREAK_TIME_FORCED));
        leftCardLL.addView(StatsCardFactory.createCard(getContext(), StatsCard.StatsDataType.TIME_BREAK_TIME_CONTEXT));
        leftCardLL.addView(StatsCardFactory.createCard(getContext(), StatsCard.StatsDataType.AVG_BREAK_TIME_PER_SESSION));
        leftCardLL.addView(StatsCardFactory.createCard(getContext(), StatsCard.StatsDataType.DAILY_AVG_TIME_MOVE));
        leftCardLL.addView(StatsCardFactory.createCard(getContext(), StatsCard.StatsDataType.TIME_BREAK_TIME_TOTAL));




    }

    /**
     * Each child is cast to StatsCard, so both columns must hold only StatsCard views; any other
     * view added to them would throw a ClassCastException here.
     */
    public void loadData(int currentPeriodDisplay, ScoreFragmentTabs.FilterGames filtersGame, String mnemo) {
        for(int i = 0; i< leftCardLL.getChildCount(); i++){
            StatsCard statsCard  = (StatsCard) leftCardLL.getChildAt(i);
            statsCard.loadData(currentPeriodDisplay, mnemo, filtersGame);
        }

        for(int i = 0; i< rightCardLL.getChildCount(); i++){
            StatsCard statsCard  = (StatsCard) rightCardLL.getChildAt(i);
            statsCard.loadData(currentPeriodDisplay, mnemo, filtersGame);
        }


    }
}
