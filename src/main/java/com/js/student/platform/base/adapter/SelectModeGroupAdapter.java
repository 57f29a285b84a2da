/*
 * Shows the learning-mode groups of one book and unit, and routes a tap on a mode to that mode's
 * screen. Each row's GridView gets a fresh SelectModeAdapter over the group's questions, and a
 * ModeItemClickListener reads the tapped question's learn type and star count to start a screen
 * from the hosting Activity, passing bookId, unitId and the group's learn id. Learn type 13
 * instead goes through loadContent, which shows a loading dialog and posts a request whose
 * ContentRequestCallback opens the video screen or shows a toast. bookId and unitId stay fixed per
 * adapter, while groups can be swapped through setModeGroups.
 */
package com.js.student.platform.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ExamResultInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.QuestionInfo;
import com.js.student.platform.api.entity.VideoPlayInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.ResourceDetailResponse;
import com.js.student.platform.data.ExamItemData;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.base.activity.english.EnglishWordChooseActivity;
import com.js.student.platform.base.activity.english.EnglishWordSpeechActivity;
import com.js.student.platform.base.activity.english.ListenOriginalActivity;
import com.js.student.platform.base.activity.english.PictureBookActivity;
import com.js.student.platform.base.activity.english.PictureBookSpeechActivity;
import com.js.student.platform.base.activity.english.ReadAloudActivity;
import com.js.student.platform.base.activity.english.ReadOnlyActivity;
import com.js.student.platform.base.activity.english.SelectReadActivity;
import com.js.student.platform.base.activity.english.VideoRoomActivity;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * RecyclerView adapter with a single view type. Each row is a GroupViewHolder holding an icon, a
 * title and a GridView of modes. From each ExamResultInfo the data type picks the icon, the data
 * title is the title, and the question list fills the grid.
 */
public class SelectModeGroupAdapter extends RecyclerView.Adapter  {
	/**
	 * The hosting Activity: inflater context, start point of every Intent, receiver of every
	 * startActivityForResult result, and host of toasts and the loading dialog.
	 */
	private Activity activity;
	private ArrayList<ExamResultInfo> modeGroups;
	/**
	 * Fixed per adapter; when blank or null, every group's grid ends up with no click listener.
	 */
	private String bookId;
	/**
	 * Forwarded to every launched screen and to the content request, with no blank check of its
	 * own.
	 */
	private String unitId;

    // 委托给具体类型的创建方法
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	// viewType is passed on but unused; getItemViewType is not overridden, so every row is the
    	// same kind.
    	return createGroupHolder(parent, viewType);
    }
    
    // 委托给具体类型的绑定方法
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	// The cast holds because createGroupHolder builds every holder this adapter hands out.
    	bindGroup((GroupViewHolder) holder, position);
    }
    
    
	public  SelectModeGroupAdapter(Activity activity, ArrayList<ExamResultInfo> modeGroups,
			String bookId, String unitId) {
		this.activity = activity;
		// Routed through setModeGroups so a null list becomes empty here as well.
		setModeGroups(modeGroups);
		this.bookId = bookId;
		this.unitId = unitId;
	}
	
	/**
	 * Inflates against the RecyclerView for its layout params but with attachToRoot false, since
	 * RecyclerView adds the row view itself.
	 */
	public GroupViewHolder createGroupHolder(ViewGroup parent, int viewType) {
		// 设置根布局
		View rootView = LayoutInflater.from(activity).inflate(
				R.layout.item_englis_select_mode_group_rv, parent, false);
		GroupViewHolder holder = new GroupViewHolder(rootView);
		return holder;
	}

	public void  bindGroup(GroupViewHolder holder, int position) {
		// 图标
		int score = modeGroups.get(position).getDataType();
		// Data types 1 to 4 pick one of four icons; any other value leaves the background
		// untouched, so a recycled holder keeps the icon of the row it showed before.
		switch (score) {
		case 1://CD
			holder.icon.setBackgroundResource(R.drawable.english_mode_cd);
			break;
		case 2://DR
			holder.icon.setBackgroundResource(R.drawable.english_mode_drum);
			break;
		case 3://NT
			holder.icon.setBackgroundResource(R.drawable.english_mode_note);
			break;
		case 4://PT
			holder.icon.setBackgroundResource(R.drawable.english_mode_picture);
			break;

		default:
			break;
		}
		// 标题
		holder.titleText.setText(modeGroups.get(position).getDataTitle());

		// 组数据
		ArrayList<QuestionInfo> groupItems = modeGroups.get(position).getQuestionList();
		// The learn id serves every mode activity and the content
		// request. If it or bookId is blank, no item click listener is attached in this bind.
		String learnId = modeGroups.get(position).getLearnId();
		// A new grid adapter is built on every bind, so a recycled row never lists the previous
		// group's questions.
		SelectModeAdapter adapter = new SelectModeAdapter(activity, groupItems);
		holder.modeGrid.setAdapter(adapter);
		// GridView的itemClick
		if (!CommonUtils.isBlankOrNull(bookId)
				&& !CommonUtils.isBlankOrNull(learnId))
			holder.modeGrid
					.setOnItemClickListener(new ModeItemClickListener(groupItems, learnId));
		else
			holder.modeGrid.setOnItemClickListener(null);
	}
	
	
	@Override
	public int getItemCount() {
		// Counts groups, not questions; each group's questions live in its own grid.
		return modeGroups.size();
	}

	/**
	 * Only swaps the reference, turning null into an empty list; it calls no notify method, so a
	 * caller replacing data on an attached adapter must notify it.
	 */
	public void setModeGroups(ArrayList<ExamResultInfo> modeGroups) {
		this.modeGroups = modeGroups;
		if (modeGroups == null)
			this.modeGroups = new ArrayList<ExamResultInfo>();
	}

	
	// 内容加载回调
	class ContentRequestCallback implements RequestHelper.ResponseListener{
		/**
		 * The string form of the numeric learn type, forwarded to VideoRoomActivity as learn_type.
		 */
		private String learnType;
		private String learnId;
		/**
		 * Leaves learnId null, so the video Intent would carry a null learn_id; loadContent uses
		 * the two-argument form.
		 */
		public ContentRequestCallback(String learnType){
			this.learnType = learnType;
		}
		
		public ContentRequestCallback(String learnType, String learnId){
			this.learnType = learnType;
			this.learnId = learnId;
		}
		
		@Override
		public void onFailure() {
			// Closes the dialog loadContent opened before reporting the error.
			LoadingDialogUtils.hideLoading();
			// 请求出错
			ToastUtil.showCommonError(activity);
		}

		@Override
		public void onSuccess(Object result, HeadersResponse headersResponse) {
			// Only a ResourceDetailResponse is handled; null or any other result type shows the
			// common error.
			if(result != null && result instanceof ResourceDetailResponse){
				ResourceDetailResponse resourceDetail = (ResourceDetailResponse) result;
				//当前服务器时间毫秒
	        	long subTime = DateUtils.millisUntilDateTime(headersResponse.getServerTime());
				
				// Only code 1001 leads to the video lookup; any other code shows the response's
				// message. subTime, taken from the header's server time, is used only when the
				// video screen opens.
				if(resourceDetail.getCode() == 1001){
					VideoPlayInfo videoPlay = resourceDetail.getVideoInfo();
					if(videoPlay != null){
						String url = videoPlay.getVideoPlayUrl();
						// A missing VideoPlayInfo and a blank URL end in the same no-video toast;
						// only a non-blank URL opens VideoRoomActivity.
						if(CommonUtils.isBlankOrNull(url)){
							ToastUtil.showToast(activity, "暂无此视频，去其它视频看看吧！");
						}else{
							Intent videoIntent = new Intent(
									activity, VideoRoomActivity.class);
							videoIntent.putExtra("video_url",url);
							videoIntent.putExtra("book_id", bookId);
							videoIntent.putExtra("learn_type", learnType);
							videoIntent.putExtra("learn_id", learnId);
							videoIntent.putExtra("sub_time", subTime);
							// If VideoRoomActivity is already in the task, screens above it are
							// cleared and that instance receives this Intent instead of a new one
							// being created.
							videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							activity.startActivity(videoIntent);
						}
					}else{
						ToastUtil.showToast(activity, "暂无此视频，去其它视频看看吧！");
					}
				}else {
					ToastUtil.showToast(activity, resourceDetail.getMessage());
				}
				
			}else {
				ToastUtil.showCommonError(activity);
			}
			
			// Runs after every branch of onSuccess, so the dialog closes whether a screen opened
			// or a toast was shown.
			LoadingDialogUtils.hideLoading();
		}
		
	}
	
	/**
	 * 内容加载
	 */
	private void loadContent(int learnTypeInt, String bookId, String unitId,String learnId){
		// 请求参数
		Map params = new HashMap<>();
		// Fetched on each call, so the stored session values in use are those present at tap time.
		ExamItemData config = PreferenceConfig.getInstance(activity);
		// The server code and the base URL both come from the stored session, and the
		// endpoint path is appended to the config name.
		params.put(RequestKeys.SERVER_UUID, config.getServerUuid());
		params.put("book_id", bookId);
		params.put("unit_id", unitId);
		// Sent as a string; type 13 becomes "13".
		params.put("learn_type", learnTypeInt+"");
		params.put("learn_id", learnId);
		
		// 请求地址
		String requestUrl = config.getBaseUrl() + "/spr/mob/stu/english/getEnglishContent";
		
		// Shown before the request starts; the callback hides it in both onSuccess and
		// onFailure.
		LoadingDialogUtils.showLoading(activity);
		// 发起请求
		RequestHelper.postRequest(requestUrl, params, 52, activity, 
				new ContentRequestCallback(learnTypeInt+"",learnId));
	}
	
	// 选择内容项点击响应
	class ModeItemClickListener implements AdapterView.OnItemClickListener {
		private ArrayList<QuestionInfo> groupItems;
		/**
		 * The group's learn id, which bindGroup has checked is non-blank before creating this
		 * listener; every launched screen receives it.
		 */
		private String learnId;
		public ModeItemClickListener(ArrayList<QuestionInfo> groupItems,
				String learnId) {
			this.groupItems = groupItems;
			this.learnId = learnId;
			if (groupItems == null)
				groupItems = new ArrayList<QuestionInfo>();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The type code and the star count are read on each tap, so the current list contents
			// are used.
			int learnType = groupItems.get(position).getLearnType();
			int startIndex = groupItems.get(position).getLearnStar();
			
			// Types 1, 3, 4, 7 and 10 use AppConstants keys and pass the star count; 6 and 14 use
			// literal keys with star_count; 11, 12 and 16 use literal keys without it; 13 loads
			// content first. Types 2, 5, 8, 9, 15 and unknown values do nothing; a type-14
			// question, for example, opens PictureBookSpeechActivity with learn_type "14".
			switch (learnType) {
			case 1: // 单词跟读
				Intent speechIntent = new Intent(activity, EnglishWordSpeechActivity.class);
				speechIntent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_BOOK_ID, bookId);
				speechIntent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_UNIT_ID, unitId);
				// The learn type goes in as an int here and for type 4, but as a string for the
				// other screens, so each receiving screen must read it with the matching type.
				speechIntent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_LEARN_TYPE, learnType);
				speechIntent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_LEARN_ID, learnId);
				
				speechIntent.putExtra(AppConstants.PERSONAL_STAR_COUNT, startIndex);
				// Request code 0 is used for every mode, so the hosting Activity's
				// onActivityResult cannot tell modes apart by code.
				activity.startActivityForResult(speechIntent, 0);
				break;
			case 3:// 选与读
				Intent selectReadIntent = new Intent(activity, SelectReadActivity.class);
				selectReadIntent.putExtra(AppConstants.LEARN_LIST_BOOK_ID, bookId);
				selectReadIntent.putExtra(AppConstants.LEARN_LIST_UNIT_ID, unitId);
				selectReadIntent.putExtra(AppConstants.LEARN_LIST_LEARN_TYPE, learnType+"");
				selectReadIntent.putExtra(AppConstants.LEARN_LIST_LEARN_ID, learnId);
				
				selectReadIntent.putExtra(AppConstants.LEARN_LIST_STAR_COUNT, startIndex);
				activity.startActivityForResult(selectReadIntent, 0);
				break;
			case 4:// 听与选
				Intent chooseIntent = new Intent(activity, EnglishWordChooseActivity.class);
				chooseIntent.putExtra(AppConstants.SMART_SPOKEN_BOOK_ID, bookId);
				chooseIntent.putExtra(AppConstants.SMART_SPOKEN_UNIT_ID, unitId);
				chooseIntent.putExtra(AppConstants.SMART_SPOKEN_LEARN_TYPE, learnType);
				chooseIntent.putExtra(AppConstants.SMART_SPOKEN_LEARN_ID, learnId);
				
				chooseIntent.putExtra(AppConstants.SMART_SPOKEN_STAR_COUNT, startIndex);
				activity.startActivityForResult(chooseIntent, 0);
				break;
			case 10: // 听原音
				Intent listenIntent = new Intent(activity, ListenOriginalActivity.class);
				listenIntent.putExtra(AppConstants.DUB_STAR_BOOK_ID, bookId);
				listenIntent.putExtra(AppConstants.DUB_STAR_UNIT_ID, unitId);
				listenIntent.putExtra(AppConstants.DUB_STAR_LEARN_TYPE, learnType+"");
				listenIntent.putExtra(AppConstants.DUB_STAR_LEARN_ID, learnId);
				
				listenIntent.putExtra(AppConstants.DUB_STAR_COUNT, startIndex);
				activity.startActivityForResult(listenIntent, 0);
				break;

			case 11: // 绘本阅读
			case 12: // 听英文歌
				Intent pictureReadIntent = new Intent(activity, PictureBookActivity.class);
				pictureReadIntent.putExtra("book_id", bookId);
				pictureReadIntent.putExtra("book_name", "");
				pictureReadIntent.putExtra("unit_id", unitId);
				pictureReadIntent.putExtra("learn_type", learnType+"");
				pictureReadIntent.putExtra("learn_id", learnId);
				// Clear-top plus single-top reuses a PictureBookActivity already in the task,
				// dropping screens above it, instead of stacking a new one.
				pictureReadIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivityForResult(pictureReadIntent, 0);
				break;
				
			case 7: // 全文朗读
				Intent readAloudIntent = new Intent(activity, ReadAloudActivity.class);
				readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_BOOK_ID, bookId);
				readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_UNIT_ID, unitId);
				readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_LEARN_TYPE, learnType+"");
				readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_LEARN_ID, learnId);
				
				readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_STAR_COUNT, startIndex);
				activity.startActivityForResult(readAloudIntent, 0);
				break;
			case 6://句子跟读
			case 14://绘本跟读
				Intent pictureSpeechIntent = new Intent(activity, PictureBookSpeechActivity.class);
				pictureSpeechIntent.putExtra("book_name", "");
				pictureSpeechIntent.putExtra("book_id", bookId);
				pictureSpeechIntent.putExtra("unit_id", unitId);
				pictureSpeechIntent.putExtra("learn_type", learnType+"");
				pictureSpeechIntent.putExtra("learn_id", learnId);
				
				pictureSpeechIntent.putExtra("star_count", startIndex);
				activity.startActivityForResult(pictureSpeechIntent, 0);
				break;
			case 16://句子阅读
				Intent sentenceIntent = new Intent(activity, ReadOnlyActivity.class);
				sentenceIntent.putExtra("book_id", bookId);
				sentenceIntent.putExtra("book_name", "Group Work");
				sentenceIntent.putExtra("unit_id", unitId);
				sentenceIntent.putExtra("learn_type", learnType+"");
				sentenceIntent.putExtra("learn_id", learnId);
				sentenceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Unlike the other modes this uses startActivity, so no result comes back to the
				// hosting Activity.
				activity.startActivity(sentenceIntent);
				break;
				
			case 13://视频
				// Video content needs a server lookup first; its callback opens the player or
				// shows a toast.
				loadContent(learnType, bookId, unitId, learnId);
				break;

			default:
				break;
			}
		}
	}

	
	// 组
	public class GroupViewHolder extends RecyclerView.ViewHolder {
		// 根
		LinearLayout rootLayout;
		// 图标
		ImageView icon;
		// 标题
		TypeFaceTextView titleText;
		// 选择模式
		GridView modeGrid;

		/**
		 * Looks up the row's widgets and runs the screen adjustment once per created holder, not
		 * on each bind.
		 */
		public GroupViewHolder(View view) {
			super(view);
			// 初始化根视图
			rootLayout = (LinearLayout) view
					.findViewById(R.id.item_select_mode_group_ll_root);
			ScreenAdapter.adaptViewTreeDefault(rootLayout);
			// 初始化图标
			icon = (ImageView) view
					.findViewById(R.id.item_select_mode_group_iv_icon);
			// 初始化标题
			titleText = (TypeFaceTextView) view
					.findViewById(R.id.item_select_mode_group_tv_title);

			// 初始化选择模式
			modeGrid = (GridView) view
					.findViewById(R.id.item_select_mode_group_gv_mode);
			modeGrid.requestDisallowInterceptTouchEvent(true);		
		}
	}
	
}
