/*
 * Shows one row for each entry of Trophy.gamesTrophy, each row a TrophyForGameView built in code
 * rather than inflated from a layout. Each bind passes the row's trophy and a background color
 * chosen by whether the row position is even or odd.
 */
package com.teltano.games.legacy.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Trophy;
import com.teltano.games.legacy.common.utils.TrophyForGameView;

/**
 * This class is the adapter for the RecyclerView used to display trophies.
 */
public class TrophyAdapter extends RecyclerView.Adapter<TrophyAdapter.TrophyViewHolder> {
	private final static String TAG = "TrophyAdapter";
	public Context context;

	public static class TrophyViewHolder extends RecyclerView.ViewHolder {
		TrophyForGameView trophyForGameView;

		public TrophyViewHolder(View itemView) {
			super(itemView);

			trophyForGameView = (TrophyForGameView) itemView;
			// The view is created in code with no parent, so it is given RecyclerView layout
			// params that fill the width.
			trophyForGameView.setLayoutParams(new RecyclerView.LayoutParams(
					RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT));
		}

		void display(int position) {
			// Apply background colors alternatively.
			int backgroundColorId;

			// Even positions get trophy_column_background_alternative and odd positions get
			// trophy_column_background, so position 3 gets the latter.
			if (position % 2 == 0) {
				backgroundColorId = R.color.trophy_column_background_alternative;
				if (position % 2 == 1) {
					backgroundColorId = R.color.trophy_column_background;
				}
			} else {
				backgroundColorId = 0;
				if (position % 2 == 1) {
					backgroundColorId = R.color.trophy_column_background;
				}
			}

			// The position indexes Trophy.gamesTrophy directly, the same array that getItemCount
			// measures.
			trophyForGameView.configure(Trophy.gamesTrophy[position], backgroundColorId);
		}
	}

	public TrophyAdapter(Context context) {
		this.context = context;
	}


	@Override
	public TrophyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new TrophyViewHolder(new TrophyForGameView(context));
	}

	@Override
	public void onBindViewHolder(TrophyViewHolder viewHolder, final int position) {
		viewHolder.display(position);
	}

	@Override
	public int getItemCount() {
		return Trophy.gamesTrophy.length;
	}
}
