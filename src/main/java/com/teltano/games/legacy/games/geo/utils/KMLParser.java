package com.teltano.games.legacy.games.geo.utils;

import android.content.Context;
import android.util.Log;

import com.teltano.games.legacy.games.geo.models.Coordinate;
import com.teltano.games.legacy.games.geo.models.Placemark;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser for KML file
 */
public class KMLParser {

    private static final String TAG_PLACEMARK        = "Placemark";
    private static final String TAG_COORDINATES      = "coordinates";
    private static final String TAG_KML_FILE_NAME    = "kmlName";
    private static final String TAG_POLYGON          = "Polygon";

    /**
     * Parse KML file for Long and Lat to set polygon
     * @param filename The asset file to read
     * @param context The context
     * @param avoid_div Keep only one of every avoid_div points
     * @return The list of Placemarks
     * @throws Exception Error
     */
    public static ArrayList<Placemark> readKMLFile(String filename, Context context, int avoid_div ) throws Exception {
        ArrayList<Placemark> placemarks = new ArrayList<Placemark>();

        // The stream is never closed here; it stays open until collected.
        InputStream inputStream =  context.getAssets().open(filename);
        XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
        XmlPullParser myparser = xmlFactoryObject.newPullParser();
        myparser.setInput(inputStream, "utf-8");

        Placemark placemark = null; // Placemark of the Polygon currently being created.

        int event = myparser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            // getName() is null for text and document events, so name is only dereferenced inside
            // the tag cases.
            String name = myparser.getName();
            switch (event) {
                case XmlPullParser.START_TAG:
                    Log.d("readKmlFile", name);
                    if (name.equals(TAG_PLACEMARK)) {
                        // nothing to do : will be treated by the child
                    }
                    else if (name.equals(TAG_POLYGON)) {
                        // nothing to do : will be treated by the child
                    }

                    else if (name.equals("name")) {
                        // We have a new Placemark, with a new name, so we create it!
                        placemark = new Placemark();
                        // nextText() consumes up to the matching end tag, so the END_TAG for
                        // "name" is never seen by the loop below.
                        placemark.setName(myparser.nextText().trim());
                    }

                    else if (name.equals(TAG_COORDINATES)) {
                        // We treat coordinates and associate them to the current Placemark
                        String coordStr = myparser.nextText();
                        // Matches signed decimals with an optional exponent, so the whitespace and
                        // commas between KML "lon,lat[,alt]" tuples are skipped and every number
                        // is read in order.
                        Pattern p = Pattern.compile("[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?");
                        Matcher m = p.matcher(coordStr);
                        double latit = 0.0;
                        double longit = 0.0;

                        // We get every number in the coordinate
                        int element_index = 0;
                        // count rises once per number, not per point, so with avoid_div = 2 and
                        // plain lon,lat pairs every even index passes and all points are kept;
                        // avoid_div must not be zero.
                        int count = 0; // Count the points, to allow making less points than each KML file provides.
                        int axis = 0; // Position of the number inside its "lon,lat[,alt]" tuple
                        int gap_start = 0;
                        while (m.find()) {
                            double coordinateAxis = Double.parseDouble(m.group());
                            // A comma before this number continues the current tuple; otherwise a new tuple begins
                            axis = coordStr.substring(gap_start, m.start()).indexOf(',') >= 0 ? axis + 1 : 0;
                            gap_start = m.end();

                            if (axis == 0) { // X (long)
                                // A point is only emitted when the next longitude arrives, so the
                                // last pair in the text is never added; a third (altitude)
                                // value per tuple is skipped.
                                if (element_index != 0 // nothing read yet for the first number
                                        && count % avoid_div == 0 ) { // keep only one of every avoid_div points
                                    Coordinate coordinate = new Coordinate(latit, longit);
                                    // Coordinates before any "name" tag, or after a Polygon has
                                    // closed, go to a new unnamed Placemark.
                                    if (placemark == null) {
                                        placemark = new Placemark();
                                    }
                                    placemark.addCoordinate(coordinate);
                                }
                                longit = coordinateAxis;
                            }
                            else if (axis == 1) { // Y (lat)
                                latit = coordinateAxis;
                            }

                            if (axis < 2) {
                                count++;
                                element_index++;
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (name.equals(TAG_PLACEMARK)) {
                        // nothing to do
                    }
                    else if (name.equals(TAG_POLYGON)) {
                        // This Placemark is finished, thus we can accept another
                        if (placemark != null) {
                            // We add the placemark to the end of the list, and reinitialize this object
                            placemarks.add(placemarks.size(), placemark);
                            placemark = null;
                        }
                    }
                    else if (name.equals(TAG_COORDINATES)) {
                        //nothing to do
                    }
                    break;
            }
            event = myparser.next();
        }

        return placemarks;
    }
}
