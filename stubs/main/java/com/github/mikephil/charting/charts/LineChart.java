/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), which is not served here. Written
 * from the app's calls only: charts are Views that keep what they are given, draw it plainly and
 * report a tapped entry to their OnChartValueSelectedListener.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A line chart: each data set a polyline through its entries, scaled to fit the chart; left-axis
 * values, x labels from the x axis' formatter (at most six, the first and last always), the legend
 * under it, and cross-hairs on the highlighted entry. A tap highlights the entry nearest in x.
 */
public class LineChart extends BarLineChartBase<LineData> {

    private static final int MAX_X_LABELS = 6;
    private static final int Y_LABELS = 5;

    private float left, top, right, bottom;
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String yLabel(float value) {
        return new DecimalFormat(yMax - yMin >= 10 ? "#,##0" : "#,##0.####").format(value);
    }

    /** Works out the value ranges and the area the lines are drawn in. */
    private void computeFrame() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            xMin = 0;
            xMax = 1;
            yMin = 0;
            yMax = 1;
        }
        if (yMin == yMax) {
            float pad = yMin == 0 ? 1 : Math.abs(yMin) * 0.1f;
            yMin -= pad;
            yMax += pad;
        }
        float gap = 8 * density;
        float textSize = 10 * density;
        paint.setTextSize(textSize);
        float labelWidth = 0;
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            for (int i = 0; i < Y_LABELS; i++) {
                labelWidth = Math.max(labelWidth, paint.measureText(yLabel(yMin + (yMax - yMin) * i / (Y_LABELS - 1))));
            }
        }
        left = gap + labelWidth + (labelWidth > 0 ? gap / 2 : 0);
        right = getWidth() - gap;
        top = gap;
        bottom = getHeight() - gap;
        if (legend.isEnabled()) {
            bottom -= textSize + gap;
        }
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            bottom -= textSize + gap / 2;
        }
    }

    private float px(float x) {
        return xMax == xMin ? (left + right) / 2 : left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    private float py(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    @Override
    void drawData(Canvas canvas) {
        computeFrame();
        float textSize = 10 * density;
        paint.setTypeface(Typeface.DEFAULT);
        paint.setStrokeWidth(density);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // Left axis: its line and evenly spaced values.
        paint.setStyle(Paint.Style.FILL);
        // Only the left axis is drawn. The library also draws the right axis, which it enables by
        // default; here axisRight's settings are only kept.
        if (axisLeft.isEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, top, left, bottom, paint);
            if (axisLeft.isDrawLabelsEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.RIGHT);
                // The library picks rounded steps, six labels by default, with ten percent space
                // above and below the data. Here the axis runs exactly from the lowest value to
                // the highest in five even steps: 0 to 100 gives 0, 25, 50, 75, 100, and all
                // values at 5 give 4.5 to 5.5.
                for (int i = 0; i < Y_LABELS; i++) {
                    float value = yMin + (yMax - yMin) * i / (Y_LABELS - 1);
                    canvas.drawText(yLabel(value), left - 4 * density, py(value) + textSize / 3, paint);
                }
            }
            if (axisLeft.isDrawZeroLineEnabled() && yMin < 0 && yMax > 0) {
                paint.setColor(Color.GRAY);
                canvas.drawLine(left, py(0), right, py(0), paint);
            }
        }

        // X axis: its line, and labels under chosen entries of the first line.
        List<Entry> first = data.getDataSets().isEmpty() ? null : data.getDataSets().get(0).getValues();
        if (xAxis.isEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, bottom, right, bottom, paint);
            if (first != null && !first.isEmpty()) {
                // The library spaces x labels over the axis range. Here they sit on every step-th
                // entry of the first set plus its last: 14 entries give step 3 and labels at 0, 3,
                // 6, 9, 12 and 13.
                int step = (first.size() + MAX_X_LABELS - 1) / MAX_X_LABELS;
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < first.size(); i++) {
                    if (i % step != 0 && i != first.size() - 1) {
                        continue;
                    }
                    float x = px(first.get(i).getX());
                    if (xAxis.isDrawGridLinesEnabled()) {
                        paint.setColor(Color.LTGRAY);
                        canvas.drawLine(x, top, x, bottom, paint);
                    }
                    if (xAxis.isDrawLabelsEnabled()) {
                        String label = xAxis.getValueFormatter() != null
                                ? xAxis.getValueFormatter().getFormattedValue(first.get(i).getX(), xAxis)
                                : String.valueOf(first.get(i).getX());
                        if (label != null) {
                            paint.setColor(xAxis.getTextColor());
                            canvas.drawText(label, x, bottom + textSize + 4 * density, paint);
                        }
                    }
                }
            }
        }

        // The lines.
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> values = set.getValues();
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(set.getLineWidth() * density);
            for (int i = 1; i < values.size(); i++) {
                canvas.drawLine(px(values.get(i - 1).getX()), py(values.get(i - 1).getY()),
                        px(values.get(i).getX()), py(values.get(i).getY()), paint);
            }
            for (int i = 0; i < values.size(); i++) {
                float x = px(values.get(i).getX());
                float y = py(values.get(i).getY());
                if (set.isDrawCirclesEnabled() || values.size() == 1) {
                    paint.setColor(set.getColor(0));
                    canvas.drawCircle(x, y, 4 * density, paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, 2 * density, paint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(set.getValueTextSize() * density);
                    paint.setTextAlign(Paint.Align.CENTER);
                    String text = data.getValueFormatter() != null
                            ? data.getValueFormatter().getFormattedValue(values.get(i).getY())
                            : String.valueOf(values.get(i).getY());
                    canvas.drawText(text, x, y - 6 * density, paint);
                }
            }
        }

        // Cross-hairs on the highlighted entry.
        if (highlighted != null) {
            for (Highlight h : highlighted) {
                Entry e = getEntryForHighlight(h);
                if (e != null) {
                    paint.setColor(data.getDataSets().get(h.getDataSetIndex()).getHighLightColor());
                    paint.setStrokeWidth(density);
                    canvas.drawLine(px(e.getX()), top, px(e.getX()), bottom, paint);
                    canvas.drawLine(left, py(e.getY()), right, py(e.getY()), paint);
                }
            }
        }

        // The legend: a line in each set's colour, then its label.
        if (legend.isEnabled()) {
            float x = left;
            float y = getHeight() - 8 * density - textSize / 3;
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.LEFT);
            for (LineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor(0));
                paint.setStrokeWidth(3 * density);
                float form = legend.getFormSize() * density;
                // The library's default legend form is a square; here each set gets a short line.
                canvas.drawLine(x, y - textSize / 3, x + form, y - textSize / 3, paint);
                x += form + 4 * density;
                paint.setColor(legend.getTextColor());
                canvas.drawText(set.getLabel(), x, y, paint);
                x += paint.measureText(set.getLabel()) + 12 * density;
            }
        }
    }

    @Override
    Highlight getHighlightByTouchPoint(float x, float y) {
        computeFrame();
        Highlight nearest = null;
        float best = Float.MAX_VALUE;
        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            for (Entry e : sets.get(s).getValues()) {
                // Only the horizontal distance counts, and on a tie the earlier entry and set win.
                // The library also weighs the vertical distance to the touch.
                float distance = Math.abs(px(e.getX()) - x);
                if (distance < best) {
                    best = distance;
                    nearest = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return nearest;
    }

    @Override
    Entry getEntryForHighlight(Highlight highlight) {
        if (highlight.getDataSetIndex() >= data.getDataSets().size()) {
            return null;
        }
        for (Entry e : data.getDataSets().get(highlight.getDataSetIndex()).getValues()) {
            if (e.getX() == highlight.getX()) {
                return e;
            }
        }
        return null;
    }

    @Override
    MPPointF getMarkerPosition(Highlight highlight) {
        computeFrame();
        Entry e = getEntryForHighlight(highlight);
        return e == null ? new MPPointF(0, 0) : new MPPointF(px(e.getX()), py(e.getY()));
    }
}
