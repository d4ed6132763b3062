// Stand-in for FancyCoverFlow: a plain Gallery that shows the adapter's views in a row. It takes
// the cover-flow effect settings the app makes (the Gallery already has unselected alpha and
// spacing) and keeps them, without rotating, scaling or desaturating the items.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {

    private float unselectedSaturation;
    private float unselectedScale;
    private int maxRotation;
    private float scaleDownGravity;
    private int actionDistance;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnselectedSaturation(float saturation) {
        unselectedSaturation = saturation;
    }

    public void setUnselectedScale(float scale) {
        unselectedScale = scale;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public void setScaleDownGravity(float gravity) {
        scaleDownGravity = gravity;
    }

    public void setActionDistance(int distance) {
        actionDistance = distance;
    }
}
