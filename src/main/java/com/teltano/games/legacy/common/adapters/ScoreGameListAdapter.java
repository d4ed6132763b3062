/*
 * Lists games, given as name strings, in a RecyclerView and highlights one selected row. Each
 * row's title, icon and frame color are found at bind time by building resource names from the
 * lowercased game name and looking them up with getIdentifier. selectItem and setData change the
 * state and redraw every row. A click on a row is passed to the OnItemClickListener with the
 * position the row was bound at.
 */
package com.teltano.games.legacy.common.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;

import java.util.ArrayList;

public class ScoreGameListAdapter extends RecyclerView.Adapter<ScoreGameListAdapter.GameViewHolder> {
	private static final String TAG = "ScoreGameListAdapter";

	ArrayList<String> tabGames;
	Context context;
	/**
	 * Position of the highlighted row. It starts at 0, so the first game is highlighted until
	 * selectItem is called.
	 */
	int selected;
	private OnItemClickListener itemClickListener;
	/**
	 * Read from a string resource. Boolean.parseBoolean yields true only for the text "true" in
	 * any letter case; any other value keeps the framed default icon.
	 */
	boolean useSpecificIcon;

	public ScoreGameListAdapter(Context context, ArrayList<String> games) {
		this.context = context;
		tabGames = games;
		selected = 0;
		useSpecificIcon = Boolean.parseBoolean(context.getResources().getString(R.string.daily_game_specific_icon));
	}

	@Override
	public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.score_game_list_item, parent, false);
		return new GameViewHolder(v);
	}

	@Override
	public void onBindViewHolder(GameViewHolder holder, final int position) {
		String game = tabGames.get(position);

		// Display the game's name.
		int gameTitleName = context.getResources().getIdentifier("title_game_" + game.toLowerCase(), "string", context.getPackageName());
		holder.gameName.setText(gameTitleName);
		// The position is captured when the row is bound. selectItem and setData rebind all rows,
		// so the captured values follow those changes.
		holder.setItemClickListener(position, itemClickListener);

		int gameSpecificIcon = context.getResources().getIdentifier("icon_" + game.toLowerCase(), "drawable", context.getPackageName());
		// getIdentifier returns 0 when no such drawable exists, so the specific icon is used only
		// when the resource flag is on and the icon resource is present.
		if (useSpecificIcon && gameSpecificIcon != 0) {
			// Use the game's specific icon.
			holder.gameFrame.setVisibility(View.INVISIBLE);
			holder.gameIcon.setImageResource(gameSpecificIcon);
			// Clears the white circle that a reused holder may still have from the framed branch.
			holder.gameIcon.setBackground(null);
		} else {
			// Use a colored frame and the game's default icon.
			// Display the color surrounding the game's icon.
			int colorGame = context.getResources().getIdentifier(game.toLowerCase() + "_background_dark", "color", context.getPackageName());
			holder.gameFrame.getBackground().setColorFilter(context.getResources().getColor(colorGame), PorterDuff.Mode.SRC);
			holder.gameFrame.setVisibility(View.VISIBLE);

			// Display the game's icon.
			int icon = context.getResources().getIdentifier("icon_" + game.toLowerCase(), "drawable", context.getPackageName());
			holder.gameIcon.setImageResource(icon);
			holder.gameIcon.setBackgroundResource(R.drawable.circle_white);
			holder.gameIcon.setVisibility(View.VISIBLE);
		}

		// Highlight the selected game.
		holder.gameListLayout.setBackgroundResource((position == selected ? R.color.stats_color_dark : R.color.stats_color));
		holder.gameName.setTextColor(context.getResources().getColor((position == selected ? R.color.white : R.color.black)));
	}

	@Override
	public int getItemCount() {
		return tabGames.size();
	}

	/**
	 * Redraws every row, because both the old and the new highlighted row need rebinding.
	 */
	public void selectItem(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	public void setData(ArrayList<String> games) {
		tabGames = games;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public static class GameViewHolder extends RecyclerView.ViewHolder {
		public ImageView gameIcon;
		public ImageView gameFrame;
		public TextView gameName;
		public View gameListLayout;

		public GameViewHolder(View itemView) {
			super(itemView);

			gameIcon = itemView.findViewById(R.id.game_icon);
			gameName = itemView.findViewById(R.id.game_name);
			gameListLayout = itemView.findViewById(R.id.game_list_layout);
			gameFrame = itemView.findViewById(R.id.game_border);
		}

		public void setItemClickListener(final int position, final OnItemClickListener listener) {
			gameListLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) listener.onItemClick(position);
				}
			});
		}
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
