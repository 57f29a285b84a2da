/*
 * Shows the paged list of blog posts from the server, with pull-to-refresh and load-more both
 * driving a single pageIndex. requestBlogList posts the current page, and BlogListLoadCallback
 * appends that page to blogList. The adapter is created on the first non-empty result and only
 * notified after that. Tapping a row opens BlogDetailActivity for a result, and onActivityResult
 * marks the returned position as read.
 */
package com.js.student.platform.base.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ChapterInfo2;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.BlogListResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.BlogListAdapter;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.PullListView;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BlogListActivity extends BaseActivity implements PullListView.OnLoadListener {

	private RelativeLayout rootLayout;
	private ImageView titleBack;
	private TextView titleText;
	private RelativeLayout noDataGroup;
	private PullListView listView;

	private BlogListAdapter blogAdapter;
	/**
	 * One list instance for the whole screen: pages are appended to it, refresh clears it, and the
	 * adapter is built on it, so changes appear after notifyDataSetChanged.
	 */
	private ArrayList<ChapterInfo2> blogList;

	/**
	 * One-based page number sent to the server. Load-more advances it before requesting, and each
	 * failed request steps it back, but never below 1.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_list);
	}

	@Override
	protected void onContentViewSet() {
		blogList = new ArrayList<>();

		//这里让屏幕去适配资源布局
		rootLayout = (RelativeLayout) findViewById(R.id.activity_blog_list_rl_root);
		ScreenAdapter.adaptViewTreeDefault(rootLayout);

		titleBack = (ImageView) findViewById(R.id.include_title_back);
		titleText = (TextView) findViewById(R.id.include_title_title);
		noDataGroup = (RelativeLayout) findViewById(R.id.act_blog_list_no_data_group);
		listView = (PullListView) findViewById(R.id.act_blog_list_lv_bloglist);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);

		titleBack.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// List positions are offset by one from blogList, so position 1 is blogList index
				// 0. That same index goes out as BLOG_POSITION and comes back in onActivityResult.
				String blogId = blogList.get(position - 1).getBlogId();
				int readStatus = blogList.get(position - 1).getReadStatus();
				Intent intent = new Intent(BlogListActivity.this, BlogDetailActivity.class);
				intent.putExtra(AppConstants.BLOG_ID, blogId);
				// The read status is sent as a string because the detail screen forwards it
				// unchanged as the is_read parameter.
				intent.putExtra(AppConstants.BLOG_IS_READ, "" + readStatus);
				intent.putExtra(AppConstants.BLOG_POSITION, position - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, AppConstants.MESSAGE_POSITION_LIST_CODE);
			}
		});

		titleText.setText("博客列表");

		//网络请求
		requestBlogList();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.include_title_back:
				finish();
				break;
		}
	}

	private void requestBlogList() {
		Map<String, String> params = new HashMap();
		params.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
		params.put("page_index", "" + pageIndex);

		String url = dataService.getBaseUrl() + "/spr/mob/stu/personal/getBlogList";
		LoadingDialogUtils.showLoading(this);
		RequestHelper.postRequest(url, params, 45, this, new BlogListLoadCallback());
	}

	class BlogListLoadCallback implements RequestHelper.ResponseListener {

		@Override
		public void onFailure() {
			// Undoes a load-more increment. For example, at page 2 load-more moves to 3; a failure
			// returns it to 2, so the next load-more asks for page 3 again.
			if (pageIndex > 1) pageIndex--;
			LoadingDialogUtils.hideLoading();
		}

		@Override
		public void onSuccess(Object dataObj, HeadersResponse HeaderResponse) {
			if (dataObj != null && dataObj instanceof BlogListResponse) {
				BlogListResponse blogListResponse = (BlogListResponse) dataObj;
				int errorCode = blogListResponse.getCode();

				if (errorCode == 1001) {//请求数据成功
					ArrayList<ChapterInfo2> newList = blogListResponse.getBlogs();
					// New rows are always appended; only onRefresh empties the list first.
					blogList.addAll(newList);
					// If there are no rows after appending, the empty placeholder replaces the
					// list. An empty later page keeps the earlier rows showing.
					if (blogList != null && blogList.size() > 0) {
						noDataGroup.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);

						if (blogAdapter == null) {
							blogAdapter = new BlogListAdapter(BlogListActivity.this, blogList);
							listView.setAdapter(blogAdapter);
						} else {
							blogAdapter.notifyDataSetChanged();
						}
					} else {
						noDataGroup.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				} else {
					ToastUtil.showCommonError(BlogListActivity.this);
					if (pageIndex > 1) pageIndex--;
				}
			} else {
				ToastUtil.showCommonError(BlogListActivity.this);
				if (pageIndex > 1) pageIndex--;
			}
			LoadingDialogUtils.hideLoading();
		}
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 and empties the list, notifying before the request so stale rows vanish
		// while page 1 loads. stopRefresh runs as soon as the request is sent, not when the answer
		// arrives.
		pageIndex = 1;
		blogList.clear();
		if (blogAdapter != null) blogAdapter.notifyDataSetChanged();
		requestBlogList();

		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Advances the page before requesting; the callback steps it back if that page fails.
		pageIndex++;
		requestBlogList();

		listView.stopLoadMore();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK answers to the detail request count. The returned index, 0 if missing,
		// gets read status 1, and the adapter is handed the list and redrawn.
		if (requestCode == AppConstants.MESSAGE_POSITION_LIST_CODE && resultCode == Activity.RESULT_OK) {
			int position = data.getIntExtra(AppConstants.BLOG_POSITION, 0);
			blogList.get(position).setReadStatus(1);
			blogAdapter.setBlogs(blogList);
			blogAdapter.notifyDataSetChanged();
		}
	}
}
