/*
 * Stand-in for MPAndroidChart v2.2.4 (not served here): highlight.Highlight, the x index and data
 * set index of the entry a touch selected.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final int xIndex;
    private final int dataSetIndex;

    public Highlight(int x, int dataSet) {
        this.xIndex = x;
        this.dataSetIndex = dataSet;
    }

    public int getXIndex() { return xIndex; }
    public int getDataSetIndex() { return dataSetIndex; }
}
