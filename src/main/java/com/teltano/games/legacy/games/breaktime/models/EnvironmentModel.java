/*
 * Describes a scene: a background named by a mnemonic plus the objects placed on it, each with its
 * own mnemonic, position, size and rotation angle in radians. The background and each object turn
 * their mnemonic into a Uri for their image. Object positions can change through setters, while
 * size and angle are fixed at construction.
 */
package com.teltano.games.legacy.games.breaktime.models;

import android.net.Uri;

import java.util.List;
import java.util.Objects;

public class EnvironmentModel {

    public static class ObjectOnEnvironment {

        private final String mnemonic;
        private float x, y; // coordinates on background (X = 0, Y = 0 at top left corner of background image)
        private final int height, width;
        private final double angleRad;

        /**
         * Note that height comes before width in the parameter list.
         */
        public ObjectOnEnvironment(String objectMnemonic, float x, float y, int height, int width, double angleRad) {
            mnemonic = objectMnemonic;
            this.x = x;
            this.y = y;
            this.height = height;
            this.width = width;
            this.angleRad = angleRad;
        }

        public Uri getImage() {
            return Uri.parse(mnemonic);
        }

        /**
         * This overloads equals with an ObjectOnEnvironment parameter, so collection lookups that
         * call equals(Object) still compare identity. It compares only mnemonics, so objects at
         * different positions count as equal, and a null argument throws.
         */
        public boolean equals(ObjectOnEnvironment objectOnEnvironment) {
            return Objects.equals(this.mnemonic, objectOnEnvironment.getMnemonic());
        }

        public double getAngleRad() {
            return angleRad;
        }

        public int getHeight() {
            return height;
        }

        public String getMnemonic() {
            return mnemonic;
        }

        public int getWidth() {
            return width;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

    }

    private final String mnemonic;
    private final List<ObjectOnEnvironment> objects;

    /**
     * Stores the caller's list itself, so later changes to that list show through getObjects.
     */
    public EnvironmentModel(String environmentMnemonic, List<ObjectOnEnvironment> objects) {
        mnemonic = environmentMnemonic;
        this.objects = objects;
    }

    public Uri getImage() {
        return Uri.parse(mnemonic);
    }

    /**
     * Linear scan that stops at the first matching mnemonic and returns false for an empty list;
     * an object with a null mnemonic throws during the scan.
     */
    public boolean hasObject(String objectMnemonic) {
        for (ObjectOnEnvironment object : objects) {
            if (object.getMnemonic().equals(objectMnemonic)) {
                return true;
            }
        }
        return false;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public List<ObjectOnEnvironment> getObjects() {
        return objects;
    }

}
