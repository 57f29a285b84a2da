/*
 * Stand-in for MPAndroidChart v2.2.4 (not served here): data.LineData, the x values (labels) of a
 * line chart and its data sets.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<String> xVals = new ArrayList<>();
    private final List<ILineDataSet> dataSets = new ArrayList<>();

    public LineData() {
    }

    public void addXValue(String xVal) {
        xVals.add(xVal);
    }

    public int getXValCount() {
        return xVals.size();
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public void addDataSet(ILineDataSet d) {
        if (d != null) dataSets.add(d);
    }

    /** Returns the first data set with this label, or null. */
    public ILineDataSet getDataSetByLabel(String label, boolean ignorecase) {
        for (ILineDataSet set : dataSets) {
            String l = set.getLabel();
            if (l != null && (ignorecase ? l.equalsIgnoreCase(label) : l.equals(label))) return set;
        }
        return null;
    }

    /** Adds the entry to the data set at dataSetIndex; an index out of range is ignored. */
    public void addEntry(Entry e, int dataSetIndex) {
        if (dataSetIndex >= 0 && dataSetIndex < dataSets.size()) dataSets.get(dataSetIndex).addEntry(e);
    }

    /** Largest y value over all entries (0 when there are none). */
    public float getYMax() {
        float max = 0f;
        for (ILineDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) max = Math.max(max, set.getEntryForIndex(i).getVal());
        }
        return max;
    }
}
