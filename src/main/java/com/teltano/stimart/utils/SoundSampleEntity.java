/*
 * Mutable holder pairing a SoundPool sample id with a loaded flag; both fields have setters, so
 * one entity can be updated in place.
 */
package com.teltano.stimart.utils;

/**
 * A sound loaded in the SoundPool of SoundsManager: its sample id and whether loading succeeded.
 */
public class SoundSampleEntity {

    private int sampleId;
    private boolean loaded;

    public SoundSampleEntity(int sampleId, boolean loaded) {
        this.sampleId = sampleId;
        this.loaded = loaded;
    }

    public int getSampleId() {
        return sampleId;
    }

    public void setSampleId(int sampleId) {
        this.sampleId = sampleId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
