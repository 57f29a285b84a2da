/*
 * Formats a chart Y-axis value as a whole-number percent label.
 */
package com.js.student.platform.base.bean;

/**
 * @func: 百分比格式化
 */
public class PercentValueFormatter implements com.github.mikephil.charting.formatter.YAxisValueFormatter {

    public PercentValueFormatter() {
    }

    @Override
    public String getFormattedValue(float value, com.github.mikephil.charting.components.YAxis axis) {
        // The value is taken as already being a percent: 66.6 rounds to "67%", while 0.42 becomes
        // "0%".
        return Math.round(value) + "%";
    }
}
