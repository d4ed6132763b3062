/*
 * Backs the right grid, which shows the given symbols unscrambled, followed by
 * CascadeActivity.white. It takes no input: views are created disabled and the adapter reports
 * every item as disabled. Image ids are passed to the activity's image loader, so the context must
 * be a CascadeActivity.
 */
package com.teltano.games.legacy.games.cascade.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teltano.games.legacy.games.cascade.activities.CascadeActivity;

public class ListAdapterRight extends BaseAdapter {


    public Context mContext;
    private int[] mThumbIds;
    private static final String TAG = "ListAdapterRight";

    /**
     * Returns the adapter's own array, so changes the caller makes to it are seen by later getView
     * calls.
     */
    public int[] getList() {
        return getmThumbIds();
    }

    public ListAdapterRight(Context context, int[] thumbs) {
        this.mContext = context;
        setmThumbIds(CascadeActivity.concatenate(thumbs, CascadeActivity.white));
    }

    public int getCount() {
        return getmThumbIds().length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }


    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "getView()");
        ImageView imageView;
        if (convertView == null) { // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
            // Each cell is 8 percent of the screen width by 15 percent of its height, via
            // Constants, which must already hold the screen size.
            imageView.setLayoutParams(new AbsListView.LayoutParams(Constants.toWidthRate(8), Constants.toHeightRate(15)));
            imageView.setPadding(0, 0, 0, 0);
            imageView.setEnabled(false);
        } else {
            imageView = (ImageView) convertView;
        }

        ((CascadeActivity) mContext).imageLoader.loadImageSource(mThumbIds[position], imageView);
        return imageView;
    }

    // no item of the list is enabled
    public boolean areAllItemsEnabled(){
        return false;
    }

    // items are never enabled
    public boolean isEnabled(int position){
        return false;
    }

    public int[] getmThumbIds() {
        return mThumbIds;
    }

    public void setmThumbIds(int[] mThumbIds) {
        this.mThumbIds = mThumbIds;
    }
}
