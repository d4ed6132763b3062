/*
 * Wraps activity classes as a game's screen sequence and gives bounds-checked lookups, so a caller
 * asking past the last screen gets null instead of an exception.
 */
package com.teltano.stimart.common.models;

/**
 * One screen of a game's sequence (Game.navClasses): the activity class shown at that place.
 */
public class NavigationClass {

    public Class activityClass;

    public NavigationClass(Class activityClass) {
        this.activityClass = activityClass;
    }

    public Class getActivityClass() {
        return activityClass;
    }

    /**
     * Builds the sequence in the order of the given activity classes; null (a game with no
     * screens, as MOOD) gives an empty sequence.
     */
    public static NavigationClass[] build(Object[] activities) {
        if (activities == null) {
            return new NavigationClass[0];
        }
        NavigationClass[] navClasses = new NavigationClass[activities.length];
        for (int i = 0; i < activities.length; i++) {
            // Each element is cast to Class; an element of any other type throws
            // ClassCastException.
            navClasses[i] = new NavigationClass((Class) activities[i]);
        }
        return navClasses;
    }

    /**
     * Activity class at index, or null when the sequence has no such index.
     */
    public static Class getAtIndex(NavigationClass[] navClasses, int index) {
        // For a three-screen sequence, index 3 or -1 gives null, and index 2 gives the last
        // activity.
        if (navClasses == null || index < 0 || index >= navClasses.length) {
            return null;
        }
        return navClasses[index].activityClass;
    }
}
