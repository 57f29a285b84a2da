/*
 * A fragment that shows a pull-to-refresh, expandable list of lessons grouped by BeanGrouper, and
 * hands all loading to a parent Handler. It sends codes of the form (tab + 1) * 10 + n: n = 3 once
 * the view is set up, 1 to refresh, 2 to load more. The parent answers by calling updateWorkList,
 * or stopListLoading to end the spinners. setHandler and setContext must be called before initView
 * runs, because it posts the first message and builds the adapter with the context.
 */
package com.js.student.platform.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.LessonInfo2;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.base.adapter.WorkAdapter;
import com.js.student.platform.base.activity.work.WorkDetailActivity;
import com.js.student.platform.base.bean.GroupItem;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.BeanGrouper;
import com.js.student.platform.base.view.XListView;
import com.js.student.platform.base.view.XListView.XListViewListener;

import java.util.ArrayList;
import java.util.List;

public class WorkListFragment extends BaseFragment implements XListViewListener {

	private View rootView;

	private WorkAdapter adapter;
	/**
	 * The same list the adapter renders; updateWorkList replaces it, and the child-click lookup
	 * reads it, so both must change together.
	 */
	private List<GroupItem> groups;
	private List<LessonInfo2> items;

	private XListView listView;
	private Handler parentHandler;
	private LinearLayout emptyLayout;
	private TextView emptyText;
	private Context context;
	/**
	 * The WorkFragment tab this list shows: 0 today's new work, 1 earlier unfinished work, 2
	 * finished work (the default). It gives the tens digit of the handler messages (tab + 1) and
	 * the tab name in the empty text.
	 */
	private int tab = 2;
	/**
	 * Indexed by tab, so tab must stay in 0..2 when the empty text is built.
	 */
	private static final String[] TAB_NAMES = { "今日新发布", "往日待完成", "已完成" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.fragment_work_xlistview, container, false);

		// 初始化variable params
		groups = new ArrayList<GroupItem>();
		items = new ArrayList<LessonInfo2>();

		return rootView;

	}

	public void setHandler(Handler handler) {
		parentHandler = handler;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setTab(int tab) {
		this.tab = tab;
	}

	@Override
	public void onRefresh() {
		// With the default tab 2 this sends 31; onLoadMore sends 32 and initView sends 33.
		parentHandler.sendEmptyMessage((tab + 1) * 10 + 1);
	}

	@Override
	public void onLoadMore() {
		parentHandler.sendEmptyMessage((tab + 1) * 10 + 2);
	}

	@Override
	protected void initView(View view) {
		
		listView = (XListView) view.findViewById(R.id.fragment_work_xlist);
		emptyLayout = (LinearLayout) view
				.findViewById(R.id.fragment_work_list_no_data);
		emptyText = (TextView) view.findViewById(android.R.id.empty);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setGroupIndicator(null);
		listView.setDivider(null);
		listView.setChildDivider(null);
		listView.setXListViewListener(this);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WorkDetailActivity.class);

				// Reads the work id from the grouped data that was current when the adapter was
				// last refreshed; the positions come from the list view.
				String sid = groups.get(groupPosition).getItems().get(childPosition)
						.getWorkId();
				intent.putExtra(AppConstants.REVIEWING_WORK_ID, sid);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 4001 is not checked on return; onActivityResult reacts only to the
				// result code.
				startActivityForResult(intent, 4001);
				return false;
			}
			
		});
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so the list never runs its own expand or
				// collapse and groups stay as refreshAdapter left them.
				return true;
			}
		});

		adapter = new WorkAdapter(context, groups);
		listView.setAdapter(adapter);

		// Asks the parent for the first load; this fails if setHandler has not been called.
		parentHandler.sendEmptyMessage((tab + 1) * 10 + 3);

	}

	@Override
	public void onClick(View v) {
		

	}

	public void stopListLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	public void updateWorkList(List<LessonInfo2> l, String status) {
		items = l;
		// Regrouping yields a new list object, so refreshAdapter passes it to the adapter rather
		// than relying on the old reference.
		groups = BeanGrouper.groupItems(items);
		refreshAdapter(context);
		listView.stopRefresh();
		listView.stopLoadMore();
		// l must not be null. An empty list turns off pull-to-load and fills the empty text with
		// the tab name and status.
		if (l.size() == 0) {
			listView.setPullLoadEnable(false);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setText(String.format(getResources().getString(
					R.string.work_no_data), TAB_NAMES[tab], status));
		} else {
			listView.setPullLoadEnable(true);
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	private void refreshAdapter(Context context) {
		adapter.setGroups(groups);
		adapter.notifyDataSetChanged();
		// An empty or null grouping has nothing to expand, so it returns after clearing the
		// display.
		if (groups == null || groups.size() == 0) {
			return;
		}
		// Every group is expanded after each update, since group clicks cannot open them.
		for (int i = 0; i < groups.size(); i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * startActivityForResult回调onActivityResult
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked; an OK result from the detail screen sends the refresh
		// message, the same as onRefresh.
		switch (resultCode) {
		case Activity.RESULT_OK:
			onRefresh();
			break;
		default:
			break;
		}
	}

}
