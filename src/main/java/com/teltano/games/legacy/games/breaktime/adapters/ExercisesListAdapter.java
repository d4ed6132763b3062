/*
 * Shows exercises as parallel icon and label lists and forwards row taps, by position, to an
 * optional ItemClickListener. The selected row is tinted with the current game's dark background
 * color and every other row with its normal button color. Both colors come from Game.currentGame,
 * which therefore must be set before rows bind. selectItem moves the highlight and rebinds all
 * rows.
 */
package com.teltano.games.legacy.games.breaktime.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.brimevel.tools.Tools;

import java.util.List;

public class ExercisesListAdapter extends RecyclerView.Adapter<ExercisesListAdapter.GameViewHolder> {
    private List<Drawable> tabExercisesDrawable;
    private List<String> tabExercisesLabels;
    private Context context;
    /**
     * Zero-based index of the highlighted row; both constructors start it at 0, so the first row
     * is highlighted until selectItem is called.
     */
    private int selected;
    private ItemClickListener mItemClickListener;

    public ExercisesListAdapter(Context context, List<Drawable> tabExercisesDrawable, List<String> tabExercisesLabels, ItemClickListener mItemClickListener) {
        this.context = context;
        this.tabExercisesDrawable = tabExercisesDrawable;
        this.tabExercisesLabels = tabExercisesLabels;
        this.mItemClickListener = mItemClickListener;
        // Copies no list; the adapter reads the caller's lists directly on every bind.
        selected = 0;
    }

    public ExercisesListAdapter(Context context, List<Drawable> tabExercisesDrawable, List<String> tabExercisesLabels) {
        this.context = context;
        this.tabExercisesDrawable = tabExercisesDrawable;
        this.tabExercisesLabels = tabExercisesLabels;
        selected = 0;
    }

    public void selectItem(int selected) {
        this.selected = selected;
        // Rebinds every row so the previous selection loses its dark color too.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.exercises_list_item, parent, false);
        return new GameViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        // Icons and labels are paired by index; a shorter icon list than label list fails here.
        Drawable exercise = tabExercisesDrawable.get(position);
        String exerciseName = tabExercisesLabels.get(position);

        if (position == selected) {
            holder.exerciseListLayout.setBackgroundColor((Tools.getColor(context, Game.currentGame.colorGameBackgroundDarkId)));
        } else {
            holder.exerciseListLayout.setBackgroundColor((Tools.getColor(context, Game.currentGame.colorGameButtonNormalId)));
        }

        holder.bind(exercise, exerciseName);

        // The three-argument constructor leaves the listener unset
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                // The position passed on is the one captured when this row was bound, the same
                // index used for its icon and label.
                mItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is taken from the labels, so the icon list must have at least as many entries.
        return tabExercisesLabels.size();
    }

    public interface ItemClickListener {
        /**
         * Receives the zero-based index of the tapped row.
         */
        void onItemClick(int itemKey);
    }


    class GameViewHolder extends RecyclerView.ViewHolder {
        private ImageView exerciseImageView;
        private TextView exerciseName;
        private final View view;
        private ConstraintLayout exerciseListLayout;

        public GameViewHolder(@NonNull View view) {
            super(view);
            exerciseListLayout = (ConstraintLayout) view.findViewById(R.id.exercise_layout);
            this.view = view;
            exerciseImageView = view.findViewById(R.id.exercise_icon);
            exerciseName = view.findViewById(R.id.exercise_name);
        }

        public void bind(Drawable exercise, String exerciseName) {
            // The typeface is created from the asset file on every bind, not cached.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/century_gothic_regular.ttf");
            this.exerciseName.setTypeface(font, Typeface.BOLD);
            this.exerciseName.setText(exerciseName);
            exerciseImageView.setImageDrawable(exercise);
        }
    }
}
