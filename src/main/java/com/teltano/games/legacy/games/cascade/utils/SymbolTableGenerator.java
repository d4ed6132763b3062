/*
 * Picks the settings for a game level and draws its random symbols. The constructor copies one row
 * of properties into the fields, choosing the row from the level and the cascade_difficult
 * resource. setSymbols loads the symbol resource ids from R.array.symbols into a static array
 * shared by all instances. setGameSymbols must come after it, since it draws getNbSymbols()
 * entries from that array.
 */
package com.teltano.games.legacy.games.cascade.utils;

import android.content.Context;
import android.content.res.TypedArray;

import com.teltano.games.R;
import com.brimevel.tools.Tools;

import java.util.Random;

public class SymbolTableGenerator {

    /**
     * Static, so the ids loaded by any instance's setSymbols are read by all instances.
     */
    static int[] symbols;

    private Context context;

    /**
     * One row per level setting. The constructor maps levels 1 to 3 onto rows 0 to 2 or rows 3 to
     * 5, so other levels fall outside the table.
     */
    public static int[][] properties = {
//            nbClickableRows, nbVisibleRows, transitionDuration, nbColumns, nbCells, gameTime, errorRate, errorLimit, frequency
            {  1,   1,  100,    3,     72, 120,  60, 10,  5 },
            {  1,   1,  100,    4,     96, 120,  60,  8,  5 },
            {  1,   1,  100,    5,    120, 120,  70,  8,  5 },

            {  1,   1,  100,    2,     30, 120,  60, 10, 10 },
            {  1,   1,  100,    3,     36, 120,  60,  8, 10 },
            {  1,   1,  100,    3,     45, 120,  70,  8,  8 },
    };

    private int nbSymbols;
    private int gameTime;
    private int errorRate;
    private int transitionDuration;
    private int frequency;
    private int[] gameSymbols;
    private int nbClickableRow;
    private int errorLimit;
    private int nbVisibleRow;
    private int nbCol;

    public SymbolTableGenerator(Context context, int level) {

        this.context = context;
        initProperties(level);

    }

    private void initProperties(int level) {

        // rows 0-2 are used in difficult mode, rows 3-5 otherwise
        int paramListNumber = level - 1;

        // When Tools.isResourceTrue reports false, level 2 maps to row 4: 3 columns, 36 symbols,
        // game time 120, error rate 60, error limit 8 and frequency 10.
        if (!Tools.isResourceTrue(context, R.string.cascade_difficult)) {
            paramListNumber = level + 2;
        }
        setNbClickableRow(properties[paramListNumber][0]);
        setNbVisibleRow(properties[paramListNumber][1]);

        setTransitionDuration(properties[paramListNumber][2]);

        setNbCol(properties[paramListNumber][3]);
        setNbSymbols(properties[paramListNumber][4]);

        setGameTime(properties[paramListNumber][5]);
        setErrorRate(properties[paramListNumber][6]);
        setErrorLimit(properties[paramListNumber][7]);
        setFrequency(properties[paramListNumber][8]);

    }

    public void setGameSymbols() {
        gameSymbols = new int[getNbSymbols()];

        Random rand = new Random();
        for (int i = 0; i < getNbSymbols(); i++) {
            // Draws with replacement, so a symbol can appear several times or not at all.
            gameSymbols[i] = symbols[rand.nextInt(symbols.length)];
        }
    }

    public void setSymbols() {
        TypedArray symbolsArray = context.getResources().obtainTypedArray(R.array.symbols);
        int arraySize = symbolsArray.length();
        symbols = new int[arraySize];
        for (int i = 0; i < arraySize; i++) {
            // An entry that is not a resource reference is stored as 0, the default passed to
            // getResourceId.
            symbols[i] = symbolsArray.getResourceId(i, 0);
        }
        // Recycling releases the TypedArray once the ids are copied out.
        symbolsArray.recycle();
    }

    public int getErrorLimit() {
        return errorLimit;
    }

    public int getErrorRate() {
        return errorRate;
    }

    public int getFrequency() {
        return frequency;
    }

    public int[] getGameSymbols() {
        return gameSymbols;
    }

    public int getGameTime() {
        return gameTime;
    }

    public int getNbClickableRow() {
        return nbClickableRow;
    }

    public int getNbCol() {
        return nbCol;
    }

    public int getNbSymbols() {
        return nbSymbols;
    }

    public int getNbVisibleRow() {
        return nbVisibleRow;
    }

    public int getTransitionDuration() {
        return transitionDuration;
    }

    public void setErrorLimit(int errorLimit) {
        this.errorLimit = errorLimit;
    }

    public void setErrorRate(int errorRate) {
        this.errorRate = errorRate;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setGameSymbols(int[] gameSymbols) {
        this.gameSymbols = gameSymbols;
    }

    public void setGameTime(int gameTime) {
        this.gameTime = gameTime;
    }

    public void setNbClickableRow(int nbClickableRow) {
        this.nbClickableRow = nbClickableRow;
    }

    public void setNbCol(int nbCol) {
        this.nbCol = nbCol;
    }

    public void setNbSymbols(int nbSymbols) {
        this.nbSymbols = nbSymbols;
    }

    public void setNbVisibleRow(int nbVisibleRow) {
        this.nbVisibleRow = nbVisibleRow;
    }

    public void setTransitionDuration(int transitionDuration) {
        this.transitionDuration = transitionDuration;
    }
}
