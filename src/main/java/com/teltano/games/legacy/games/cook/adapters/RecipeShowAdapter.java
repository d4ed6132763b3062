/*
 * Shows recipe instruction lines as numbered, editable rows backed by a list of Line objects. A
 * row is enabled when its own line or one of the next two lines is active. Enabled rows get a bold
 * orange number and an editable multi-line field, while the others get a grey number and a
 * disabled field. Line text is HTML whose img tags are resolved by the inner ImageGetter into two
 * drawables.
 */
package com.teltano.games.legacy.games.cook.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.games.cook.models.Line;

import java.util.ArrayList;

public class RecipeShowAdapter extends BaseAdapter {

    public static final String TAG = "RecipeShowAdapter";
    private LayoutInflater inflater;
    private ArrayList<Line> items;
    private Context context;

    public RecipeShowAdapter(ArrayList<Line> items, Context context) {

        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        Log.e(TAG, "test"+((Context) context).toString());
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
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {

        Log.d("position", "" + position);
        // position becomes 1-based for the displayed number, so the line itself is read at
        // position - 1; e.g. row 0 reads item 0 and is numbered 1.
        position++;
        Line line = ((Line) getItem(position - 1));

        // The line is activated when one of the two next lines is active
        boolean active = line.isActive();
        // j = 1 and 2 look at the two following items, bounded by the list size; e.g. with 5
        // items, row 3 checks only item 4.
        for (int j = 1; j < 3; j++) {
            if ((position - 1 + j < items.size()) && ((Line) getItem(position - 1 + j)).isActive()) {
                active = true;
            }
        }

        if (view == null) {
            view = inflater.inflate(R.layout.adapter_cook_recipe_show, parent, false);

            view.setTag(R.id.Instruction, view.findViewById(R.id.Instruction));
            view.setTag(R.id.lineNumber, view.findViewById(R.id.lineNumber));
        }

        // Hex form of the colour resource's packed ARGB int, used as the font colour of active
        // line numbers.
        String orange = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.orange_background));
        final EditText text = (EditText) view.getTag(R.id.Instruction);
        final TextView posText = (TextView) view.getTag(R.id.lineNumber);


        if (!active) {
            Log.d("RecipeShowAdapter", "inactive line");
            text.setEnabled(false);
            posText.setText(Html.fromHtml("<font color='#d3d3d3'>" + position + ".</font>"), TextView.BufferType.SPANNABLE);
        } else {
            Log.d("RecipeShowAdapter", "active line");
            text.setEnabled(true);
            // The input type is set only when a row is active, and disabled rows keep whatever
            // type they last had.
            text.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            posText.setText(Html.fromHtml("<b><font color='" + orange + "'>" + position + ".</b></font>"), TextView.BufferType.SPANNABLE);
        }
        // Image tags in the line HTML go through ImageGetter, and no tag handler is passed.
        text.setText(Html.fromHtml((line.getName()), new ImageGetter(), null));
        return view;
    }

    private class ImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String s) {

            int id = 0;
            // Only these two image names map to drawables; any other source returns null.
            if (s.equals("tofind.png")) {
                id = R.drawable.tofind;
            } else if (s.equals("next_to_find.png")) {
                id = R.drawable.next_to_find;
            } else {
                return null;
            }

            Drawable d = context.getResources().getDrawable(id);
            // Bounds are set to the intrinsic size because an image span draws the drawable within
            // its bounds.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

            return d;
        }
    }
}
