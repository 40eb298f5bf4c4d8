/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which is not served here. Written
 * from the app's calls only: charts are Views that keep what they are given, draw it plainly and
 * report a tapped entry to their OnChartValueSelectedListener.
 */
package com.github.mikephil.charting.components;

/** A vertical axis; the left one carries the labels. */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        /**
         * Only LEFT exists in this stub; MPAndroidChart also has RIGHT.
         */
        LEFT
    }

    boolean drawZeroLine;

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }
}
