/*
 * Drives the word search board, drawing one cell per letter of a GridOfWords and sending each tap
 * on a cell back to that model. The adapter holds no selection state of its own: after a tap it
 * asks the model which cells changed and rebinds them. Bind calls then read the model's colors and
 * flags again. After each tap it also updates the activity's word counter and clears its
 * current-word label. Once the model reports the game finished, binding tells the activity once
 * and then leaves every cell without a click listener.
 */
package com.teltano.games.legacy.games.wordsearch.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.wordsearch.activities.WordSearchActivity;
import com.teltano.games.legacy.games.wordsearch.models.GridOfWords;

import java.util.ArrayList;

public class WordSearchAdapter extends RecyclerView.Adapter<WordSearchAdapter.ViewHolder> {
    int rowHeight;
    GridOfWords gridOfWords;
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Read once from the model at construction, so the "found / total" counter always shows the
     * same total.
     */
    int totalWordToFind;

    public WordSearchAdapter(Context context, Activity activity, GridOfWords gridOfWords, int rowHeight) {

        this.activity = activity;
        this.context = context;
        this.gridOfWords = gridOfWords;
        this.inflater = LayoutInflater.from(context);
        this.rowHeight = rowHeight;
        totalWordToFind = gridOfWords.getTotalWordsToFind();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.grid_cell_word_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WordSearchAdapter.ViewHolder holder, int position) {
        // The adapter position is the row-major index into the grid, matching the position
        // getLetterFromPosition takes.
        GridOfWords.Letter letter = gridOfWords.getLetterFromPosition(position);

        GradientDrawable shape = new GradientDrawable();

        // A color of 0 means the letter belongs to no found word yet, so the shape keeps no fill.
        if (letter.getBackgroundColor() != 0) {
            shape.setColor(letter.getBackgroundColor());
        }
        shape.setCornerRadius(5);

        TextView textView = holder.textView;
        textView.setText(letter.getLetter().toString().toUpperCase());
        if (letter.getBackgroundColor() != 0 && !letter.isSelected()) {
            textView.setBackground(shape);
        } else if (letter.isSelected()) {
            shape.setStroke(2, Color.BLACK);
        }
        textView.setBackground(shape);

        // Only the first bind after the last word is found takes this branch. Clearing the
        // finished flag and setting hasToBeCorrected makes every later bind go to the next branch,
        // so onGameFinished runs once.
        if (gridOfWords.isFinished() && !gridOfWords.getHasToBeCorrected()) {
            gridOfWords.setFinished(false);
            WordSearchActivity wordSearchActivity = (WordSearchActivity) activity;
            wordSearchActivity.onGameFinished();
            gridOfWords.setHasToBeCorrected(true);
        } else if (gridOfWords.getHasToBeCorrected()) {
            // Once the grid is finished or corrected, cells stop taking taps.
            textView.setOnClickListener(null);

        } else {
            textView.setOnClickListener(view -> {
                // The returned positions belong to letters that just lost their selection. They
                // must be redrawn so their outline goes away. The result is null when nothing was
                // dropped.
                ArrayList<Integer> coloredLetters = gridOfWords.letterSelected(position, context);
                if (coloredLetters != null) {
                    for (Integer index : coloredLetters) {
                        notifyItemChanged(index);
                    }
                }
                // Currently selected letters are redrawn as well, which also recolors them after
                // checkWord has filled a found word.
                for (GridOfWords.Letter letterSelected : gridOfWords.getLettersSelected()) {
                    notifyItemChanged(letterSelected.getPosition());
                }

                if (gridOfWords.isFound()) {
                    // Resetting right after a match starts an empty selection, so the next tap
                    // begins a new word.
                    gridOfWords.resetSelection();
                    int wordsLeft = gridOfWords.getNbWordsLeft();
                    if (wordsLeft != 0) {
                        // The count picks the plural form and also fills the message, e.g. 3 gives
                        // the form for three remaining words.
                        String valueMessage = context.getResources().getQuantityString(R.plurals.remaining_words, wordsLeft, wordsLeft);
                        Toast.makeText(context, valueMessage, Toast.LENGTH_SHORT).show();
                    }
                    ((TextView) activity.findViewById(R.id.word_counter)).setText(gridOfWords.getNbWordsFound() + " / " + totalWordToFind);
                    ((TextView) activity.findViewById(R.id.word_to_find)).setText("");
                }
            });


        }

    }

    @Override
    public int getItemCount() {
        // One cell per letter, so the item count equals rows times columns.
        return gridOfWords.getNbLetters();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.caseCellWordSearch);
            // Each cell is forced to the row height passed in, so the grid rows fill the space the
            // activity measured.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setPadding(2, 2, 2, 2);
            textView = (TextView) itemView.findViewById(R.id.wordSearchTv);
        }
    }
}
