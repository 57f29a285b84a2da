/*
 * Shows one recommended-book entry, fetched by the book id, read flag and list position taken from
 * the launching intent. onContentViewSet binds the views and calls requestBookDetail.
 * ReadDetailLoadCallback then fills in the recommender header, time, title, optional cover image
 * and text from the response. Tapping the title back arrow finishes the screen, handing the
 * position back with RESULT_OK once any response has arrived.
 */
package com.js.student.platform.base.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.ResourceInfo2;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.BookDetailResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.CircleImageView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.HashMap;
import java.util.Map;

public class ReadDetailActivity extends BaseActivity {

	private ImageView titleBack;
	private TextView titleText;
	private CircleImageView headImage;
	private TextView nameText;
	private TextView classText;
	private TextView bookTitleText;
	private TextView bookTimeText;
	private ImageView bookImage;
	private TextView bookContentText;

	/**
	 * Set as soon as any BookDetailResponse arrives, whatever its code, and only read by the
	 * back-arrow handler.
	 */
	private boolean hasResult = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private String bookId;
	private String isRead;
	/**
	 * The caller's list index, 0 when the extra is absent; it is only echoed back in the result.
	 */
	private int readPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_detail);
	}

	@Override
	protected void onContentViewSet() {

		// The extras must be read before the request, because requestBookDetail sends bookId and
		// isRead as parameters.
		Intent intent = getIntent();
		bookId = intent.getStringExtra(AppConstants.HOME_BOOK_ID);
		isRead = intent.getStringExtra(AppConstants.HOME_IS_READ);
		readPosition = intent.getIntExtra(AppConstants.HOME_READ_POSITION, 0);
		//这里让屏幕去适配资源布局
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.activity_read_detail_ll_root);
		ScreenAdapter.adaptViewTreeDefault(rootLayout);

		titleBack = (ImageView) findViewById(R.id.include_title_back);
		titleText = (TextView) findViewById(R.id.include_title_title);
		headImage = (CircleImageView) findViewById(R.id.act_read_detail_civ_head_img);
		nameText = (TextView) findViewById(R.id.act_read_detail_tv_name);
		classText = (TextView) findViewById(R.id.act_read_detail_tv_class);
		bookTitleText = (TextView) findViewById(R.id.act_read_detail_tv_book_title);
		bookTimeText = (TextView) findViewById(R.id.act_read_detail_tv_book_time);
		bookImage = (ImageView) findViewById(R.id.act_read_detail_iv_book_img);
		bookContentText = (TextView) findViewById(R.id.act_read_detail_tv_book_content);

		titleText.setText("品读悦享详情");
		titleBack.setOnClickListener(this);

		//网络请求
		requestBookDetail();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.include_title_back:
				// A result is set only if a response came. The caller gets back the same position
				// it passed in, so it can update that row.
				if (hasResult) {
					Intent intent = new Intent();
					intent.putExtra(AppConstants.HOME_READ_POSITION, readPosition);
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
				break;
		}
	}

	/**
	 * Sends the server uuid, book id and read flag, and shows a loading dialog that every path of
	 * the callback hides.
	 */
	private void requestBookDetail() {
		Map<String, String> params = new HashMap();
		params.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
		params.put("book_id", bookId);
		params.put("is_read", isRead);

		String url = dataService.getBaseUrl() + "/spr/mob/stu/personal/getBookDetail";
		LoadingDialogUtils.showLoading(this);
		RequestHelper.postRequest(url, params, 48, this, new ReadDetailLoadCallback());
	}

	class ReadDetailLoadCallback implements RequestHelper.ResponseListener {

		@Override
		public void onFailure() {
			LoadingDialogUtils.hideLoading();
		}

		@Override
		public void onSuccess(Object dataObj, HeadersResponse HeaderResponse) {
			if (dataObj != null && dataObj instanceof BookDetailResponse) {
				BookDetailResponse blogDetailResponse = (BookDetailResponse) dataObj;
				int errorCode = blogDetailResponse.getCode();
				// Set before the code check, so even a non-1001 answer counts as a result for the
				// caller.
				hasResult = true;
				if (errorCode == 1001) {//请求数据成功

					ResourceInfo2 mBook = blogDetailResponse.getBook();
					String sendTime = mBook.getSendTime();
					// A blank send time hides its row; otherwise DateUtils formats it to minute
					// precision.
					if (CommonUtils.isBlankOrNull(sendTime)) {
						bookTimeText.setVisibility(View.GONE);
					} else {
						bookTimeText.setVisibility(View.VISIBLE);
						sendTime = DateUtils.formatDateTimeMinute(sendTime);
						bookTimeText.setText(sendTime);
					}
					String bookTitle = mBook.getTitle();
					// A blank title or recommender name falls back to fixed placeholder text. A
					// blank class name hides its label, and a present one is wrapped in
					// parentheses.
					if (CommonUtils.isBlankOrNull(bookTitle)) {
						bookTitle = "品读悦享详情";
					}
					bookTitleText.setText(bookTitle);

					String realName = mBook.getRealName();
					if (CommonUtils.isBlankOrNull(realName)) {
						realName = "推荐者";
					}
					nameText.setText(realName);

					String gradeClassName = mBook.getGradeClassName();
					if (CommonUtils.isBlankOrNull(gradeClassName)) {
						classText.setVisibility(View.GONE);
					} else {
						classText.setVisibility(View.VISIBLE);
						classText.setText("(" + gradeClassName + ")");
					}
					String headImgUrl = mBook.getHeadImgUrl();
					CommonUtils.displayImage(headImgUrl, headImage, imageLoader, R.drawable.me_toux_small);

					String bookImgUrl = mBook.getBookImgUrl();
					// A blank cover URL hides the image view. Otherwise the image loads with the
					// default book drawable as its fallback.
					if (CommonUtils.isBlankOrNull(bookImgUrl)) {
						bookImage.setVisibility(View.GONE);
					} else {
						bookImage.setVisibility(View.VISIBLE);
						CommonUtils.displayImage(bookImgUrl, bookImage, imageLoader, R.drawable.book_img_default);
					}

					String bookContent = mBook.getContent();
					// Blank content is written as an empty string rather than hiding the view, so
					// the text area keeps its place in the layout.
					if (CommonUtils.isBlankOrNull(bookContent)) {
						bookContentText.setText("");
					} else {
						bookContentText.setText(bookContent);
					}
				} else {
					ToastUtil.showCommonError(ReadDetailActivity.this);
				}
			} else {
				ToastUtil.showCommonError(ReadDetailActivity.this);
			}
			// Hiding the dialog last covers the success branch and both error toasts.
			LoadingDialogUtils.hideLoading();
		}
	}
}
