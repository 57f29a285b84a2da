/*
 * Home screen that fetches the student's profile and a list of entry items, orders them and shows
 * them in a draggable list with a pull-to-refresh header. initView sends the request only when
 * isNetConnected is set. DataCallback either shows the error image or passes the items to
 * arrangeItems, which puts the first type-4 item on top and orders the rest by the sequence saved
 * in PushSettings. A long press starts dragging, and onDragEnd saves the new sequence. The
 * DragListener callbacks onPress, onMove and onRelease move the header through four states by
 * changing its top padding.
 */
package com.js.student.platform.base.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.ImageItemInfo;
import com.js.student.platform.api.entity.QuestionStats;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.PersonalHomeResponse;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.base.adapter.HomeListAdapter;
import com.js.student.platform.base.activity.english.EnglishWorkListActivity;
import com.js.student.platform.base.activity.home.BlogListActivity;
import com.js.student.platform.base.activity.home.ReadListActivity;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PushSettings;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VibratorUtil;
import com.js.student.platform.base.view.DragListView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页
 * 
 */
public class HomeFragment extends BaseFragment implements DragListView.DragListener {
	private View mainView;
	private ImageView load_fail;
	private ImageView back;
	private TextView logo;
	private TextView title;
	/**
	 * 列表所在的容器
	 */
	private LinearLayout listRoot;
	private DragListView lv;

	/**
	 * Gets a message whose what is 1 when an item of type 1 is clicked; it is set by setHandler.
	 */
	private android.os.Handler hostHandler;
	/**
	 * The items of the last successful response, reordered by arrangeItems; item clicks look up
	 * their action code here by list position.
	 */
	private ArrayList<ImageItemInfo> data;
	private HomeListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_home, null, false);

		return mainView;
	}

	@Override
	protected void initView(View frView) {
		initViews();
		// Without a connection nothing is requested and the error image is shown; tapping that
		// image calls load.
		if (isNetConnected) {
			load();
			showContent(true);
		} else {
			showContent(false);
		}
	}

	private void initViews() {
		LinearLayout root = (LinearLayout) mainView.findViewById(R.id.fr_home_ll_root);
		ScreenAdapter.adaptViewTreeDefault(root);
		back = (ImageView) mainView.findViewById(R.id.include_title_back);
		logo = (TextView) mainView.findViewById(R.id.home_top_logo);
		title = (TextView) mainView.findViewById(R.id.include_title_title);
		listRoot = (LinearLayout) mainView.findViewById(R.id.fr_home_ll_list_group);
		load_fail = (ImageView) mainView.findViewById(R.id.iv_fr_home_loadfail);
		load_fail.setOnClickListener(this);
		title.setText("首页");
		back.setVisibility(View.GONE);
		logo.setVisibility(View.VISIBLE);

		lv = (DragListView) mainView.findViewById(R.id.fr_home_lv_mode_part);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press switches the list into drag mode. Returning true consumes the
				// event, so no item click follows.
				lv.setDragging(true);
				VibratorUtil.vibrate(getActivity(), 100);
				return true;

			}
		});
		lv.setOnItemClickListener(new ItemClickListener());
		// Routes the list's touch and drag callbacks (onPress, onMove, onRelease, onDragEnd) to
		// this fragment.
		lv.setRefershListener(this);

		//首页需要头顶拉下刷新，刷新头部用xlistview的头部布局
		initRefreshHeader();

	}

	/**
	 * 加载数据
	 */
	private void load() {
		Map<String, String> param = new HashMap<String, String>();
		param.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());

		String url = dataService.getBaseUrl() + "/spr/mob/stu/personal/home";

		LoadingDialogUtils.showLoading(getActivity());
		RequestHelper.postRequest(url, param, 44, getActivity(), new DataCallback());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fr_home_loadfail:
			//点重新加载的按钮
			load();
			break;
		}
	}

	public void setHandler(android.os.Handler handler) {
		this.hostHandler = handler;
	}

	/**
	 * 按保存的顺序排列首页条目，头部条目排在第一位
	 */
	private ArrayList<ImageItemInfo> arrangeItems(ArrayList<ImageItemInfo> data) {
		//界面无数据的情况
		if (data == null)
			data = new ArrayList<ImageItemInfo>();

		// Removals happen on the copy datanew, so the list passed in keeps its size and order,
		// although the header item is marked checked.
		ArrayList<ImageItemInfo> result = new ArrayList<ImageItemInfo>();
		ArrayList<ImageItemInfo> datanew = new ArrayList<ImageItemInfo>();
		datanew.addAll(data);

		// Only the first item of type 4 is taken as the header. Breaking right after remove()
		// keeps the shifted indexes from being skipped.
		for (int i = 0; i < datanew.size(); i++) {
			//将Header排到list的第一位
			if (datanew.get(i).getDynamicType() == 4) {
				ImageItemInfo element = datanew.get(i);
				element.setChecked(true);
				result.add(element);
				datanew.remove(i);
				break;
			}
		}

		//得到之前保存的list集合顺队列
		String orders = PushSettings.getHomeListOrder(getActivity());
		// With no saved sequence the server order is kept and saved.
		if (CommonUtils.isBlankOrNull(orders)) {
			result.addAll(datanew);

			// The saved order lists every item except the header, with a trailing comma, e.g.
			// types 2,1,5,6 give "2,1,5,6,".
			StringBuffer ordersBuilder = new StringBuffer();
			for (int i = 0; i < datanew.size(); i++) {
				ordersBuilder.append(datanew.get(i).getDynamicType());
				ordersBuilder.append(",");
			}

			orders = ordersBuilder.toString();
			PushSettings.setHomeListOrder(getActivity(), orders);
		} else {
			// Worked example: the saved text "2,1,5," splits into 2, 1 and 5, because split drops
			// the trailing empty piece. If the remaining types are 1,5,6,2, the result is header,
			// 2, 1, 5, and then 6 is appended below.
			String[] divOrders = orders.split(",");

			for (int i = 0; i < divOrders.length; i++) {
				int id = Integer.parseInt(divOrders[i]);
				// Each saved code takes only the first remaining item of that type. Codes with no
				// matching item are skipped.
				for (int s = 0; s < datanew.size(); s++) {
					if (id == datanew.get(s).getDynamicType()) {
						result.add(datanew.get(s));
						datanew.remove(s);
						break;
					}
				}
			}

			// Items whose type is not in the saved sequence keep their server order at the end.
			if (datanew.size() != 0) {
				result.addAll(datanew);
			}
		}

		return result;

	}

	/**
	 * 展示列表数据
	 */
	private void applyListData(QuestionStats person) {
		//得到Launcer需要展示的item排列
		data = arrangeItems(data);
		adapter = new HomeListAdapter(getActivity(), data, person);
		// The profile's title is stored as the student's name.
		dataService.setStudentName(person.getTitle());
		lv.setAdapter(adapter);
	}

	/**
	 * 设置点击事件
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		public ItemClickListener() {
			super();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The item's type is used as its action code. Codes other than 1, 2, 5 and 6 (the
			// header's 4 included) do nothing.
			int action = data.get(position).getDynamicType();
			switch (action) {
			case 2:
				Intent englishIntent = new Intent(getActivity(), EnglishWorkListActivity.class);
				activity.baseStartActivity(englishIntent);
				break;
			case 1:
				// hostHandler must have been set through setHandler before an item with code 1 is
				// clicked.
				hostHandler.sendEmptyMessage(action);
				break;
			case 5:
				Intent blogIntent = new Intent(getActivity(), BlogListActivity.class);
				activity.baseStartActivity(blogIntent);
				break;
			case 6:
				Intent collectionIntent = new Intent(getActivity(), ReadListActivity.class);
				activity.baseStartActivity(collectionIntent);
				break;
			}
		}
	}

	/**
	 * Code 1001 with a non-empty list shows the content. An empty list, any other code or an
	 * unexpected response shows the error image. onFailure only closes the dialog and leaves the
	 * visibility unchanged.
	 */
	class DataCallback implements RequestHelper.ResponseListener {
		private DataCallback() {
		}

		@Override
		public void onFailure() {
			LoadingDialogUtils.hideLoading();
		}

		@Override
		public void onSuccess(Object obj, HeadersResponse h) {
			if (obj != null && obj instanceof PersonalHomeResponse) {
				PersonalHomeResponse res = (PersonalHomeResponse) obj;
				if (res.getCode() == 1001) {
					QuestionStats person = res.getProfile();
					data = res.getDynamics();
					if (data == null || data.size() == 0) {
						showContent(false);
						LoadingDialogUtils.hideLoading();
						return;
					}
					showContent(true);
					applyListData(person);
				} else {
					showContent(false);
					ToastUtil.showCommonError(getActivity());
				}
			} else {
				showContent(false);
				ToastUtil.showCommonError(getActivity());
			}
			LoadingDialogUtils.hideLoading();
		}
	}

	/**
	 * STATE_PULL_IDLE is set once the header is pulled fully into view, and a release in it starts
	 * a refresh. STATE_PULL_READY covers a partial pull, and STATE_DONE a hidden header.
	 */
	private final static int STATE_PULL_IDLE = 0;

	private final static int STATE_PULL_READY = 1;

	private final static int STATE_REFRESHING = 2;

	private final static int STATE_DONE = 3;

	private LinearLayout headerView;
	private ImageView arrowView;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private Animation rotateUpAnim;
	private Animation rotateDownAnim;
	private int headerHeight;
	/**
	 * True while in the fully pulled state, so the up-rotation starts only when that state is
	 * entered and the down-rotation only when the pull falls back to partial.
	 */
	private boolean pullArmed;
	private final int animDuration = 180;
	private int refreshState = STATE_DONE;
	/**
	 * Y position of the press, offset by the list's scroll; onMove measures the pull from it.
	 */
	private int touchStartY;
	/**
	 * -headerHeight hides the header above the list, 0 shows it fully, and larger values stretch
	 * it further down.
	 */
	private int headerPaddingTop;

	@SuppressLint("InflateParams")
	private void initRefreshHeader() {
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);

		headerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.xlistview_header, null);
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		// A negative top padding equal to the measured height pushes the header fully out of view.
		headerPaddingTop = -1 * headerHeight;
		headerView.setPadding(0, headerPaddingTop, 0, 0);
		headerView.invalidate();
		// Index 0 puts the header above the list inside listRoot.
		listRoot.addView(headerView, 0);

		arrowView = (ImageView) headerView.findViewById(R.id.xlistview_header_arrow);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);

		arrowView.setMinimumHeight(50);
		arrowView.setMinimumWidth(50);

		rotateUpAnim = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnim.setInterpolator(new LinearInterpolator());
		rotateUpAnim.setDuration(animDuration);
		rotateUpAnim.setFillAfter(true);

		rotateDownAnim = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnim.setInterpolator(new LinearInterpolator());
		rotateDownAnim.setDuration(animDuration);
		rotateDownAnim.setFillAfter(true);
	}

	/**
	 * 预先测量头部的高度
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
	}

	private void updateHeaderState() {
		switch (refreshState) {
		case STATE_PULL_IDLE:
			arrowView.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.GONE);
			headerHint.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.startAnimation(rotateUpAnim);
			headerHint.setText("松开刷新");
			break;

		case STATE_PULL_READY:
			if (pullArmed) {
				pullArmed = false;
				arrowView.startAnimation(rotateDownAnim);
				headerHint.setText("下拉刷新");
			}
			headerHint.setText("下拉刷新");
			break;

		case STATE_REFRESHING:
			// During a refresh the header is pinned fully visible at padding 0.
			headerPaddingTop = 0;
			headerView.setPadding(0, headerPaddingTop, 0, 0);
			headerView.invalidate();
			headerProgress.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.INVISIBLE);
			headerHint.setText("正在刷新...");
			break;

		case STATE_DONE:
			headerPaddingTop = -1 * headerHeight;
			headerView.setPadding(0, headerPaddingTop, 0, 0);
			headerView.invalidate();
			headerProgress.setVisibility(View.GONE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.VISIBLE);
			headerHint.setText("下拉刷新");
			break;
		}
	}

	/**
	 * 重新加载数据
	 */
	private void reloadData() {
		load();
		resetRefreshHeader();
	}

	/**
	 * 将下拉刷新的头部恢复到初始状态
	 */
	public void resetRefreshHeader() {
		//如果下拉了，头部应该回归
		refreshState = STATE_DONE;
		updateHeaderState();
	}

	@Override
	public void onPress(MotionEvent event) {
		// Example: a press at y 40 while the list has scrolled by 10 gives 40 + 15 = 55.
		touchStartY = (int) ((int) event.getY() + lv.getScrollY() * 1.5);
	}

	@Override
	public void onRelease(MotionEvent event) {
		// A release in the fully pulled state starts a refresh, a release after a partial pull
		// hides the header again, and a release during a refresh is ignored.
		switch (refreshState) {
		case STATE_PULL_IDLE:
			pullArmed = false;

			refreshState = STATE_REFRESHING;
			updateHeaderState();
			//加载数据
			reloadData();
			break;
		case STATE_PULL_READY:
			refreshState = STATE_DONE;
			headerPaddingTop = -1 * headerHeight;
			headerView.setPadding(0, headerPaddingTop, 0, 0);
			updateHeaderState();
			break;
		case STATE_REFRESHING:
			break;
		case STATE_DONE:
			updateHeaderState();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMove(MotionEvent event) {
		// Pulling counts only while the list shows its first row or the header is already partly
		// out, and never during a refresh.
		if (lv.getFirstVisiblePosition() == 0 || headerPaddingTop > -1 * headerHeight) {
			if (refreshState != STATE_REFRESHING) {

				int deltaY = (int) (event.getY() - touchStartY);

				if (deltaY > 0) {
					// The header moves half the finger's distance. Example: a header 100 high
					// dragged 260 gives -100 + 130 = 30, which is above 0, so the state becomes
					// STATE_PULL_IDLE.
					headerPaddingTop = -1 * headerHeight + deltaY / 2;
					headerView.setPadding(0, headerPaddingTop, 0, 0);

					if (headerPaddingTop > 0) {
						refreshState = STATE_PULL_IDLE;
						if (!pullArmed) {
							pullArmed = true;
							updateHeaderState();
						}
					} else {
						refreshState = STATE_PULL_READY;
						updateHeaderState();
					}
				}
			}
		}

	}

	@Override
	public void onDragEnd() {
		//去掉头部条目后，拼成字串，保存起来
		ArrayList<ImageItemInfo> items = new ArrayList<ImageItemInfo>();
		// Position 0 is taken to be the header and is dropped. The rest is saved in the same
		// comma-terminated form that arrangeItems reads.
		items.addAll(adapter.getData());
		items.remove(0);

		StringBuffer orderBuilder = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			orderBuilder.append(items.get(i).getDynamicType());
			orderBuilder.append(",");
		}

		String orders = orderBuilder.toString();
		PushSettings.setHomeListOrder(getActivity(), orders);
		items.clear();
	}

	/**
	 * @param isShow
	 *            当isShow=true，表示展示正常显示界面；false则显示错误界面
	 */
	private void showContent(boolean isShow) {
		if (isShow) {
			listRoot.setVisibility(View.VISIBLE);
			load_fail.setVisibility(View.GONE);
		} else {
			listRoot.setVisibility(View.GONE);
			load_fail.setVisibility(View.VISIBLE);
		}
	}

}
