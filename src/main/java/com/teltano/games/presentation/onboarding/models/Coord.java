/*
 * Mutable holder for a pair of double coordinates, X and Y.
 */
package com.teltano.games.presentation.onboarding.models;

public class Coord{
    public double X;
    public double Y;

    public Coord(double x, double y){
        X = x;
        Y = y;
    }
}
