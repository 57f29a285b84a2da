/*
 * Stand-in for MPAndroidChart v2.2.4 (not served here): charts.PieChart, a View that draws the
 * slices of its PieDataSet in onDraw as arcs proportional to the values, in the set's colours,
 * starting at the rotation angle; then the transparent circle and the hole when enabled, the
 * slice values through the set's ValueFormatter (as percentages when setUsePercentValues), and
 * the centre text (spans kept) inside the hole.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Draws the slices, hole, values and centre text of a PieData on a plain View in each onDraw,
 * without the legend, touch rotation, selection or animation that MPAndroidChart has.
 */
public class PieChart extends View {

    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint centerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private PieData data;
    private String description = "";
    private float holeRadius = 50f;               // percent of the radius
    private float transparentCircleRadius = 55f;  // percent of the radius
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean usePercentValues = false;
    private CharSequence centerText = "";

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextSize(Utils.convertDpToPixel(12f));
    }

    public void setHoleRadius(float percent) { holeRadius = percent; invalidate(); }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; invalidate(); }
    public void setDescription(String desc) { description = desc == null ? "" : desc; invalidate(); }
    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; invalidate(); }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; invalidate(); }
    public void setRotationAngle(float angle) { rotationAngle = angle; invalidate(); }
    /**
     * Stored but never read: the stub has no onTouchEvent, so the pie cannot be turned by touch as
     * it can in MPAndroidChart.
     */
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; invalidate(); }
    public void setCenterText(CharSequence text) { centerText = text == null ? "" : text; invalidate(); }
    public void setData(PieData data) { this.data = data; invalidate(); }
    public Legend getLegend() { return legend; }
    /**
     * Only redraws, without the animation that MPAndroidChart runs.
     */
    public void animateXY(int durationMillisX, int durationMillisY) { invalidate(); }

    @Override
    @SuppressWarnings("deprecation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null) return;
        float total = 0f;
        for (int j = 0; j < set.getEntryCount(); j++) total += set.getEntryForIndex(j).getVal();
        float radius = Math.min(getWidth(), getHeight()) / 2f - set.getSelectionShift();
        if (total <= 0f || radius <= 0f) return;
        viewPortHandler.setDimens(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float gap = (float) Math.toDegrees(set.getSliceSpace() / radius);

        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int j = 0; j < set.getEntryCount(); j++) {
            float sweep = set.getEntryForIndex(j).getVal() / total * 360f;
            paint.setColor(set.getColor(j));
            canvas.drawArc(oval, angle + gap / 2f, Math.max(0f, sweep - gap), true, paint);
            angle += sweep;
        }

        if (drawHole) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(100);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setAlpha(255);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }

        paint.setColor(Color.BLACK);
        paint.setTextSize(Utils.convertDpToPixel(13f));
        paint.setTextAlign(Paint.Align.CENTER);
        float valueRadius = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.7f;
        angle = rotationAngle;
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            float sweep = e.getVal() / total * 360f;
            float value = usePercentValues ? e.getVal() / total * 100f : e.getVal();
            String s = set.getValueFormatter() != null
                    ? set.getValueFormatter().getFormattedValue(value, e, 0, viewPortHandler)
                    : new DecimalFormat("0.0").format(value);
            double mid = Math.toRadians(angle + sweep / 2f);
            if (s != null && !s.isEmpty()) {
                canvas.drawText(s, cx + valueRadius * (float) Math.cos(mid), cy + valueRadius * (float) Math.sin(mid), paint);
            }
            angle += sweep;
        }

        if (drawCenterText && centerText.length() > 0) {
            int width = (int) (2f * radius * (drawHole ? holeRadius / 100f : 1f) * 0.95f);
            if (width > 0) {
                StaticLayout layout = new StaticLayout(centerText, centerPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                canvas.save();
                canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
                layout.draw(canvas);
                canvas.restore();
            }
        }

        if (!description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(Utils.convertDpToPixel(9f));
            canvas.drawText(description, getWidth() - Utils.convertDpToPixel(8f), getHeight() - Utils.convertDpToPixel(8f), paint);
        }
    }
}
