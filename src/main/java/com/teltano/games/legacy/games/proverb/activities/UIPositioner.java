/*
 * Computes pixel sizes for the proverb screen from the display, then places and hit-tests its
 * views: a 4 by 4 grid of word tiles whose third row is taken by a line of answer containers.
 * getUIparameters must run first, because setGridPosition and getPosIndex both read the sizes it
 * stores in fields, and every size is 0 until then. The number of containers comes from
 * ProverbProvider.containerSize for the level, so level must be 1 to 3.
 */
package com.teltano.games.legacy.games.proverb.activities;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.games.proverb.models.ProverbProvider;

public class UIPositioner {

    private int width;
    private int height;

    private final int nbCOLS = 4;
    private final int nbROWS = 4;
    private int containerWidth;
    private int clickableHeight;
    private int clickableWidth;

    /**
     * Level from 1 to 3; level - 1 indexes ProverbProvider.containerSize, giving 4, 6 or 8
     * containers.
     */
    private int level;

    public UIPositioner(int level) {
        this.level = level;
    }

    @SuppressWarnings("deprecation")
    public void getUIparameters(Activity a) {
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        Log.d("UIPositioner", "getUIparameters: height=" + height);
        Log.d("UIPositioner", "getUIparameters: width=" + width);

        clickableWidth = width / nbCOLS;
        clickableHeight = height / nbROWS;

        // Integer division: on a 1080 px wide screen at level 2, 1080 / 6 gives 180 px per
        // container, and any remainder is left as unused pixels on the right.
        containerWidth = width / ProverbProvider.containerSize[level - 1];
    }

    public void setGridPosition(Activity a, TextView[][] tvArray, TextView[] tvCont){

        RelativeLayout.LayoutParams params;
        // The first index sets the left margin and the second the top margin, so tvArray is laid
        // out as [column][row].
        for (int i = 0; i < tvArray.length; i++) {
            for (int j = 0; j < tvArray[i].length; j++) {
                TextView t = tvArray[i][j];
                params = new RelativeLayout.LayoutParams(clickableWidth, clickableHeight);
                params.leftMargin = clickableWidth * i;
                params.topMargin = clickableHeight * j;

                t.setLayoutParams(params);
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getResources().getDimension(R.dimen.proverb_box_text_size));
            }
        }
        // Containers sit side by side on row index 2, so tvCont needs at least as many entries as
        // the level's container count.
        for (int i = 0; i < ProverbProvider.containerSize[level - 1]; i++) {
            params = new RelativeLayout.LayoutParams(containerWidth, clickableHeight);
            params.leftMargin = containerWidth * i;
            params.topMargin = clickableHeight * 2;

            tvCont[i].setLayoutParams(params);
        }
    }

    public int[] getPosIndex(float x, float y) {
        int i = 0;
        int[] res = new int[2];
        // The third row holds the answer containers, which have their own width
        boolean isContainer = y > clickableHeight * 2 && y < clickableHeight * 3;

        int c = isContainer ? ProverbProvider.containerSize[level - 1] : nbCOLS;
        int cw = isContainer ? containerWidth : clickableWidth;

        // Takes the first column whose right edge lies past x. Each failed test sets the last
        // column, so an x beyond the right edge still maps to the last one. With width 1080, tiles
        // are 270 px wide and x = 600 gives column 2.
        for (int j = 0; j < c; j++) {
            if (x < (j + 1) * cw) {
                res[0] = j;
                break;
            }
            if (isContainer) {
                res[0] = ProverbProvider.containerSize[level - 1] - 1;
            } else {
                res[0] = nbCOLS - 1;
            }
        }

        // Same search for the row: with height 1920, rows are 480 px and y = 1000 gives row 2,
        // which is also a container hit since 960 < 1000 < 1440.
        while (i < nbROWS) {
            if (y < (i + 1) * clickableHeight) {
                res[1] = i;
                break;
            }
            res[1] = nbROWS-1;

            i++;
        }

        return res;

    }

    //------------------------------------------------------------------------//

    public int getContainerWidth() {
        return containerWidth;
    }

    public int getClickableWidth() {
        return clickableWidth;
    }

    public int getClickableHeight() {
        return clickableHeight;
    }

    public int getNbCOLS() {
        return nbCOLS;
    }

    public int getNbROWS() {
        return nbROWS;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Overwrites a computed size; the next getUIparameters call recomputes it.
     */
    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    public void setClickableWidth(int clickableWidth) {
        this.clickableWidth = clickableWidth;
    }

    public void setClickableHeight(int clickableHeight) {
        this.clickableHeight = clickableHeight;
    }
}
