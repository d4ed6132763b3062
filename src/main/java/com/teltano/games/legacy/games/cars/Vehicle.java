/*
 * Models one vehicle by its head cell (x is the row, y the column), length, orientation and
 * letter, plus the list of cells derived from them. setPositionsArray rebuilds that list and must
 * run after setParamX or setParamY, which leave it stale, as Parking.update does.
 */
package com.teltano.games.legacy.games.cars;

import android.util.Log;

import java.util.ArrayList;

public class Vehicle {

    private static String TAG = "Cars_Vehicle";
    private int x;
    private int y;
    private int size; // the length of the vehicle
    private boolean isHorizontal;
    private char letter;
    private ArrayList<Position> positions;

    Vehicle(int x, int y, char letter, int size, boolean isHorizontal){
        this.x = x;
        this.y = y;
        this.letter = letter;
        this.size = size;
        this.isHorizontal = isHorizontal;
        setPositionsArray();
    }

    /**
     * Cells run from the head rightward (y grows) when horizontal, downward (x grows) otherwise:
     * head (2, 1), size 2, horizontal gives (2, 1) and (2, 2). A new list replaces the old each
     * call.
     */
    public void setPositionsArray() {
        this.positions = new ArrayList<>();
        Log.d(TAG, "Head = ( x:"+x+" ; y:"+y+" )");
        if(isHorizontal)
            for(int i = 0; i < size; i++){
                positions.add(new Position(x,y+i));
                Log.d(TAG, "Body "+i+" = ( x:"+x+" ; y:"+(y+i)+" )");
            }
        else
            for(int i = 0; i < size; i++) {
                positions.add(new Position(x + i, y));
                Log.d(TAG, "Body "+i+" = ( x:"+(x+i)+" ; y:"+y+" )");
            }
    }

    @Override
    public boolean equals(Object o) {
        // If the object is compared with itself then return true
        if (this == o) {
            return true;
        }

        /* Check if o is a Vehicle or not
          a null object also returns false */
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // typecast o to Vehicle so that we can compare data members
        Vehicle c = (Vehicle) o;
        // The cell lists are compared element by element through Position's equals.
        return x == c.x && y == c.y && getSize() == c.getSize() && isHorizontal() == c.isHorizontal() && getLetter() == c.getLetter() && getPositions().equals(c.getPositions());
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals except positions, which setPositionsArray derives from
        // them; the letter adds its char code.
        int result = x;
        result = 31 * result + y;
        result = 31 * result + size;
        result = 31 * result + (isHorizontal ? 1 : 0);
        result = 31 * result + letter;
        return result;
    }

    public char getLetter() {
        return letter;
    }

    public int getParamX() {
        return x;
    }

    public int getParamY() {
        return y;
    }

    public ArrayList<Position> getPositions() {
        return positions;
    }

    public int getSize() {
        return size;
    }

    public boolean isADriver() {
        return letter == 'A';
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public void setParamX(int x) {
        this.x = x;
    }

    public void setParamY(int y) {
        this.y = y;
    }



}
