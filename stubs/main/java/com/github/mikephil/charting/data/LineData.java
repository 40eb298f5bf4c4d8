/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which is not served here. Written
 * from the app's calls only: charts are Views that keep what they are given, draw it plainly and
 * report a tapped entry to their OnChartValueSelectedListener.
 */
package com.github.mikephil.charting.data;

/** The lines of a line chart; text settings made here apply to every line. */
public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }

    @Override
    public void setValueTextSize(float size) {
        super.setValueTextSize(size);
        for (LineDataSet set : dataSets) {
            set.setValueTextSize(size);
        }
    }

    @Override
    public void setValueTextColor(int color) {
        super.setValueTextColor(color);
        for (LineDataSet set : dataSets) {
            set.setValueTextColor(color);
        }
    }
}
