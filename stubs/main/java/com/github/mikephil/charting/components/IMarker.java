/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which is not served here. Written
 * from the app's calls only: charts are Views that keep what they are given, draw it plainly and
 * report a tapped entry to their OnChartValueSelectedListener.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/** What a chart shows at its highlighted entry. */
public interface IMarker {

    /** Called with the entry each time one is highlighted, before it is shown. */
    void refreshContent(Entry e, Highlight highlight);

    /** Where the marker sits relative to the highlighted point, in pixels. */
    MPPointF getOffset();
}
