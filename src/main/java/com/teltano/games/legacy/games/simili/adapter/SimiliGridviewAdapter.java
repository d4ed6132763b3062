/*
 * Supplies a grid with one image cell per drawable resource id in a list. getView inflates a cell
 * layout or reuses a recycled one. On every call it sets the padding, square size, background and
 * image again, so a recycled cell never keeps another position's size or picture.
 */
package com.teltano.games.legacy.games.simili.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teltano.games.R;
import com.brimevel.tools.ImageLoader;

import java.util.ArrayList;

public class SimiliGridviewAdapter extends BaseAdapter {

    private Context context;

    private ImageLoader imageLoader;

    /**
     * Drawable resource ids, held by reference rather than copied. getCount and getItem read it
     * directly, so a position outside its range throws.
     */
    private ArrayList<Integer> images;

    private LayoutInflater inflater;

    private int rowHeight;

    private int margin;

    public SimiliGridviewAdapter(Context context, ImageLoader imageLoader, ArrayList<Integer> images,
                                 int rowHeight, int margin) {
        this.context = context;

        this.imageLoader = imageLoader;

        this.images = images;

        this.inflater = LayoutInflater.from(context);

        this.rowHeight = rowHeight;

        this.margin = margin;
    }

    @Override
    public int getCount() {
        return this.images.size();
    }

    @Override
    public Object getItem(int position) {
        return this.images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the image, if the list
        // changes.
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Create or reuse a view
        if (view == null) {
            view = this.inflater.inflate(R.layout.image_simili, parent, false);
        }

        // Get Item
        Integer currentImage = (Integer)getItem(position);

        // Get image view
        ImageView imageView = view.findViewById(R.id.image);

        // Example: rowHeight 160 gives padding 10 on both the image and its container. Integer
        // division means a row height under 16 gives no padding.
        int padding = rowHeight / 16;
        imageView.setPadding(padding, padding, padding, padding);
        view.setPadding(padding, padding, padding, padding);

        // Square cell sized to the row height minus the margin
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // With rowHeight 160 and margin 8 the cell becomes 152 by 152.
        params.height = rowHeight - margin;
        params.width = rowHeight - margin;
        view.setLayoutParams(params);

        imageView.setBackgroundResource(R.drawable.grid_controller_button);

        // Set image
        imageView.setImageResource(currentImage);


        view.setTag(position);
        return view;
    }

}
