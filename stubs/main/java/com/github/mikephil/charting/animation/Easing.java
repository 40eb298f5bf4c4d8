/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which is not served here. Written
 * from the app's calls only: charts are Views that keep what they are given, draw it plainly and
 * report a tapped entry to their OnChartValueSelectedListener.
 */
package com.github.mikephil.charting.animation;

/**
 * The library's EasingOption has many more options.
 */
public class Easing {

    /** How an animation runs over its time; the stand-in draws the end state at once. */
    public enum EasingOption {
        EaseInOutQuad
    }
}
