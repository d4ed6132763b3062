/*
 * Lists counts of played games per game in a vertical list with dividers between items. init
 * prepares the list once with a linear layout manager and a divider decoration. loadData fetches
 * the counts for the current time range, context and game filter through the extractor, and hands
 * them to a FavoriteGamesAdapter.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.adapters.FavoriteGamesAdapter;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;

import java.util.ArrayList;

public class StatsCardRecyclerView extends StatsCard {

    RecyclerView recyclerView;

    public StatsCardRecyclerView(@NonNull Context context, StatsDataType statsDataType) {
        super(context, statsDataType);
    }

    @Override
    protected void init() {
        super.init();
        recyclerView = findViewById(R.id.generic_recycler_view);
        // The divider decoration is added here, once, and not in loadData, so repeated loads do
        // not stack dividers.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.stats_card_recycler_view, null, false);
    }

    @Override
    public void loadData(int time, String context, ScoreFragmentTabs.FilterGames games) {
        ArrayList<Pair<String, Integer>> results = new ArrayList<>();

        extractor.open();

        // Only FAVORITE_GAMES fills the list; other types leave results empty, so the no-data
        // indicator is shown.
        switch (statsDataType){
            case FAVORITE_GAMES:
                // Here the game filter narrows the query instead of deciding visibility, so this
                // card is never hidden.
                results = extractor.getNumberGamesByGames(time, context, games);
                FavoriteGamesAdapter favoriteGamesAdapter = new FavoriteGamesAdapter(getContext(), results);
                recyclerView.setAdapter(favoriteGamesAdapter);
                break;
            default:
                break;
        }

        extractor.close();

        setNoEnoughDataVisibility(results.size() == 0);

    }
}
