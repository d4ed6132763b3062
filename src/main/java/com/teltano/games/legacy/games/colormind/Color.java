/*
 * Holds a color identified by a file name and an optional integer, and compares colors by file
 * name alone.
 */
package com.teltano.games.legacy.games.colormind;

public class Color {

    static int nbColors = 8;

    String fileName;
    int son;


    public Color(String fileName, int son) {
        this.son = son;
        this.fileName = fileName;
    }


    public Color(String fileName) {
        this.fileName = fileName;
    }


    public boolean equals(Color color) {
        return fileName.equals(color.fileName);
    }

    public int index(Color[] colors) {

        // Checks only the first nbColors slots, so colors needs at least that many entries; -1
        // means no match.
        for (int i = 0 ; i < nbColors ; i++){
            if (this.equals(colors[i]))
                return i;
        }
        return -1;
    }


    @Override
    public String toString() {
        return fileName;
    }

}
