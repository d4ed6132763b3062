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
        // The library wraps the item in a FancyCoverFlowItemWrapper; here it is returned
        // unwrapped.
        return getCoverFlowItem(position, convertView, parent);
    }
}
