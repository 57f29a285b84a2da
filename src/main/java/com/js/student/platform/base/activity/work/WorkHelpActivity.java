/*
 * Shows the help files attached to one piece of work as a grid of icons and titles, and opens a
 * download screen for the tapped file. The work id arrives as an intent extra. With a network, the
 * file list is requested and the raw reply is stored in StudentCacheDb; without one, the last
 * stored reply is read back. onNetChanged makes the same choice whenever connectivity changes.
 * Each new list replaces workItems and gets a new WorkHelpAdapter, and both the adapter and the
 * grid's click handler read items by position.
 */
package com.js.student.platform.base.activity.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.ItemInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.api.response.FileListResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PrefKeys;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkHelpActivity extends BaseActivity{
	/**
	 * Rows behind the grid. The list is replaced, never edited in place, by each successful fetch
	 * or cache read, and grid positions index straight into it.
	 */
	private List<ItemInfo> workItems;
	private RelativeLayout rootLayout;
	/**
	 * Id of the work whose help files are shown. It is read once in onCreate and is both the
	 * request parameter and the cache key; it is null if the extra is missing.
	 */
	private String workId;
	private GridView gridView;
	private RelativeLayout titleLayout;
	private ImageView backButton;
	private TextView titleText;
	private LinearLayout noNetLayout;
	private WorkHelpAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_help);
		// Starts as an empty list so workItems is never null before any data arrives.
		workItems=new ArrayList<ItemInfo>();
		Intent intent=getIntent();
		workId=intent.getStringExtra(AppConstants.WORK_ID_TO_HELP);
		
		// onContentViewSet must already have bound noNetLayout and gridView here; otherwise these calls
		// throw NullPointerException.
		if (NetworkUtils.isNetworkAvailable(this)) {
			noNetLayout.setVisibility(View.GONE);
			requestHelpFiles();
		}else{
			noNetLayout.setVisibility(View.VISIBLE);
			loadCachedHelpFiles();
		}
	}
	/**
	 * Posts the work id for its help file list. It shows a loading dialog first, and both the
	 * success and failure paths close it again.
	 */
	private void requestHelpFiles() {
		// The same map is the request body and the cache key, so the stored reply belongs to this
		// work id. It must be final because the listener below reads it.
		final Map<String,String> map=new HashMap<String, String>();
		map.put("work_id", workId);
		LoadingDialogUtils.showLoading(this);
		RequestHelper.postRequest(ApiUrls.URL_WORK_HELP, map,
				11, this,
				new RequestHelper.ResponseListener() {
					
					@Override
					public void onSuccess(Object response, HeadersResponse head) {
						if (response != null && response instanceof FileListResponse) {
							FileListResponse dynReponse = (FileListResponse) response;
							
							
							// Only code 1001 counts as a usable list. Any other code shows the
							// server's message and leaves the grid as it was.
							if (dynReponse.getCode()== 1001) {
								workItems=dynReponse.getFiles();
								
								String json = dynReponse.getRawResponse();
								// One cache row per key: it is inserted the first time and
								// overwritten afterwards, so the offline path always sees the
								// latest reply.
								if (StudentCacheDb.queryWorkHelp(WorkHelpActivity.this, map) == null) {
									StudentCacheDb.insertWorkHelp(WorkHelpActivity.this, map, json);
								} else {
									StudentCacheDb.updateWorkHelp(WorkHelpActivity.this, map, json);
								}
								
								// The adapter is rebuilt whenever workItems is reassigned, so the
								// adapter's list and workItems stay the same list.
								adapter=new WorkHelpAdapter(WorkHelpActivity.this, workItems);
								gridView.setAdapter(adapter);
							} else {
								ToastUtil.showToast(WorkHelpActivity.this, dynReponse
										.getMessage());
							}
						} else {
							ToastUtil.showCommonError(WorkHelpActivity.this);
						}
						// Runs after every branch of onSuccess, so the dialog closes even when the
						// response has an unexpected type.
						LoadingDialogUtils.hideLoading();
					}
					
					@Override
					public void onFailure() {
						LoadingDialogUtils.hideLoading();
						ToastUtil.showCommonError(WorkHelpActivity.this);
					}
				});
		
	}
	/**
	 * Offline path: it reads the reply stored for this work id and shows its files. When nothing
	 * is stored, the grid keeps its current adapter or stays empty.
	 */
	private void loadCachedHelpFiles() {
		Map<String, String>map=new HashMap<String, String>();
		map.put(PrefKeys.workId, workId);
		FileListResponse dynReponse=StudentCacheDb.queryWorkHelp(WorkHelpActivity.this, map);
		if (dynReponse != null) {
			workItems=dynReponse.getFiles();
			adapter=new WorkHelpAdapter(WorkHelpActivity.this, workItems);
			gridView.setAdapter(adapter);
		}
	}
	@Override
	protected void onContentViewSet() {
		rootLayout=(RelativeLayout) findViewById(R.id.work_help_ll_root);
		ScreenAdapter.adaptViewTreeDefault(rootLayout);
		titleLayout=(RelativeLayout) findViewById(R.id.work_help_title);
		backButton=(ImageView) findViewById(R.id.include_title_back);
		titleText=(TextView) findViewById(R.id.include_title_title);
		titleText.setText(R.string.work_help);
		gridView=(GridView) findViewById(R.id.work_help_gridview);
		noNetLayout = (LinearLayout) findViewById(R.id.work_help_net_unconnect);
		backButton.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads the tapped row from workItems by position and hands its title, type code,
				// size text and URL to the download screen as extras.
				String strFileName=workItems.get(position).getTitle();
				// The file type is a code (1–7) and the file size is text. The
				// download screen parses that size as an integer.
				int nFileType=workItems.get(position).getFileType();
				String strFileSize=workItems.get(position).getFileSize();
				String strFilePath=workItems.get(position).getUrl();
				Intent intent=new Intent();
				intent.setClass(WorkHelpActivity.this, WorkHelpDownloadActivity.class);
				intent.putExtra(AppConstants.FILE_NAME_FROM_HELP, strFileName);
				intent.putExtra(AppConstants.FILE_TYPE_FROM_HELP, nFileType);
				intent.putExtra(AppConstants.FILE_PATH_FROM_HELP, strFilePath);
				intent.putExtra(AppConstants.FILE_SIZE_FROM_HELP, strFileSize);
				baseStartActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_back:
			finishWithResult();
			break;

		default:
			break;
		}
	}

	/**
	 * Sets result code DO_SPOKEN_CODE_600 with an empty intent before finishing, so the calling
	 * screen gets that code.
	 */
	private void finishWithResult(){
		Intent data = new Intent();
	    setResult(AppConstants.DO_SPOKEN_CODE_600, data);
	    WorkHelpActivity.this.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the default key handling runs, so the code is delivered when
		// the back key closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onNetChanged() {
		super.onNetChanged();
		if (NetworkUtils.isNetworkAvailable(this)) {
			noNetLayout.setVisibility(View.GONE);
			requestHelpFiles();
		} else {
			noNetLayout.setVisibility(View.VISIBLE);
			loadCachedHelpFiles();
		}
	}
	
	@Override
	public void dissMissNoNetWorn() {
		super.dissMissNoNetWorn();
		// Hides this screen's own no-network panel along with whatever the base class dismisses.
		noNetLayout.setVisibility(View.GONE);
	}
	
	/**
	 * getCount and getItem read the activity's workItems, while getView reads the list given to
	 * the constructor. They match because a new adapter is made right after every reassignment of
	 * workItems.
	 */
	class WorkHelpAdapter extends BaseAdapter{
		private Context context;
		private List<ItemInfo> items;
		private WorkHelpAdapter(Context context,List<ItemInfo> items){
			this.context=context;
			this.items=items;
		}
		@Override
		public int getCount() {
			return workItems.size();
		}

		@Override
		public Object getItem(int position) {
			return workItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is inflated and scaled only when none is recycled. Recycled views reuse the
			// holder stored in their tag, so only the icon and title are reset per row.
			ViewHolder holder = null;
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_work_help_gridview, null);
				holder.icon=(ImageView) convertView.findViewById(R.id.item_work_help_img);
				holder.titleText=(TextView) convertView.findViewById(R.id.item_work_help_tv);
				holder.rootLayout = (ViewGroup) convertView.findViewById(R.id.item_work_help_gv_root);
				// Scaling runs once per inflated view. Running it again on a recycled view would
				// apply it a second time.
				ScreenAdapter.adaptViewTreeDefault(holder.rootLayout);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			int itemType=items.get(position).getFileType();
			String text=items.get(position).getTitle();
			// Type codes 1 to 7 pick an icon. Any other value, such as 0, gets the same icon as
			// code 7.
			switch (itemType) {
			case 1:
				//Word
				holder.icon.setBackgroundResource(R.drawable.word);
				break;
			case 2:
				//PPT
				holder.icon.setBackgroundResource(R.drawable.ppt);
				break;
			case 3:
				//Exl
				holder.icon.setBackgroundResource(R.drawable.exl);
				break;
			case 4:
				//Pdf
				holder.icon.setBackgroundResource(R.drawable.pdf);
				break;
			case 5:
				//Vid
				holder.icon.setBackgroundResource(R.drawable.vid);
				break;
			case 6:
				//Pic
				holder.icon.setBackgroundResource(R.drawable.pic);
				break;
			case 7:
				//Oth
				holder.icon.setBackgroundResource(R.drawable.oth);
				break;
			default:
				//Oth
				holder.icon.setBackgroundResource(R.drawable.oth);
				break;
			}
			// An empty or null title falls back to a fixed label, so a recycled cell never keeps
			// the previous row's title.
			if (!TextUtils.isEmpty(text)) {
				holder.titleText.setText(text);
			}else {
				holder.titleText.setText("作业帮助");
			}
			return convertView;
		}
		private class ViewHolder {
			private ImageView icon;
			private TextView titleText;
			private ViewGroup rootLayout;
		}
	}
}
