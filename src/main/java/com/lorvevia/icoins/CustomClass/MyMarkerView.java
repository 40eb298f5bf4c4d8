/*
 * A chart marker that fills its one text view from the highlighted entry before the library
 * positions and draws it.
 */
package com.lorvevia.icoins.CustomClass;

import android.content.Context;
import android.widget.TextView;

import com.android.icoins.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * The popup over the price chart: shows the price of the highlighted point.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The price is the entry's y value shown as a plain float after a dollar sign, with no
        // rounding; 12.5 shows as $12.5.
        tvContent.setText("$" + e.getY());
        // The text is set first, so the super call measures the layout with the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centred above the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
