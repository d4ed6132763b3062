/*
 * Maps touch coordinates to a column within one of two rectangular zones, an answer area and a
 * model area, and maps a column back to screen coordinates. Each zone has its own bounds, column
 * width and column count, all set once in the constructor. getColumnRow finds the zone and then
 * the column, and getCoordinates goes the other way using the same widths and each zone's minimum
 * y.
 */
package com.teltano.games.legacy.common.models;

import com.teltano.stimart.common.models.ScreenSize;

public class UIPositioner {

    private static String TAG = "UIPOSITIONER";

    /**
     * Zone codes returned in the second slot of getColumnRow and accepted as the row argument of
     * getCoordinates; OUT_OF_ZONE also marks a column that was not found.
     */
    public static int OUT_OF_ZONE = -1;
    public static int IN_ANSWER = 1;
    public static int IN_MODEL = 2;

    private int nbElementsModel;
    private int nbMaxElementsAnswer;
    private int colWidthModel;
    private int colWidthAnswer;

    private float yMindModel;
    private float yMaxModel;
    private float xMinModel;
    private float xMaxModel;

    private float yMinAnswer;
    private float yMaxAnswer;
    private float xMinAnswer;
    private float xMaxAnswer;

    public UIPositioner(int nbElementsModel, int nbMaxElementsAnswer, int colWidthModel, int colWidthAnswer, float xMinAnswer, float xMaxAnswer, float yMinAnswer, float yMaxAnswer, float xMinModel, float xMaxModel, float yMindModel, float yMaxModel) {

        this.nbElementsModel = nbElementsModel;
        this.colWidthModel = colWidthModel;
        this.colWidthAnswer = colWidthAnswer;
        this.nbMaxElementsAnswer = nbMaxElementsAnswer;

        this.xMinAnswer = xMinAnswer;
        this.xMaxAnswer = xMaxAnswer;
        this.yMinAnswer = yMinAnswer;
        this.yMaxAnswer = yMaxAnswer;

        this.xMinModel = xMinModel;
        this.xMaxModel = xMaxModel;
        this.yMindModel = yMindModel;
        this.yMaxModel = yMaxModel;
    }

    /**
     * Both zones span the full screen width starting from 0. The int y arguments come model first
     * and answer second, which is the reverse of the full constructor's order.
     */
    public UIPositioner(int nbElementsModel, int nbMaxElementsAnswer, int colWidthModel, int colWidthAnswer, int yMindModel, int yMaxModel, int yMinAnswer, int yMaxAnswer) {
        this(nbElementsModel, nbMaxElementsAnswer, colWidthModel, colWidthAnswer, 0, ScreenSize.screenWidth, yMinAnswer, yMaxAnswer, 0, ScreenSize.screenWidth, yMindModel, yMaxModel);
    }

    /**
     * @return [0] => column, [1] => zone (IN_ANSWER or IN_MODEL); both are OUT_OF_ZONE when outside both areas
     */
    public int[] getColumnRow(float x, float y) {
        int nbColumns;
        int colWidth;

        int[] r = new int[2];
        r[0] = OUT_OF_ZONE;
        r[1] = OUT_OF_ZONE;

        /** answer zone, then model zone, else out of zone */
        if (x > xMinAnswer && x < xMaxAnswer && y > yMinAnswer && y < yMaxAnswer) {
            // Bounds are strict, so a point exactly on an edge counts as outside. Where the zones
            // overlap, the answer zone wins because it is tested first.
            r[1] = IN_ANSWER;
            colWidth = colWidthAnswer;
            nbColumns = nbMaxElementsAnswer;
        } else if (x > xMinModel && x < xMaxModel && y > yMindModel && y < yMaxModel) {
            r[1] = IN_MODEL;
            colWidth = colWidthModel;
            nbColumns = nbElementsModel;
        } else {
            r[1] = OUT_OF_ZONE;
            r[0] = OUT_OF_ZONE;
            return r;
        }

        // Columns are counted from the answer zone's left edge in both zones.
        x -= xMinAnswer;
        // Picks the first column whose right edge lies past x. Example: with colWidth 100, an x of
        // 250 gives i = 2. If x lies beyond nbColumns times colWidth, r[0] stays OUT_OF_ZONE while
        // r[1] still names the zone.
        for (int i = 0; i < nbColumns; i++) {
            if (x < (i + 1) * colWidth) {
                r[0] = i;
                break;
            }
        }
        return r;
    }

    public float[] getCoordinates(int column, int row) {
        float[] coordinates = new float[2];
        int width;

        // Any row other than IN_MODEL, including OUT_OF_ZONE, uses the answer zone.
        if (row == IN_MODEL) {
            width = colWidthModel;
            coordinates[1] = yMindModel;
        } else {
            width = colWidthAnswer;
            coordinates[1] = yMinAnswer;
        }
        // This is the column's left edge measured from 0. For example, column 3 with width 80
        // gives 240; the zone's x minimum is not added.
        coordinates[0] = column * width;

        return coordinates;
    }
}
