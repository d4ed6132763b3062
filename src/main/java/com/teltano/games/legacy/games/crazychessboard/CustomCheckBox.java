/*
 * Wraps one grid cell's view with two flags: whether the player has ticked it and whether it
 * belongs to the current model. The background switches between two drawables held in static
 * fields, so every instance shares the same pair, and configure must run before any cell is
 * checked.
 */
package com.teltano.games.legacy.games.crazychessboard;

import android.view.View;

public class CustomCheckBox {

    static private int checkedDrawable;
    static private int notCheckedDrawable;
    private boolean isChecked = false;
    private View viewCustomCheckBox;
    private boolean isModelCheckBox;

    public CustomCheckBox(View view, boolean isModelCheckBox) {
        viewCustomCheckBox = view;
        this.isModelCheckBox = isModelCheckBox;
    }

    /**
     * Toggles the tick and swaps the background; the view's selected state is cleared in both
     * cases.
     */
    public void check() {
        if (!isChecked) {
            isChecked = true;
            viewCustomCheckBox.setBackgroundResource(checkedDrawable);
            viewCustomCheckBox.setSelected(false);
        } else {
            isChecked = false;
            viewCustomCheckBox.setBackgroundResource(notCheckedDrawable);
            viewCustomCheckBox.setSelected(false);
        }
    }

    /**
     * Sets the tick directly; animation callbacks use this to force a cell on or off whatever its
     * current state.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;

        if (!isChecked) {
            viewCustomCheckBox.setBackgroundResource(notCheckedDrawable);
        } else {
            viewCustomCheckBox.setBackgroundResource(checkedDrawable);
        }
    }

    public static void configure(int checkedDrawableParam, int notCheckedDrawableParam) {
        checkedDrawable = checkedDrawableParam;
        notCheckedDrawable = notCheckedDrawableParam;
    }

    public View getView() {
        return viewCustomCheckBox;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isModelCheckBox() {
        return isModelCheckBox;
    }

    public void setModelCheckBox(boolean isModelCheckBox) {
        this.isModelCheckBox = isModelCheckBox;
    }
}
