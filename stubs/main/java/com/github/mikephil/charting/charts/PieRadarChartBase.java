/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which is not served here. Written
 * from the app's calls only: charts are Views that keep what they are given, draw it plainly and
 * report a tapped entry to their OnChartValueSelectedListener.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;

/** A round chart, drawn from its rotation angle (degrees clockwise from 3 o'clock). */
public abstract class PieRadarChartBase<T extends ChartData<?>> extends Chart<T> {

    float rotationAngle = 270f;
    boolean rotationEnabled = true;

    public PieRadarChartBase(Context context) {
        super(context);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotationAngle(float angle) {
        // The angle is kept as given in this stub, while MPAndroidChart also stores it normalised
        // into the range 0 to 360 degrees.
        rotationAngle = angle;
        invalidate();
    }

    /** The stand-in never turns the chart by touch; the flag is kept. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }
}
