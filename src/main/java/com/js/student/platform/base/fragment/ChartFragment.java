/*
 * Shows the score charts for one piece of work in up to three line charts: total, subjective and
 * objective. initView binds the views, builds the message handler and calls loadData. With a
 * network connection loadData fetches the data through refreshChart; without one it reads a stored
 * copy from StudentCacheDb. Either path puts the result in chartData and posts MSG_UPDATE_CHART.
 * The handler then hides each empty group and draws each non-empty chart with ScoreChartBuilder.
 * The static handler field lets other code reach the latest instance's handler through getHandler.
 */
package com.js.student.platform.base.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.GradeChartResponse;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ScoreChartBuilder;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 图表界面
 * 
 */
@SuppressLint("InflateParams")
public class ChartFragment extends BaseFragment {

	/**
	 * Chart kind passed to ScoreChartBuilder: TYPE_TOTAL is drawn into chart1, TYPE_SUBJECT into
	 * chart2 and TYPE_OBJECT into chart3.
	 */
	private static final int TYPE_TOTAL = 1; // 综合图表
	private static final int TYPE_SUBJECT = 2; // 主观图表
	private static final int TYPE_OBJECT = 3; // 客观图表

	private View mainView;
	private String serverUuid;
	private String extraId;
	private String workType;
	/**
	 * workType, workId and starId are read from the fragment arguments in loadData and make up
	 * both the request parameters and the cache key.
	 */
	private String workId;
	private String starId;

	private ScrollView chartScroll;

	private LinearLayout totalGroup; // 成绩统计分析组
	private LinearLayout subjectGroup; // 主观成绩分析表组
	private LinearLayout objectGroup; // 客观成绩分析表组

	private TextView totalTitle;
	private TextView subjectTitle;
	private TextView objectTitle;

	private com.github.mikephil.charting.charts.LineChart chart1;
	private com.github.mikephil.charting.charts.LineChart chart2;
	private com.github.mikephil.charting.charts.LineChart chart3;
	/**
	 * Static, so it points to the handler of the most recently created instance, or null once
	 * that instance is destroyed. getHandler returns it.
	 */
	public static Handler handler;
	private Handler chartHandler;
	/**
	 * Set by the server response or by the cache lookup before MSG_UPDATE_CHART is posted; the
	 * handler reads it when the message arrives and does nothing while it is null.
	 */
	private GradeChartResponse chartData = null;
	/**
	 * Public, so code holding getHandler can ask for a redraw of whatever chartData holds at that
	 * moment.
	 */
	public static final int MSG_UPDATE_CHART = 30;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_line_chart, null);

		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending redraws are dropped so none run against this fragment's views after destruction.
		if (chartHandler != null) {
			chartHandler.removeCallbacksAndMessages(null);
		}
		// The static reference is cleared only while it still points at this instance's handler,
		// so a newer instance's handler stays reachable through getHandler.
		if (handler == chartHandler) {
			handler = null;
		}
	}

	@Override
	protected void initView(View frView) {
		chartScroll = (ScrollView) frView.findViewById(R.id.fragment_line_chart_root);
		ScreenAdapter.adaptViewTreeDefault(chartScroll);

		// 所有的Group
		totalGroup = (LinearLayout) frView.findViewById(R.id.fragment_line_chart_group_total);
		subjectGroup = (LinearLayout) frView.findViewById(R.id.fragment_line_chart_group_subject);
		objectGroup = (LinearLayout) frView.findViewById(R.id.fragment_line_chart_group_object);
		// 所有的Title
		totalTitle = (TextView) frView.findViewById(R.id.fragment_line_chart_total_title);
		subjectTitle = (TextView) frView.findViewById(R.id.fragment_line_chart_subject_title);
		objectTitle = (TextView) frView.findViewById(R.id.fragment_line_chart_object_title);
		// 当创建了Fragment后将所有的图表实例化
		chart1 = (com.github.mikephil.charting.charts.LineChart) frView.findViewById(R.id.fragment_line_chart1);
		chart2 = (com.github.mikephil.charting.charts.LineChart) frView.findViewById(R.id.fragment_line_chart2);
		chart3 = (com.github.mikephil.charting.charts.LineChart) frView.findViewById(R.id.fragment_line_chart3);
		// The handler has to exist before loadData, because the cache path posts to it straight
		// away.
		createHandler();
		loadData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	}

	private void loadData() {
		// The arguments must be present; a fragment created without them fails here.
		Bundle b = getArguments();
		serverUuid = dataService.getServerUuid();
		workType = b.getString(AppConstants.STAR_DETAIL_TYPE);
		starId = b.getString(AppConstants.STAR_DETAIL_STAR_ID);
		workId = b.getString(AppConstants.STAR_DETAIL_WORK_ID);

		// hasCachedData reports whether the network is available. With a connection the chart
		// comes from the server; without one the stored copy is used.
		if (hasCachedData()) {
			createHandler();
			refreshChart(starId, extraId);
		} else {
			createHandler();
			Map<String, String> keys = new HashMap<String, String>();
			keys.put(RequestKeys.SERVER_UUID, serverUuid);
			keys.put("work_type", workType);
			keys.put("work_id", workId);
			// star_id is part of the key only for work type "1", the same rule refreshChart uses
			// when it writes the cache, so the lookup and the stored row match.
			if (CommonUtils.isEqualSafe(workType, "1")) {
				keys.put("star_id", starId);
			}
			chartData = StudentCacheDb.queryWorkChart(activity, keys);
			if (chartData != null) {
				Message msg = Message.obtain();
				msg.what = MSG_UPDATE_CHART;
				// Goes through the static field, which createHandler has just pointed at this
				// instance's handler.
				handler.sendMessage(msg);
			} else {
				// With neither a connection nor a cached chart, only the loading dialog is closed
				// and the charts stay as laid out.
				LoadingDialogUtils.hideLoading();
			}
		}
	}

	/**
	 * 创建Handler时需要更新UI
	 */
	@SuppressLint("HandlerLeak")
	private void createHandler() {
		// Both the static field and the instance field get the new handler, so getHandler returns
		// this instance's handler.
		handler = chartHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_UPDATE_CHART:
					if (chartData != null) {
						LoadingDialogUtils.hideLoading();
						// The total group is shown only when the total chart list has entries;
						// otherwise the group and its title are hidden.
						if (!TextUtils.isEmpty(chartData.getTotalChart().toString()) && chartData.getTotalChart().size() != 0) {
							totalTitle.setVisibility(View.VISIBLE);
							LoadingDialogUtils.hideLoading();
							new ScoreChartBuilder(activity, chartData, TYPE_TOTAL).drawChart(chart1);
						} else {
							totalGroup.setVisibility(View.GONE);
							totalTitle.setVisibility(View.GONE);
						}
						if (chartData.getSubjectiveChart().size() == 0) {
							subjectTitle.setVisibility(View.GONE);
							subjectGroup.setVisibility(View.GONE);
						} else {
							subjectTitle.setVisibility(View.VISIBLE);
							LoadingDialogUtils.hideLoading();
							new ScoreChartBuilder(activity, chartData, TYPE_SUBJECT).drawChart(chart2);
						}
						if (chartData.getObjectiveChart().size() == 0) {
							objectGroup.setVisibility(View.GONE);
							objectTitle.setVisibility(View.GONE);
						} else {
							objectTitle.setVisibility(View.VISIBLE);
							LoadingDialogUtils.hideLoading();
							new ScoreChartBuilder(activity, chartData, TYPE_OBJECT).drawChart(chart3);
						}
						// For work type "2" only the total chart stays visible. The subjective and
						// objective groups are hidden after any drawing above.
						if (CommonUtils.isEqualSafe(workType, "2")) {
							objectGroup.setVisibility(View.GONE);
							objectTitle.setVisibility(View.GONE);
							subjectTitle.setVisibility(View.GONE);
							subjectGroup.setVisibility(View.GONE);
						}
					}
					break;
				}
				// Returning false lets Handler.handleMessage run as well. Messages with other
				// codes are ignored.
				return false;
			}
		});
	}

	/**
	 * 
	 * @return 更新图表用的Handler
	 */
	public static Handler getHandler() {
		return handler;
	}

	/**
	 * On code 1001 this keeps the response in chartData, queues a redraw and saves the raw
	 * response under the request keys. It inserts a row when the lookup finds none and updates the
	 * row otherwise. Other codes show the server's message, and a null or other-typed result shows
	 * the common error.
	 */
	public void refreshChart(String starId, String id) {
		// call api with server_uuid
		Map<String, String> map = new HashMap<String, String>();
		map.put(RequestKeys.SERVER_UUID, serverUuid);
		map.put("work_type", workType);
		map.put("work_id", workId);
		// Same key rule as the offline lookup in loadData.
		if (workType.equals("1")) {
			map.put("star_id", starId);
		}
		String url = dataService.getBaseUrl() + "/spr/mob/stu/work/workChart";
		LoadingDialogUtils.showLoading(activity);
		Logger.logInfo("updateData", url + "?server_uuid=" + serverUuid + "&work_type=" + workType + "&work_id=" + workId + "&star_id=" + starId);
		RequestHelper.postRequest(url, map, 14, activity, new RequestHelper.ResponseListener() {
			@Override
			public void onFailure() {
				// A failed request counts as an error for the user.
				LoadingDialogUtils.hideLoading();
				ToastUtil.showCommonError(activity);
			}

			@Override
			public void onSuccess(Object obj, HeadersResponse h) {
				if (obj != null && obj instanceof GradeChartResponse) {
					chartData = (GradeChartResponse) obj;
					if (chartData.getCode() == 1001) {
						Message msg = Message.obtain();
						msg.what = MSG_UPDATE_CHART;
						// Uses this instance's handler directly rather than the static field.
						chartHandler.sendMessage(msg);
						if (StudentCacheDb.queryWorkChart(activity, map) == null) {
							StudentCacheDb.insertWorkChart(activity, map, chartData.getRawResponse());
						} else {
							StudentCacheDb.updateWorkChart(activity, map, chartData.getRawResponse());
						}
					} else {
						ToastUtil.showToast(activity, chartData.getMessage());
					}
				} else {
					ToastUtil.showCommonError(activity);
				}
				// The loading dialog is closed on every success-path outcome, including the error
				// toasts.
				LoadingDialogUtils.hideLoading();
			}
		});
	}

	/**
	 * 网络是否可用
	 * 
	 * @return
	 */
	private boolean hasCachedData() {
		return NetworkUtils.isNetworkAvailable(activity);
	}
}
