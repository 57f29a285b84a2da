/*
 * Stand-in for MPAndroidChart v2.2.4 (not served here): data.PieDataSet, the slice values of a
 * pie chart with their colours, the gap between slices, the selection shift (both dp, kept in
 * pixels) and the formatter for the values drawn on the slices.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<Entry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace = 0f;
    private float selectionShift = Utils.convertDpToPixel(18f);
    private ValueFormatter valueFormatter;

    public PieDataSet(List<Entry> yVals, String label) {
        this.entries = yVals == null ? new ArrayList<Entry>() : yVals;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
    public void setSliceSpace(float spaceDp) { sliceSpace = Utils.convertDpToPixel(Math.max(0f, Math.min(20f, spaceDp))); }
    public void setColors(List<Integer> colors) { this.colors = colors; }
    public void setSelectionShift(float shift) { selectionShift = Utils.convertDpToPixel(shift); }

    public int getEntryCount() { return entries.size(); }
    public Entry getEntryForIndex(int index) { return entries.get(index); }
    public int getColor(int index) { return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size()); }
    public float getSliceSpace() { return sliceSpace; }
    public float getSelectionShift() { return selectionShift; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
}
