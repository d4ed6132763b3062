/*
 * Supplies an adapter view with one row per player, showing the name. When enabled at
 * construction, each row also shows the score, a progress bar and a background chosen by the last
 * answer. The adapter owns a copy of the player collection, which updateData replaces. The bar is
 * scaled by the question total passed to updateNumberOfMaxGameQuestions.
 */
package com.teltano.games.legacy.games;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.person.model.PersonInfo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * To show the content of players lists, and also the current score there
 */
public class PlayersListAdapter extends BaseAdapter {

    public final static String TAG = "playersListAdapter";

    private LayoutInflater inflater;
    private boolean showScore;
    private ArrayList<PersonInfo> items;
    private Context context;
    private int maxGameQuestions;

    public PlayersListAdapter(Collection<PersonInfo> data, Context context) {
        this(data, context, false);
    }

    public PlayersListAdapter(Collection<PersonInfo> data, Context context, boolean showScore) {
        inflater = LayoutInflater.from(context);
        // Copied, so later changes to the caller's collection appear only after updateData.
        this.items = new ArrayList<>(data);
        this.context = context;
        this.showScore = showScore;
        this.maxGameQuestions = 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonInfo rowData = (PersonInfo) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_show_profile, parent, false); // Creation de la vue
            // The name view is cached in the row's tag under its own id, so recycled rows skip
            // that lookup; the score views are still looked up on every bind.
            convertView.setTag(R.id.playerName, convertView.findViewById(R.id.playerName));
        }
        TextView textView = (TextView) convertView.getTag(R.id.playerName);
        if (null != rowData) {
            textView.setText(rowData.getPerson().getName());

            if(showScore) {
                ((RelativeLayout) convertView.findViewById(R.id.player_adapter_score_wrapper)).setVisibility(View.VISIBLE);
                ((RelativeLayout) convertView.findViewById(R.id.player_adapter_score_wrapper)).setBackground(getCurrentScoreDrawableForPlayer(rowData));
                ((TextView) convertView.findViewById(R.id.player_adapter_score)).setText(Integer.toString(rowData.getScore()));
                ((ImageView)convertView.findViewById(R.id.player_adapter_icon)).setVisibility(View.GONE);
                ProgressBar progressBar = convertView.findViewById(R.id.player_adapter_score_bar);
                // Score as a percentage of maxGameQuestions, for example 3 of 10 gives 30. While
                // the maximum is still 0, the float division gives Infinity (cast to
                // Integer.MAX_VALUE) for a positive score, or NaN (cast to 0) for a score of 0.
                progressBar.setProgress((int) (rowData.getScore() * 100f / this.maxGameQuestions));
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private Drawable getCurrentScoreDrawableForPlayer(PersonInfo personInfo) {
        int drawableId = R.drawable.score_neutral;
        // Success is checked before failure; when neither holds, the background stays neutral.
        if(personInfo.isLastAnswerSuccessful()) {
            drawableId = R.drawable.score_success;
        } else if (personInfo.isLastAnswerFailure()) {
            drawableId = R.drawable.score_failure;
        }
        return ContextCompat.getDrawable(context, drawableId);
    }

    public void updateData(Collection<PersonInfo> playerSelectedIterable) {
        this.items = new ArrayList<>(playerSelectedIterable);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so the bars use the new total only on the next redraw.
     */
    public void updateNumberOfMaxGameQuestions(int maxGameQuestions)  // This is used to calculate the progress bar length
    {
        this.maxGameQuestions = maxGameQuestions;
    }
}
