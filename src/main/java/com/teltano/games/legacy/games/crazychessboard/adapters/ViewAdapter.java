/*
 * Supplies a fixed number of identical square views to an AdapterView, each viewSize by viewSize
 * pixels with the same background drawable. Items carry no data: getItem returns the position
 * itself and every id is 0.
 */
package com.teltano.games.legacy.games.crazychessboard.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class ViewAdapter extends BaseAdapter {

    private Context mContext;
    private int viewSize;
    private int nbViews;
    private int viewDrawable;

    public ViewAdapter(Context context, int viewSize, int nbViews, int viewDrawable) {
        mContext = context;
        this.viewSize = viewSize;
        this.viewDrawable = viewDrawable;
        this.nbViews = nbViews;
    }

    @Override
    public int getCount() {
        return nbViews;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;

        // A view is built only when no recycled one is passed in. A recycled convertView is
        // returned as it is, since all items look alike.
        if (convertView == null)
        {
            view = new View(mContext);
            view.setLayoutParams(new AbsListView.LayoutParams(viewSize, viewSize));
            view.setBackgroundResource(viewDrawable);
        } else {
            view = convertView;
        }

        return view;
    }
}
