/*
 * Stand-in for MPAndroidChart v2.2.4 (not served here): formatter.ValueFormatter, turns a data
 * value into the text drawn next to it (PieChart uses it for the slice values).
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
