// Stand-in for MPAndroidChart's ComponentBase: the on/off switch shared by legend, description
// and axes.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
