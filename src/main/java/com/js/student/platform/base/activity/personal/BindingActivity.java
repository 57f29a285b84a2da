/*
 * Fetches the student's parents from the server and splits them by binding status into a bound
 * list and an unbound list, each with its own ArrayList and BindingAdapter. onCreate sends the
 * list request, and requestCallback sorts the reply into the two lists and switches the sections
 * and the no-data layout on or off. A long press on a bound row opens a confirm dialog. Its
 * UnbindConfirmListener calls unbindItem, and a 1001 reply in BindRequestCallback runs
 * requestBindings again so both lists are rebuilt from the server.
 */
package com.js.student.platform.base.activity.personal;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ExerciseInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.ParentListResponse;
import com.js.student.platform.api.response.PlainAckResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.BindingAdapter;
import com.js.student.platform.base.utils.DialogUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the student's parents in two lists, bound and unbound. The request starts in onCreate, and
 * its result fills lists that are created in onContentViewSet, so those lists must exist before a
 * response arrives.
 */
public class BindingActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener {

	private TextView titleView;
	
	//返回
	private ImageView backView;
	
	//没有数据提示信息
	private LinearLayout noDataLayout;
	
	//提示信息
	private TextView promptView;
	
	//已绑定的家长信息布局
	private LinearLayout boundLayout;
	//已绑定的家长列表
	private ListView boundListView;
	/**
	 * Filled only by requestCallback, with parents whose binding status is not 0. onItemLongClick
	 * and unbindItem index into it with a row position, so it must keep the same order as the
	 * bound adapter's rows.
	 */
	private ArrayList<ExerciseInfo> boundItems;
	private BindingAdapter boundAdapter;
	
	//未绑定的家长信息布局
	private LinearLayout unboundLayout;
	//未绑定的家长列表
	private ListView unboundListView;
	/**
	 * Holds parents whose binding status is 0. Its ListView gets no long-click listener, so these
	 * rows cannot start an unbind.
	 */
	private ArrayList<ExerciseInfo> unboundItems;
	private BindingAdapter unboundAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		
		// Runs once here and again after every successful unbind.
		requestBindings();
	}

	@Override
	protected void onContentViewSet() {
		RelativeLayout bindingLayout = (RelativeLayout) this
				.findViewById(R.id.rl_binding_background);
		ScreenAdapter.adaptViewTreeDefault(bindingLayout);
		
		titleView = (TextView) this.findViewById(R.id.include_title_title);
		titleView.setText(R.string.binding_001);
		
		backView = (ImageView) this.findViewById(R.id.include_title_back);
		backView.setOnClickListener(this);
		
		boundLayout = (LinearLayout) this.findViewById(R.id.ll_binding_already_bg);
		boundListView = (ListView) this.findViewById(R.id.lv_binding_already);
		// Only the bound list gets this listener, which is why onItemLongClick can read boundItems
		// without checking which list was pressed.
		boundListView.setOnItemLongClickListener(this);
		
		unboundLayout = (LinearLayout) this.findViewById(R.id.ll_binding_no_bg);
		unboundListView = (ListView) this.findViewById(R.id.lv_binding_no);
		
		noDataLayout = (LinearLayout) this.findViewById(R.id.ll_binding_no_data_bg);
		promptView = (TextView) this.findViewById(R.id.tv_binding_prompt);
		
		boundItems = new ArrayList<ExerciseInfo>();
		// Each adapter receives the ArrayList that the callback later clears and refills, and
		// setExercises is given that same list again before notifyDataSetChanged.
		boundAdapter = new BindingAdapter(boundItems, this);
		boundListView.setAdapter(boundAdapter);
		
		unboundItems = new ArrayList<ExerciseInfo>();
		unboundAdapter = new BindingAdapter(unboundItems, this);
		unboundListView.setAdapter(unboundAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求家长绑定列表
	 */
	private void requestBindings(){
		// This dialog is hidden at the end of onSuccess.
		LoadingDialogUtils.showLoading(BindingActivity.this);
		String uuid = dataService.getUuid();
		Map<String,String> map = new HashMap<String,String>();
		map.put(RequestKeys.UUID, uuid);
		// The log shows the uuid as a query string for reading only; the request sends it in the
		// POST body map.
		Logger.logInfo("url", ApiUrls.URL_BINDING_LIST + "?uuid=" + uuid);
		RequestHelper.postRequest(ApiUrls.URL_BINDING_LIST,
				map, 6, this, requestCallback);
	}
	
	//获取已绑定和未绑定家长列表结果
	private RequestHelper.ResponseListener requestCallback = new RequestHelper.ResponseListener() {
		@Override
		public void onSuccess(Object response, HeadersResponse headers) {
			if (null != response
					&& response instanceof ParentListResponse) {
				ParentListResponse listRes = (ParentListResponse) response;
				// Only code 1001 counts as success. Any other code shows a generic error toast and
				// hides every section and the prompt.
				if (listRes.getCode() == 1001) {
					ArrayList<ExerciseInfo> parents = listRes.getParents();
					// A null or empty parent list shows the no-data layout and hides both
					// sections.
					if(null!=parents&&parents.size()>0){
						noDataLayout.setVisibility(View.GONE);
						// Both lists are cleared first so that a reload after unbinding replaces
						// the rows instead of adding to them. Example: statuses 0, 1 and 2 put the
						// first parent in unboundItems and the other two in boundItems, since any
						// non-zero status counts as bound.
						unboundItems.clear();
						boundItems.clear();
						for(int i=0;i<parents.size();i++){
							ExerciseInfo parentItem = parents.get(i);
							if(parentItem.getBindingStatus()==0){
								unboundItems.add(parentItem);
							}else{
								boundItems.add(parentItem);
							}
						}
						
						// A section with no rows is hidden rather than shown empty.
						if(0==boundItems.size()){
							boundLayout.setVisibility(View.GONE);
						}else{
							boundLayout.setVisibility(View.VISIBLE);
							boundAdapter.setExercises(boundItems);
							boundAdapter.notifyDataSetChanged();
						}
						if(0==unboundItems.size()){
							unboundLayout.setVisibility(View.GONE);
						}else{
							unboundLayout.setVisibility(View.VISIBLE);
							unboundAdapter.setExercises(unboundItems);
							unboundAdapter.notifyDataSetChanged();
						}
					}else{
						noDataLayout.setVisibility(View.VISIBLE);
						boundLayout.setVisibility(View.GONE);
						unboundLayout.setVisibility(View.GONE);
					}
				} else {
					ToastUtil.showCommonError(BindingActivity.this);
					noDataLayout.setVisibility(View.GONE);
					boundLayout.setVisibility(View.GONE);
					unboundLayout.setVisibility(View.GONE);
					promptView.setVisibility(View.GONE);
				}
			}
			// Runs for every onSuccess call. A null or wrong-typed response leaves the views as
			// they were.
			LoadingDialogUtils.hideLoading();
		}

		@Override
		public void onFailure() {
			ToastUtil.showCommonError(BindingActivity.this);
			noDataLayout.setVisibility(View.GONE);
			boundLayout.setVisibility(View.GONE);
			unboundLayout.setVisibility(View.GONE);
			promptView.setVisibility(View.GONE);
		}
	};

	/**
	 * 已绑定列表长按监听
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		String title = getString(R.string.dialog_self_title);
		String sureText = getString(R.string.dialog_self_yes);
		String cancelText = getString(R.string.dialog_self_cancel);
		// position is the row index in the bound list, and it matches boundItems because that list
		// backs the bound adapter. binding_013 is a format string, and the parent's name fills its
		// placeholder.
		String parentName = boundItems.get(position).getParentName();
		String unbindingMsg = String.format(getString(R.string.binding_013), parentName);
		DialogUtils.showConfirmDialog(this,
				title, unbindingMsg,
				sureText, cancelText, null,
				new UnbindConfirmListener(position));
		return false;
	}
	
	/**
	 * Carries the row position from the long press to the confirm click, because the dialog
	 * callback receives only the DialogInterface.
	 */
	class UnbindConfirmListener implements DialogUtils.ConfirmCallback{
		private int position;
		
		public UnbindConfirmListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onConfirmClick(DialogInterface dialog) {
			unbindItem(position);
		}
	}
	
	private void unbindItem(int position){
		// The parent id is read from boundItems when the user confirms, not when the row is
		// pressed.
		String parentId = boundItems.get(position).getParentId();
		LoadingDialogUtils.showLoading(this);
		String uuid = dataService.getUuid();
		Map<String,String> map = new HashMap<String,String>();
		map.put(RequestKeys.UUID, uuid);
		// The body sends uuid, parent_id and binding_type, which is always the fixed string 1
		// here.
		map.put("parent_id", parentId);
		map.put("binding_type", "1");
		
		RequestHelper.postRequest(ApiUrls.URL_CHANGE_BINDING,
				map, 25, this, new BindRequestCallback());
	}
	
	class BindRequestCallback implements RequestHelper.ResponseListener{
		@Override
		public void onFailure() {
			String msg = getString(R.string.binding_015);
			ToastUtil.showToast(BindingActivity.this, msg);
		}

		@Override
		public void onSuccess(Object response, HeadersResponse headers) {
			if (null != response
					&& response instanceof PlainAckResponse) {
				PlainAckResponse ackRes = (PlainAckResponse) response;
				// Both outcomes show a toast. On success the bound and unbound lists are reloaded.
				if (ackRes.getCode() == 1001) {
					String msg = getString(R.string.binding_014);
					ToastUtil.showToast(BindingActivity.this, msg);
					LoadingDialogUtils.hideLoading();
					// The dialog is hidden before requestBindings shows its own. The return skips
					// the final hideLoading, so the reload's dialog stays up until its reply
					// arrives.
					requestBindings();
					return;
				} else {
					String msg = getString(R.string.binding_015);
					ToastUtil.showToast(BindingActivity.this, msg);
				}
			}else{
				String msg = getString(R.string.binding_015);
				ToastUtil.showToast(BindingActivity.this, msg);
			}
			LoadingDialogUtils.hideLoading();
		}
	}
}
