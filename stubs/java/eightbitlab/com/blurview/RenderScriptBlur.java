// Stand-in for the BlurView library's RenderScriptBlur: names the blur algorithm; it blurs
// nothing.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {

    public RenderScriptBlur(Context context) {
    }
}
