/*
 * Lists the current person's results for one game vertically and scrolls to the latest one when
 * animated. init, run by every constructor, inflates the layout. configure must then be called
 * with a game: it loads the getBestResultGame list (limit 10) and the last result from the games
 * database, adds the last result if it is missing, attaches the adapter and wires the details
 * button to the statistics activity. animateView does nothing until configure has set an adapter.
 */
package com.teltano.games.legacy.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.activities.StatisticFactory;
import com.teltano.games.legacy.common.adapters.GamePlayHistoryAdapter;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.AnimatedView;
import com.brimevel.tools.ui.ImageTextButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GamePlayHistoryView extends ConstraintLayout implements AnimatedView{

    Context context;
    RecyclerView recyclerView;
    ImageTextButton moreDetailButton;
    View root;
    GamePlayHistoryAdapter adapter;

    public GamePlayHistoryView(Context context) {
        super(context);
        init(context);
    }

    public GamePlayHistoryView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public GamePlayHistoryView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void init(Context context){

        root = LayoutInflater.from(context).inflate(R.layout.game_play_history_view, this, true);
        this.context = context;

        recyclerView = root.findViewById(R.id.recycler_view);
        moreDetailButton = root.findViewById(R.id.more_details_text_view);
    }

    /**
     * Needs Person.currentPerson to be set. Opens and closes its own ExtractorGames, so all reads
     * happen before any view work.
     */
    public void configure(Game game) {
        ExtractorGames extractorGames = new ExtractorGames(context);
        extractorGames.open();
        Result[] results = extractorGames.getBestResultGame(game.gameNumber, Person.currentPerson.getId(), true, 10);
        Result lastResult = extractorGames.getLastResult(game.gameNumber, Person.currentPerson.getId(), true);
        extractorGames.close();

        List<Result> list = new ArrayList<>(Arrays.asList(results));
        boolean contains = false;
        // Matching by id stops the latest result from being listed twice. If last result 42 is
        // among the loaded results, the list is kept as is; otherwise it is appended and the list
        // is re-sorted with resultPointComparator.
        for (Result result : list) {
            if (lastResult.getId() == result.getId()) {
                contains = true;
                break;
            }
        }

        if (!contains) {
            list.add(lastResult);
            Collections.sort(list, Result.resultPointComparator);
        }

        // The adapter is attached only when the first entry is non-null; otherwise the list stays
        // empty and animateView does nothing.
        if (list.size() > 0 && list.get(0)!= null) {
            adapter = new GamePlayHistoryAdapter(game, context, list, lastResult);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }

        // The statistics activity is chosen by a class name held in a string resource, and only
        // its class is used to build the intent. The extra reads Game.currentGame rather than the
        // configured game, and passes the mode instead of the mnemonic for break time.
        moreDetailButton.setOnClickListener(view -> {
            Activity statsActivity = StatisticFactory.getStatisticActivity(context.getString(R.string.statistic_class));
            Intent intent = new Intent(context, statsActivity.getClass());
            intent.putExtra("game_mnemo",
                    Game.currentGame == Game.BREAK_TIME ? Game.currentGame.mode : Game.currentGame.mnemonic);
            context.startActivity(intent);
        });
    }


    /**
     * The scroll is posted so it runs after the list has been laid out, and it targets the
     * adapter's position for the current result.
     */
    @Override
    public void animateView()
    {
        if(adapter != null && recyclerView.getLayoutManager() != null)
        {
            recyclerView.post(()-> {
                LinearLayoutManager ll =
                        ((LinearLayoutManager)recyclerView.getLayoutManager());
                ll.smoothScrollToPosition(recyclerView, null ,
                        adapter.getCurrentResultPosition() );
            });
        }
    }
}
