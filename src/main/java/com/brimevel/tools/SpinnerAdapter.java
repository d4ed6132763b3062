/*
 * Wraps a string array so that position 0 serves as a hint in a Spinner. isEnabled stops the hint
 * from being picked in the drop-down. Both view methods fade the hint row, and getDropDownView
 * reads the spinner's current selection to choose the typeface.
 */
package com.brimevel.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Adapter for a form spinner whose first entry is a hint, not a choice: the hint shows faded and
 * cannot be picked from the list, and the list marks the entry currently selected in the spinner.
 * The item layout must have a TextView as its root.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    private static final float HINT_ALPHA = 0.5f;
    private final Spinner spinner;

    public SpinnerAdapter(Context context, int itemLayoutId, String[] items, Spinner spinner) {
        super(context, itemLayoutId, items);
        // One layout serves both the closed spinner and the drop-down rows.
        setDropDownViewResource(itemLayoutId);
        this.spinner = spinner;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Alpha is set in both branches because a recycled view may come from the faded hint row.
        view.setAlpha(position == 0 ? HINT_ALPHA : 1f);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        view.setAlpha(position == 0 ? HINT_ALPHA : 1f);
        if (view instanceof TextView) {
            // Typeface is set on every call for the same recycling reason; with a null spinner
            // every row stays normal weight.
            boolean selected = spinner != null && spinner.getSelectedItemPosition() == position;
            ((TextView) view).setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        return view;
    }
}
