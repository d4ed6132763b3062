/*
 * Mutable KML polygon that collects a name and outline points one at a time, in the order they are
 * added.
 */
package com.teltano.games.legacy.games.geo.models;

import java.util.ArrayList;

/**
 * A named KML polygon: its name (the KML name of a location) and its outline points in file order.
 */
public class Placemark {

    private String name;
    private ArrayList<Coordinate> coordinates = new ArrayList<>();

    public Placemark(){
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addCoordinate(Coordinate coordinate) {
        coordinates.add(coordinate);
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up in the placemark.
     */
    public ArrayList<Coordinate> getCoordinates() {
        return coordinates;
    }
}
