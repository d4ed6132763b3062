/*
 * Pairs an ImageView with a Color and draws that color's drawable into the view through the
 * activity's image loader; load(Color, Context) swaps the color, then redraws.
 */
package com.teltano.games.legacy.games.colormind;

import android.content.Context;
import android.widget.ImageView;

public class Element  {
    private ImageView reference;
    public Color color;

    public Element(ImageView reference, Color color) {
        this.reference = reference;
        this.color = color;
    }

    /**
     * Finds the drawable by the color's file name in the app package; context must be a
     * ColorMindActivity or the cast fails.
     */
    public void load(Context context) {
        // le chargement de l'image drawable
        int newImageId = context.getResources().getIdentifier(color.fileName,"drawable", context.getPackageName());
        (((ColorMindActivity)context).imageLoader).loadImageBackground(newImageId, reference);

    }

    public void load(Color color, Context context) {
        this.color = color;
        load(context);
    }

    public boolean equals(Element element){
        return (reference == element.reference && color.equals(element.color));
    }

    @Override
    public Element clone(){
        return new Element(reference,color);
    }

    public ImageView getReference() {
        return reference;
    }
}
