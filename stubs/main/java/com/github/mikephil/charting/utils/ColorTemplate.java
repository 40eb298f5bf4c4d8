/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which is not served here. Written
 * from the app's calls only: charts are Views that keep what they are given, draw it plainly and
 * report a tapped entry to their OnChartValueSelectedListener.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Ready-made colours for data sets. */
public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            Color.rgb(0xC1, 0x25, 0x52), Color.rgb(0xFF, 0x66, 0x00), Color.rgb(0xF5, 0xC7, 0x00),
            Color.rgb(0x6A, 0x96, 0x1F)
    };

    /** Android's holo light blue. */
    public static int getHoloBlue() {
        return Color.rgb(0x33, 0xB5, 0xE5);
    }
}
