/*
 * Shows how a student did on one star or prepare assignment: two grids of question circles
 * (objective and subjective), five colour-tagged count lines and, for prepare work only, a file
 * row. initView reads the fragment arguments, builds resultHandler and then calls loadData. When
 * online, loadData fetches the detail from the server; when offline, it reads the detail from
 * StudentCacheDb. A loaded response is stored in mStarInfo or mPreInfo, chosen by workType, and
 * the fragment posts MSG_SHOW_RESULT so the handler can fill the views. The adapter and click
 * handlers later read that same response, so workType and the matching response field have to stay
 * in agreement.
 */
package com.js.student.platform.base.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.MenuInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.PrepareDetailResponse;
import com.js.student.platform.api.response.StarSituationData;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.base.activity.work.WorkHelpDownloadActivity;
import com.js.student.platform.base.activity.work.doWork.AnswerResultActivity;
import com.js.student.platform.base.bean.SessionData;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.cache.dispatch.UrlRouteDispatcher;
import com.js.student.platform.base.listener.SubjectListener;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.NoScrollGridView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * onClick is marked as an override and mFileGroup registers this fragment as its click listener,
 * so BaseFragment or one of its interfaces supplies View.OnClickListener.
 */
public class LineSituationFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private String workId;

	private String workTitle;

	/**
	 * Record id of the detail currently loaded. loadDetail sets it from its argument, or the
	 * offline cache path copies it from workRecordId; onItemClick copies it back into
	 * workRecordId.
	 */
	private String typeId;

	/**
	 * 1 selects the star path (mStarInfo) and 2 the prepare path (mPreInfo); loadData and
	 * loadDetail load nothing for any other value.
	 */
	private int workType;

	/**
	 * Menu list from whichever response loaded last; both grid clicks pass it to
	 * AnswerResultActivity as "mMenuInfoList".
	 */
	private ArrayList<MenuInfo> menuInfoList;

	public String workRecordId;// 星级或预习作业答题情况的id

	private String serverUuid;

	/**
	 * Only the field that matches workType gets filled; the handler, adapter and click code read
	 * only that one.
	 */
	private StarSituationData mStarInfo; // 星级作业的返回类
	private PrepareDetailResponse mPreInfo;// 预习作业的返回类

	private View rootView;

	private TextView mObjectNumber;
	private TextView mSubjetNumber;

	private TextView mObjectScore;
	private TextView mSubjetScore;

	private RelativeLayout mObjectGroup;
	private RelativeLayout mSubjetGroup;

	private RelativeLayout indicator;

	private LinearLayout mFileGroup;
	private TextView mFileGroupTv;
	private ImageView mFileGroupImg;

	private NoScrollGridView mObjectGridView;
	private NoScrollGridView mSubjetGridView;

	private ScoreListener listener;

	SessionData accountInfo = SessionData.getInstance();

	// 正确、错误、半对、待批、未做的数量
	private TextView mRealNumber;
	private TextView mWrongNumber;
	private TextView mHalfRealNumber;
	private TextView mWaitToNumber;
	private TextView mNotDoNumber;

	/**
	 * Only MSG_SHOW_RESULT has a case in the handler; MSG_SHOW_ERROR falls through to default and
	 * does nothing.
	 */
	public static final int MSG_SHOW_RESULT = 20;
	public static final int MSG_SHOW_ERROR = 21;
	/**
	 * Built with the Callback-only constructor, so it runs on the Looper of the thread that called
	 * createHandler. View updates from the request callbacks therefore happen there.
	 */
	private Handler resultHandler;

	private SubjectListener subjectListener;

	/**
	 * Receives the menu list after each successful server load, for both work types.
	 */
	public void setSubjectCallback(SubjectListener subjectListener) {
		this.subjectListener = subjectListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params come from the layout file alone
		// and not from container.
		rootView = inflater.inflate(
				R.layout.fragment_line_situation, null);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void initView(View view) {
		RelativeLayout root = (RelativeLayout) view
				.findViewById(R.id.line_situation_object_root);
		// Scales the whole object tree for the current screen before any child is looked up.
		ScreenAdapter.adaptViewTreeDefault(root);

		mFileGroup = (LinearLayout) view
				.findViewById(R.id.line_situation_file_group);
		mFileGroupTv = (TextView) view
				.findViewById(R.id.line_situation_file_group_tv);
		mFileGroupImg = (ImageView) view
				.findViewById(R.id.line_situation_file_group_img);

		mObjectGroup = (RelativeLayout) view
				.findViewById(R.id.line_situation_object_group);
		mSubjetGroup = (RelativeLayout) view
				.findViewById(R.id.line_situation_subjet_group);
		mObjectNumber = (TextView) view
				.findViewById(R.id.line_situation_object_number);
		mSubjetNumber = (TextView) view
				.findViewById(R.id.line_situation_subjet_number);

		mObjectScore = (TextView) view
				.findViewById(R.id.line_situation_object_score);
		mSubjetScore = (TextView) view
				.findViewById(R.id.line_situation_subjet_score);

		mObjectGridView = (NoScrollGridView) view
				.findViewById(R.id.line_situation_object_gridview);
		// Both grids share this listener; onItemClick tells them apart by the parent view id.
		mObjectGridView.setOnItemClickListener(this);

		mSubjetGridView = (NoScrollGridView) view
				.findViewById(R.id.line_situation_subjet_gridview);
		mSubjetGridView.setOnItemClickListener(this);

		indicator = (RelativeLayout) view.findViewById(R.id.indicator);

		mRealNumber = (TextView) view
				.findViewById(R.id.line_situation_real_number);
		mWrongNumber = (TextView) view
				.findViewById(R.id.line_situation_wrong_number);
		mHalfRealNumber = (TextView) view
				.findViewById(R.id.line_situation_half_real_number);
		mWaitToNumber = (TextView) view
				.findViewById(R.id.line_situation_wait_to_number);
		mNotDoNumber = (TextView) view
				.findViewById(R.id.line_situation_not_do_number);

		// Order matters: arguments must be read before the handler is built, and both before
		// loadData, which reads workType and the ids and may send to resultHandler.
		readArguments();
		createHandler();
		setListeners();
		setupBackground();
		loadData();
	}

	/**
	 * Online, it shows the loading dialog and requests workRecordId from the server. Offline, it
	 * queries the cache with the same server_uuid/work_id keys plus the id for the current type,
	 * setting the other type's id to null. A cache hit sets typeId and posts the render message; a
	 * miss only hides the dialog.
	 */
	private void loadData() {

		if (isNetConnected) {
			LoadingDialogUtils.showLoading(activity);
			loadDetail(workRecordId, workTitle);
		} else {
			Map<String, String> param = new HashMap<String, String>();

			if (workType == 1) {
				param.put(RequestKeys.SERVER_UUID, serverUuid);
				param.put("work_id", workId);
				param.put("star_work_id", workRecordId);
				param.put("prepare_id", null);

				// A null result means nothing for this record is cached, so nothing is rendered.
				mStarInfo = StudentCacheDb.querySituationByStar(activity, param);
				if (mStarInfo != null) {
					typeId = workRecordId;
					menuInfoList = mStarInfo.getMenuInfoList();
					// Rendering goes through the handler rather than being called directly, so it
					// runs on the handler's Looper after this method returns.
					Message m = resultHandler.obtainMessage();
					m.what = LineSituationFragment.MSG_SHOW_RESULT;
					resultHandler.sendMessage(m);
				} else {
					LoadingDialogUtils.hideLoading();
				}
			} else if (workType == 2) {
				param.put(RequestKeys.SERVER_UUID, serverUuid);
				param.put("work_id", workId);
				param.put("star_id", null);
				param.put("prepare_id", workRecordId);

				mPreInfo = StudentCacheDb.querySituationByPrepare(activity,
						param);
				if (mPreInfo != null) {
					typeId = workRecordId;
					menuInfoList = mPreInfo.getPrepareTypes();
					Message m = resultHandler.obtainMessage();
					m.what = LineSituationFragment.MSG_SHOW_RESULT;
					resultHandler.sendMessage(m);
				} else {
					LoadingDialogUtils.hideLoading();
				}
			}
		}
	}

	private void setListeners() {
		mFileGroup.setOnClickListener(this);
	}

	private void setupBackground() {
		Drawable drawableIndecator = indicator.getBackground();
		// Alpha runs from 0 to 255, so 40 leaves the indicator background about 16% opaque (40/255
		// ≈ 0.157).
		drawableIndecator.setAlpha(40);
	}

	/**
	 * getArguments must be non-null here. If REPORT_SOURCE is absent, getInt returns 0, which
	 * matches neither work type, so loadData fetches nothing.
	 */
	private void readArguments() {
		Bundle bundle = getArguments();
		serverUuid = dataService.getServerUuid();
		workRecordId = bundle.getString(AppConstants.REPORT_SOURCE_SUBJECT_ID);
		workType = bundle.getInt(AppConstants.REPORT_SOURCE);
		workId = bundle.getString(AppConstants.REPORT_SOURCE_WORK_ID);
		workTitle = bundle.getString(AppConstants.REPORT_ITEM_SUBJECT_NAME);
	}

	private void createHandler() {
		resultHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_RESULT:
					// The item count decides visibility. For example, a star work whose objective
					// items list is empty gets GONE on both the objective header group and its
					// grid, and no adapter is set for that grid.
					int mStarObjectSize = workType == 1 ? mStarInfo.getObjectSituation().getItems()
							.size() : mPreInfo.getObjectiveSummary().getItems().size();
					if (mStarObjectSize != 0) {
						mObjectGroup.setVisibility(View.VISIBLE);
						mObjectGridView.setVisibility(View.VISIBLE);

						SituationAdapter objectAdapterGrid = new SituationAdapter(
								1);
						mObjectGridView.setAdapter(objectAdapterGrid);

						// The number in the "（n道）" header comes from the summary's getCategoryId.
						// The percentage line below it is getCategoryName passed through
						// CommonUtils.formatPercent.
						mObjectNumber.setText("客观题（"
								+ ""
								+ (workType == 1 ? mStarInfo.getObjectSituation().getCategoryId()
										: mPreInfo.getObjectiveSummary().getCategoryId()) + "道）");

						String mObjectScoreStr = workType == 1 ? mStarInfo
								.getObjectSituation().getCategoryName() : mPreInfo.getObjectiveSummary().getCategoryName();
						mObjectScore.setText(CommonUtils
								.formatPercent(mObjectScoreStr));
					} else {
						mObjectGroup.setVisibility(View.GONE);
						mObjectGridView.setVisibility(View.GONE);
					}

					int mStarSubjectSize = workType == 1 ? mStarInfo.getSubjectSituation().getItems()
							.size() : mPreInfo.getSubjectiveSummary().getItems().size();
					if (mStarSubjectSize != 0) {
						mSubjetGroup.setVisibility(View.VISIBLE);
						mSubjetGridView.setVisibility(View.VISIBLE);

						SituationAdapter subjectAdapterGrid = new SituationAdapter(
								2);
						mSubjetGridView.setAdapter(subjectAdapterGrid);

						mSubjetNumber.setText("主观题（"
								+ ""
								+ (workType == 1 ? mStarInfo.getSubjectSituation().getCategoryId()
										: mPreInfo.getSubjectiveSummary().getCategoryId()) + "道）");
						String mSubjectScoreStr = workType == 1 ? mStarInfo
								.getSubjectSituation().getCategoryName() : mPreInfo.getSubjectiveSummary().getCategoryName();
						mSubjetScore.setText(CommonUtils
								.formatPercent(mSubjectScoreStr));
					} else {
						mSubjetGroup.setVisibility(View.GONE);
						mSubjetGridView.setVisibility(View.GONE);
					}

					// Only prepare work shows the file row and reports its score from here; a star
					// work's score goes to listener in loadDetail's success callback instead.
					if (workType == 2) {
						mFileGroup.setVisibility(View.VISIBLE);
						setFileIcon(mPreInfo.getFileType(), mFileGroupImg);
						mFileGroupTv.setText(workTitle + "（"
								+ mPreInfo.getFileSize() + "）");

						if (listener != null) {
							listener.updateScore(mPreInfo.getWorkScore());
						}
					}

					// The five slots use different getters per type. For star/prepare: wrong is
					// getWrongCount/getFailCount, waiting is getWaitCount/getUnapprovedCount, and
					// not done is getNotDoneCount/getUnfinishCount.
					mRealNumber.setText(buildCountText("正确", 
							(workType == 1 ? mStarInfo.getRightCount()
									: mPreInfo.getRightCount()),getResources().getColor(R.color.actionbar_bg)));
					mWrongNumber.setText(buildCountText("错误", (workType == 1 ? mStarInfo
							.getWrongCount() : mPreInfo.getFailCount()),getResources().getColor(R.color.work_has_end)));
					mHalfRealNumber.setText(buildCountText("半对", (workType == 1 ? mStarInfo
							.getHalfRightCount() : mPreInfo.getHalfRightCount()),getResources().getColor(R.color.half_real_yellow)));
					mWaitToNumber.setText(buildCountText("待批",(workType == 1 ? mStarInfo
							.getWaitCount() : mPreInfo.getUnapprovedCount()),getResources().getColor(R.color.wait_to_purple)));
					mNotDoNumber.setText(buildCountText("未做",(workType == 1 ? mStarInfo
							.getNotDoneCount() : mPreInfo.getUnfinishCount()),getResources().getColor(R.color.work_object_subject)));

					// Closes the dialog opened by loadData once the views are filled.
					LoadingDialogUtils.hideLoading();

					break;
				default:
					break;
				}
				// Returning false lets Handler go on to its own handleMessage; a plain Handler
				// does nothing there.
				return false;
			}
		});
	}
	

	/**
	 * Example: tag "正确" and text "3" give "正确（3）". The first span, in tagColor, covers indexes
	 * 0–2, the tag. mStart is taken before the brackets are appended, so the second span, in
	 * color_4c4c4c, covers 2–5, the bracketed count.
	 */
	private SpannableStringBuilder buildCountText(String tag,String text,int tagColor){
		SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
		mSpannableStringBuilder.append(tag);
		int mStart = mSpannableStringBuilder.length();
		mSpannableStringBuilder.setSpan(
				new ForegroundColorSpan(tagColor),
				0, mSpannableStringBuilder.length(),
				0);
		mSpannableStringBuilder.append("（");
		mSpannableStringBuilder.append(text);
		mSpannableStringBuilder.append("）");
		mSpannableStringBuilder.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.color_4c4c4c)), mStart,
				mSpannableStringBuilder.length(),
				0);
		return mSpannableStringBuilder;
	}

	/**
	 * Types 1 through 7 each map to a small icon; any other value leaves the image's current
	 * background unchanged.
	 */
	private void setFileIcon(int fileType, ImageView fileImg) {
		if (fileType == 1) {
			fileImg.setBackgroundResource(R.drawable.word_small);
		} else if (fileType == 2) {
			fileImg.setBackgroundResource(R.drawable.ppt_small);

		} else if (fileType == 3) {
			fileImg.setBackgroundResource(R.drawable.exl_small);
		} else if (fileType == 4) {
			fileImg.setBackgroundResource(R.drawable.pdf_small);
		} else if (fileType == 5) {
			fileImg.setBackgroundResource(R.drawable.vid_small);
		} else if (fileType == 6) {
			fileImg.setBackgroundResource(R.drawable.pic_small);
		} else if (fileType == 7) {
			fileImg.setBackgroundResource(R.drawable.other_small);
		}

	}

	/**
	 * Public entry that also overwrites typeId and workTitle, so later clicks and the file row use
	 * the new values. map is final because the success callback passes the same parameters on to
	 * UrlRouteDispatcher.
	 */
	public void loadDetail(String typeId, String workName) {
		this.typeId = typeId;
		this.workTitle = workName;

		String url = "";
		final Map<String, String> map = new HashMap<String, String>();
		switch (workType) {
		case 1:
			map.put(RequestKeys.SERVER_UUID, serverUuid);
			map.put("work_id", workId);
			map.put("star_work_id", typeId);
			url = dataService.getBaseUrl() + "/spr/mob/stu/work/starWorkDetail";
			Logger.logInfo("updateData", url + "?server_uuid=" + serverUuid
					+ "&work_id=" + workId + "&star_work_id=" + typeId);
			// On success with code 1001, it posts the render, reports the score, routes the raw
			// data, stores the menu list and notifies subjectListener. Any other code shows the
			// server message as a toast, and a missing or wrong-typed response shows the common
			// error. Every branch, failure included, hides the loading dialog.
			RequestHelper.postRequest(url, map, 13, getActivity(),
					new RequestHelper.ResponseListener() {

						@Override
						public void onSuccess(Object componse,
								HeadersResponse headers) {
							if (componse != null
									&& componse instanceof StarSituationData) {
								mStarInfo = (StarSituationData) componse;
								Logger.logInfo("mStarInfo", mStarInfo.toString());
								if (mStarInfo.getCode() == 1001) {
									// The message is only queued, so the rest of this callback,
									// including both listener calls, runs before the views are
									// filled.
									Message m = resultHandler.obtainMessage();
									m.what = LineSituationFragment.MSG_SHOW_RESULT;
									resultHandler.sendMessage(m);

									// listener and subjectListener are dereferenced here without a
									// null check, so both setters must be called before a
									// successful star response arrives.
									listener.updateScore(mStarInfo.getScore());
									
									UrlRouteDispatcher.dispatchUrl(activity, map,
											mStarInfo.getData());
									menuInfoList = mStarInfo.getMenuInfoList();
									subjectListener.onSubjectSuccess(mStarInfo.getMenuInfoList());
								} else {
									ToastUtil.showToast(activity,
											mStarInfo.getMessage());
								}
							} else {
								ToastUtil.showCommonError(activity);
							}

							LoadingDialogUtils.hideLoading();
						}

						@Override
						public void onFailure() {
							LoadingDialogUtils.hideLoading();
							ToastUtil.showCommonError(activity);
						}
					});
			break;
		case 2:
			map.put(RequestKeys.SERVER_UUID, serverUuid);
			map.put("work_id", workId);
			map.put("prepare_id", typeId);

			// Same flow as the star case, but keyed by prepare_id. It passes getRawJson rather
			// than getData to the dispatcher, and leaves score reporting to the handler.
			url = dataService.getBaseUrl() + "/spr/mob/stu/work/prepareWorkDetail";
			Logger.logInfo("updateData", url + "?server_uuid=" + serverUuid
					+ "&work_id=" + workId + "&prepare_id=" + typeId);
			RequestHelper.postRequest(url, map, 16, getActivity(),
					new RequestHelper.ResponseListener() {

						@Override
						public void onSuccess(Object componse,
								HeadersResponse headers) {
							if (componse != null
									&& componse instanceof PrepareDetailResponse) {
								mPreInfo = (PrepareDetailResponse) componse;
								Logger.logInfo("mPreInfo",
										"mPreInfo:" + mPreInfo);
								if (mPreInfo.getCode() == 1001) {
									Message m = resultHandler.obtainMessage();
									m.what = LineSituationFragment.MSG_SHOW_RESULT;
									resultHandler.sendMessage(m);

									UrlRouteDispatcher.dispatchUrl(activity, map,
													mPreInfo.getRawJson());
									menuInfoList = mPreInfo.getPrepareTypes();
									// subjectListener must already be set here as well, because a
									// successful prepare response dereferences it unchecked.
									subjectListener.onSubjectSuccess(mPreInfo.getPrepareTypes());
								} else {
									ToastUtil.showToast(activity,
											mPreInfo.getMessage());
								}
							} else {
								ToastUtil.showCommonError(activity);
							}

							LoadingDialogUtils.hideLoading();
						}

						@Override
						public void onFailure() {
							LoadingDialogUtils.hideLoading();
							ToastUtil.showCommonError(activity);
						}
					});

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_situation_file_group:
			Intent intent = new Intent();
			intent.setClass(activity, WorkHelpDownloadActivity.class);
			intent.putExtra(AppConstants.FILE_NAME_FROM_HELP, workTitle);
			intent.putExtra(AppConstants.FILE_TYPE_FROM_HELP,
					mPreInfo.getFileType());
			intent.putExtra(AppConstants.FILE_PATH_FROM_HELP,
					mPreInfo.getFilePath());
			intent.putExtra(AppConstants.FILE_SIZE_FROM_HELP,
					mPreInfo.getFileSize());

			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Copied first so ORAL_REPORT_TYPE_ID and "mTypeId" carry the same id in both intents.
		workRecordId = typeId;

		switch (parent.getId()) {
		case R.id.line_situation_object_gridview:
			// 点击客观题
			Intent objectIntent = new Intent();
			objectIntent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, workId);
			ArrayList<MenuInfo> mMenuObjectInfoList = new ArrayList<MenuInfo>();
			if (workType == 2) {
				mMenuObjectInfoList = menuInfoList;
				objectIntent
						.putExtra(AppConstants.ORAL_REPORT_WORK_TYPE, "3");
				objectIntent.putExtra(AppConstants.HELP_TOPIC_ID,
						mPreInfo.getObjectiveSummary().getItems()
								.get(position).getItemName());
			} else {
				mMenuObjectInfoList = menuInfoList;
				objectIntent
						.putExtra(AppConstants.ORAL_REPORT_WORK_TYPE, "1");
				objectIntent.putExtra(AppConstants.HELP_TOPIC_ID,
						mStarInfo.getObjectSituation().getItems()
								.get(position).getItemName());
			}

			objectIntent
					.putExtra(AppConstants.ORAL_REPORT_TYPE_ID, workRecordId);
			objectIntent.putExtra("mMenuInfoList", mMenuObjectInfoList);
			objectIntent.putExtra("mTypeId", typeId);
			objectIntent.putExtra("StarStatus", "object");
			objectIntent.setClass(activity, AnswerResultActivity.class);
			resetSelection();
			startActivity(objectIntent);
			break;
		case R.id.line_situation_subjet_gridview:
			// 点击主观题
			Intent subjectIntent = new Intent();
			subjectIntent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, workId);
			
			ArrayList<MenuInfo> mMenuSubjectInfoList = new ArrayList<MenuInfo>();
			if (workType == 2) {
				mMenuSubjectInfoList = menuInfoList;
				subjectIntent.putExtra(AppConstants.ORAL_REPORT_WORK_TYPE,
								"3");
				subjectIntent.putExtra(AppConstants.HELP_TOPIC_ID,
						mPreInfo.getSubjectiveSummary().getItems().get(position)
								.getItemName());
			} else {
				mMenuSubjectInfoList = menuInfoList;
				subjectIntent.putExtra(AppConstants.ORAL_REPORT_WORK_TYPE,
						"1");
				subjectIntent.putExtra(AppConstants.HELP_TOPIC_ID,
						mStarInfo.getSubjectSituation().getItems()
								.get(position).getItemName());
			}
			subjectIntent.putExtra(AppConstants.ORAL_REPORT_TYPE_ID, workRecordId);
			subjectIntent.putExtra("StarStatus", "subjet");
			subjectIntent.putExtra("mTypeId", typeId);
			subjectIntent.putExtra("mMenuInfoList", mMenuSubjectInfoList);
			subjectIntent.setClass(activity, AnswerResultActivity.class);
			startActivity(subjectIntent);
			break;
		}
	}

	private void resetSelection() {
	}

	/**
	 * situationType 1 means the objective summary and any other value the subjective one. Every
	 * method reads the current response field on each call instead of keeping a copy, so the
	 * adapter always reflects mStarInfo or mPreInfo as they stand.
	 */
	private class SituationAdapter extends BaseAdapter {

		int situationType;

		private SituationAdapter(int situationType) {
			this.situationType = situationType;
		}

		@Override
		public int getCount() {
			// The outer ternary picks the response by workType (1 star, otherwise prepare); the
			// inner one picks the summary by situationType.
			return workType == 1 ? situationType == 1 ? mStarInfo
					.getObjectSituation().getItems().size()
					: mStarInfo.getSubjectSituation().getItems().size()
					: situationType == 1 ? mPreInfo.getObjectiveSummary()
							.getItems().size() : mPreInfo.getSubjectiveSummary().getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return workType == 1 ? situationType == 1 ? mStarInfo
					.getObjectSituation().getItems().get(position)
					: mStarInfo.getSubjectSituation().getItems().get(position)
					: situationType == 1 ? mPreInfo
							.getObjectiveSummary().getItems().get(position) : mPreInfo.getSubjectiveSummary().getItems()
							.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			ViewHolder holder;
			// A fresh cell is inflated, screen-adapted and given a holder once. A recycled
			// convertView reuses the holder stored in its tag, so adaptation is not applied twice.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_work_report_details, null);
				RelativeLayout root = (RelativeLayout) convertView
						.findViewById(R.id.item_work_report_details_root);
				ScreenAdapter.adaptViewTreeDefault(root);
				holder.label = (TextView) convertView
						.findViewById(R.id.tv_circle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The circle colour comes from the item's getItemType and the label text from its
			// getItemId.
			if (situationType == 1) {
				setCircleBackground(
						holder.label,
						workType == 1 ? mStarInfo.getObjectSituation().getItems().get(position)
								.getItemType() : mPreInfo.getObjectiveSummary().getItems()
								.get(position).getItemType());
				holder.label
						.setText(workType == 1 ? mStarInfo.getObjectSituation().getItems()
								.get(position).getItemId() : mPreInfo.getObjectiveSummary().getItems()
								.get(position).getItemId());
			} else {
				setCircleBackground(
						holder.label,
						workType == 1 ? mStarInfo.getSubjectSituation().getItems().get(position)
								.getItemType() : mPreInfo.getSubjectiveSummary().getItems()
								.get(position).getItemType());
				holder.label
						.setText(workType == 1 ? mStarInfo.getSubjectSituation().getItems()
								.get(position).getItemId() : mPreInfo.getSubjectiveSummary().getItems()
								.get(position).getItemId());
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView label;
	}

	/**
	 * Values 1 to 5 pick green, red, orange, purple and white circles. Any other value leaves the
	 * background the view already has, which for a recycled cell is the previous item's colour.
	 */
	private void setCircleBackground(TextView view, int roundInt) {
		switch (roundInt) {
		case 1:// 绿色背景
			view.setBackgroundResource(R.drawable.circle_big_green);
			break;
		case 2: // 红色背景
			view.setBackgroundResource(R.drawable.circle_big_red);
			break;
		case 3: // 橙色背景
			view.setBackgroundResource(R.drawable.circle_big_orange);
			break;
		case 4: // 紫色背景
			view.setBackgroundResource(R.drawable.circle_big_purple);
			break;
		case 5: // 白色背景
			view.setBackgroundResource(R.drawable.circle_big_white);
			break;
		}
	}

	/**
	 * Prepare results reach this listener only if it is non-null; star results call it
	 * unconditionally.
	 */
	public void setScoreListener(ScoreListener listener) {
		this.listener = listener;
	}

	public interface ScoreListener {
		public void updateScore(String score);
	}
}
