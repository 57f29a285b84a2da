/*
 * Stand-in for MPAndroidChart v2.2.4 (not served here): interfaces.datasets.ILineDataSet, the
 * view of a line data set that LineData and LineChart work with (the library's IDataSet members
 * that are needed are declared here directly).
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    void addEntry(Entry e);

    int getColor();

    float getLineWidth();

    float getCircleRadius();

    int getCircleColor(int index);

    int getCircleHoleColor();

    int getHighLightColor();
}
