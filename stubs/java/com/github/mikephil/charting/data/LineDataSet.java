/*
 * Stand-in for MPAndroidChart v2.2.4 (not served here): data.LineDataSet, a labelled list of
 * entries with the colours and sizes LineChart draws it with. Widths and sizes are given in dp
 * and kept in pixels, as in the library.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the given entry list itself plus plain style fields; unlike the library's DataSet, it
 * tracks no y minimum or maximum as entries are added.
 */
public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int valueTextColor = Color.BLACK;
    private int circleColor = Color.rgb(140, 234, 255);
    private int circleHoleColor = Color.WHITE;
    private int highLightColor = Color.rgb(255, 187, 115);
    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;
    private float lineWidth = Utils.convertDpToPixel(2.5f);
    private float circleRadius = Utils.convertDpToPixel(8f);
    private boolean drawCubic = false;
    private boolean drawFilled = false;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> yVals, String label) {
        this.entries = yVals == null ? new ArrayList<Entry>() : yVals;
        this.label = label;
    }

    @Override public String getLabel() { return label; }
    @Override public int getEntryCount() { return entries.size(); }
    @Override public Entry getEntryForIndex(int index) { return entries.get(index); }
    @Override public void addEntry(Entry e) { if (e != null) entries.add(e); }

    public void setDrawCubic(boolean enabled) { drawCubic = enabled; }
    /**
     * Converts any width as given, unlike the library, which first clamps the width to 0.2–10 dp.
     */
    public void setLineWidth(float width) { lineWidth = Utils.convertDpToPixel(width); }
    public void setCircleSize(float size) { circleRadius = Utils.convertDpToPixel(size); }
    public void setColor(int color) { this.color = color; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public void setCircleColor(int color) { circleColor = color; }
    public void setCircleColorHole(int color) { circleHoleColor = color; }
    public void setHighLightColor(int color) { highLightColor = color; }
    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    public void setFillColor(int color) { fillColor = color; }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    @Override public int getColor() { return color; }
    @Override public float getLineWidth() { return lineWidth; }
    @Override public float getCircleRadius() { return circleRadius; }
    @Override public int getCircleColor(int index) { return circleColor; }
    @Override public int getCircleHoleColor() { return circleHoleColor; }
    @Override public int getHighLightColor() { return highLightColor; }
}
