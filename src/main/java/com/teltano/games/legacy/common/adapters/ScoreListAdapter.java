/*
 * Binds a list of result entries to score rows for one game. Each bind reads the saved account to
 * decide whether the player's pseudo and avatar are shown. It takes the maximum score for the
 * result's level from ScoreManager.maxScoreByLevel and shows an award when the points reach that
 * maximum. The score and difficulty line is hidden for Game.BREAK_TIME, and refreshListResults
 * swaps both the results and the game before redrawing the list.
 */
package com.teltano.games.legacy.common.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.common.models.ResultElement;
import com.teltano.games.legacy.common.models.ScoreManager;
import com.teltano.games.legacy.common.utils.Tools;
import com.teltano.stimart.common.models.Person;
import com.brimevel.account.Account;

import java.util.List;

/**
 * This class is the adapter for the RecyclerView used to display player's score items.
 */


public class ScoreListAdapter extends RecyclerView.Adapter<ScoreListAdapter.ViewHolder> {
	Context context;
	List<ResultElement> resultElements;
	Game game;


	private static final String TAG = "ScoreListAdapter";

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView pseudo;
		public ImageView icon;
		public TextView score;
		public TextView time;
		public TextView date;
		public TextView difficulty;
		public ImageView award;

		public View containerProfile;
		public View containerScore;

		public ViewHolder(View itemView) {
			super(itemView);
			pseudo = itemView.findViewById(R.id.pseudo);
			icon = itemView.findViewById(R.id.icon);
			difficulty = itemView.findViewById(R.id.difficulty);
			date = itemView.findViewById(R.id.date);
			score = itemView.findViewById(R.id.score);
			time = itemView.findViewById(R.id.time);
			award = itemView.findViewById(R.id.award);

			containerProfile = itemView.findViewById(R.id.container_profile);
			containerScore = itemView.findViewById(R.id.score_layout);
		}
	}

	public ScoreListAdapter(Context context, List<ResultElement> results, Game game) {
		resultElements = results;
		this.context = context;
		this.game = game;
	}

	@Override
	public ScoreListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.score_list_item, parent, false);
		return new ScoreListAdapter.ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ScoreListAdapter.ViewHolder holder, final int position) {
		ResultElement resultElement = resultElements.get(position);

		// The account is loaded from default shared preferences on every bind, so a change takes
		// effect on the next bind.
		Account account = Account.loadAccount(PreferenceManager.getDefaultSharedPreferences(context));
		// The profile block is shown only for a home account or when the current person is an
		// animator; otherwise the pseudo and avatar are hidden.
		if (account.isHome() || Person.currentPerson.isAnimator()) {
			holder.pseudo.setVisibility(View.VISIBLE);
			holder.containerProfile.setVisibility(View.VISIBLE);
			holder.pseudo.setText(resultElement.getPseudo());
			if (resultElement.getIcon() != null) {
				holder.icon.setVisibility(View.VISIBLE);
				String iconName = resultElement.getIcon();
				// The icon string is used directly as a drawable name. A name with no matching
				// resource gives 0 and falls back to the default avatar.
				int img = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
				if (img == 0) {
					img = R.drawable.avatar_default;
				}
				holder.icon.setImageResource(img);
			} else {
				holder.icon.setImageResource(R.drawable.avatar_default);
			}
		} else {
			holder.pseudo.setVisibility(View.GONE);
			holder.containerProfile.setVisibility(View.GONE);
		}

		int numLevel = resultElement.getLevel();
		// Levels count from 1, so level 3 reads index 2. A level of 0 or less uses the last entry
		// of the table.
		int maxScore = (numLevel > 0) ? ScoreManager.maxScoreByLevel[numLevel - 1] : ScoreManager.maxScoreByLevel[ScoreManager.maxScoreByLevel.length - 1];

		// Uses integer division: with a maximum of 100, 100 points gives 1 and shows the award,
		// while 99 points gives 0 and hides it.
		boolean perfectScore = resultElement.getPoints() / maxScore == 1;

		if (perfectScore) {
			holder.award.setVisibility(View.VISIBLE);
		} else {
			holder.award.setVisibility(View.GONE);
		}

		if (game != Game.BREAK_TIME) {
			String scoreString = resultElement.getPoints() + " / " + maxScore;

			holder.score.setText(scoreString);
			holder.containerScore.setVisibility(View.VISIBLE);

			// Tools.getLevelString receives the level made zero-based, so level 1 is passed as 0.
			holder.difficulty.setText(Tools.getLevelString(context, resultElement.getLevel() - 1));
			holder.difficulty.setVisibility(View.VISIBLE);
		} else {
			// Break time results show only the date and the time.
			holder.containerScore.setVisibility(View.GONE);
			holder.difficulty.setVisibility(View.GONE);
		}
		holder.date.setText(resultElement.getDate());
		holder.time.setText(resultElement.getTimeAsString());
	}


	@Override
	public int getItemCount() {
		Log.e(TAG, "getItemCount : " + resultElements.size());
		return resultElements.size();
	}


	/**
	 * Both values are replaced before the redraw, so the rebind sees the new results and the new
	 * game together.
	 */
	public void refreshListResults(List<ResultElement> newResultElements, Game newGame) {
		resultElements = newResultElements;
		game = newGame;
		notifyDataSetChanged();
	}
}
