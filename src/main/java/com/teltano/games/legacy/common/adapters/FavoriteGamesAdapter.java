/*
 * Shows favourite games as RecyclerView rows, each built from a pair of a game uid and the number
 * of times it was played. onCreateViewHolder inflates a row and GameViewHolder caches its views.
 * onBindViewHolder passes the pair plus a rank to bind, which finds the title, icon, frame color
 * and top badge by building resource names from the uid. The list is held by reference and
 * replaced as a whole through setData, which redraws every row.
 */
package com.teltano.games.legacy.common.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;

import java.util.ArrayList;

public class FavoriteGamesAdapter extends RecyclerView.Adapter<FavoriteGamesAdapter.GameViewHolder> {

    Context context;
    /**
     * Each pair holds a game uid (first), used as a suffix when looking up resources by name, and
     * a play count (second); rows follow list order.
     */
    ArrayList<Pair<String, Integer>> data;

    public FavoriteGamesAdapter(Context context,  ArrayList<Pair<String, Integer>> data) {

        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewInflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.favortie_games_item, parent,false);
        return new GameViewHolder(context, viewInflater);
    }

    /**
     * Rows at positions below TOP get a rank badge: with TOP = 3, positions 0, 1 and 2 bind ranks
     * 1, 2 and 3, and every later position binds -1, which hides the badge.
     */
    int TOP = 3;
    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        Log.e("onBindViewHolder", data.get(position).first);
        holder.bind(data.get(position).first, data.get(position).second, position < TOP ? position+1 : -1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Swaps the whole list by reference and calls notifyDataSetChanged, so every visible row is
     * bound again; later edits to the passed list show only after another notify.
     */
    public void setData(ArrayList<Pair<String, Integer>> games) {
        this.data = games;
        notifyDataSetChanged();
    }

    public static class GameViewHolder extends RecyclerView.ViewHolder{
        Context context;

        public ImageView gameIcon;
        public ImageView gameFrame;
        public ImageView iconTop;
        public TextView gameNameTV;
        public TextView numberGamesTV;

        public GameViewHolder(Context context, View gameView) {
            super(gameView);
            this.context = context;
            gameIcon = gameView.findViewById(R.id.game_icon);
            gameFrame = gameView.findViewById(R.id.game_border);
            iconTop = gameView.findViewById(R.id.icon_top);
            gameNameTV = gameView.findViewById(R.id.game_name_tv);
            numberGamesTV = gameView.findViewById(R.id.number_games_tv);
        }

        public void bind(String gameUid, int nbGames, int rank) {
            // The title is found by name at run time: a uid "quiz" looks up the string resource
            // title_game_quiz, and getIdentifier returns 0 when no such resource exists.
            gameNameTV.setText(context.getResources().getIdentifier("title_game_"+gameUid, "string", context.getPackageName()));
            numberGamesTV.setText(String.format(context.getResources().getString(R.string.nb_time_played), String.valueOf(nbGames)));
            gameIcon.setImageResource(context.getResources().getIdentifier("icon_"+gameUid, "drawable", context.getPackageName()));
            // Any uid containing geo_local shares one frame color named geo_local_background_dark,
            // while other uids map to their own uid followed by _background_dark.
            String colorFilterId = gameUid.contains("geo_local") ? "geo_local" : gameUid;
            colorFilterId += "_background_dark";
            final String aux = colorFilterId;
            int colorId = context.getResources().getIdentifier(aux, "color", context.getPackageName());
            Log.e("colorFilterId", gameUid.contains("geo_local") ? "geo_local" : colorFilterId);
            // PorterDuff SRC draws the filter color in place of the drawable's own pixels, so the
            // frame shows the flat game color rather than a blend.
            gameFrame.getBackground().setColorFilter(context.getResources().getColor(colorId), PorterDuff.Mode.SRC);

            // Ranks 1 to 3 select the drawables ic_top_1 to ic_top_3; INVISIBLE rather than GONE
            // keeps the badge's space, so rows without a rank keep the same layout.
            if (rank >= 0)
            {
                iconTop.setVisibility(View.VISIBLE);
                int iconTopId = context.getResources().getIdentifier("ic_top_"+rank,"drawable", context.getPackageName());
                iconTop.setImageResource(iconTopId);
            } else {
                iconTop.setVisibility(View.INVISIBLE);
            }
        }

    }
}
