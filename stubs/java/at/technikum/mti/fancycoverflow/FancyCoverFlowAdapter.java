// Stand-in for FancyCoverFlow's FancyCoverFlowAdapter: a BaseAdapter whose item views come from
// getCoverFlowItem.
package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCoverFlowItem(position, convertView, parent);
    }

    /**
     * Called by the screen when it closes. This adapter keeps no bitmaps of its own: the item
     * images belong to the screen's ImageLoader, which the screen recycles right after.
     */
    public void recycleItemBitmaps() {
    }
}
