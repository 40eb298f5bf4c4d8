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
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/**
 * A pie: one slice per entry, its share of the sum of all entries, drawn clockwise from the rotation
 * angle; the value of each slice written on it (as a percentage when asked), and an optional hole
 * with centre text.
 */
public class PieChart extends PieRadarChartBase<PieData> {

    private CharSequence centerText = "";
    private boolean usePercentValues;
    private Typeface centerTextTypeface;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private int centerTextColor = Color.BLACK;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private boolean highlightPerTap = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Radius of the see-through ring round the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /** Entry labels come from labelled entries; the app's entries carry none, so none is drawn. */
    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    @Override
    boolean isHighlightPerTapEnabled() {
        return highlightPerTap;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - shift();
    }

    private float shift() {
        return data == null ? 0 : data.getDataSet().getSelectionShift() * density;
    }

    private float total() {
        float total = 0;
        for (PieEntry entry : data.getDataSet().getValues()) {
            total += entry.getValue();
        }
        return total;
    }

    private boolean isHighlighted(int index) {
        if (highlighted != null) {
            for (Highlight h : highlighted) {
                if ((int) h.getX() == index) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The library also draws the legend for a pie when the legend is enabled; this stub draws
     * none, whatever the legend's settings.
     */
    @Override
    void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getValues();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = radius();
        float total = total();

        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total > 0 ? entries.get(i).getValue() / total * 360f : 0f;
            if (sweep > 0) {
                float r = radius + (isHighlighted(i) ? shift() : 0);
                float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0;
                paint.setColor(set.getColor(i));
                canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), angle + space / 2, sweep - space, true, paint);
            }
            angle += sweep;
        }

        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }

        // Each slice's value, halfway between the hole's edge and the rim.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(data.getValueTextSize() * density);
        float labelRadius = radius * (1 + (drawHole ? holeRadius / 100f : 0)) / 2;
        angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float value = entries.get(i).getValue();
            float sweep = total > 0 ? value / total * 360f : 0f;
            if (sweep > 0) {
                float shown = usePercentValues ? value / total * 100f : value;
                String text = data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(shown) : String.valueOf(shown);
                double mid = Math.toRadians(angle + sweep / 2);
                canvas.drawText(text, cx + labelRadius * (float) Math.cos(mid), cy + labelRadius * (float) Math.sin(mid), paint);
            }
            angle += sweep;
        }

        if (drawCenterText && centerText.length() > 0) {
            paint.setColor(centerTextColor);
            paint.setTypeface(centerTextTypeface != null ? centerTextTypeface : Typeface.DEFAULT);
            paint.setTextSize(14 * density);
            canvas.drawText(centerText.toString(), cx, cy + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    Highlight getHighlightByTouchPoint(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float total = total();
        if (Math.hypot(dx, dy) > radius() || total <= 0) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float fromStart = ((angle - rotationAngle) % 360 + 720) % 360;
        List<PieEntry> entries = data.getDataSet().getValues();
        float end = 0;
        for (int i = 0; i < entries.size(); i++) {
            end += entries.get(i).getValue() / total * 360f;
            if (fromStart < end) {
                return new Highlight(i, entries.get(i).getValue(), 0);
            }
        }
        return null;
    }

    @Override
    Entry getEntryForHighlight(Highlight highlight) {
        List<PieEntry> entries = data.getDataSet().getValues();
        int index = (int) highlight.getX();
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    @Override
    MPPointF getMarkerPosition(Highlight highlight) {
        List<PieEntry> entries = data.getDataSet().getValues();
        float total = total();
        float angle = rotationAngle;
        for (int i = 0; i < (int) highlight.getX(); i++) {
            angle += entries.get(i).getValue() / total * 360f;
        }
        angle += entries.get((int) highlight.getX()).getValue() / total * 180f;
        double mid = Math.toRadians(angle);
        float r = radius() * 0.75f;
        return new MPPointF(getWidth() / 2f + r * (float) Math.cos(mid), getHeight() / 2f + r * (float) Math.sin(mid));
    }
}
