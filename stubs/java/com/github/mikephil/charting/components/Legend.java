/*
 * Stand-in for MPAndroidChart v2.2.4 (not served here): components.Legend, the settings LineChart
 * reads when it draws one coloured square and label per data set, centred below the chart.
 * Sizes are given in dp and kept in pixels.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

public class Legend {

    public enum LegendForm { SQUARE }

    public enum LegendPosition { BELOW_CHART_CENTER }

    private boolean enabled = true;
    private LegendForm form = LegendForm.SQUARE;
    private float formSize = Utils.convertDpToPixel(8f);
    private int textColor = Color.BLACK;
    private float formToTextSpace = Utils.convertDpToPixel(5f);
    private LegendPosition position = LegendPosition.BELOW_CHART_CENTER;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setForm(LegendForm shape) { form = shape; }
    public void setFormSize(float size) { formSize = Utils.convertDpToPixel(size); }
    public float getFormSize() { return formSize; }
    public void setTextColor(int color) { textColor = color; }
    public int getTextColor() { return textColor; }
    public void setFormToTextSpace(float space) { formToTextSpace = Utils.convertDpToPixel(space); }
    public float getFormToTextSpace() { return formToTextSpace; }
    public void setPosition(LegendPosition pos) { position = pos; }
}
