/*
 * Displays a choreography as two parallel lists, move icons and move labels, and highlights the
 * row at currentMove with a darker background. Colors are looked up by name from the game string:
 * "<game>_background_dark" for the current move and "<game>_background" for the others. Changing
 * the current move, the game or the icons triggers a full rebind of every row.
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
import com.brimevel.tools.Tools;

import java.util.List;

public class ChoregraphyAdapter  extends RecyclerView.Adapter<ChoregraphyAdapter.ChoregraphyViewHolder> {
    /**
     * The item count comes from this list, while labels are read at the same index, so
     * tabMoveLabels must be at least as long.
     */
    private List<Drawable> tabMoveDrawable;
    private List<String> tabMoveLabels;
    private Context context;
    /**
     * Zero-based index of the highlighted move; it starts at 0, so the first row is dark until
     * changeCurrentMove is called.
     */
    private int currentMove;
    private String game;

    public ChoregraphyAdapter(Context context, List<Drawable> tabMoveDrawable, List<String> tabMoveLabels, String game) {
        this.context = context;
        this.tabMoveDrawable = tabMoveDrawable;
        this.tabMoveLabels = tabMoveLabels;
        this.game = game;
        currentMove = 0;
    }

    /**
     * A value outside the list range leaves every row with the normal background.
     */
    public void changeCurrentMove(int currentMove) {
        this.currentMove = currentMove;
        notifyDataSetChanged();
    }

    /**
     * The new prefix must have both "_background" and "_background_dark" color resources for the
     * lookups in onBindViewHolder.
     */
    public void changeBackground(String game) {
        this.game = game;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChoregraphyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.exercises_list_item, parent, false);
        return new ChoregraphyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChoregraphyViewHolder holder, int position) {
        Drawable moveIcon = tabMoveDrawable.get(position);
        String moveName = tabMoveLabels.get(position);

        if (position == currentMove) {
            // For example, if game is "x" and position equals currentMove, the color named
            // "x_background_dark" is used.
            holder.choregraphyListLayout.setBackgroundColor(Tools.getColor(context, game + "_background_dark"));
        } else {
            holder.choregraphyListLayout.setBackgroundColor(Tools.getColor(context, game + "_background"));
        }
        holder.bind(moveIcon, moveName);
    }

    @Override
    public int getItemCount() {
        return tabMoveDrawable.size();
    }

    /**
     * Only the icons are replaced; the labels stay as they were, so the new list must not be
     * longer than tabMoveLabels.
     */
    public void update(List<Drawable> newData) {
        tabMoveDrawable = newData;
        notifyDataSetChanged();
    }

    class ChoregraphyViewHolder extends RecyclerView.ViewHolder {
        private ImageView moveItem;
        private TextView moveName;
        private final View view;
        private ConstraintLayout choregraphyListLayout;

        public ChoregraphyViewHolder(@NonNull View view) {
            super(view);
            choregraphyListLayout = (ConstraintLayout) view.findViewById(R.id.exercise_layout);
            this.view = view;
            moveItem = view.findViewById(R.id.exercise_icon);
            moveName = view.findViewById(R.id.exercise_name);
        }

        public void bind(Drawable exercise, String moveName) {
            // The font is created from assets again each time a row binds.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/century_gothic_regular.ttf");
            this.moveName.setTypeface(font, Typeface.BOLD);
            this.moveName.setText(moveName);
            moveItem.setImageDrawable(exercise);
        }
    }
}
