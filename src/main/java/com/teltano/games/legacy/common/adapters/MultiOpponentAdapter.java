/*
 * Feeds a RecyclerView of opponents. The first row stands for all opponents together, and each
 * later row shows one player's pseudo, an intern icon and a badge counting newly received games.
 * The player list and the count map are set from outside through the constructor, updateData and
 * updateBadge, and onBindViewHolder reads both each time a row is bound. Counts are looked up
 * under the key "ALL" for the first row and under the player's pseudo for the others. A click on a
 * holder goes straight to the OnOpponentListener with the clicked adapter position.
 */
package com.teltano.games.legacy.common.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Player;
import com.brimevel.notification.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiOpponentAdapter extends RecyclerView.Adapter<MultiOpponentAdapter.MultiView> {

    private Context ctx;
    private ArrayList<Player> players;
    /**
     * Holds the count of new games for each opponent pseudo, plus the key "ALL" for the combined
     * row. It stays null until updateBadge is first called, and bind treats a null map or a
     * missing key as zero.
     */
    private HashMap<String, Integer> nbReceiveGame;
    private OnOpponentListener onOpponentListener;

    public MultiOpponentAdapter(Context _ctx, ArrayList<Player> _players, OnOpponentListener onOpponentListener) {
        ctx = _ctx;
        players = _players;
        this.onOpponentListener = onOpponentListener;
    }

    public MultiView onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_view, parent, false);

        return new MultiView(v, onOpponentListener, ctx);
    }

    @Override
    public void onBindViewHolder(@NonNull MultiOpponentAdapter.MultiView holder, int position) {

        String opponentName = null;
        int nbNewGames = 0;
        // Holders are reused, so the icon is reset before either branch decides whether to show
        // it.
        holder.internalIcon.setVisibility(View.GONE);

        // Row 0 never reads players.get(0): it always shows the combined label and the "ALL"
        // count, while getItemCount still counts every list entry.
        if (position == 0) {
            holder.opponentName.setText(ctx.getResources().getString(R.string.all_opponent_games));
            if (nbReceiveGame != null && nbReceiveGame.get("ALL") != null) {
                nbNewGames = nbReceiveGame.get("ALL");
            }
            // mutate() gives this row's background its own drawable state, so the tint does not
            // spread to other views sharing the same drawable.
            holder.layoutOpponent.getBackground().mutate().setColorFilter(ctx.getResources().getColor(R.color.multiplayer_tab_legend), PorterDuff.Mode.SRC_ATOP);
        } else {
            // A null player leaves the name null and shows no internal icon.
            if (players.get(position) != null) opponentName = players.get(position).getPseudo();
            holder.opponentName.setText(opponentName);
            // The icon is hidden at the start of each bind and only made visible here for intern
            // players.
            if (players.get(position) != null && players.get(position).isIntern()) holder.internalIcon.setVisibility(View.VISIBLE);
            // The count is taken only when the map holds a non-null value for this pseudo.
            // Otherwise nbNewGames stays 0, so a player absent from the map gets a zero badge.
            if (players.get(position) != null && nbReceiveGame != null && nbReceiveGame.containsKey(players.get(position).getPseudo()) && nbReceiveGame.get(players.get(position).getPseudo()) != null) {
                nbNewGames = nbReceiveGame.get(players.get(position).getPseudo());
            }
        }

        // Runs for every row, so a zero count also refreshes any badge a reused holder showed
        // before.
        holder.badgeView.createOrUpdateNumberBadgeOnView(nbNewGames, holder.badgeLocation, false, 0, 0, false);
    }

    public int getItemCount() {
        return players != null ? players.size() : 0;
    }

    public static class MultiView extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView opponentName;
        ImageView internalIcon;
        RelativeLayout layoutOpponent;
        OnOpponentListener onOpponentListener;
        BadgeView badgeView;
        View badgeLocation;

        public MultiView(@NonNull View itemView, OnOpponentListener onOpponentListener, Context ctx) {
            super(itemView);
            opponentName = itemView.findViewById(R.id.opponentTv);
            internalIcon = itemView.findViewById(R.id.internal_icon);
            layoutOpponent = itemView.findViewById(R.id.layout_opponent);
            badgeLocation = itemView.findViewById(R.id.badgeView);
            this.onOpponentListener = onOpponentListener;
            badgeView = new BadgeView(ctx, layoutOpponent);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Log.d("MultiAdapter", "onClick: " + getAdapterPosition());
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed or rebound, and that value is passed on to the listener unchanged.
            onOpponentListener.onOpponentClick(getAdapterPosition());
        }
    }

    /**
     * A null map is replaced by an empty one, so later binds show zero counts. Neither this method
     * nor updateData calls notifyDataSetChanged, so rows change only when the caller asks the list
     * to redraw.
     */
    public void updateBadge(HashMap<String, Integer> newEvents) {
        if (newEvents == null) {
            nbReceiveGame = new HashMap<>();
        } else {
            nbReceiveGame = newEvents;
        }
    }

    public interface OnOpponentListener {
        void onOpponentClick(int position);
    }

    public void updateData(ArrayList<Player> players) {
        this.players = players;
    }
}
