/*
 * Holds three integer ids that are fixed at construction, plus a float effect ratio that can be
 * changed later. Each has* method reports whether its id is non-zero, so zero stands for an absent
 * id.
 */
package com.brimevel.models;

public class Advantage {


    /**
     * Starts at 1 until setEffectRatio replaces it.
     */
    private float effectRatio = 1f;
    private final int isProId;
    private final int iconId;
    private final int textId;

    public float getEffectRatio() {
        return effectRatio;
    }


    public Advantage(int isProId, int iconId, int textId) {

        this.isProId = isProId;
        this.iconId = iconId;
        this.textId = textId;
    }


    public final int getIconId() {
        return iconId;
    }

    public final int getIsProId() {
        return isProId;
    }

    public final int getTextId() {
        return textId;
    }

    public final boolean hasIcon() {
        return iconId != 0;
    }

    public final boolean hasIsProId() {
        return isProId != 0;
    }

    public final boolean hasText() {
        return textId != 0;
    }



    public void setEffectRatio(float effectRatio) {
        this.effectRatio = effectRatio;
    }
}
