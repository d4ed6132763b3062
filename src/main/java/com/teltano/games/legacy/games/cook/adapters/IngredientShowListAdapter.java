/*
 * Base list adapter for ingredients, backed by a caller-supplied List that the shown methods only
 * read. getView recycles rows and caches child views as keyed tags. It loads each icon from the
 * file path the ingredient derives from its mnemonic, and shows the ingredient's HTML intro
 * (styled quantity and name) as spannable text. Subclasses reuse the protected fields and the
 * count, item and id methods.
 */
package com.teltano.games.legacy.games.cook.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.cook.models.Ingredient;
import com.brimevel.tools.ImageLoader;

import java.io.File;
import java.util.List;

public class IngredientShowListAdapter extends BaseAdapter {

    public static final String TAG = "IngredientShowlistAdapter";
    protected LayoutInflater inflater;
    protected List<Ingredient> items;
    protected ImageLoader imageLoader;
    protected Context context;

    public IngredientShowListAdapter(List<Ingredient> items, ImageLoader imageLoader, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.imageLoader = imageLoader;
        this.context = context;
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
        // Ids are simply row positions, so an item's id changes if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Ingredient ingredient = (Ingredient) getItem(position);

        if (view == null) {
            view = inflater.inflate(R.layout.adapter_cook_ingredient_show, parent, false);

            // Tag keys reuse the child view ids, and getView reads the children back through the
            // same keys.
            view.setTag(R.id.ingredient_image, view.findViewById(R.id.ingredient_image));
            view.setTag(R.id.ingredient_name, view.findViewById(R.id.ingredient_name));
        }

        final ImageView img = (ImageView) view.getTag(R.id.ingredient_image);
        final TextView name = (TextView) view.getTag(R.id.ingredient_name);

        File imgFile = new File(ingredient.getResource());

        if (imgFile.exists()) {
            img.setImageURI(Uri.fromFile(imgFile));
        }

        // Get the intro of the ingredient in order to display it.
        name.setText(Html.fromHtml(ingredient.getIntro()), TextView.BufferType.SPANNABLE);

        return view;
    }
}
