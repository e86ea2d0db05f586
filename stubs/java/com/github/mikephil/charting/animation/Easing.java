// Stand-in for MPAndroidChart v3.0.x Easing (not served): only the members this app calls.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuart
    }
}
