/*
 * Renders one row per ingredient in the play list. It reuses the parent adapter's list, inflater
 * and item lookup, but inflates a play layout that has an extra check image. Each row shows the
 * ingredient's icon file if one exists, its plain name, and a right or wrong marker taken from the
 * ingredient's flags.
 */
package com.teltano.games.legacy.games.cook.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.cook.models.Ingredient;
import com.brimevel.tools.ImageLoader;

import java.io.File;
import java.util.List;

public class IngredientPlayListAdapter extends IngredientShowListAdapter {

    public IngredientPlayListAdapter(List<Ingredient> items, ImageLoader imageLoader, Context context) {
        super(items, imageLoader, context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Ingredient ingredient = (Ingredient) getItem(position);

        if (view == null) {
            view = inflater.inflate(R.layout.adapter_cook_ingredient_play, parent, false);

            // Child views are stored on the row as keyed tags, so recycled rows skip findViewById;
            // the key ids must match the getTag lookups below.
            view.setTag(R.id.ingredient_image, view.findViewById(R.id.ingredient_image));
            view.setTag(R.id.ingredient_name, view.findViewById(R.id.ingredient_name));
            view.setTag(R.id.image_check, view.findViewById(R.id.image_check));

        }

        final ImageView img = (ImageView) view.getTag(R.id.ingredient_image);
        final TextView name = (TextView) view.getTag(R.id.ingredient_name);
        final ImageView check = (ImageView) view.getTag(R.id.image_check);

        File imgFile = new File(ingredient.getResource());

        if (imgFile.exists()) {
            img.setImageURI(Uri.fromFile(imgFile));
        }

        name.setText(ingredient.getName());

        // Checked takes priority over wrong, and resource 0 clears any marker left on a recycled
        // row.
        if(ingredient.getIsChecked()){
            check.setImageResource(R.drawable.right_answer);
        }else if(ingredient.getIsWrong()){
            check.setImageResource(R.drawable.wrong_answer);
        }else{
            check.setImageResource(0);
        }

        return view;
    }
}
