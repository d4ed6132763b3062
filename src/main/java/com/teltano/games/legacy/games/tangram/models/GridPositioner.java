/*
 * Maps between a pixel rectangle and a grid of equal cases. The constructor derives case size from
 * the bounds and counts, getCoordinates gives a case's top-left corner, and getRowColumn turns a
 * point back into row and column.
 */
package com.teltano.games.legacy.games.tangram.models;

// une classe de positionnement
public class GridPositioner {
    public static int OUT_OF_ZONE = -1;

    private float caseWidth;
    private float caseHeight;

    private int nbColGrid;
    private int nbRowGrid;

    private float xMinGrid;
    private float xMaxGrid;
    private float yMinGrid;
    private float yMaxGrid;

    public GridPositioner(int nbRowGrid, int nbColGrid, float xMinGrid, float xMaxGrid, float yMinGrid, float yMaxGrid){
        this.nbRowGrid = nbRowGrid;
        this.nbColGrid = nbColGrid;
        this.xMinGrid = xMinGrid;
        this.xMaxGrid = xMaxGrid;
        this.yMinGrid = yMinGrid;
        this.yMaxGrid = yMaxGrid;

        // E.g. yMin 0, yMax 400 and 80 rows give 5.0 px per case.
        this.caseHeight = (yMaxGrid - yMinGrid) / nbRowGrid;
        this.caseWidth = (xMaxGrid - xMinGrid) / nbColGrid;
    }

    public float getCaseHeight() {
        return caseHeight;
    }

    public float getCaseWidth() {
        return caseWidth;
    }

    /**
     * Row and column are not range-checked, e.g. row 2, column 3 with 5 px cases gives (15, 10).
     */
    public float[] getCoordinates (int row, int col){
        return new float[]{xMinGrid + col * caseWidth, yMinGrid + row * caseHeight};
    }

    /**
     * Bounds are exclusive, so a point exactly on an edge gives OUT_OF_ZONE; inside, the cast
     * truncates (y 12.7 with 5 px cases gives row 2). Each axis is checked on its own.
     */
    public int[] getRowColumn(float x, float y){
        int[] result = new int[2];

        // row
        if (y > yMinGrid && y < yMaxGrid)
            result[0] = (int) ((y - yMinGrid) / caseHeight);
        else
            result[0] = OUT_OF_ZONE;

        // Column
        if (x > xMinGrid && x < xMaxGrid)
            result[1] = (int) ((x - xMinGrid) / caseWidth);
        else
            result[1] = OUT_OF_ZONE;


        return result;
    }

}
