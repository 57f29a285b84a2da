/*
 * Shows homework in three tabs (today's new work, earlier unfinished work and finished work) and
 * lets the user filter it by subject. Each tab's list is loaded page by page from the server, or
 * read from a local cache when there is no network. Tab clicks and swipes both go through the
 * ViewPager to onPageSelected, which moves the indicator and calls selectTab; selectTab resets
 * that tab to page 1 and either requests it or reads the cache. Child WorkListFragments post
 * refresh, load-more and retry messages to messageHandler, which adjusts the per-tab page counters
 * and calls loadWorkList. WorkListCallback merges each successful page into the list of whichever
 * tab is current when the response arrives, rebuilds the subject list and tab counts, and stores
 * the raw response in the cache keyed by the request parameters.
 */
package com.js.student.platform.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.LessonInfo2;
import com.js.student.platform.api.entity.NameIdInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.HomeworkOverviewResponse;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.utils.DepthPageTransformer;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PopupUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Index of the visible tab, from 0 to 2. WorkListCallback and rollbackPage read it when a
	 * response arrives, not when the request was sent.
	 */
	private int currentTab = 0;
	/**
	 * The tab constants equal the ViewPager positions and the work_type strings "0", "1" and "2"
	 * sent to the server.
	 */
	private final int TAB_DAY = 0;
	private final int TAB_UNPUBLISH = 1;
	private final int TAB_FINISH = 2;
	private FragmentManager fragmentManager;
	/**
	 * One-based page counters, one per tab. A refresh sets a counter to 1, load-more raises it
	 * before the request, and rollbackPage lowers it again if that request fails.
	 */
	private int dayPage = 1;
	private int unpublishPage = 1;
	private int finishPage = 1;
	// 请求类型：刷新
	private final int action_refresh = 1;
	// 请求类型：加载更多
	private final int action_load = 2;
	public static final int RESULT_CODE_RELOGIN = 4001;
	private int lastTab;
	/**
	 * An empty id means no subject filter. buildParams then sends an empty subject_id, and the
	 * picker's first row carries this empty id.
	 */
	private String subjectId = "";
	private String subjectName = "全部学科";
	/**
	 * One third of the screen width in pixels. onPageSelected uses it as the indicator's step per
	 * tab.
	 */
	private int tabWidth = 0;
	private View rootView;
	// 作业列表显示fragments-------------------------------------------------------
	private List<Fragment> fragments;
	// 3个页签对应的作业列表
	private WorkListFragment dayFragment;
	private WorkListFragment unpublishFragment;
	private WorkListFragment finishFragment;

	// 页签栏---------------------------------------------------------------------------
	// 标题栏布局
	private RelativeLayout titleLayout;
	// 页签线
	private ImageView indicatorView;
	// 标签显示状态按钮
	private RadioButton newTab, waitTab, finishTab;

	// 模块标题栏-----------------------------------------------------------------
	// 无网络
	private LinearLayout netUnconnectLayout;
	// 学科布局
	private RelativeLayout subjectSelectLayout;
	// popupwindow的里面部分
	private View subjectPopupView;
	// popupwindow 的学科list
	private ListView subjectListView;
	// 学科名称列表
	private List<NameIdInfo> subjects;
	// 当前学科名称
	private TextView subjectText;
	// 当前学科右边的箭头
	private ImageView subjectArrow;

	// 展示列表元素的集合
	private ArrayList<LessonInfo2> dayWorks;
	private ArrayList<LessonInfo2> unpublishWorks;
	private ArrayList<LessonInfo2> finishWorks;

	// 页签刷新和加载更多的处理结果
	public static final int MSG_DAY_REFRESH = 11;
	public static final int MSG_DAY_LOAD_MORE = 12;
	public static final int MSG_UNPUBLISH_REFRESH = 21;
	public static final int MSG_UNPUBLISH_LOAD_MORE = 22;
	public static final int MSG_FINISH_REFRESH = 31;
	public static final int MSG_FINISH_LOAD_MORE = 32;
	public static final int MSG_DAY_NET_RETRY = 13;
	public static final int MSG_UNPUBLISH_NET_RETRY = 23;
	public static final int MSG_FINISH_NET_RETRY = 33;

	/**
	 * Receives refresh, load-more and retry messages from the three child list fragments. When
	 * isNetConnected is false, a refresh or load-more only hands the tab its current list again
	 * and sends no request.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DAY_REFRESH:
				dayPage = 1;
				if (isNetConnected) {
					Logger.logInfo("requestAsycTask", "requestAsycTask5");
					loadWorkList(subjectId, "0", dayPage, 1);
				} else {
					dayFragment.updateWorkList(dayWorks, subjectName);
				}
				break;
			case MSG_DAY_LOAD_MORE:
				// Loads more only while the server's total exceeds the items held. For example,
				// with totalCount 25 and 20 day items, dayPage goes from 1 to 2 and page 2 is
				// requested with loadType 2 so it is appended. totalCount comes from the latest
				// successful response, whichever tab that was for.
				if (totalCount > dayWorks.size()) {
					dayPage++;
					if (isNetConnected) {
						Logger.logInfo("requestAsycTask", "requestAsycTask6");
						loadWorkList(subjectId, "0", dayPage, 2);
					} else {
						dayFragment.updateWorkList(dayWorks, subjectName);
					}
				} else {
					ToastUtil.showToastRes(activity, R.string.xlistview_loading_no_more);
					dayFragment.stopListLoading();
				}
				break;
			// The retry path checks real network availability instead of the isNetConnected flag.
			// Online, it reloads the current day page as a refresh; offline, it shows the banner
			// and reads the cached page for the same parameters.
			case MSG_DAY_NET_RETRY:
				if (NetworkUtils.isNetworkAvailable(activity)) {
					netUnconnectLayout.setVisibility(View.GONE);
					Logger.logInfo("requestAsycTask", "requestAsycTask11");
					loadWorkList(subjectId, "0", dayPage, 1);
				} else {
					netUnconnectLayout.setVisibility(View.VISIBLE);

					HomeworkOverviewResponse response = StudentCacheDb
							.queryWorkList(activity, buildParams(subjectId, "0", dayPage));
					ArrayList<LessonInfo2> lessonInfo = null;
					if (null != response) {
						subjects = response.getSubjects();
						SubjectAdapter adapter = new SubjectAdapter(activity);
						subjectListView.setAdapter(adapter);
						lessonInfo = response.getWorks();
						updateTabCounts(response);
					}
					// A missing cache entry leaves lessonInfo empty, so the refresh merge below
					// clears the day list.
					if (lessonInfo == null) {
						lessonInfo = new ArrayList<LessonInfo2>();
					}
					dayWorks = mergeWorks(dayWorks, lessonInfo, action_refresh);
					dayFragment.updateWorkList(dayWorks, subjectName);
				}
				break;
			case MSG_UNPUBLISH_REFRESH:
				unpublishPage = 1;
				if (isNetConnected) {
					Logger.logInfo("requestAsycTask", "requestAsycTask7");
					loadWorkList(subjectId, "1", unpublishPage, 1);
				} else {
					unpublishFragment.updateWorkList(unpublishWorks, subjectName);
				}
				break;
			case MSG_UNPUBLISH_LOAD_MORE:
				if (totalCount > unpublishWorks.size()) {
					unpublishPage++;
					if (isNetConnected) {
						Logger.logInfo("requestAsycTask", "requestAsycTask8");
						loadWorkList(subjectId, "1", unpublishPage, 2);
					} else {
						unpublishFragment.updateWorkList(unpublishWorks,
								subjectName);
					}
				} else {
					ToastUtil.showToastRes(activity, R.string.xlistview_loading_no_more);
					unpublishFragment.stopListLoading();
				}
				break;
			case MSG_FINISH_REFRESH:
				finishPage = 1;
				if (isNetConnected) {
					Logger.logInfo("requestAsycTask", "requestAsycTask9");
					loadWorkList(subjectId, "2", finishPage, 1);
				} else {
					finishFragment.updateWorkList(finishWorks, subjectName);
				}
				break;
			case MSG_FINISH_LOAD_MORE:
				if (totalCount > finishWorks.size()) {
					finishPage++;
					if (isNetConnected) {
						Logger.logInfo("requestAsycTask", "requestAsycTask10");
						loadWorkList(subjectId, "2", finishPage, 2);
					} else {
						finishFragment.updateWorkList(finishWorks, subjectName);
					}
				} else {
					ToastUtil.showToastRes(activity, R.string.xlistview_loading_no_more);
					finishFragment.stopListLoading();
				}
				break;
			default:
				break;
			}
		};
	};
	private Handler parentHandler;


	/**
	 * The work count from the most recent successful response. The load-more checks in
	 * messageHandler compare against it.
	 */
	private int totalCount = 0;

	private static List<LessonInfo2> cachedWorks;
	private List<LessonInfo2> pendingWorks;
	private ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The lists start empty here, so later merges and the subject adapter always have a
		// non-null list to work with.
		rootView = inflater.inflate(R.layout.fragment_work, container, false);
        dayWorks = new ArrayList<>();
        unpublishWorks = new ArrayList<>();
        finishWorks = new ArrayList<>();
        subjects = new ArrayList<>();
		return rootView;
	}

	@Override
	protected void initView(View view) {
		// 自适应
		ScreenAdapter
				.adaptViewTreeDefault((LinearLayout) view
						.findViewById(R.id.fragment_work_root));

		netUnconnectLayout = (LinearLayout) view
				.findViewById(R.id.fragment_work_net_unconnect);
		// 定义选择科目布局
		subjectText = (TextView) view
				.findViewById(R.id.fragment_work_subject_list);
		subjectArrow = (ImageView) view
				.findViewById(R.id.fragment_work_iv_subject_list);
		subjectSelectLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_work_rl_subject);

		// The popup content is inflated once and reused each time the subject row is clicked.
		subjectPopupView = LayoutInflater.from(activity).inflate(
				R.layout.pop_subject_list, null);
		ScreenAdapter
				.adaptViewTreeDefault((LinearLayout) subjectPopupView
						.findViewById(R.id.pop_subject_ll_root));
		subjectListView = (ListView) subjectPopupView
				.findViewById(R.id.view_subject_list_lv);

		// 定义选择页签
		newTab = (RadioButton) view.findViewById(R.id.fragment_work_tab_new);
		waitTab = (RadioButton) view
				.findViewById(R.id.fragment_work_tab_wait_to_complete);
		finishTab = (RadioButton) view
				.findViewById(R.id.fragment_work_tab_has_complete);
		viewPager = (ViewPager) view.findViewById(R.id.fragment_work_viewpager);
		titleLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_work_title);

		newTab.setOnClickListener(this);
		waitTab.setOnClickListener(this);
		finishTab.setOnClickListener(this);
		subjectSelectLayout.setOnClickListener(this);
		subjectText.setText(subjectName);
		subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
									int position, long id) {
				// The position indexes subjects, whose row 0 is the "all subjects" entry inserted
				// by SubjectAdapter. Choosing a subject reloads only the current tab from page 1;
				// the other tabs pick up the new filter the next time they are selected.
				subjectId = subjects.get(position).getId();
				subjectName = subjects.get(position).getName();
				subjectText.setText(subjectName);
				PopupUtils.dismiss();
				// 根据科目，从服务端加载当前页签的作业列表
				Logger.logInfo("requestAsycTask", "requestAsycTask1");
				loadWorkList(subjectId, currentTab + "", resetCurrentPage(), 1);
			}
		});
		initTabWidth();
		initViewPager();
		indicatorView = (ImageView) view
				.findViewById(R.id.fragment_work_page_line);
	}

	/**
	 * 重置当前页签的页码，返回首页页码
	 */
	private int resetCurrentPage() {
		switch (currentTab) {
		case TAB_DAY:
			dayPage = 1;
			break;
		case TAB_UNPUBLISH:
			unpublishPage = 1;
			break;
		case TAB_FINISH:
			finishPage = 1;
			break;
		default:
			break;
		}
		return 1;
	}

	/**
	 * 按屏幕宽度计算单个页签的宽度
	 */
	private void initTabWidth() {
		// For example, a screen 1080 pixels wide gives a tabWidth of 360.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		tabWidth = screenWidth / 3;
	}

	private void initViewPager() {
		fragmentManager = getChildFragmentManager();
		WorkPagerAdapter adapter = new WorkPagerAdapter(fragmentManager);
		// There are only three pages, so a limit of 3 keeps every page within range of the current
		// one and the pager does not tear any of them down on a swipe.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(adapter);
		// The first page is selected before the listener is added, so no onPageSelected call and
		// no load happen for it here.
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(this);
		viewPager.setPageTransformer(true, new DepthPageTransformer());
	}

	/**
	 * Each tab's fragment is created once and reused, and its tab, handler and context are set only
	 * at creation. Positions other than 0 to 2 return null.
	 */
	public Fragment getFragment(int position) {
		Fragment fragment = null;
		switch (position) {
		case TAB_DAY:
			if (dayFragment == null) {
				dayFragment = new WorkListFragment();
				dayFragment.setTab(TAB_DAY);
				dayFragment.setHandler(messageHandler);
				dayFragment.setContext(activity);
			}
			fragment = dayFragment;
			break;
		case TAB_UNPUBLISH:
			if (unpublishFragment == null) {
				unpublishFragment = new WorkListFragment();
				unpublishFragment.setTab(TAB_UNPUBLISH);
				unpublishFragment.setContext(activity);
				unpublishFragment.setHandler(messageHandler);
			}
			fragment = unpublishFragment;
			break;
		case TAB_FINISH:
			if (finishFragment == null) {
				finishFragment = new WorkListFragment();
				finishFragment.setHandler(messageHandler);
				finishFragment.setContext(activity);
			}
			fragment = finishFragment;
			break;
		}
		return fragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Slides the indicator from the old tab's offset to the new one. For example, with tabWidth
	 * 360, going from tab 0 to tab 2 animates from 0 to 720 pixels in 300 ms.
	 */
	@Override
	public void onPageSelected(int position) {
		TranslateAnimation animation = null;

		// The start offset uses currentTab before it is overwritten on the next line.
		animation = new TranslateAnimation(tabWidth * currentTab, tabWidth
				* position, 0, 0);
		currentTab = position;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		indicatorView.startAnimation(animation);
		viewPager.setCurrentItem(position);
		selectTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Each selection recolors the three tab labels, resets that tab to page 1 and reloads it: from
	 * the server when online, otherwise from the cache with the no-network banner shown.
	 */
	private void selectTab(int index) {// 设置选中的Tab
		switch (index) {
		case TAB_DAY:
			// 今日作业
			Logger.logInfo("index", "-->day");
			currentTab = TAB_DAY;
			dayPage = 1;
			newTab.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.color_0dc5c5));
			waitTab.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.color_tab_normal));
			finishTab.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.color_tab_normal));
			if (NetworkUtils.isNetworkAvailable(activity)) {
				netUnconnectLayout.setVisibility(View.GONE);
				loadWorkList(subjectId, "0", dayPage, 1);
			} else {
				netUnconnectLayout.setVisibility(View.VISIBLE);

				// The cache is queried with the same parameter map a request would use, page 1
				// here, so only a page stored under those exact parameters is found.
				HomeworkOverviewResponse response = StudentCacheDb
						.queryWorkList(activity, buildParams(subjectId, "0", dayPage));
				ArrayList<LessonInfo2> lessonInfo = null;
				// The subject adapter and tab counts are rebuilt from the cached response, the
				// same way a successful network response rebuilds them.
				if (null != response) {
					subjects = response.getSubjects();
					SubjectAdapter adapter = new SubjectAdapter(activity);
					subjectListView.setAdapter(adapter);
					lessonInfo = response.getWorks();
					updateTabCounts(response);
				}
				if (lessonInfo == null) {
					lessonInfo = new ArrayList<LessonInfo2>();
				}
				dayWorks = mergeWorks(dayWorks, lessonInfo, action_refresh);
				dayFragment.updateWorkList(dayWorks, subjectName);
			}
			break;
		case TAB_UNPUBLISH:
			// 往日待完成
			Logger.logInfo("index", "-->unpublish");
			currentTab = TAB_UNPUBLISH;
			unpublishPage = 1;
			newTab.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.color_tab_normal));
			waitTab.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.color_0dc5c5));
			finishTab.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.color_tab_normal));

			if (NetworkUtils.isNetworkAvailable(activity)) {
				netUnconnectLayout.setVisibility(View.GONE);

				loadWorkList(subjectId, "1", unpublishPage, 1);
			} else {
				netUnconnectLayout.setVisibility(View.VISIBLE);

				HomeworkOverviewResponse response = StudentCacheDb
						.queryWorkList(activity, buildParams(subjectId, "1", unpublishPage));
				ArrayList<LessonInfo2> lessonInfo = null;
				if (null != response) {
					subjects = response.getSubjects();
					SubjectAdapter adapter = new SubjectAdapter(activity);
					subjectListView.setAdapter(adapter);
					lessonInfo = response.getWorks();
					updateTabCounts(response);
				}
				if (lessonInfo == null) {
					lessonInfo = new ArrayList<LessonInfo2>();
				}
				unpublishWorks = mergeWorks(unpublishWorks, lessonInfo,
						action_refresh);
				unpublishFragment.updateWorkList(unpublishWorks, subjectName);
			}
			break;
		case TAB_FINISH:
			// 已完成作业
			Logger.logInfo("index", "-->finish");
			currentTab = TAB_FINISH;
			finishPage = 1;
			newTab.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.color_tab_normal));
			waitTab.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.color_tab_normal));
			finishTab.setTextColor(ContextCompat.getColor(getActivity(),
					R.color.color_0dc5c5));
			if (NetworkUtils.isNetworkAvailable(activity)) {
				netUnconnectLayout.setVisibility(View.GONE);
				loadWorkList(subjectId, "2", finishPage, 1);
			} else {
				netUnconnectLayout.setVisibility(View.VISIBLE);

				HomeworkOverviewResponse response = StudentCacheDb
						.queryWorkList(activity, buildParams(subjectId, "2", finishPage));
				ArrayList<LessonInfo2> lessonInfo = null;
				if (null != response) {
					subjects = response.getSubjects();
					SubjectAdapter adapter = new SubjectAdapter(activity);
					subjectListView.setAdapter(adapter);
					lessonInfo = response.getWorks();
					updateTabCounts(response);
				}
				if (lessonInfo == null) {
					lessonInfo = new ArrayList<LessonInfo2>();
				}
				finishWorks = mergeWorks(finishWorks, lessonInfo, action_refresh);
				finishFragment.updateWorkList(finishWorks, subjectName);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * The tab buttons only move the pager, and loading then happens in onPageSelected. Clicking
	 * the tab that is already shown does not change the page, so it does not trigger a reload.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击学科按钮
		case R.id.fragment_work_rl_subject:
			// The arrow points up while the popup is open, and the dismiss listener turns it back
			// down.
			subjectArrow.setBackgroundResource(R.drawable.pull_up_but);
			PopupUtils.showPopupOutsideTouch(subjectPopupView, titleLayout,
					false, new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							subjectArrow
									.setBackgroundResource(R.drawable.pull_down_but);
						}
					}, true);
			break;
		// 今日作业
		case R.id.fragment_work_tab_new:
			currentTab = 0;
			viewPager.setCurrentItem(currentTab, true);
			break;
		// 往日待完成
		case R.id.fragment_work_tab_wait_to_complete:
			currentTab = 1;
			viewPager.setCurrentItem(currentTab, true);
			break;
		// 已完成作业
		case R.id.fragment_work_tab_has_complete:
			currentTab = 2;
			viewPager.setCurrentItem(currentTab, true);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 从服务端加载作业列表
	 * 
	 * @param subjectId
	 *            学科id
	 * @param workType
	 *            作业类型
	 * @param pageIndex
	 *            页码
	 * @param loadType
	 *            获取列表的请求类型 1刷新，2加载
	 */
	private void loadWorkList(String subjectId, String workType, int pageIndex,
			int loadType) {
		// The same map is also handed to the callback, where it keys the cache delete and insert.
		Map<String, String> params = buildParams(subjectId, workType, pageIndex);

		String url = dataService.getBaseUrl() + "/spr/mob/stu/work/workList";
		Logger.logInfo("WorkFragment", url + "?server_uuid=" + "***"
				+ "&work_type=" + workType + "&page_index=" + pageIndex);

		// The loading dialog shown here is hidden by the callback on every path: failure, success,
		// error code and unexpected result.
		LoadingDialogUtils.showLoading(activity);
		RequestHelper.postRequest(url, params,
				9, activity,
				new WorkListCallback(loadType, params));
	}

	/**
	 * 
	 * 网络请求失败回滚页码
	 * 
	 * @param loadType
	 */
	private void rollbackPage(int loadType) {
		// Only a load-more raised a page counter before its request, so a failed refresh leaves
		// the counters as they are. The tab to roll back is taken from currentTab.
		if (loadType != action_load) {
			return;
		}
		switch (currentTab) {
		case TAB_DAY:
			dayPage--;
			break;
		case TAB_UNPUBLISH:
			unpublishPage--;
			break;
		case TAB_FINISH:
			finishPage--;
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 刷新tab标题上数量显示
	 */
	private void updateTabCounts(HomeworkOverviewResponse response) {
		// A negative count drops the bracket from the label. Otherwise the count is formatted by
		// CommonUtils.formatBadgeCount, giving for example "今日新发布(5)" for 5.
		int num = response.getTodayCount();
		if (num >= 0) {
			newTab.setText("今日新发布" + "(" + CommonUtils.formatBadgeCount(num)
					+ ")");
		} else {
			newTab.setText("今日新发布");
		}
		num = response.getOldUnfinishedCount();
		if (num >= 0) {
			waitTab.setText("往日待完成" + "(" + CommonUtils.formatBadgeCount(num)
					+ ")");
		} else {
			waitTab.setText("往日待完成");
		}
		num = response.getFinishedCount();
		if (num >= 0) {
			finishTab.setText("已完成" + "(" + CommonUtils.formatBadgeCount(num)
					+ ")");
		} else {
			finishTab.setText("已完成");
		}
	}

	/**
	 * 
	 * 根据请求类型，合并作业列表
	 * 
	 * @param databaseWorks
	 *            当前作业列表
	 * @param netWorks
	 *            新获取的作业列表
	 * @param loadType
	 *            请求类型
	 */
	private ArrayList<LessonInfo2> mergeWorks(ArrayList<LessonInfo2> databaseWorks,
			ArrayList<LessonInfo2> netWorks, int loadType)

			{
		// Works on the passed list in place and returns it. A refresh clears the list before
		// adding; a load appends, so 20 held items plus a page of 10 gives 30.
		if (loadType == action_refresh) {
			databaseWorks.clear();
		}
		databaseWorks.addAll(netWorks);
		return databaseWorks;
	}

	/**
	 * 
	 * 拼接网络请求参数
	 * 
	 * @param subjectId
	 *            学科id
	 * @param workType
	 *            作业类型
	 * @param pageIndex
	 *            页码
	 */
	private Map<String, String> buildParams(String subjectId, String workType,
			int pageIndex) {
		// subject_id is always present in the map, as an empty string when there is no subject.
		Map<String, String> params = new HashMap<String, String>();
		params.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
		params.put("work_type", workType);
		params.put("page_index", "" + pageIndex);
		if (TextUtils.isEmpty(subjectId)) {
			params.put("subject_id", "");

		} else {
			params.put("subject_id", subjectId);
		}
		return params;
	}

	/**
	 * 
	 * 获取处理页签刷新和加载更多消息的Handler
	 */
	public Handler getMessageHandler() {
		return messageHandler;
	}

	public void setParentHandler(Handler parentHandler) {
		this.parentHandler = parentHandler;
	}

	/**
	 * 
	 * 刷新网络状态提示布局
	 */
	private void refreshNetworkView() {
		// Shows the no-network banner exactly when NetworkUtils reports no available network.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			netUnconnectLayout.setVisibility(View.GONE);
		} else {
			netUnconnectLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the private Fragment field mChildFragmentManager through reflection after the
	 * superclass step. A missing or inaccessible field is rethrown as a RuntimeException rather
	 * than ignored.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}

	@Override
	public void onNoNetwork() {
		super.onNoNetwork();
		netUnconnectLayout.setVisibility(View.GONE);
	}

	/**
	 * Backs the subject popup with the fragment's shared subjects list rather than a copy of its
	 * own.
	 */
	private class SubjectAdapter extends BaseAdapter {

		private Context context;

		private SubjectAdapter(Context context) {

			// Every construction inserts another "all subjects" row at index 0. Each caller shown
			// therefore first assigns a new subjects list from a response, so the row appears
			// once.
			this.context = context;
			NameIdInfo info = new NameIdInfo();
			info.setId("");
			info.setName("全部学科");
			if (subjects == null) {
				subjects = new ArrayList<>();
			}
            subjects.add(0, info);
		}

		@Override
		public int getCount() {
			return subjects.size();
		}

		@Override
		public Object getItem(int position) {
			return subjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id; the click listener reads subjects by position
			// instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubjectViewHolder holder = null;
			if (convertView == null) {
				holder = new SubjectViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_pop_subject, null);
				holder.subjectNameView = (TextView) convertView
						.findViewById(R.id.item_subject_pop_tv);
				holder.itemRoot = (RelativeLayout) convertView
						.findViewById(R.id.item_pop_subject_root);
				ScreenAdapter.adaptViewTreeDefault(holder.itemRoot);
				convertView.setTag(holder);
			} else {
				holder = (SubjectViewHolder) convertView.getTag();
			}

			String nameString = subjects.get(position).getName();

			// An empty name leaves whatever text the recycled row already showed.
			if (!TextUtils.isEmpty(nameString)) {
				holder.subjectNameView.setText(nameString);
			}
			return convertView;
		}

		private class SubjectViewHolder {
			private TextView subjectNameView;
			private RelativeLayout itemRoot;
		}
	}

	/**
	 * Serves the three tab fragments to the pager through getFragment, so the pager receives the
	 * cached instances rather than new ones.
	 */
	private class WorkPagerAdapter extends FragmentStatePagerAdapter {

		public WorkPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}

		@Override
		public int getCount() {
			// The fixed count of three matches the three tab constants and the cases handled in
			// getFragment.
			return 3;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	/**
	 * 加载作业列表的回调
	 */
	class WorkListCallback implements RequestHelper.ResponseListener {
		/**
		 * Selects how mergeWorks combines the page (1 replaces, 2 appends) and whether
		 * rollbackPage undoes a page increment.
		 */
		private int loadType;
		private Map<String, String> requestParams;

		public WorkListCallback(int loadType, Map<String, String> params) {
			this.loadType = loadType;
			requestParams = params;
		}

		@Override
		public void onFailure() {
			rollbackPage(loadType);
			ToastUtil.showCommonError(activity);
			LoadingDialogUtils.hideLoading();
		}

		@Override
		public void onSuccess(Object result, HeadersResponse headerRsp) {
			// Only a HomeworkOverviewResponse with code 1001 is handled as data. Any other code
			// rolls back the page and shows the response's message; a null or other result shows a
			// general error.
			if (result != null && result instanceof HomeworkOverviewResponse) {
				HomeworkOverviewResponse response = (HomeworkOverviewResponse) result;
				int code = response.getCode();
				if (code == 1001) {

					int msgCount = response.getNewMsgCount();
					// Forwards the new message count to parentHandler as arg1 of a
					// HomeActivity.UPDATE_UI message. parentHandler has to be set through
					// setParentHandler before any successful response arrives.
					Message msg = new Message();
					msg.what = HomeActivity.UPDATE_UI;
					msg.arg1 = msgCount;
					parentHandler.sendMessage(msg);

					subjects = response.getSubjects();
					SubjectAdapter adapter = new SubjectAdapter(
							activity);
					subjectListView.setAdapter(adapter);
					ArrayList<LessonInfo2> lessonInfo = response.getWorks();
					if (lessonInfo == null) {
						lessonInfo = new ArrayList<LessonInfo2>();
					}
					totalCount = response.getWorkCount();
					updateTabCounts(response);

					// The page goes into the list of the tab that is current now, which is not
					// necessarily the tab that sent the request.
					switch (currentTab) {
					case TAB_DAY:
						dayWorks = mergeWorks(dayWorks, lessonInfo, loadType);
						dayFragment.updateWorkList(dayWorks, subjectName);
						break;
					case TAB_UNPUBLISH:
						unpublishWorks = mergeWorks(unpublishWorks,
								lessonInfo, loadType);
						unpublishFragment.updateWorkList(unpublishWorks,
								subjectName);
						break;
					case TAB_FINISH:
						finishWorks = mergeWorks(finishWorks, lessonInfo, loadType);
						finishFragment.updateWorkList(finishWorks,
								subjectName);
						break;
					default:
						break;
					}
					// On a refresh, the cache entry for these exact parameters is deleted before
					// the raw response is inserted again. Load-more pages are only inserted, each
					// keyed by its own page_index.
					if (loadType == action_refresh) {
						StudentCacheDb.deleteWorkList(activity,
								requestParams);
					}

					String data = response.getRawResponse();
					StudentCacheDb.insertWorkList(activity,
							requestParams, data);
				} else {
					rollbackPage(loadType);
					ToastUtil.showToast(activity, response.getMessage());
				}
			} else {
				rollbackPage(loadType);
				ToastUtil.showCommonError(activity);
			}
			// Hides the loading dialog after every success, error-code and unexpected-result path.
			LoadingDialogUtils.hideLoading();
		}
	}
}
