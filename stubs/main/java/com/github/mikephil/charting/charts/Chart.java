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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A chart: keeps its data, draws it (subclasses), highlights the entry under a tap and tells the
 * listener, and shows its marker (a child view) over the highlighted entry.
 */
public abstract class Chart<T extends ChartData<?>> extends ViewGroup {

    T data;
    final Description description = new Description();
    final Legend legend = new Legend();
    OnChartValueSelectedListener selectionListener;
    boolean touchEnabled = true;
    Highlight[] highlighted;
    IMarker marker;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float density;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
    }

    /** New data clears the highlight. */
    public void setData(T data) {
        this.data = data;
        highlighted = null;
        showMarker();
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * The library draws its marker straight onto the canvas; here a marker that is a View becomes
     * a child placed by onLayout, and any other IMarker is never shown.
     */
    public void setMarker(IMarker marker) {
        if (this.marker instanceof View) {
            removeView((View) this.marker);
        }
        this.marker = marker;
        if (marker instanceof View) {
            ((View) marker).setVisibility(GONE);
            addView((View) marker);
        }
        showMarker();
    }

    /** Highlights the given entries; null highlights nothing. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? null : highs;
        showMarker();
        invalidate();
    }

    /** The stand-in does not animate: the end state is drawn at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** The stand-in does not animate: the end state is drawn at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    /** The entry under a touch point, or null. */
    abstract Highlight getHighlightByTouchPoint(float x, float y);

    abstract Entry getEntryForHighlight(Highlight highlight);

    /** Where the highlighted entry is drawn, in pixels. */
    abstract MPPointF getMarkerPosition(Highlight highlight);

    /** Draws the data; called only when there is data. */
    abstract void drawData(Canvas canvas);

    boolean isHighlightPerTapEnabled() {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // The library also draws the description text when it is enabled; this stub never draws
        // it.
        drawData(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        // Every lifted finger counts as a tap, even at the end of a drag. Tapping the highlighted
        // entry again keeps it highlighted and calls onValueSelected again. The library's gesture
        // handling ignores drags and clears the highlight on a repeat tap.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight highlight = isHighlightPerTapEnabled() ? getHighlightByTouchPoint(event.getX(), event.getY()) : null;
            if (highlight == null) {
                highlightValues(null);
                if (selectionListener != null) {
                    selectionListener.onNothingSelected();
                }
            } else {
                highlightValues(new Highlight[]{highlight});
                if (selectionListener != null) {
                    selectionListener.onValueSelected(getEntryForHighlight(highlight), highlight);
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void showMarker() {
        if (!(marker instanceof View)) {
            return;
        }
        View view = (View) marker;
        Entry entry = highlighted == null || data == null ? null : getEntryForHighlight(highlighted[0]);
        if (entry == null) {
            view.setVisibility(GONE);
            return;
        }
        marker.refreshContent(entry, highlighted[0]);
        view.setVisibility(VISIBLE);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!(marker instanceof View) || ((View) marker).getVisibility() != VISIBLE || highlighted == null) {
            return;
        }
        View view = (View) marker;
        MPPointF point = getMarkerPosition(highlighted[0]);
        MPPointF offset = marker.getOffset();
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        int x = (int) Math.max(0, Math.min(getWidth() - width, point.x + offset.x));
        int y = (int) Math.max(0, Math.min(getHeight() - height, point.y + offset.y));
        view.layout(x, y, x + width, y + height);
    }
}
