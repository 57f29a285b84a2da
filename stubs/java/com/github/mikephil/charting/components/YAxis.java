/*
 * Stand-in for MPAndroidChart v2.2.4 (not served here): components.YAxis, the settings LineChart
 * reads when it draws an axis's labels and horizontal grid lines.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * Keeps every setting in a plain field; the forced-label flag and startAtZero are stored here, but
 * nothing in this stub ever reads them.
 */
public class YAxis {

    private boolean enabled = true;
    private boolean drawGridLines = true;
    private int gridColor = Color.GRAY;
    private int labelCount = 6;
    private boolean forceLabels = false;
    private DashPathEffect gridDashPathEffect;
    private boolean startAtZero = true;
    private YAxisValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public int getGridColor() { return gridColor; }

    /** Number of labels, 2..25 as in the library. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public int getLabelCount() { return labelCount; }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() { return gridDashPathEffect; }
    public void setStartAtZero(boolean enabled) { startAtZero = enabled; }
    public void setValueFormatter(YAxisValueFormatter f) { valueFormatter = f; }
    /**
     * Returns null until a formatter is set, unlike the library, which falls back to a default
     * formatter.
     */
    public YAxisValueFormatter getValueFormatter() { return valueFormatter; }
}
