/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which is not served here. Written
 * from the app's calls only: charts are Views that keep what they are given, draw it plainly and
 * report a tapped entry to their OnChartValueSelectedListener.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets a chart draws, with how their values are written. */
public abstract class ChartData<S extends DataSet<? extends Entry>> {

    final List<S> dataSets;
    IValueFormatter valueFormatter;
    float valueTextSize = 10f;
    int valueTextColor = 0xFF000000;

    @SafeVarargs
    ChartData(S... sets) {
        dataSets = new ArrayList<>(Arrays.asList(sets));
    }

    public List<S> getDataSets() {
        return dataSets;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        // Only kept on the chart data in this stub; MPAndroidChart instead hands the formatter to
        // every data set.
        valueFormatter = formatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
