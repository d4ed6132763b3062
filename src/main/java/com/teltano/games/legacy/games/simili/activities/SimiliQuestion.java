/*
 * Builds the index list for one round and remembers where the matching pair sits. The first half
 * and the second half of the list each hold one copy of the same image index, and isValid accepts
 * exactly those two positions.
 */
package com.teltano.games.legacy.games.simili.activities;

import android.util.Log;

import com.teltano.stimart.utils.MathRandom;

import java.util.Random;

public class SimiliQuestion {
    private static String TAG = "SIMILI_GENERATOR";
    private int positionAnswer1, positionAnswer2;
    private int nbImagesInResources;
    private Random rand;
    int[] indexList;

    public SimiliQuestion(int nbImagesInResources) {
        this.nbImagesInResources = nbImagesInResources;
        rand = new Random();
    }

    /**
     * With nbImages 6 the list has 12 entries, positionAnswer1 falls in 0..5 and positionAnswer2
     * in 6..11; the entry at positionAnswer2 is overwritten with the one at positionAnswer1.
     */
    public int[] redrawIndexList(int nbImages) {
        indexList = MathRandom.randomArray(0, nbImagesInResources - 1, nbImages * 2);
        Log.d(TAG, "List images (no duplicate) : " + SimiliQuestion.getTabAsString(indexList));

        positionAnswer1 = rand.nextInt(nbImages);
        positionAnswer2 = nbImages + rand.nextInt(nbImages);
        indexList[positionAnswer2] = indexList[positionAnswer1];
        Log.d(TAG, "List indexes (with duplicate) : " + SimiliQuestion.getTabAsString(indexList));
        return indexList;
    }

    /**
     * Returns the second half of the last drawn list as strings, or null before redrawIndexList
     * has run.
     */
    public String[] getOptionsForBuzzer() {
        String[] result = null;
        if (indexList != null) {
            int nbImages = indexList.length/2;
            result = new String[nbImages];
            for (int i = 0; i < nbImages; i++) {
                result[i] = String.valueOf(indexList[i + nbImages]);
                Log.d(TAG, "buzzer " + result[i]);
            }
        }
        return result;
    }

    public static String getTabAsString(int[] tab) {
        int size = tab.length;
        String result = "";
        for (int i = 0; i < size; i++) {
            result += tab[i] + ", ";
        }
        return result;
    }

    public int getPositionAnswer1() {
        return positionAnswer1;
    }

    public int getPositionAnswer2() {
        return positionAnswer2;
    }

    /**
     * True only for the two pair positions of the latest draw.
     */
    public boolean isValid(int position) {
        if(position == positionAnswer1 || position == positionAnswer2) return true;
        else return false;
    }
}
