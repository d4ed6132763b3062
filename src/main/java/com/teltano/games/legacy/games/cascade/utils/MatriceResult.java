/*
 * Compares the left and right symbol lists position by position and counts the player's progress.
 * The constructor marks each of the first nbSymbol positions 1 if the lists differ there and 0 if
 * not, and totals the ones. The add and remove methods then move the found and error counters up
 * or down by one.
 */
package com.teltano.games.legacy.games.cascade.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class MatriceResult implements Parcelable {

    public Context mContext;
    private int differencesFound;
    private int errorMade;
    private int nbSymbol;
    private int[] matrice;
    private int differencesToFindTotal;

    /**
     * Both arrays need at least nbSymbol entries.
     */
    public MatriceResult(Context context, int[] matriceLeft, int[] matriceRight, int nbSymbol){
        this.mContext = context;
        this.differencesToFindTotal = 0;
        this.differencesFound = 0;
        this.errorMade = 0;
        this.nbSymbol = nbSymbol;
        matrice = new int[nbSymbol];
        for (int i = 0; i < nbSymbol; i++) {
            if (matriceLeft[i] == matriceRight[i]) {
                matrice[i] = 0;
            }
            else {
                matrice[i] = 1;
                this.differencesToFindTotal++;
            }
            Log.d("sizeColumn", nbSymbol + " | " + matrice[i]);
        }
    }
    /**
     * Replaces the total computed by the constructor.
     */
    public void setDifferencesToFindTotal(int differencesToFindTotal) {
        this.differencesToFindTotal = differencesToFindTotal;
    }
    public boolean getResult(int pos) {
        return matrice[pos] != 0;
    }

    /**
     * Counts the differing positions from 0 through pos inclusive: for matrice {0, 1, 1, 0} and
     * pos 2, the result is 2.
     */
    public int getDifferencesToFindOnPos(int pos) {
        int differencesFound = 0;
        for (int i = 0; i <= pos; i++) {
            if (matrice[i] == 1) {
                differencesFound++;
            }
        }
        return differencesFound;
    }

    public int[] getMatrice() {
        return matrice;
    }

    public int getNbSymbol() {
        return nbSymbol;
    }

    public int getDifferencesToFindTotal() {
        return differencesToFindTotal;
    }

    public int getDifferencesFound() {
        return differencesFound;
    }

    public int getErrorMade() {
        return errorMade;
    }

    public void addDifferencesFound() {
        differencesFound++;
    }

    public void addErrorMade() {
        errorMade++;
    }

    public void removeErrorFound() {
        differencesFound--;
    }

    public void removeErrorMade() {
        errorMade--;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the found count and then the total, in that order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt(differencesFound);
        out.writeInt(getDifferencesToFindTotal());
    }
}
