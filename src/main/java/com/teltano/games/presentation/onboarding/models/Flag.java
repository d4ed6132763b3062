/*
 * Value holder describing one flag by code, name and an int resource value, plus a subFlag marker;
 * every field except the marker is final.
 */
package com.teltano.games.presentation.onboarding.models;

/**
 * The Flag class provides informations about a flag
 */

public class Flag {

    private final String code;
    private final String name;
    private final int flagResId;
    /**
     * Stays false unless the four-argument constructor sets it, because the three-argument one
     * leaves the default.
     */
    private boolean subFlag;

    public Flag(String code, String name, int flagResId) {
        this.code = code;
        this.name = name;
        this.flagResId = flagResId;
    }

    public Flag(String code, String name, boolean subFlag, int flagResId) {
        this(code, name, flagResId);
        this.subFlag = subFlag;
    }

    public String getCode() {
        return code;
    }

    public int getFlagResId() {
        return flagResId;
    }

    public String getName() {
        return name;
    }

    public boolean hasSubFlag() {
        return subFlag;
    }
}
