/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which is not served here. Written
 * from the app's calls only: charts are Views that keep what they are given, draw it plainly and
 * report a tapped entry to their OnChartValueSelectedListener.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/** A chart on x and y axes. */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    final XAxis xAxis = new XAxis();
    final YAxis axisLeft = new YAxis();
    final YAxis axisRight = new YAxis();
    boolean drawGridBackground;
    boolean dragEnabled = true;
    boolean scaleEnabled = true;
    boolean pinchZoom;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** The stand-in shows all the data at once and neither drags nor zooms; the flags are kept. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }
}
