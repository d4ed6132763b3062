/*
 * Shows a list of Word choices, one row per word, with a button carrying the word and a mark image
 * beside it. Rows are recycled by caching the button and image views as tags keyed by their ids on
 * first inflation. The mark follows the word's state, and setData swaps the whole list and asks
 * the view to redraw.
 */
package com.teltano.games.legacy.games.lostpoem.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.lostpoem.models.Word;

import java.util.List;

public class WordShowListAdapter extends BaseAdapter {

    public static final String TAG = "WordShowlistAdapter";
    private List<Word> items;
    private LayoutInflater inflater;

    private Context context;

    public WordShowListAdapter(List<Word> list, Context c) {
        inflater = LayoutInflater.from(c);
        items = list;
        context = c;
        Log.e(TAG, "test" + context.toString());

    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The id is the row index, not anything stored in the word.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Word word = (Word) getItem(position);
        Button wordName = null;
        ImageView imageCheck = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_lostpoem_word, parent, false);
            convertView.setTag(R.id.word_name, convertView.findViewById(R.id.word_name));
            convertView.setTag(R.id.image_check, convertView.findViewById(R.id.image_check));

        }

        imageCheck = (ImageView) convertView.getTag(R.id.image_check);
        wordName = (Button) convertView.getTag(R.id.word_name);
        wordName.setText(word.getName());

        // Wrong is tested first, so a word flagged both wrong and checked shows the wrong mark.
        if (word.isWrong()) {
            imageCheck.setImageResource(R.drawable.wrong_answer);
        } else {
            if (word.isChecked()) {
               imageCheck.setImageResource(R.drawable.right_answer);
            } else {
                // Resource id 0 clears the image, so a recycled row does not keep the mark of the
                // word it showed before.
                imageCheck.setImageResource(0);
            }
        }

        return convertView;
    }

    /**
     * Replaces the list reference rather than copying it; notifyDataSetChanged makes the attached
     * view call getView again for the new items.
     */
    public void setData(List<Word> words) {
        this.items = words;
        notifyDataSetChanged();
    }

}
