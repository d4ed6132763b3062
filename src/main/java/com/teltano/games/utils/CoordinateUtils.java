/*
 * Converts fixed design-space anchor positions into pixel positions for the current display. Each
 * of the four methods reads the display width and height in pixels and chooses a reference size
 * from the given orientation. It then computes separate horizontal and vertical scale ratios and
 * multiplies every stored pair by them, truncating to whole numbers. The result is a new HashMap
 * keyed by small consecutive ints: four entries for the side and break-time layouts, five for
 * games and training. Nothing is cached, so each call reflects the current display metrics.
 */
package com.teltano.games.utils;

import android.content.Context;

import com.teltano.games.presentation.onboarding.models.Coord;

import java.util.HashMap;
import java.util.Map;

public abstract class CoordinateUtils {

    /**
     * Uses the 1440 by 810 reference in landscape and 810 by 1440 in portrait, taken from the
     * constants at the bottom. Keys 0 to 3 map to fanX, fanY, deskX and deskY.
     */
    protected Map<Integer, Coord> sideCoords(ScreenOrientation screenOrientation, Context context) {
        Map<Integer, Coord> coords = new HashMap<>();
        float width = context.getResources().getDisplayMetrics().widthPixels;
        float height = context.getResources().getDisplayMetrics().heightPixels;
        int fanX = 0;
        int fanY = 1;
        int deskX = 2;
        int deskY = 3;
        // The orientation argument, not the measured size, picks the reference, so passing
        // LANDSCAPE for a portrait display stretches the two axes by different ratios.
        if (screenOrientation == ScreenOrientation.LANDSCAPE){
            // Example: a 2880 by 1620 display gives ratios of 2.0 on both axes, so the first entry
            // becomes 232, 232.
            double ratioWidth = (double) width / LANDSCAPE_WIDTH;
            double ratioHeight = (double) height / LANDSCAPE_HEIGHT;
            // The int casts truncate toward zero. On a 1000 pixel wide display the ratio is about
            // 0.694, so 116 times it, about 80.6, becomes 80.
            coords.put(fanX, new Coord((int)(116 * ratioWidth), (int)(116 * ratioHeight)));
            coords.put(fanY, new Coord((int)(687 * ratioWidth), (int)(49 * ratioHeight)));
            coords.put(deskX, new Coord((int)(301 * ratioWidth), (int)(50 * ratioHeight)));
            coords.put(deskY, new Coord((int)(858 * ratioWidth), (int)(146 * ratioHeight)));
        }
        else {
            double ratioWidth = (double) width / PORTRAIT_WIDTH;
            double ratioHeight = (double) height / PORTRAIT_HEIGHT;
            coords.put(fanX, new Coord((int)(27 * ratioWidth), (int)(16 * ratioHeight)));
            coords.put(fanY, new Coord((int)(76 * ratioWidth), (int)(422 * ratioHeight)));
            coords.put(deskX, new Coord((int)(444 * ratioWidth), (int)(429 * ratioHeight)));
            coords.put(deskY, new Coord((int)(444 * ratioWidth), (int)(4 * ratioHeight)));
        }
        return coords;
    }

    /**
     * Same scheme with a 1920 by 1080 landscape reference and 1080 by 1920 in portrait, written
     * inline instead of using the constants. It returns five entries, keys 0 to 4.
     */
    protected Map<Integer, Coord> gamesCoords(ScreenOrientation screenOrientation, Context context) {
        Map<Integer, Coord> coords = new HashMap<>();
        float width = context.getResources().getDisplayMetrics().widthPixels;
        float height = context.getResources().getDisplayMetrics().heightPixels;
        System.out.println("gamesCoords : "+width+" - "+height);
        int phoneX = 0;
        int phoneY = 1;
        int controllerX = 2;
        int controllerY = 3;
        int piggyBankY = 4;
        if (screenOrientation == ScreenOrientation.LANDSCAPE){
            double ratioWidth = (double) width / 1920;
            double ratioHeight = (double) height / 1080;
            // A zero design value stays zero at any scale.
            coords.put(phoneX, new Coord((int)(197 * ratioWidth), (int)(0 * ratioHeight)));
            coords.put(phoneY, new Coord((int)(486 * ratioWidth), (int)(170 * ratioHeight)));
            coords.put(controllerX, new Coord((int)(792 * ratioWidth), (int)(5 * ratioHeight)));
            coords.put(controllerY, new Coord((int)(1068 * ratioWidth), (int)(173 * ratioHeight)));
            coords.put(piggyBankY, new Coord((int)(1341 * ratioWidth), (int)(6 * ratioHeight)));
        }
        else {
            // Portrait example: a 1080 by 1920 display gives ratios of exactly 1.0, so every
            // design value is returned unchanged.
            double ratioWidth = (double) width / 1080;
            double ratioHeight = (double) height / 1920;
            coords.put(phoneX, new Coord((int)(134 * ratioWidth), (int)(41 * ratioHeight)));
            coords.put(phoneY, new Coord((int)(152 * ratioWidth), (int)(533 * ratioHeight)));
            coords.put(controllerX, new Coord((int)(373 * ratioWidth), (int)(267 * ratioHeight)));
            coords.put(controllerY, new Coord((int)(567 * ratioWidth), (int)(513 * ratioHeight)));
            coords.put(piggyBankY, new Coord((int)(545 * ratioWidth), (int)(26 * ratioHeight)));
        }
        return coords;
    }

    /**
     * Uses the same 1920 by 1080 and 1080 by 1920 references as gamesCoords and returns five
     * entries. The keys interleave x and y names: handX 0, tabletX 1, handY 2, tabletY 3, tubeY 4.
     */
    protected Map<Integer, Coord> trainingCoords(ScreenOrientation screenOrientation, Context context) {
        Map<Integer, Coord> coords = new HashMap<>();
        float width = context.getResources().getDisplayMetrics().widthPixels;
        float height = context.getResources().getDisplayMetrics().heightPixels;
        System.out.println("trainingCoords : "+width+" - "+height);
        int handX = 0;
        int tabletX = 1;
        int handY = 2;
        int tabletY = 3;
        int tubeY = 4;
        if (screenOrientation == ScreenOrientation.LANDSCAPE){
            double ratioWidth = (double) width / 1920;
            double ratioHeight = (double) height / 1080;
            coords.put(handX, new Coord((int)(89 * ratioWidth), (int)(69 * ratioHeight)));
            coords.put(tabletX, new Coord((int)(229 * ratioWidth), (int)(328 * ratioHeight)));
            coords.put(handY, new Coord((int)(423 * ratioWidth), (int)(74 * ratioHeight)));
            coords.put(tabletY, new Coord((int)(658 * ratioWidth), (int)(343 * ratioHeight)));
            coords.put(tubeY, new Coord((int)(741 * ratioWidth), (int)(68 * ratioHeight)));
        }
        else {
            System.out.println("PORTRAIT");
            double ratioWidth = (double) width / 1080;
            double ratioHeight = (double) height / 1920;
            coords.put(handX, new Coord((int)(80 * ratioWidth), (int)(578 * ratioHeight)));
            coords.put(tabletX, new Coord((int)(87 * ratioWidth), (int)(53 * ratioHeight)));
            coords.put(handY, new Coord((int)(291 * ratioWidth), (int)(303 * ratioHeight)));
            coords.put(tabletY, new Coord((int)(481 * ratioWidth), (int)(597 * ratioHeight)));
            coords.put(tubeY, new Coord((int)(472 * ratioWidth), (int)(118 * ratioHeight)));
        }
        return coords;
    }

    /**
     * Shares the 1440 by 810 constants with sideCoords and returns four entries keyed footX 0,
     * treeY 1, treeX 2, footY 3.
     */
    protected Map<Integer, Coord> breakTimeCoords(ScreenOrientation screenOrientation, Context context) {
        Map<Integer, Coord> coords = new HashMap<>();
        float width = context.getResources().getDisplayMetrics().widthPixels;
        float height = context.getResources().getDisplayMetrics().heightPixels;
        int footX = 0;
        int treeY = 1;
        int treeX = 2;
        int footY = 3;
        if (screenOrientation == ScreenOrientation.LANDSCAPE){
            double ratioWidth = (double) width / LANDSCAPE_WIDTH;
            double ratioHeight = (double) height / LANDSCAPE_HEIGHT;
            coords.put(footX, new Coord((int)(68 * ratioWidth), (int)(101 * ratioHeight)));
            coords.put(treeY, new Coord((int)(246 * ratioWidth), (int)(15 * ratioHeight)));
            coords.put(treeX, new Coord((int)(697 * ratioWidth), (int)(7 * ratioHeight)));
            coords.put(footY, new Coord((int)(797 * ratioWidth), (int)(98 * ratioHeight)));
        }
        else {
            // In portrait the width divisor is 810 and the height divisor is 1440, the landscape
            // pair swapped.
            double ratioWidth = (double) width / PORTRAIT_WIDTH;
            double ratioHeight = (double) height / PORTRAIT_HEIGHT;
            coords.put(footX, new Coord((int)(61 * ratioWidth), (int)(410 * ratioHeight)));
            coords.put(treeY, new Coord((int)(59 * ratioWidth), (int)(0 * ratioHeight)));
            coords.put(treeX, new Coord((int)(357 * ratioWidth), (int)(407 * ratioHeight)));
            coords.put(footY, new Coord((int)(366 * ratioWidth), (int)(45 * ratioHeight)));
        }
        return coords;
    }

    /**
     * Reference sizes for sideCoords and breakTimeCoords only; changing them rescales every
     * position those two methods return.
     */
    private static final int LANDSCAPE_WIDTH = 1440;
    private static final int LANDSCAPE_HEIGHT = 810;
    private static final int PORTRAIT_HEIGHT = 1440;
    private static final int PORTRAIT_WIDTH = 810;
}
