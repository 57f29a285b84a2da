/*
 * Builds a two-line MPAndroidChart LineChart of grade percentages over time from one series of a
 * GradeChartResponse. The constructor picks the series by type. drawChart() installs an empty
 * LineData, then appends one x label and two points for each ScoreRatioInfo in list order: a
 * personal score and a class average. A nested MarkerView reads the same list by x index to show
 * both values rounded as percentages.
 */
package com.js.student.platform.base.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.js.student.platform.R;
import com.js.student.platform.base.bean.PercentValueFormatter;
import com.js.student.platform.api.entity.ScoreRatioInfo;
import com.js.student.platform.api.response.GradeChartResponse;

import java.util.ArrayList;

/**
 * 成绩单构建辅助
 */
public class ScoreChartBuilder {
	/**
	 * The chosen series is shared by addEntry and the marker; it stays null when type is not 1, 2
	 * or 3, and drawChart then throws NullPointerException.
	 */
	private ArrayList<ScoreRatioInfo> entries;
	private Context context;

	public ScoreChartBuilder(Context context, GradeChartResponse gradeChart, int type) {
		this.context = context;
		switch (type) {
		// 综合
		case 1:
			entries = gradeChart.getTotalChart();
			break;
		// 主观
		case 2:
			entries = gradeChart.getSubjectiveChart();
			break;
		// 客观
		case 3:
			entries = gradeChart.getObjectiveChart();
			break;
		}
	}

	/**
	 * 绘图
	 */
	public void drawChart(LineChart chart) {
		// configureChart must run first, because it installs the LineData that addEntry fetches
		// with chart.getData().
		configureChart(chart);
		for (int i = 0; i < entries.size(); i++) {
			addEntry(i, DateUtils.getMonthDay(entries.get(i).getLabel()), chart);
		}
	}

	/**
	 * 控制图表
	 */
	private void configureChart(LineChart chart) {
		LineData data = new LineData();
		/** 坐标系 */
		chart.getViewPortHandler();
		/** 边框 */
		chart.setDrawBorders(false);
		/** 右轴 */
		chart.getAxisRight().setEnabled(false);
		chart.getAxisRight().setDrawGridLines(false);
		chart.setDescription("");
		chart.setNoDataTextDescription("");
		/** 网格背景 */
		chart.setDrawGridBackground(false);
		chart.setGridBackgroundColor(Color.argb(112, 255, 255, 255));
		/** 缩放 */
		chart.setTouchEnabled(true);
		/** 拖动 */
		chart.setDragEnabled(true);
		chart.setScaleXEnabled(true);
		chart.setScaleYEnabled(false);
		/** 设置捏拉放大 */
		chart.setPinchZoom(false);
		chart.setBackgroundColor(Color.WHITE);
		// The data starts empty; the two data sets are created lazily by the first addEntry call.
		chart.setData(data);
		/** 坐标轴 */
		XAxis xAxis = chart.getXAxis();
		YAxis leftAxis = chart.getAxisLeft();
		xAxis.setSpaceBetweenLabels(0);
		xAxis.setEnabled(true);
		xAxis.setGridColor(Color.rgb(213, 216, 214));
		xAxis.setDrawGridLines(false);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		/** 左轴 */
		leftAxis.setEnabled(true);
		leftAxis.setDrawGridLines(true);
		// Asks for six labels without forcing the count; starting at zero keeps 0% on the axis.
		leftAxis.setLabelCount(6, false);
		leftAxis.enableGridDashedLine(5f,5f,0f);
		leftAxis.setStartAtZero(true);
		leftAxis.setValueFormatter(new PercentValueFormatter());
		/** 图表标记 */
		ScoreMarkerView scoreMarkerView = new ScoreMarkerView(context, R.layout.work_report_chart_mark);
		chart.setMarkerView(scoreMarkerView);
		/** 注释 */
		Legend legend = chart.getLegend();
		legend.setEnabled(true);
		legend.setForm(Legend.LegendForm.SQUARE);
		legend.setFormSize(6f);
		legend.setTextColor(Color.BLACK);
		legend.setFormToTextSpace(10f);
		legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
		/** 动画 */
		chart.animateX(2500);
	}

	private class ScoreMarkerView extends MarkerView {

		TextView personTextView, classTextView;
		int selectedIndex = 0;

		ScoreMarkerView(Context context, int layoutResource) {
			super(context, layoutResource);
			personTextView = (TextView) findViewById(R.id.work_report_chart_mark_tv_person);
			classTextView = (TextView) findViewById(R.id.work_report_chart_mark_tv_clazz);
		}

		@Override
		public void refreshContent(Entry e, Highlight highlight) {
			// The x index equals the position in entries, because addEntry appends exactly one x
			// value and one point per set for each item, in order.
			int i = e.getXIndex();
			selectedIndex = i;
			personTextView.setText("个人成绩：" + formatPercent(entries.get(i).getScore()));
			classTextView.setText("班级平均分：" + formatPercent(entries.get(i).getAverageScore()));
		}

		@Override
		public int getXOffset(float xpos) {
			// Keeps the marker inside the chart: the first point's marker extends right, the last
			// point's extends left, and all others are centred; with a single entry index 0 wins.
			return selectedIndex == 0 ? 0 : selectedIndex == entries.size() - 1 ? -getWidth() : -getWidth() / 2;
		}

		@Override
		public int getYOffset(float ypos) {
			// Places the marker wholly above the touched point.
			return -getHeight();
		}

		/**
		 * Rounds half up, so 87.5 gives 88 and the text "88%".
		 */
		public String formatPercent(float score) {
			long percent = 0;
			try {
				percent = Math.round(score);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return String.valueOf(percent) + "%";
		}
	}

	/**
	 * 添加点
	 */
	private void addEntry(int index, String value, LineChart chart) {
		LineData data = chart.getData();
		// Sets are found by label, ignoring case, and are created only when absent. set1 is added
		// first, so it sits at index 0 and set2 at index 1, matching the indexes passed to
		// data.addEntry below.
		ILineDataSet set1 = data.getDataSetByLabel("个人成绩", true);
		ILineDataSet set2 = data.getDataSetByLabel("班级平均分", true);
		if (set1 == null) {
			set1 = createPersonalScoreSet();
			data.addDataSet(set1);
		}
		if (set2 == null) {
			set2 = createClassAverageSet();
			data.addDataSet(set2);
		}
		data.addXValue(value);
		// Each set's current entry count is the new point's x index, so both points line up with
		// the x label just added.
		int set1Index = set1.getEntryCount();
		int set2Index = set2.getEntryCount();
		Entry personScore = new Entry(Float.valueOf(entries.get(index).getScore()), set1Index);
		Entry classAverage = new Entry(Float.valueOf(entries.get(index).getAverageScore()), set2Index);
		data.addEntry(personScore, 0);
		data.addEntry(classAverage, 1);
		chart.notifyDataSetChanged();
		// Shows at most six x values and scrolls to the last six; with 10 values it moves to x =
		// 4, and with fewer than six the target is negative.
		chart.setVisibleXRangeMaximum(6f);
		chart.moveViewToX((float) (data.getXValCount() - 6));
	}

	/**
	 * 创建班级分set
	 */
	private LineDataSet createClassAverageSet() {
		// Its label must equal the lookup text in addEntry; otherwise every call adds a fresh set.
		LineDataSet set = new LineDataSet(null, "班级平均分");
		set.setDrawCubic(false);
		set.setLineWidth(2f);
		set.setCircleSize(4f);
		// Styled like the personal set except for the color resource and the blue value text,
		// which stays hidden because values are not drawn.
		set.setColor(context.getResources().getColor(R.color.color_fe9e29));
		set.setValueTextColor(Color.BLUE);
		set.setCircleColor(context.getResources().getColor(R.color.color_fe9e29));
		set.setCircleColorHole(Color.WHITE);
		set.setHighLightColor(context.getResources().getColor(R.color.color_fe9e29));
		set.setDrawFilled(false);
		set.setFillColor(context.getResources().getColor(R.color.color_fe9e29));
		set.setFillAlpha(50);
		set.setDrawValues(false);
		return set;
	}

	/**
	 * 创建个人分set
	 */
	private LineDataSet createPersonalScoreSet() {
		// Must be created before the class set, because addEntry writes personal scores to data
		// set index 0.
		LineDataSet set = new LineDataSet(null, "个人成绩");
		set.setDrawCubic(false);
		set.setLineWidth(2f);
		set.setCircleSize(4f);
		set.setColor(context.getResources().getColor(R.color.color_0dc5c5));
		set.setValueTextColor(context.getResources().getColor(R.color.actionbar_bg));
		set.setCircleColor(context.getResources().getColor(R.color.color_0dc5c5));
		set.setCircleColorHole(Color.WHITE);
		set.setHighLightColor(context.getResources().getColor(R.color.color_0dc5c5));
		set.setDrawFilled(false);
		set.setFillColor(context.getResources().getColor(R.color.color_0dc5c5));
		set.setFillAlpha(50);
		set.setDrawValues(false);
		return set;
	}
}
