// Stand-in for MPAndroidChart's Easing: names the easing curve the app asks for; the stand-in
// charts do not animate.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        /**
         * The library's enum has many more options.
         */
        EaseInCirc
    }
}
