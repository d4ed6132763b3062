/*
 * Lists a player's past results for one game and highlights the row whose creation time equals the
 * result being viewed. onBindViewHolder colours that row, fills in date, score, duration and
 * level, and stores the row's index in currentResultPosition. getCurrentResultPosition returns
 * that field, or scans the list when it is still 0, so callers can find the highlighted row.
 * Results are matched only by creation time in milliseconds.
 */
package com.teltano.games.legacy.common.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Result;
import com.teltano.games.legacy.common.models.ScoreManager;
import com.brimevel.tools.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class GamePlayHistoryAdapter extends RecyclerView.Adapter<GamePlayHistoryAdapter.ViewHolder> {

    Context context;
    List<Result> result;
    Game game;
    Result currentResult;
    /**
     * Index of the highlighted row; 0 also stands for "not found yet", so a match at index 0 looks
     * the same as no match and triggers a new scan on every call.
     */
    int currentResultPosition = 0;

    public GamePlayHistoryAdapter(Game game, Context context, List<Result> result, Result currentResult) {
        this.result = result;
        this.context = context;
        this.game = game;
        this.currentResult = currentResult;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_play_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The holder's current adapter position replaces the argument, which can differ from it
        // while updates are pending.
        position = holder.getAdapterPosition();
        Result teltanoScore = result.get(position);

        //On colore le layoutGame correspondant au score qu'on est train de consulter
        int textColor;
        Log.d("GamePlayHistoryAdapter", "currentDate "+currentResult.getCreationDate()+" ,otherDate "+teltanoScore.getCreationDate()+" currentTime "+currentResult.getCreationDate().getTime()+", otherTime "+teltanoScore.getCreationDate().getTime());
        // Compares epoch milliseconds rather than Date objects, so every result created in the
        // same millisecond as the current one is highlighted.
        if (currentResult.getCreationDate().getTime() == teltanoScore.getCreationDate().getTime())
        {
            // The highlight color comes from the static Game.currentGame, not from this adapter's
            // game field.
            holder.layout.setBackgroundColor(context.getResources().getColor(Game.currentGame.colorGameBackgroundLightId));
            textColor = Color.BLACK;
            // Only updated when the matching row is bound; until then getCurrentResultPosition
            // finds the index by scanning.
            currentResultPosition = position;
        } else {
            holder.layout.setBackgroundColor(Color.TRANSPARENT);
            textColor = Color.GRAY;
        }
        //application de la couleur
        holder.date.setTextColor(textColor);
        holder.level.setTextColor(textColor);
        holder.score.setTextColor(textColor);
        holder.time.setTextColor(textColor);

        //set values
        DateFormat datef= new SimpleDateFormat("d MMM");
        // "d MMM" uses the default locale and gives, for example, "5 Mar"; the formatter is built
        // anew on each bind.
        holder.date.setText(datef.format(teltanoScore.getCreationDate()));

        String scoreStr = String.valueOf(teltanoScore.getScore().getNbPoints());
        if(teltanoScore.getLevel()!=0) {
            // Levels 1 to 3 index maxScoreByLevel at level - 1, so a level-2 result with 40 points
            // shows 40/ followed by maxScoreByLevel[1]; level 0 gets a fixed /100.
            scoreStr = scoreStr + "/" + ScoreManager.maxScoreByLevel[teltanoScore.getLevel() - 1];
        } else {
            scoreStr += "/100";
        }
        holder.score.setText(scoreStr);
        holder.time.setText(Tools.timeToString((int)teltanoScore.getScore().getDuration()));
        if(teltanoScore.getLevel()==1) holder.level.setText(context.getResources().getString(R.string.easy)); //easy
        else if(teltanoScore.getLevel()==2) holder.level.setText(context.getResources().getString(R.string.medium)); //medium
        else if(teltanoScore.getLevel()==3) holder.level.setText(context.getResources().getString(R.string.hard)); //hard

        // Level 0 has no difficulty label, so the level column shows a mode instead: for PANURGE,
        // "quick" maps to the first-choice label and anything else to the second; for TIMELINE the
        // extra data picks the string resource timeline_ plus that value.
        if(teltanoScore.getLevel()==0) {
            if (teltanoScore.getGameName().equals("PANURGE")) {
                if (teltanoScore.getScore().getExtraData().equals("quick"))
                    holder.level.setText(context.getResources().getString(R.string.first_choice_gamemode));
                else holder.level.setText(context.getResources().getString(R.string.second_choice_gamemode));
            } else if (teltanoScore.getGameName().equals("TIMELINE")) {
                holder.level.setText(context.getResources().getIdentifier("timeline_"+teltanoScore.getScore().getExtraData(),"string", context.getPackageName()));
            } else {
                holder.level.setText("-");
                if(Tools.safeParseInt(scoreStr)<0) {
                    holder.score.setText("-");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public int getCurrentResultPosition() {
        // Scans only while the stored value is 0 and stops at the first equal creation time, so
        // the lowest matching index wins.
        if (currentResultPosition == 0) {
            for (int i = 0; i < result.size() ; i++) {
                if (currentResult.getCreationDate().getTime() == result.get(i).getCreationDate().getTime()) {
                    currentResultPosition = i;
                    break;
                }
            }
        }
        return currentResultPosition;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View layout;
        public TextView date, score, time, level;

        public ViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.historisque_item);
            date = (TextView) v.findViewById(R.id.date);
            score = (TextView) v.findViewById(R.id.score);
            time = (TextView) v.findViewById(R.id.time);
            level = (TextView) v.findViewById(R.id.level);
        }

    }
}
