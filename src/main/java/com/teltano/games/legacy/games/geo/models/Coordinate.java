/*
 * Immutable latitude and longitude pair for one point of a KML polygon outline.
 */
package com.teltano.games.legacy.games.geo.models;

/**
 * One point of a KML polygon, in degrees.
 */
public class Coordinate {

    private double latitude;
    private double longitude;

    public Coordinate(double latitude, double longitude){
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
