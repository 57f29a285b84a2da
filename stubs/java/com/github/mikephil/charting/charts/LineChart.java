/*
 * Stand-in for MPAndroidChart v2.2.4 (not served here): charts.LineChart, a View that draws its
 * LineData in onDraw: the left axis from 0 to the largest value with labels through the axis's
 * YAxisValueFormatter, the x labels from the data's x values, each data set as a polyline with
 * circles at its points, and a legend. At most setVisibleXRangeMaximum x values show, starting at
 * moveViewToX; dragging scrolls them, and a tap selects the nearest entry and shows the
 * MarkerView there.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws a LineData on a plain View: the visible x range, both y axes, one polyline with circles
 * for each data set, the highlighted entry with its MarkerView, the legend and the description.
 * onDraw stores the first shown index, the count shown and the x step, and onTouchEvent and
 * selectNearest then use them, so touches act on the layout of the last frame. Unlike
 * MPAndroidChart, it has no zoom, fling or animation.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize = Utils.convertDpToPixel(10f);
    private final float pad = Utils.convertDpToPixel(8f);
    private final int touchSlop;

    private LineData data;
    private MarkerView markerView;
    private Highlight highlight;
    /**
     * Empty by default, so no description shows until one is set, whereas MPAndroidChart shows a
     * default description text.
     */
    private String description = "";
    private String noDataTextDescription = "";
    private boolean drawBorders = false;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    /**
     * These three flags are stored but never read: this stub has no pinch or axis zoom, which
     * MPAndroidChart performs when they are enabled.
     */
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom = false;
    private float visibleXRangeMaximum = 0f; // 0: all x values
    private float lowestVisibleX = 0f;

    // From the last onDraw, for touch handling.
    private int first, shown;
    private float step = 1f, yMax = 1f;
    private float downX;
    private int downFirst;
    private boolean dragging;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDescription(String desc) { description = desc == null ? "" : desc; invalidate(); }
    public void setNoDataTextDescription(String text) { noDataTextDescription = text == null ? "" : text; invalidate(); }
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; invalidate(); }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; invalidate(); }
    public void setGridBackgroundColor(int color) { gridBackgroundColor = color; invalidate(); }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleXEnabled(boolean enabled) { scaleXEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setMarkerView(MarkerView v) { markerView = v; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }
    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public void notifyDataSetChanged() { invalidate(); }
    /**
     * Only redraws, whereas MPAndroidChart animates the lines in over the given time.
     */
    public void animateX(int durationMillis) { invalidate(); }
    public void setVisibleXRangeMaximum(float maxXRange) { visibleXRangeMaximum = maxXRange; invalidate(); }
    public void moveViewToX(float xIndex) { lowestVisibleX = xIndex; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(textSize);
        paint.setPathEffect(null);
        if (data == null || data.getXValCount() == 0) {
            // With no data only this text is drawn, and nothing at all when it is empty, whereas
            // MPAndroidChart also draws its own no-data message.
            if (!noDataTextDescription.isEmpty()) {
                text(canvas, noDataTextDescription, getWidth() / 2f, getHeight() / 2f, Paint.Align.CENTER, Color.BLACK);
            }
            return;
        }
        List<ILineDataSet> sets = data.getDataSets();
        int n = data.getXValCount();
        yMax = data.getYMax() > 0f ? data.getYMax() : 1f;
        shown = visibleXRangeMaximum >= 1f ? Math.min(n, (int) visibleXRangeMaximum) : n;
        first = Math.max(0, Math.min(n - shown, Math.round(lowestVisibleX)));

        float bottomSpace = (xAxis.isEnabled() ? textSize + pad : 0f) + (legend.isEnabled() ? textSize + pad : 0f) + pad;
        viewPortHandler.setDimens(getWidth(), getHeight());
        viewPortHandler.setContentRect(axisWidth(axisLeft) + pad, pad + textSize / 2f, axisWidth(axisRight) + pad, bottomSpace);
        RectF r = viewPortHandler.getContentRect();
        step = r.width() / Math.max(1, shown - 1);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(r, paint);
        }
        drawYAxis(canvas, axisLeft, r, r.left - pad / 2f, Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, r, r.right + pad / 2f, Paint.Align.LEFT);

        if (xAxis.isEnabled()) {
            float widest = 0f;
            for (int i = first; i < first + shown; i++) widest = Math.max(widest, paint.measureText(label(i)));
            float need = widest + xAxis.getSpaceBetweenLabels() * paint.measureText("h");
            int modulus = Math.max(1, (int) Math.ceil(need / step));
            for (int i = first; i < first + shown; i++) {
                float x = xPos(i, r);
                if (xAxis.isDrawGridLinesEnabled()) line(canvas, x, r.top, x, r.bottom, xAxis.getGridColor(), 1f);
                if ((i - first) % modulus != 0) continue;
                float half = paint.measureText(label(i)) / 2f;
                float tx = Math.max(half, Math.min(getWidth() - half, x));
                text(canvas, label(i), tx, r.bottom + pad / 2f + textSize, Paint.Align.CENTER, Color.BLACK);
            }
            line(canvas, r.left, r.bottom, r.right, r.bottom, Color.GRAY, 1f);
        }
        if (axisLeft.isEnabled()) line(canvas, r.left, r.top, r.left, r.bottom, Color.GRAY, 1f);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1f);
            canvas.drawRect(r, paint);
        }

        // Entry values are never drawn as text here, whereas MPAndroidChart draws them above the
        // points unless a data set turns them off.
        for (ILineDataSet set : sets) {
            Path path = new Path();
            boolean started = false;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (!visible(e.getXIndex())) continue;
                float x = xPos(e.getXIndex(), r), y = yPos(e.getVal(), r);
                if (started) path.lineTo(x, y); else path.moveTo(x, y);
                started = true;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (!visible(e.getXIndex())) continue;
                float x = xPos(e.getXIndex(), r), y = yPos(e.getVal(), r);
                paint.setColor(set.getCircleColor(j));
                canvas.drawCircle(x, y, set.getCircleRadius(), paint);
                paint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() / 2f, paint);
            }
        }

        if (highlight != null && highlight.getDataSetIndex() < sets.size() && visible(highlight.getXIndex())) {
            ILineDataSet set = sets.get(highlight.getDataSetIndex());
            Entry e = entryAt(set, highlight.getXIndex());
            if (e != null) {
                float x = xPos(e.getXIndex(), r), y = yPos(e.getVal(), r);
                line(canvas, x, r.top, x, r.bottom, set.getHighLightColor(), 1f);
                if (markerView != null) {
                    markerView.refreshContent(e, highlight);
                    markerView.draw(canvas, x, y);
                }
            }
        }

        if (legend.isEnabled()) drawLegend(canvas, sets);
        if (!description.isEmpty()) {
            text(canvas, description, getWidth() - pad, getHeight() - pad, Paint.Align.RIGHT, Color.BLACK);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled || data == null || data.getXValCount() == 0) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downFirst = first;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragEnabled && (dragging || Math.abs(ev.getX() - downX) > touchSlop)) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    // Scrolls in whole x steps from the index held at ACTION_DOWN, clamped so the
                    // window stays inside the data; MPAndroidChart pans smoothly by pixels.
                    lowestVisibleX = Math.max(0, Math.min(data.getXValCount() - shown, downFirst - Math.round((ev.getX() - downX) / step)));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) selectNearest(ev.getX(), ev.getY());
                break;
        }
        return true;
    }

    /** Selects the entry at the x index nearest to the touch whose point is nearest in y; a second tap on it clears it. */
    private void selectNearest(float tx, float ty) {
        RectF r = viewPortHandler.getContentRect();
        int xi = Math.max(first, Math.min(first + shown - 1, first + Math.round((tx - r.left) / step)));
        int best = -1;
        float bestDist = Float.MAX_VALUE;
        List<ILineDataSet> sets = data.getDataSets();
        for (int k = 0; k < sets.size(); k++) {
            Entry e = entryAt(sets.get(k), xi);
            if (e != null && Math.abs(yPos(e.getVal(), r) - ty) < bestDist) {
                bestDist = Math.abs(yPos(e.getVal(), r) - ty);
                best = k;
            }
        }
        boolean same = highlight != null && highlight.getXIndex() == xi && highlight.getDataSetIndex() == best;
        highlight = best < 0 || same ? null : new Highlight(xi, best);
        invalidate();
    }

    private void drawYAxis(Canvas canvas, YAxis axis, RectF r, float x, Paint.Align align) {
        if (!axis.isEnabled()) return;
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float y = r.bottom - r.height() * i / (count - 1);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setPathEffect(axis.getGridDashPathEffect());
                line(canvas, r.left, y, r.right, y, axis.getGridColor(), 1f);
                paint.setPathEffect(null);
            }
            text(canvas, yLabel(axis, yMax * i / (count - 1)), x, y + textSize / 3f, align, Color.BLACK);
        }
    }

    private float axisWidth(YAxis axis) {
        if (!axis.isEnabled()) return 0f;
        float w = 0f;
        for (int i = 0; i < axis.getLabelCount(); i++) {
            w = Math.max(w, paint.measureText(yLabel(axis, yMax * i / (axis.getLabelCount() - 1))));
        }
        return w;
    }

    private void drawLegend(Canvas canvas, List<ILineDataSet> sets) {
        float form = legend.getFormSize(), gap = legend.getFormToTextSpace(), between = 2f * pad;
        float total = 0f;
        for (ILineDataSet set : sets) total += form + gap + paint.measureText(set.getLabel() == null ? "" : set.getLabel()) + between;
        float x = (getWidth() - total + between) / 2f, y = getHeight() - pad - textSize / 2f;
        for (ILineDataSet set : sets) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - form / 2f, x + form, y + form / 2f, paint);
            String l = set.getLabel() == null ? "" : set.getLabel();
            text(canvas, l, x + form + gap, y + textSize / 3f, Paint.Align.LEFT, legend.getTextColor());
            x += form + gap + paint.measureText(l) + between;
        }
    }

    private String yLabel(YAxis axis, float value) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value, axis)
                : new DecimalFormat("0.#").format(value);
    }

    private String label(int xIndex) {
        String l = data.getXVals().get(xIndex);
        return l == null ? "" : l;
    }

    private Entry entryAt(ILineDataSet set, int xIndex) {
        for (int j = 0; j < set.getEntryCount(); j++) {
            if (set.getEntryForIndex(j).getXIndex() == xIndex) return set.getEntryForIndex(j);
        }
        return null;
    }

    private boolean visible(int xIndex) { return xIndex >= first && xIndex < first + shown; }
    private float xPos(int xIndex, RectF r) { return r.left + (xIndex - first) * step; }
    private float yPos(float value, RectF r) { return r.bottom - value / yMax * r.height(); }

    private void line(Canvas canvas, float x1, float y1, float x2, float y2, int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private void text(Canvas canvas, String s, float x, float y, Paint.Align align, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextAlign(align);
        canvas.drawText(s, x, y, paint);
    }
}
