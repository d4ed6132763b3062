/*
 * Backs the left, clickable grid of symbols. The constructor scrambles the given symbols with
 * mixArray, or with mixArrayEhpad when evolution is positive. It keeps a copy of that scrambled
 * list and a list of the unscrambled symbols, each extended with CascadeActivity.white. The toggle
 * methods swap an entry of the shown list between its scrambled value and either the white square
 * or the unscrambled value, and getView hands the shown id to the activity's image loader.
 */
package com.teltano.games.legacy.games.cascade.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.teltano.games.R;
import com.teltano.games.legacy.games.cascade.activities.CascadeActivity;

import java.util.ArrayList;
import java.util.Random;

public class ListAdapterLeft extends BaseAdapter {

    public Context mContext;
    public MyImageView imageView;
    /**
     * Ids currently shown, which the toggles overwrite; mThumbIdsCopy holds the scrambled ids to
     * restore.
     */
    private int[] mThumbIds;
    private int[] mThumbIdsCopy;
    /**
     * Unscrambled ids, used as the alternate value by setRedCross and checkIfRedCross.
     */
    private int[] mThumbIdsRed;
    private static final String TAG = "ListAdapterLeft";

    public ListAdapterLeft(Context c, int[] thumbs, int nbErrorsMin, int nbErrorsMax, int evolution) {
        mContext = c;
        // nbErrorsMin is used as the percentage chance that a cell is replaced.
        if (evolution > 0) {
            mThumbIds = CascadeActivity.concatenate(mixArrayEhpad(thumbs, nbErrorsMin, evolution), CascadeActivity.white);
        } else {
            mThumbIds = CascadeActivity.concatenate(mixArray(thumbs, nbErrorsMin), CascadeActivity.white);
        }
        mThumbIdsCopy = new int[mThumbIds.length];
        // The copy lets setWhiteSquare and setRedCross put back the scrambled id after a toggle.
        copyArray(mThumbIds, mThumbIdsCopy);
        mThumbIdsRed = CascadeActivity.concatenate(thumbs, CascadeActivity.white);
    }

    public int getCount() {
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public int[] getList() {
        return mThumbIds;
    }

    public int getPreviousIcon(int position) {
        return mThumbIds[position];
    }

    public int getPreviousIconCopy(int position) {
        return mThumbIdsCopy[position];
    }

    public int getPreviousIconRed(int position) {
        return mThumbIdsRed[position];
    }

    public void setWhiteSquare(int position) {
        if (mThumbIds[position] == R.drawable.cascade_white_square) {
            mThumbIds[position] = mThumbIdsCopy[position];
        } else {
            mThumbIds[position] = R.drawable.cascade_white_square;
        }
    }

    public void setRedCross(int position) {
        // An entry equal to its unscrambled id counts as crossed. On a cell the scrambling left
        // unchanged, both branches therefore write the same id and the call changes nothing.
        if (mThumbIds[position] == mThumbIdsRed[position]) {
            mThumbIds[position] = mThumbIdsCopy[position];
        } else {
            mThumbIds[position] = mThumbIdsRed[position];
        }
    }

    public boolean checkIfWhiteSquare(int position) {
        return mThumbIds[position] == R.drawable.cascade_white_square;
    }

    public boolean checkIfRedCross(int position) {
        return mThumbIds[position] == mThumbIdsRed[position];
    }


    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "getView()");
        if (convertView == null) { // if it's not recycled, initialize some attributes

            // set some paint specifications
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The field keeps the last view created or bound.
            imageView = new MyImageView(mContext, p);

            // set layout parameters (width & height)
            imageView.setLayoutParams(new AbsListView.LayoutParams(Constants.toWidthRate(8), Constants.toHeightRate(15)));

            // set paddings (left, top, right, bottom)
            imageView.setPadding(0, 0, 0, 0);
        } else {
            // A recycled view may carry the red flag from another position, so it is cleared
            // before the new image is bound.
            imageView = (MyImageView) convertView;
            imageView.red = false;
        }

        ((CascadeActivity)mContext).imageLoader.loadImageSource(mThumbIds[position], imageView);
        return imageView;
    }

    /**
     * Each cell keeps its symbol when a draw in [0, 100) exceeds errorRate; otherwise it takes a
     * symbol picked from anywhere in tab, which may be the same one. With errorRate 60, about 60
     * percent of cells are redrawn.
     */
    public static int[] mixArray(int[] tab, double errorRate) {
        // Créer un générateur de nombre aléatoire
        Random rand = new Random();
        // Créer un tableau intermédiaire
        int[] tabInt = new int[tab.length];
        double random;
        for (int i = 0; i < tab.length; i++) {
            // aléa entre 0 et 100
            random = Math.random() * 100;
            if (random > errorRate) {
                tabInt[i] = tab[i];
            } else {
                // on tire au hasard et on place l'icone n°(tirage) sur [i]
                tabInt[i] = tab[rand.nextInt(tab.length)];
            }
        }
        return tabInt;
    }

    /**
     * Works on consecutive blocks of agingBy cells. It scrambles each block like mixArray, then
     * forces at least one cell of the block to differ from the original. With 12 symbols and
     * agingBy 4 there are three blocks: indices 0-3, 4-7 and 8-11.
     */
    public static int[] mixArrayEhpad(int[] tab, double errorRate, int agingBy) {
        // Créer un générateur de nombre aléatoire
        Random rand = new Random();
        // Créer un tableau intermédiaire
        int[] tabInt = new int[tab.length];
        int random;
        ArrayList<Integer> compare1;
        ArrayList<Integer> compare2;


        for (int y = 0; y < (tab.length / agingBy); y++) {
            compare1 = new ArrayList<Integer>();
            compare2 = new ArrayList<Integer>();

            for (int x = 0; x < agingBy; x++) {
                // aléa entre 0 et 100
                random = Math.round(((float) Math.random() * 100));
                // The draw is rounded to 0..100, so an errorRate of 100 or more replaces every
                // cell of the block.
                if (random > errorRate) {
                    tabInt[x + (y * agingBy)] = tab[x + (y * agingBy)];
                } else {
                    // on tire au hasard et on place l'icone n°(tirage) sur [i]
                    tabInt[x + (y * agingBy)] = tab[rand.nextInt(tab.length)];
                }
                // The two lists hold the original and scrambled contents of this block only, so
                // the check below is per block.
                compare1.add(tab[x + (y * agingBy)]);
                compare2.add(tabInt[x + (y * agingBy)]);
            }

            int i;
            // Tant que les deux listes sont identiques,
            // on remplace une icone au hasard
            while (compare1.equals(compare2)) {
                // Replaces one random cell of the block with a random symbol and repeats until the
                // block differs from the original.
                int rand1 = rand.nextInt(agingBy);
                int newContent = tab[rand.nextInt(tab.length)];
                i = rand1 + (y * agingBy);
                tabInt[i] = newContent;
                compare2.set(rand1, newContent);
            }
        }

        return tabInt;
    }

    /**
     * tab2 must be at least as long as tab1.
     */
    public static void copyArray(int[] tab1, int[] tab2) {
        int i;
        for (i = 0; i < tab1.length; i++) {
            tab2[i] = tab1[i];
        }
    }

}
