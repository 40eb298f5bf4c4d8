/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which is not served here. Written
 * from the app's calls only: charts are Views that keep what they are given, draw it plainly and
 * report a tapped entry to their OnChartValueSelectedListener.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Told when a tap highlights an entry, or highlights nothing. */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
