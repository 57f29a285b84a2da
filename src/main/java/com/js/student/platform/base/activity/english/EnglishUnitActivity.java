/*
 * Shows the unit list of one English book: it reads the book id, name and volume title from the
 * launching intent, posts a getBookUnit request, and on a 1001 response fills the cover, logo,
 * progress bar and unit list. With no network, or when the request fails, it swaps in the
 * load-fail view, whose reload text repeats the same request. Tapping a unit either opens
 * practice-mode selection for a result, where RESULT_OK triggers a reload, or picks a learning
 * screen from the response's learn type. Video types open only after a getEnglishContent request.
 * unitResponse is the state that loading, rendering and click handling share.
 */
package com.js.student.platform.base.activity.english;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.UnitListInfo;
import com.js.student.platform.api.entity.VideoPlayInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.BookInfoResponse;
import com.js.student.platform.api.response.ResourceDetailResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.UnitTextAdapter;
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
 * File:英语
 */
public class EnglishUnitActivity extends BaseActivity {

	private TextView titleText;
	private ImageView backButton;
	private RelativeLayout contentLayout;
	private View loadFailLayout;
	private TypeFaceTextView reloadText;
	private ImageView bookImage;
	private TextView unitTitleText;
	private ProgressBar progressBar;
	private TextView progressWornText;
	private TextView progressText;
	private ListView unitListView;
	private ImageView logoImage;
	/**
	 * The last BookInfoResponse whose code was 1001. It is assigned before showUnitContent
	 * attaches the item listener, so every unit click reads a loaded response.
	 */
	private BookInfoResponse unitResponse;

	/** 图片加载器 **/
	private ImageLoader imageOptions = ImageLoader.getInstance();
	/**
	 * Rebuilt on every requestBookUnits call, so each request gets a fresh map.
	 */
	private HashMap<String, String> requestParams;
	private UnitTextAdapter unitAdapter;
	/**
	 * Replaced by the response's unit list in showUnitContent; the hasCatalog 1 branch of the
	 * click listener indexes into it by position.
	 */
	private ArrayList<UnitListInfo> unitList;
	private String bookId;
	private String bookName;
	private String unitTitle;
	private int learnType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_english_unit);
	}

	/**
	 * Binds every view field first, then loads data, sets listeners and writes the title, in that
	 * order.
	 */
	@Override
	protected void onContentViewSet() {
		/**
		 * 屏幕适配
		 */
		RelativeLayout root = (RelativeLayout) findViewById(R.id.activity_english_unit);
		ScreenAdapter.adaptViewTreeDefault(root);
		titleText = (TextView) findViewById(R.id.english_title_tv);
		backButton = (ImageView) findViewById(R.id.english_title_back);
		contentLayout = (RelativeLayout) findViewById(R.id.english_unit_rl_alldata);
		loadFailLayout = (View) findViewById(R.id.english_unit_loadfail);
		reloadText = (TypeFaceTextView) findViewById(R.id.include_english_loadfail_tv_reload);
		bookImage = (ImageView) findViewById(R.id.english_unit_book);
		unitTitleText = (TextView) findViewById(R.id.english_unit_tv_unit);
		progressBar = (ProgressBar) findViewById(R.id.english_unit_progress);
		progressWornText = (TextView) findViewById(R.id.english_unit_progress_worn);
		progressText = (TextView) findViewById(R.id.english_unit_tv_progress);
		unitListView = (ListView) findViewById(R.id.english_unit_lv);
		logoImage = (ImageView) findViewById(R.id.english_unit_logo);

		// The views must be found first, because initData may call showLoadFailed, which toggles
		// contentLayout and loadFailLayout. It also sets unitTitle, which showTitle reads.
		initData();
		bindListeners();
		showTitle();
	}

	/**
	 * Shows the loading dialog and posts the book id with the server uuid. The result arrives in
	 * responseCallback, whose success path hides the dialog and, on code 1001, renders the units.
	 * It is called from initData, the reload text and onActivityResult.
	 */
	private void requestBookUnits() {
		LoadingDialogUtils.showLoading(EnglishUnitActivity.this);
		requestParams = new HashMap<String, String>();
		String serverUuid = dataService.getServerUuid();
		requestParams.put(RequestKeys.SERVER_UUID, serverUuid);
		requestParams.put("book_id", bookId);
		RequestHelper.postRequest(dataService.getBaseUrl()
				+ "/spr/mob/stu/english/getBookUnit", requestParams, 32, this,
				responseCallback);
	}

	/**
	 * Hides the unit content and shows the load-fail view with its reload text. Used when there is
	 * no network and when the unit request fails.
	 */
	private void showLoadFailed() {
		contentLayout.setVisibility(View.GONE);
		loadFailLayout.setVisibility(View.VISIBLE);
	}

	private void initData() {
		unitList = new ArrayList<UnitListInfo>();
		Intent intent = getIntent();
		bookId = intent.getStringExtra(AppConstants.AD_BOOK_ID);
		// The book name falls back to an empty string, so the picture-book screens always get a
		// non-null book_name. The id and the volume title are kept as given and may be null.
		bookName = intent.getStringExtra(AppConstants.AD_BOOK_NAME) != null ? intent.getStringExtra(AppConstants.AD_BOOK_NAME) : "";
		unitTitle = intent.getStringExtra(AppConstants.AD_BOOK_VOLUME);
		learnType = intent.getIntExtra(AppConstants.AD_BOOK_TYPE, 0);
		// With no connection no request is made and the fail view shows at once; tapping its
		// reload text is the way to retry.
		if (isNetConneted) {
			requestBookUnits();
		} else {
			showLoadFailed();
		}
	}

	private void bindListeners() {
		// Both views route to onClick, which tells them apart by view id.
		backButton.setOnClickListener(this);
		reloadText.setOnClickListener(this);
	}

	private void showTitle() {
		// The title bar puts a fixed label in front of the volume title, while the unit header
		// shows the volume title alone.
		titleText.setText("快乐英语 " + unitTitle);
		unitTitleText.setText(unitTitle);
	}

	private void showUnitContent() {
		// A reload from the fail view lands here too, so the content takes its place again.
		contentLayout.setVisibility(View.VISIBLE);
		loadFailLayout.setVisibility(View.GONE);
		// A blank or null cover URL hides the cover view instead of showing the fail drawable.
		String bookUrl = unitResponse.getBookImg();
		if (CommonUtils.isBlankOrNull(bookUrl)) {
			bookImage.setVisibility(View.GONE);
		} else {
			CommonUtils.displayImageSized(bookUrl, bookImage, imageOptions,
					R.drawable.english_unit_rect_loading,
					R.drawable.english_unit_rect_loadfail);
		}

		// The logo is loaded without a blank check, and its fail drawable is the default logo.
		CommonUtils.displayImageSized(unitResponse.getTitleImg(), logoImage,
				imageOptions, R.drawable.english_unit_rect_loading,
				R.drawable.english_unit_logo);
		float speed = unitResponse.getLearnSpeed();
		// Learn speed is scaled by 100 and rounded, so 0.456 becomes 45.6, then 46, which sets the
		// bar to 46 and the text to 46%.
		progressBar.setProgress(Math.round(speed * 100));
		progressText.setText(Math.round(speed * 100) + "%");
		unitList = unitResponse.getUnits();
		// A new adapter is built on each successful load, so a reload replaces the list instead of
		// appending to it.
		unitAdapter = new UnitTextAdapter(this, unitList);
		unitListView.setAdapter(unitAdapter);
		unitListView.setOnItemClickListener(new UnitItemClickListener());
	}

	/**
	 * Routes a tapped unit by the response's hasCatalog value. A value of 0 opens a learning
	 * screen chosen by learn type, 1 opens practice-mode selection for a result, and any other
	 * value does nothing.
	 */
	class UnitItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent;
			int clickType = unitResponse.getHasCatalog();// 内容类型
			UnitListInfo unitInfo;
			String unitId;
			unitInfo = unitResponse.getUnits().get(position);
			unitId = unitInfo.getUnitId();// 单元id
			switch (clickType) {
			case 0:// 内容列表
				int modelType = unitResponse.getLearnType();// 学习模式类型
				switch (modelType) {
				case 1:
					intent = new Intent(EnglishUnitActivity.this, EnglishWordSpeechActivity.class);
					intent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_BOOK_ID, bookId);
					intent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_UNIT_ID, unitId);
					// The learn type goes out as an int here and in case 4 but as a string in the
					// other cases, so each target screen must read the extra with the matching
					// type. The learn id is always empty, and the star count is 0 wherever it is
					// passed.
					intent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_LEARN_TYPE, modelType);
					intent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_LEARN_ID, "");
					intent.putExtra(AppConstants.PERSONAL_STAR_COUNT, 0);
					baseStartActivity(intent);
					break;
				case 3:// 点读练习
					intent = new Intent(EnglishUnitActivity.this, SelectReadActivity.class);
					intent.putExtra(AppConstants.LEARN_LIST_BOOK_ID, bookId);
					intent.putExtra(AppConstants.LEARN_LIST_UNIT_ID, unitId);
					intent.putExtra(AppConstants.LEARN_LIST_LEARN_TYPE, "" + modelType);
					intent.putExtra(AppConstants.LEARN_LIST_LEARN_ID, "");
					intent.putExtra(AppConstants.LEARN_LIST_STAR_COUNT, 0);
					baseStartActivity(intent);
					break;
				case 4:// 看音选词
					intent = new Intent(EnglishUnitActivity.this, EnglishWordChooseActivity.class);
					intent.putExtra(AppConstants.SMART_SPOKEN_BOOK_ID, bookId);
					intent.putExtra(AppConstants.SMART_SPOKEN_UNIT_ID, unitId);
					intent.putExtra(AppConstants.SMART_SPOKEN_LEARN_TYPE, modelType);
					intent.putExtra(AppConstants.SMART_SPOKEN_LEARN_ID, "");
					intent.putExtra(AppConstants.SMART_SPOKEN_STAR_COUNT, 0);
					baseStartActivity(intent);
					break;
				case 7:// 语篇朗读
					intent = new Intent(EnglishUnitActivity.this, ReadAloudActivity.class);
					intent.putExtra(AppConstants.FOLLOW_WORD_BOOK_ID, bookId);
					intent.putExtra(AppConstants.FOLLOW_WORD_UNIT_ID, unitId);
					intent.putExtra(AppConstants.FOLLOW_WORD_LEARN_TYPE, "" + modelType);
					intent.putExtra(AppConstants.FOLLOW_WORD_LEARN_ID, "");
					intent.putExtra(AppConstants.FOLLOW_WORD_STAR_COUNT, 0);
					baseStartActivity(intent);
					break;
				case 10:// 视听原文
					intent = new Intent(EnglishUnitActivity.this, ListenOriginalActivity.class);
					intent.putExtra(AppConstants.DUB_STAR_BOOK_ID, bookId);
					intent.putExtra(AppConstants.DUB_STAR_UNIT_ID, unitId);
					intent.putExtra(AppConstants.DUB_STAR_LEARN_TYPE, "" + modelType);
					intent.putExtra(AppConstants.DUB_STAR_LEARN_ID, "");
					intent.putExtra(AppConstants.DUB_STAR_COUNT, 0);
					baseStartActivity(intent);
					break;
				case 11:// 绘本
				case 12:// 绘本
					intent = new Intent(EnglishUnitActivity.this, PictureBookActivity.class);
					// The picture-book screens use literal keys instead of AppConstants keys and
					// also receive the book name.
					intent.putExtra("book_id", bookId);
					intent.putExtra("book_name", bookName);
					intent.putExtra("unit_id", unitId);
					intent.putExtra("learn_type", "" + modelType);
					intent.putExtra("learn_id", "");
					baseStartActivity(intent);
					break;
				case 13:
				case 15:// 视频内容
					// Video types do not open a screen directly: the play URL is fetched first,
					// and VideoRequestCallback opens the player.
					requestEnglishContent(modelType, bookId, unitId);
					break;
				case 14:// 绘本口语
					intent = new Intent(EnglishUnitActivity.this, PictureBookSpeechActivity.class);
					intent.putExtra("book_name", bookName);
					intent.putExtra("book_id", bookId);
					intent.putExtra("unit_id", unitId);
					intent.putExtra("learn_type", "" + modelType);
					intent.putExtra("learn_id", "");
					intent.putExtra("star_count", 0);
					baseStartActivity(intent);
					break;
				default:
					break;
				}
				break;
			case 1:
				intent = new Intent(EnglishUnitActivity.this, SelectPracticeModeActivity.class);
				intent.putExtra(AppConstants.AD_UNIT_ID, unitList.get(position).getUnitId());
				intent.putExtra(AppConstants.AD_UNIT_NAME, unitList.get(position).getUnitName());
				intent.putExtra(AppConstants.PERSONAL_STAR_BOOK_ID, bookId);
				// This book-name extra carries the volume title, not bookName.
				intent.putExtra(AppConstants.PERSONAL_STAR_BOOK_NAME, unitTitle);
				// Request code 1. onActivityResult reloads on RESULT_OK whatever the request code,
				// so coming back with RESULT_OK refetches the units and the progress.
				baseStartActivityForResult(intent,1);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_english_loadfail_tv_reload:
			requestBookUnits();
			break;
		case R.id.english_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK triggers a full reload; any other result leaves the current list as it is.
		if (resultCode == RESULT_OK) {
			requestBookUnits();
		}
	}

	/**
	 * 根据学习方式，请求视听资料内容
	 */
	private void requestEnglishContent(int learnType, String mBookId, String uId) {
		// Posts the book, the unit and the learn type with an empty learn id. The callback is
		// built with this call's learn type and unit id, so the player opens for the unit that was
		// tapped.
		final Map<String, String> params = new HashMap<String, String>();
		params.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
		params.put("book_id", mBookId);
		params.put("unit_id", uId);
		params.put("learn_type", learnType + "");
		params.put("learn_id", "");
		String url = dataService.getBaseUrl() + "/spr/mob/stu/english/getEnglishContent";
		LoadingDialogUtils.showLoading(this);
		RequestHelper.postRequest(url, params, 52, this, new VideoRequestCallback(learnType, uId));
	}

	/**
	 * Holds the tapped unit's learn type and id until the response arrives. The book id is read
	 * from the activity field when the player starts.
	 */
	class VideoRequestCallback implements RequestHelper.ResponseListener {

		private int learnType;
		private String unitId;

		public VideoRequestCallback(int learnType, String unitId) {
			this.learnType = learnType;
			this.unitId = unitId;
		}

		@Override
		public void onFailure() {
			LoadingDialogUtils.hideLoading();
			ToastUtil.showCommonError(EnglishUnitActivity.this);
		}

		@Override
		public void onSuccess(Object obj, HeadersResponse headers) {
			if (obj != null && obj instanceof ResourceDetailResponse) {
				ResourceDetailResponse result = (ResourceDetailResponse) obj;
				// The time value comes from the response header before the code check and is
				// passed to the player as sub_time.
				long subTime = DateUtils.millisUntilDateTime(headers.getServerTime());
				// Only code 1001 counts as success, and any other code shows the server's message.
				// A null video and a blank play URL both show the same no-video toast.
				if (result.getCode() == 1001) {
					VideoPlayInfo video = result.getVideoInfo();
					if (video != null) {
						String url = video.getVideoPlayUrl();
						if (CommonUtils.isBlankOrNull(url)) {
							ToastUtil.showToast(EnglishUnitActivity.this, "暂无此视频，去其它视频看看吧！");
						} else {
							Intent intent = new Intent(EnglishUnitActivity.this, VideoRoomActivity.class);
							intent.putExtra("video_url", url);
							intent.putExtra("book_id", bookId);
							intent.putExtra("unit_id", unitId);
							intent.putExtra("learn_type", learnType + "");
							intent.putExtra("sub_time", subTime);
							baseStartActivity(intent);
						}
					} else {
						ToastUtil.showToast(EnglishUnitActivity.this, "暂无此视频，去其它视频看看吧！");
					}
				} else {
					ToastUtil.showToast(EnglishUnitActivity.this, result.getMessage());
				}
			} else {
				ToastUtil.showCommonError(EnglishUnitActivity.this);
			}
			// Every branch of the success path ends here, so the dialog is hidden after error
			// toasts too.
			LoadingDialogUtils.hideLoading();
		}

	}

	/**
	 * Listener for the unit-list request. On code 1001 it stores and renders the response; other
	 * codes toast the server message and leave the previous content unchanged.
	 */
	private RequestHelper.ResponseListener responseCallback = new RequestHelper.ResponseListener() {

		@Override
		public void onSuccess(Object obj, HeadersResponse headers) {
			if (obj != null && obj instanceof BookInfoResponse) {
				// The response is stored only after its code is checked.
				BookInfoResponse response = (BookInfoResponse) obj;
				if (response.getCode() == 1001) {
					unitResponse = response;
					showUnitContent();
				} else {
					ToastUtil.showToast(EnglishUnitActivity.this, response.getMessage());
				}
			} else {
				// A null response or one of an unexpected type shows a generic error and keeps the
				// current views.
				ToastUtil.showCommonError(EnglishUnitActivity.this);
			}
			LoadingDialogUtils.hideLoading();
		}

		@Override
		public void onFailure() {
			showLoadFailed();
		}
	};
}
