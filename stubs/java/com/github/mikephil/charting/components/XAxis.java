/*
 * Stand-in for MPAndroidChart v2.2.4 (not served here): components.XAxis, the settings LineChart
 * reads when it draws the x labels (always below the chart) and the vertical grid lines.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis {

    public enum XAxisPosition { BOTTOM }

    private boolean enabled = true;
    private boolean drawGridLines = true;
    private int gridColor = Color.GRAY;
    private int spaceBetweenLabels = 4;
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setGridColor(int color) { gridColor = color; }
    public int getGridColor() { return gridColor; }
    /** Free space, in characters, that must be left between two drawn labels. */
    public void setSpaceBetweenLabels(int spaceCharacters) { spaceBetweenLabels = spaceCharacters; }
    public int getSpaceBetweenLabels() { return spaceBetweenLabels; }
    public void setPosition(XAxisPosition pos) { position = pos; }
}
