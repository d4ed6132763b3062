/*
 * Builds the picture elements of the scroll-and-catch game. Each Element pairs an ImageView with
 * the file name of the image it shows, and one index picks both from parallel arrays.
 * createElements makes the full set for the current level, adds every image hidden to the given
 * layout and shuffles the order, while isEqual lets callers match an element against a target file
 * name. The static layout-param helpers size an image and place it at a random left or top offset.
 */
package com.teltano.games.legacy.games.scrollandcatch.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

public class Element {
    private ImageView image;
    private String fileName;

    public Element(int index, String nameImages[], Drawable drawables[], boolean isSpecial, Context context) {

        createImage(index, nameImages, drawables, isSpecial, context);
    }

    /**
     * The level's entry in the resource array fixes how many good elements come first, and the
     * rest up to numberElement take any colour index. For example, if level 2 reads entry 1 and
     * finds 3, with numberElement 8, elements 0 to 2 come from set and 3 to 7 are random.
     */
    public static ArrayList<Element> createElements(int numberElement,
                                                    HashSet<Integer> set,
                                                    String[] nameImages,
                                                    Drawable drawables[],
                                                    RelativeLayout ScrollAndCatchLayout,
                                                    Context context) {
        boolean isSpecial;
        ArrayList<Element> gameElements = new ArrayList<>();
        Random r = new Random();
        int[] params_elements = context.getResources().getIntArray(R.array.scrollandcatch_min_good_elements_to_count);
        // Level is one-based, so level 1 reads entry 0.
        int nbGoodElements = params_elements[Game.currentGame.level-1];
        // Good elements draw one of the counted colour indexes held in set.
        for (int i = 0; i < nbGoodElements; i++) {
            // Copies set into a list to pick one member at random; set must not be empty, because
            // nextInt(0) throws.
            int random = new ArrayList<>(set).get(r.nextInt(set.size()));
            gameElements.add(new Element(random, nameImages, drawables, false, context));
            ScrollAndCatchLayout.addView(gameElements.get(i).getImage());
            // Each image is added to the layout now but stays hidden until it is made visible.
            gameElements.get(i).getImage().setVisibility(View.INVISIBLE);
        }
        for (int i = nbGoodElements; i < numberElement; i++) {
            // i starts at nbGoodElements, so this is true only when there are no good elements and
            // i is 0.
            isSpecial = i <= 0;
            // A special element always uses image index 2
            int random = isSpecial ? 2 : r.nextInt(context.getResources().getInteger(R.integer.scrollandcatch_nbColors));
            gameElements.add(new Element(random, nameImages, drawables, isSpecial, context));
            ScrollAndCatchLayout.addView(gameElements.get(i).getImage());
            gameElements.get(i).getImage().setVisibility(View.INVISIBLE);
        }
        // Shuffling mixes the good elements with the others so that they do not all come first.
        Collections.shuffle(gameElements);
        for (Element k : gameElements) {
            Log.d("HELLO", "ELEMENT : " + k.fileName);
        }
        return gameElements;
    }

    /**
     * Special elements measure dp100 by dp200 and others dp200 by dp160; both fall back to 200 by
     * 160 pixels when the dimensions cannot be read.
     */
    private static RelativeLayout.LayoutParams getElementParams(Context context, boolean isSpecial ) {
        RelativeLayout.LayoutParams params;
        if(isSpecial){
            try {
                int width = (int) context.getResources().getDimension(R.dimen.dp100);
                int height = (int) context.getResources().getDimension(R.dimen.dp200);
                params = new RelativeLayout.LayoutParams(width, height);
            } catch (Exception e) {
                int width = 200;
                int height = 160;
                params = new RelativeLayout.LayoutParams(width, height);
            }
        } else  {
            try {
                int width = (int) context.getResources().getDimension(R.dimen.dp200);
                int height = (int) context.getResources().getDimension(R.dimen.dp160);
                params = new RelativeLayout.LayoutParams(width, height);
            } catch (Exception e) {
                int width = 200;
                int height = 160;
                params = new RelativeLayout.LayoutParams(width, height);
            }
        }
        return params;
    }

    /**
     * The left margin falls in [dp100, dp100 + dp850), or [100, 650) px in the fallback, while the
     * top margin stays 0.
     */
    public static RelativeLayout.LayoutParams setParamsAnimUpDown(Display display, Context context, boolean isSpecial) {
        RelativeLayout.LayoutParams params = getElementParams(context, isSpecial);
        int marginLeft;
        Random r = new Random();
        Log.d("SCROLLANDCATCHWIDTH", " " + display.getWidth());
        try {
            marginLeft = (int) context.getResources().getDimension(R.dimen.dp100) + r.nextInt((int) context.getResources().getDimension(R.dimen.dp850));
        } catch (Exception e) {
            marginLeft = 100 + r.nextInt(550);
        }
        params.setMargins(marginLeft, 0, 0, 0);
        return params;
    }

    /**
     * The top margin falls in [dp50, dp50 + dp550), or [50, 310) px in the fallback, while the
     * left margin stays 0.
     */
    public static RelativeLayout.LayoutParams setParamsAnimRightLeft(Display display, Context context, boolean isSpecial) {
        RelativeLayout.LayoutParams params = getElementParams(context, isSpecial);
        int marginTop;
        Log.d("SCROLLANDCATCHHEIGHT", " " + display.getHeight());
        Random r = new Random();
        try {
            marginTop = (int) context.getResources().getDimension(R.dimen.dp50) +
                    r.nextInt((int) context.getResources().getDimension(R.dimen.dp550));
        } catch (Exception e) {
            marginTop = 50 + r.nextInt(260);
        }
        params.setMargins(0, marginTop, 0, 0);
        return params;
    }

    /**
     * The index must be valid in both arrays; it picks the background and the name together, and
     * isEqual later compares that name.
     */
    public void createImage(int index, String[] nameImages, Drawable[] drawables, boolean isSpecial, Context context) {


        image = new ImageView(context);
        image.setBackground(drawables[index]);
        fileName = nameImages[index];

    }

    /**
     * equals is called on the argument, so a null argument throws, while a null stored name only
     * gives false.
     */
    public boolean isEqual(String fileName) {
        return fileName.equals(this.fileName);
    }

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }
}
