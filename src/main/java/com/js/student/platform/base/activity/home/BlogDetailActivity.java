/*
 * Shows one blog post that is fetched from the server using the id, read flag and list position
 * passed in the launching intent. onContentViewSet binds the views and calls requestBlogDetail.
 * DetailLoadCallback then fills in the author header, time, title, an optional video, the HTML
 * body and the attachment list. The video goes through prepareVideo, which sets up one shared
 * MediaPlayer; onClick, onPause and the player listeners keep isPlaying, isPrepared and the cover
 * image in step. finishWithResult hands the position back with RESULT_OK only after a server
 * answer has arrived.
 */
package com.js.student.platform.base.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ArticleInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.KeyValueInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.BlogDetailResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.activity.work.WorkHelpDownloadActivity;
import com.js.student.platform.base.adapter.BlogFileAdapter;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.CircleImageView;
import com.js.student.platform.base.view.NoScrollListview;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BlogDetailActivity extends BaseActivity {

	private ImageView titleBack;
	private TextView titleText;
	private CircleImageView headImage;
	private TextView nameText;
	private TextView classText;
	private TextView blogTitleText;
	private TextView blogTimeText;
	private RelativeLayout videoGroup;
	private SurfaceView videoView;
	private ImageView videoCover;
	private WebView contentWebView;
	private NoScrollListview fileListView;

	/**
	 * Set as soon as any BlogDetailResponse arrives, whatever its code. finishWithResult returns
	 * the list position only when this is true, so a failed or unanswered request leaves the
	 * caller's list untouched.
	 */
	private boolean hasResult = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String blogId;
	/**
	 * Kept as the string the list put in the intent and forwarded unchanged as the is_read request
	 * parameter.
	 */
	private String isRead;
	/**
	 * Index into the caller's list, 0 when the extra is absent; it is only echoed back in the
	 * result intent.
	 */
	private int listPosition;
	/**
	 * Starts empty and is replaced by the server's attachment list on success. The row click reads
	 * each entry's key as the file name and its value as the URL.
	 */
	private ArrayList<KeyValueInfo> fileList;
	/**
	 * One player per activity, reused for the single video. onDestroy sets it to null, and both
	 * onPause and the network callback test for that.
	 */
	private MediaPlayer mediaPlayer;
	private String videoUrl;
	/**
	 * Decides whether a tap on the video area pauses or starts playback.
	 */
	private boolean isPlaying = false;
	/**
	 * Becomes true only in onPrepared, and false again on reset or error, so taps made before
	 * asynchronous preparation finishes are ignored.
	 */
	private boolean isPrepared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_detail);
	}

	@Override
	protected void onContentViewSet() {

		// The extras must be read before the request, because requestBlogDetail sends blogId and
		// isRead as parameters.
		Intent intent = getIntent();
		blogId = intent.getStringExtra(AppConstants.BLOG_ID);
		isRead = intent.getStringExtra(AppConstants.BLOG_IS_READ);
		listPosition = intent.getIntExtra(AppConstants.BLOG_POSITION, 0);
		fileList = new ArrayList<>();
		mediaPlayer = new MediaPlayer();
		//这里让屏幕去适配资源布局
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.activity_blog_detail_ll_root);
		ScreenAdapter.adaptViewTreeDefault(rootLayout);

		titleBack = (ImageView) findViewById(R.id.include_title_back);
		titleText = (TextView) findViewById(R.id.include_title_title);
		headImage = (CircleImageView) findViewById(R.id.act_blog_detail_civ_head_img);
		nameText = (TextView) findViewById(R.id.act_blog_detail_tv_name);
		classText = (TextView) findViewById(R.id.act_blog_detail_tv_class);
		blogTitleText = (TextView) findViewById(R.id.act_blog_detail_blog_title);
		blogTimeText = (TextView) findViewById(R.id.act_blog_detail_blog_time);
		videoGroup = (RelativeLayout) findViewById(R.id.act_blog_detail_video_group);
		videoView = (SurfaceView) findViewById(R.id.act_blog_detail_video);
		videoCover = (ImageView) findViewById(R.id.act_blog_detail_video_img);
		contentWebView = (WebView) findViewById(R.id.act_blog_detail_wv_content);
		fileListView = (NoScrollListview) findViewById(R.id.act_blog_detail_lv_file_list);

		titleBack.setOnClickListener(this);
		videoGroup.setOnClickListener(this);
		// Attachment rows map one-to-one onto fileList, so the position indexes it directly. Each
		// row opens the download screen with type 0 plus the file's URL and name.
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				String fileUrl = fileList.get(position).getValue();
				String fileName = fileList.get(position).getKey();

				Intent intent = new Intent(BlogDetailActivity.this, WorkHelpDownloadActivity.class);
				intent.putExtra(AppConstants.FILE_PATH_FROM_HELP, fileUrl);
				intent.putExtra(AppConstants.FILE_TYPE_FROM_HELP, 0);
				intent.putExtra(AppConstants.FILE_NAME_FROM_HELP, fileName);
				// CLEAR_TOP together with SINGLE_TOP reuses a download screen that is already in
				// the task, clearing anything above it, instead of stacking a second instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		// Keeps the display awake while the video surface is shown, so the screen timeout does not
		// interrupt playback.
		videoView.getHolder().setKeepScreenOn(true);

		titleText.setText("博客列表");

		//网络请求
		requestBlogDetail();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.include_title_back:
				finishWithResult();
				break;

			// A tap pauses running playback and shows the play cover again. It starts playback
			// only once the player has reported prepared; otherwise the tap does nothing.
			case R.id.act_blog_detail_video_group:
				if (isPlaying) {
					isPlaying = false;
					mediaPlayer.pause();
					videoCover.setVisibility(View.VISIBLE);
					videoCover.setBackgroundResource(R.drawable.icon_blog_detail_play);
				} else if (isPrepared) {
					isPlaying = true;
					mediaPlayer.start();
					videoCover.setVisibility(View.GONE);
				}

				break;
		}
	}

	/**
	 * Sends the server uuid, post id and read flag, and shows a loading dialog that every success
	 * and failure path of the callback hides.
	 */
	private void requestBlogDetail() {
		Map<String, String> params = new HashMap<>();
		params.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
		params.put("blog_id", blogId);
		params.put("is_read", isRead);

		String url = dataService.getBaseUrl() + "/spr/mob/stu/personal/getBlogDetail";
		LoadingDialogUtils.showLoading(this);
		RequestHelper.postRequest(url, params, 46, this, new DetailLoadCallback());
	}

	class DetailLoadCallback implements RequestHelper.ResponseListener {

		@Override
		public void onFailure() {
			LoadingDialogUtils.hideLoading();
		}

		@Override
		public void onSuccess(Object dataObj, HeadersResponse HeaderResponse) {
			// Left before the answer came (the loading dialog gives way to back): the player is released.
			if (mediaPlayer == null) {
				return;
			}
			// A null or wrong-typed payload and a non-1001 code both end in the common error
			// toast. hasResult is set before the code check, so an error code still lets the list
			// mark the row as read.
			if (dataObj != null && dataObj instanceof BlogDetailResponse) {
				BlogDetailResponse blogDetailResponse = (BlogDetailResponse) dataObj;
				int errorCode = blogDetailResponse.getCode();
				hasResult = true;
				if (errorCode == 1001) {//请求数据成功

					ArticleInfo mBlog = blogDetailResponse.getBlog();
					String blogTime = mBlog.getTime();
					// A blank time hides its row; otherwise DateUtils formats it to minute
					// precision.
					if (CommonUtils.isBlankOrNull(blogTime)) {
						blogTimeText.setVisibility(View.GONE);
					} else {
						blogTimeText.setVisibility(View.VISIBLE);
						String clockTime = DateUtils.formatDateTimeMinute(blogTime);
						blogTimeText.setText(clockTime);
					}
					String blogTitle = mBlog.getTitle();
					// A blank title or author name falls back to fixed placeholder text rather
					// than hiding. A blank class name hides its label, and a present one is
					// wrapped in parentheses.
					if (CommonUtils.isBlankOrNull(blogTitle)) {
						blogTitle = "博客详情";
					}
					blogTitleText.setText(blogTitle);

					String realName = mBlog.getRealName();
					if (CommonUtils.isBlankOrNull(realName)) {
						realName = "博文作者";
					}
					nameText.setText(realName);

					String gradeClassName = mBlog.getGradeClassName();
					if (CommonUtils.isBlankOrNull(gradeClassName)) {
						classText.setVisibility(View.GONE);
					} else {
						classText.setVisibility(View.VISIBLE);
						classText.setText("(" + gradeClassName + ")");
					}
					String headImgUrl = mBlog.getHeadImgUrl();
					// The head image falls back to the default avatar drawable given here.
					CommonUtils.displayImage(headImgUrl, headImage, imageLoader, R.drawable.me_toux_small);

					videoUrl = mBlog.getVideoUrl();
					// A blank video URL hides the whole video area, so onClick can never reach the
					// player. Otherwise preparation starts at once and continues in the
					// background.
					if (CommonUtils.isBlankOrNull(videoUrl)) {
						videoGroup.setVisibility(View.GONE);
					} else {
						videoGroup.setVisibility(View.VISIBLE);
						prepareVideo();
					}
					String blogContent = mBlog.getContent();
					if (CommonUtils.isBlankOrNull(blogContent)) {
						contentWebView.setVisibility(View.GONE);
					} else {
						contentWebView.setVisibility(View.VISIBLE);
						// JavaScript is enabled for the jQuery and page scripts that the template
						// links. The post body is inserted as-is between the body tags.
						WebSettings webSettings = contentWebView.getSettings();
						webSettings.setJavaScriptEnabled(true);
						String section = blogContent;

						String html = "<html lang=\"zh-cn\">\n" +
								"<head>\n" +
								"    <meta name=\"viewport\" content=\"initial-scale=1, user-scalable=0, minimal-ui\" charset=\"UTF-8\">\n" +
								// The post is another user's writing: only the page's own script files run, none in it.
								"    <meta http-equiv=\"Content-Security-Policy\" content=\"script-src file:\">\n" +
								"    <title></title>\n" +
								"    <link rel=\"stylesheet\" href=\"css/stuque.css\">\n" +
								"    <link rel=\"stylesheet\" href=\"css/mathquill.css\">\n" +
								"    <script src=\"js/jquery.min.js\"></script>\n" +
								"    <script src=\"js/stuque.js\"></script>\n" +
								"    <script type=\"application/javascript\" src=\"js/fastclick.js\"></script>\n" +
								"</head>\n" +
								"<body>" + section + "</body>\n" +
								"</html>";
						// The asset base URL makes the template's relative css/ and js/ paths
						// resolve to files under the app's assets english folder.
						contentWebView.loadDataWithBaseURL("file:///android_asset/english/", html, "text/html", "utf-8", null);
					}
					fileList = mBlog.getFileList();
					// The adapter is built on the same list instance that the row click reads, so
					// row positions and fileList indexes stay in step.
					BlogFileAdapter mAdapter = new BlogFileAdapter(BlogDetailActivity.this, fileList);
					fileListView.setAdapter(mAdapter);
				} else {
					ToastUtil.showCommonError(BlogDetailActivity.this);
				}
			} else {
				ToastUtil.showCommonError(BlogDetailActivity.this);
			}
			// Hiding the dialog last covers every branch above, including both error toasts.
			LoadingDialogUtils.hideLoading();
		}
	}

	/**
	 * reset returns the shared player to idle, then the surface and URL are attached and
	 * prepareAsync runs so network buffering does not block the UI thread. onPrepared enables
	 * taps. Completion clears isPlaying and shows the cover, so the next tap restarts the video.
	 * An error hides the video area, and returning true marks it handled, so the completion
	 * listener is not also called. A synchronous IllegalStateException or IOException during setup
	 * hides the video area too.
	 */
	private void prepareVideo() {
		try {
			isPrepared = false;
			mediaPlayer.reset();
			mediaPlayer.setDisplay(videoView.getHolder());
			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					isPrepared = true;
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					isPrepared = false;
					isPlaying = false;
					videoGroup.setVisibility(View.GONE);
					return true;
				}
			});
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					isPlaying = false;
					videoCover.setVisibility(View.VISIBLE);
					videoCover.setImageResource(R.drawable.icon_blog_detail_play);
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
			videoGroup.setVisibility(View.GONE);
		} catch (IOException e) {
			e.printStackTrace();
			videoGroup.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer != null && isPlaying) {
			isPlaying = false;
			mediaPlayer.pause();
			videoCover.setVisibility(View.VISIBLE);
			videoCover.setBackgroundResource(R.drawable.icon_blog_detail_play);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	/**
	 * Sets RESULT_OK with the list position only when a response has arrived. Otherwise the screen
	 * finishes with the default canceled result, which the list's onActivityResult ignores.
	 */
	private void finishWithResult() {
		if (hasResult) {
			Intent intent = new Intent();
			intent.putExtra(AppConstants.BLOG_POSITION, listPosition);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}
}
