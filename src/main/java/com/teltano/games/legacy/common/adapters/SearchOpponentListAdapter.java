/*
 * Backs a list view of players from which one opponent is chosen. Each row shows a pseudo, a
 * tinted house icon for intern players and a check mark on the selected row. The selection is held
 * as both the chosen Player and its index: setSelection updates them, and getView shows the check
 * only when both match the row. Row views are recycled through a ViewHolderItem stored in each
 * view's tag.
 */
package com.teltano.games.legacy.common.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.Player;

public class SearchOpponentListAdapter extends ArrayAdapter {
    private static String TAG = "SearchOpponentListAdapter";
    /**
     * Null means no opponent is chosen; callers read it through getOpponentSelected.
     */
    private Player opponentSelected;
    private int opponentSelectedIndex;
    private Player[] players;


    public SearchOpponentListAdapter(Context context, Player[] players) {
        super(context, R.layout.row_search_opponent_list,  Player.getPlayersPseudos(players));
        this.players = players;
    }

    public void setSelection(int newSelection) {
        // Choosing the same player again, matched by server id, clears the choice, and -1 clears
        // it too; any other index selects that player. For example, selecting index 2 twice leaves
        // null with index 2 stored, so no row shows the check.
        opponentSelected = (newSelection != -1 && opponentSelected != null && opponentSelected.getServerId() == players[newSelection].getServerId()) ? null : (newSelection != -1) ? players[newSelection] : null;
        opponentSelectedIndex = newSelection;
    }

    @Override
    public int getCount() {
        // The count comes from the players array, not from the pseudo list given to the
        // superclass.
        return players.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolderItem viewHolderItem;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = mInflater.inflate(R.layout.row_search_opponent_list, parent, false);

            viewHolderItem = new ViewHolderItem();

            viewHolderItem.labelTv = v.findViewById(R.id.labelTv);
            viewHolderItem.iconIv = v.findViewById(R.id.iconIv);
            viewHolderItem.internHouse = v.findViewById(R.id.houseIm);
            v.setTag(viewHolderItem);

        } else {
            viewHolderItem = (ViewHolderItem) v.getTag();
        }

        String pseudo = players[position] != null ? players[position].getPseudo() : null;
        viewHolderItem.labelTv.setText(pseudo);
        if(players[position] != null && players[position].isIntern()) {
            // The tint uses the current game's background color, and mutate() keeps it off other
            // views sharing the drawable.
            viewHolderItem.internHouse.getBackground().mutate().setColorFilter(getContext().getResources().getColor(Game.currentGame.colorGameBackgroundId), PorterDuff.Mode.SRC_ATOP);
            viewHolderItem.internHouse.setVisibility(View.VISIBLE);
        }else viewHolderItem.internHouse.setVisibility(View.GONE);
        if (opponentSelected != null && opponentSelectedIndex == position) {
            viewHolderItem.iconIv.setImageResource(R.drawable.right_answer);
        } else {
            // Resource 0 clears the image, which removes a check left on a recycled view.
            viewHolderItem.iconIv.setImageResource(0);
        }

        return (v);
    }

    private static class ViewHolderItem {
        private TextView labelTv;
        private ImageView iconIv;
        private ImageView internHouse;
    }

    public Player getOpponentSelected() {
        return opponentSelected;
    }

    /**
     * Sets the player without touching the stored index, so the check appears only on a row whose
     * index already matches.
     */
    public void setOpponent(Player opponentSelected) {
        this.opponentSelected  = opponentSelected;
    }

    public void updateData(Player[] players){
        this.players = players;

    }
}
