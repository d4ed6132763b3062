/*
 * Shows the multiplayer games as clickable rows from a list of game mnemonics. onBindViewHolder
 * builds resource names from the lowercase mnemonic to find the title and icon, and passes the
 * upper-case mnemonic to Game for the background color. Each MultiView is its row's click listener
 * and forwards the current adapter position to the OnGameMultiListener given to the adapter.
 */
package com.teltano.games.legacy.common.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.brimevel.tools.Tools;

import java.util.ArrayList;

public class MultiGameAdapter extends RecyclerView.Adapter<MultiGameAdapter.MultiView> {
    private ArrayList<String> gameMultiMnemo;
    private Context ctx;
    private MultiGameAdapter.OnGameMultiListener onGameMultiListener;

    public MultiGameAdapter(Context ctx, ArrayList<String> games, MultiGameAdapter.OnGameMultiListener onGameMultiListener) {
        this.ctx = ctx;
        this.gameMultiMnemo = games;
        this.onGameMultiListener = onGameMultiListener;
    }

    @NonNull
    @Override
    public MultiView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_game_multi_view, parent, false);
        return new MultiView(view, onGameMultiListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MultiView holder, int position) {

        String mnemo = gameMultiMnemo.get(position).toUpperCase();
        // Line breaks in the title become spaces so it fits on one line; a title "Word\nSearch"
        // becomes "word search" before Tools.capitalize is applied.
        String gameMultiName = ctx.getString(ctx.getResources().getIdentifier("title_game_"+mnemo.toLowerCase(),"string", ctx.getPackageName())).replace("\n", " ");
        holder.gameMultiName.setText(Tools.capitalize(gameMultiName.toLowerCase()));
        int gameMultiImage = ctx.getResources().getIdentifier("icon_"+mnemo.toLowerCase(),"drawable",ctx.getPackageName());
        holder.gameMultiImage.setImageResource(gameMultiImage);
        // Game is queried with the upper-case mnemonic, whereas the resource names above use
        // lowercase.
        int colorGameBackgroundId = Game.getGameByMnemo(mnemo).colorGameBackgroundId;
        holder.gameMultiImage.setBackgroundResource(colorGameBackgroundId);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return gameMultiMnemo != null ? gameMultiMnemo.size() : 0;
    }

    public interface OnGameMultiListener {
        /**
         * Receives the clicked adapter position; a ClassNotFoundException it throws is caught and
         * printed by MultiView.
         */
        void onGameMultiClick(int pos) throws ClassNotFoundException;
    }

    public static class MultiView extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView gameMultiName;
        ImageView gameMultiImage;
        LinearLayout layoutGame;

        MultiGameAdapter.OnGameMultiListener onGameMultiListener;
        public MultiView(@NonNull View itemView, MultiGameAdapter.OnGameMultiListener onGameMultiListener) {
            super(itemView);
            gameMultiName = itemView.findViewById(R.id.gameTv);
            gameMultiImage = itemView.findViewById(R.id.gameImage);
            layoutGame = itemView.findViewById(R.id.layout_game_multi);
            this.onGameMultiListener = onGameMultiListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d("MultiAdapter", "onClick: "+getAdapterPosition());
            try {
                // getAdapterPosition gives the row's position at click time, which is NO_POSITION
                // (-1) while the adapter is updating; it is passed on unchanged.
                onGameMultiListener.onGameMultiClick(getAdapterPosition());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
