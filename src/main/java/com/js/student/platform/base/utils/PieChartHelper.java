/*
 * Draws a two-slice ring chart for one homework result: the class percentage from
 * HomeworkCommitDetailResponse and its remainder up to 100. showChart builds the data first, then
 * applies the chart settings, which include the center text with the rounded percentage. The
 * constructor only stores the context, response and chart, so showChart can be called at any time
 * afterwards.
 */
package com.js.student.platform.base.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.js.student.platform.R;
import com.js.student.platform.api.response.HomeworkCommitDetailResponse;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

/**
 * 饼状图辅助数据类
 */
public class PieChartHelper {

    private PieChart chart;
    private Context context;
    private HomeworkCommitDetailResponse scoreInfo;

    public PieChartHelper(Context context,HomeworkCommitDetailResponse scoreInfo, PieChart pieView) {
        this.context = context;
        this.scoreInfo = scoreInfo;
        this.chart = pieView;
    }

    /**
     * 设置PieChart
     *
     * @param mChart 需要设置的PieChart
     */
    private void setupChart(PieChart mChart, PieData pieData) {
        // The hole and transparent circle radii are percentages of the chart radius, which leaves
        // a thin ring.
        mChart.setHoleRadius(76f); //半径
        mChart.setTransparentCircleRadius(80f); // 半透明圈
        mChart.setDescription("");

        mChart.setDrawCenterText(true);
        mChart.setDrawHoleEnabled(true);
        mChart.setRotationAngle(270); // 初始旋转角度
        mChart.setRotationEnabled(false); // 禁止手动旋转
        mChart.setUsePercentValues(true); // 显示成百分比
        // Math.round on the float percentage gives an int, so 72.6 becomes "73".
        mChart.setCenterText(buildCenterText(String.valueOf(Math.round(scoreInfo.getPercentage()))));
        mChart.setData(pieData);
        mChart.getLegend().setEnabled(false); // 隐藏标签
        mChart.animateXY(1000, 1000); // 设置旋转动画
    }

    /**
     * 创建中心文字
     *
     * @param commitCount 百分比
     * @return SpannableStringBuilder
     */
    private SpannableStringBuilder buildCenterText(String commitCount) {
        SpannableStringBuilder sp = new SpannableStringBuilder();
        sp.append("超过了全班");
        sp.append("\n");
        // start marks where the percentage begins, after the first line and its newline.
        int start = sp.length();
        // The font size scales with screen width and is then truncated: at scale 1.5, 20 * 1.5 +
        // 0.5 = 30.5, which becomes 30 px.
        int textSize = (int) (ScreenAdapter.getWidthScale() * 20 + 0.5);
        // This span covers only the text added so far: "超过了全班" and the newline.
        sp.setSpan(new AbsoluteSizeSpan(textSize), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(commitCount);
        sp.append("%");
        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_0dc5c5)), start, sp.length(), 0);
        // A larger size for the percentage: scale 1.5 gives 38 * 1.5 + 0.5 = 57.5, which becomes
        // 57 px.
        int sizeLarge = (int) (ScreenAdapter.getWidthScale() * 38 + 0.5);
        sp.setSpan(new AbsoluteSizeSpan(sizeLarge), start, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new StyleSpan(Typeface.BOLD), start, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append("\n");
        // Starts again after the second newline, so the last line gets only the small size.
        start = sp.length();
        sp.append("的同学");
        sp.setSpan(new AbsoluteSizeSpan(textSize), start, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * 生成PieData
     *
     * @param count    分成几部分
     * @param maValue  数据总和
     * @return PieData
     */
    private PieData createPieData(int count, float maValue) {
        ArrayList<String> labels = new ArrayList<String>();

        // One empty label per slice, so count must match the two entries added below.
        for (int i = 0; i < count; i++) {
            labels.add("");
        }

        ArrayList<Entry> yVals1 = new ArrayList<>();

        // Entry 0 is the remainder and entry 1 is the percentage. For 72.4 the slices are 27.6 and
        // 72.4, which sum to 100.
        float r1 = 100 - scoreInfo.getPercentage();
        float r2 = scoreInfo.getPercentage();

        yVals1.add(new Entry(r1, 0));
        yVals1.add(new Entry(r2, 1));

        PieDataSet dataSet = new PieDataSet(yVals1, null);
        dataSet.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSet, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                // The blank text hides the value drawn on each slice.
                return "";
            }
        });
        dataSet.setSliceSpace(0f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Colors follow entry order: the remainder slice uses color_0dc5c5 and the percentage
        // slice uses color_piechart_red.
        colors.add(context.getResources().getColor(R.color.color_0dc5c5));
        colors.add(context.getResources().getColor(R.color.color_piechart_red));

        dataSet.setColors(colors);
        // 设置饼状的线宽度
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int densityDpi = dm.densityDpi;
                // Converts five density-independent pixels to pixels: at 480 dpi this is 480 / 160
                // * 5 = 15.
                float lineWidth = (densityDpi / 160f) * 5;
        dataSet.setSelectionShift(lineWidth);
        return new PieData(labels, dataSet);
    }

    /**
     * 画
     */
    public void showChart() {
        // Two parts, one for each of the two entries createPieData adds.
        PieData data = createPieData(2, 100);
        setupChart(chart, data);
    }
}
