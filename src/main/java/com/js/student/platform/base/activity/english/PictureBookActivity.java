/*
 * Plays a picture book or song page by page and reports completion to the server. After the
 * content view is set, it reads the intent extras, builds the views and posts a content request.
 * ContentCallback then makes one PictureBookSectionFragment per page and prepares that page's
 * audio in a shared MediaPlayer. The play button drives the playState machine: NONE until
 * onPrepared sets INIT, then PLAYING and PAUSE alternate, and a once-a-second timer passes the
 * playback position to the current fragment for highlighting. learnType "11" uploads when the last
 * page is reached, "12" uploads from the finish dialog shown after the audio completes, and the
 * AudioBindingUploader callbacks plus the back key decide the result returned and when the screen
 * closes.
 */
package com.js.student.platform.base.activity.english;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ExerciseGroupInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.ResourceDetailResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.DubPagerAdapter;
import com.js.student.platform.base.fragment.PictureBookSectionFragment;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.AudioBindingUploader;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.EnglishDialogUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 绘本阅读
 */
public class PictureBookActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, ViewPager.OnPageChangeListener, EnglishDialogUtils.FinishDialogListener, AudioBindingUploader.UploadCallback {
    /**
     * NONE means no audio is ready, INIT that it is prepared but stopped, PLAYING and PAUSE follow
     * the player.
     */
    public final static int NONE = -1;
    public final static int INIT = 0;
    public final static int PLAYING = 1;
    public final static int PAUSE = 2;
    /**
     * Read by onClick to choose the play-button action and by updatePlayButtonText to choose its
     * label.
     */
    private int playState = NONE;

    /**
     * Set as soon as an upload starts; a true value lets back close the screen without the confirm
     * dialog.
     */
    private boolean submitted = false;

    private String serverUuid;
    private String baseUrl;//地址

    private String bookId;
    private String bookName;
    private String unitId;
    private String learnType;
    private String learnId;
    private String exerciseId;

    /**
     * Stamped when content loads and again on a retry, then sent with the upload alongside
     * submitTimeText.
     */
    private String loadTimeText;
    private String submitTimeText;

    private RelativeLayout rootLayout;
    private ImageView backButton;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private TypeFaceTextView titleText;
    private ViewPager contentPager;
    private TextView playText;

    private MediaPlayer mediaPlayer;

    /**
     * Fragment on screen; the progress timer reads it from its own thread.
     */
    PictureBookSectionFragment currentFragment;
    private Timer progressTimer;
    private TimerTask progressTask;

    private ResourceDetailResponse response;
    private ArrayList<ExerciseGroupInfo> pages;
    private DubPagerAdapter pageAdapter;
    private ArrayList<Fragment> fragments;

    /**
     * Derived from the response header's server time and reused for both time texts.
     */
    private long serverTime;

    /**
     * Passed to the finish dialog; 0 until onAgainPressed sets it to 5.
     */
    private int retryLimit;
    /**
     * Counts automatic re-uploads for learnType "11"; it is never reset in this class.
     */
    private int uploadFailCount;
    /**
     * Marks a pause made by confirmExit, so choosing "no" in the back dialog resumes playback.
     */
    private boolean wasPausedByBack = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_book);
    }

    @Override
    protected void onContentViewSet() {
        // Order matters: initViews needs bookName from the extras, bindListeners needs the
        // MediaPlayer initViews creates, and loadContent fills views that must already exist.
        readExtras();
        initViews();//实例化
        bindListeners();//监听器
        loadContent();
    }


    private void readExtras() {
        serverUuid = dataService.getServerUuid();
        baseUrl = dataService.getBaseUrl();
        Intent intent = getIntent();
        bookId = intent.getStringExtra("book_id");
        // Falls back to an empty string so the title is never set from a null extra.
        bookName = intent.getStringExtra("book_name") != null ? intent.getStringExtra("book_name") : "";
        unitId = intent.getStringExtra("unit_id");
        learnType = intent.getStringExtra("learn_type");
        learnId = intent.getStringExtra("learn_id");
        exerciseId = intent.getStringExtra("exercise_id");
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        backButton = (ImageView) findViewById(R.id.english_title_back);
        titleText = (TypeFaceTextView) findViewById(R.id.english_title_tv);
        contentPager = (ViewPager) findViewById(R.id.vp_content);
        leftArrow = (ImageView) findViewById(R.id.iv_left);
        rightArrow = (ImageView) findViewById(R.id.iv_right);
        playText = (TextView) findViewById(R.id.tv_play);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);
        titleText.setText(bookName);
        mediaPlayer = new MediaPlayer();
        fragments = new ArrayList<>();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        playText.setOnClickListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        contentPager.addOnPageChangeListener(this);
    }

    private void loadContent() {
        // The query string is only logged; the request itself sends the parameters in the map.
        StringBuilder url = new StringBuilder();
        LoadingDialogUtils.showLoading(PictureBookActivity.this);
        Map<String, String> map = new HashMap<String, String>();
        map.put(RequestKeys.SERVER_UUID, serverUuid);
        url.append("?server_uuid=" + serverUuid);

        map.put("book_id", bookId);
        url.append("&book_id=" + bookId);

        map.put("unit_id", unitId);
        url.append("&unit_id=" + unitId);

        map.put("learn_type", learnType);
        url.append("&learn_type=" + learnType);

        map.put("learn_id", learnId);
        url.append("&learn_id=" + learnId);

        String loadURL = baseUrl + "/spr/mob/stu/english/getEnglishContent";
        Logger.logInfo("BBB", loadURL + url);
        // The reply is handled by ContentCallback.
        RequestHelper.postRequest(loadURL, map, 52, PictureBookActivity.this, new ContentCallback());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.english_title_back:
                onBackPressed();
                break;
            case R.id.iv_left:
                // Moves back only when the current page is not the first one.
                if (contentPager.getCurrentItem() > 0) {
                    contentPager.setCurrentItem((contentPager.getCurrentItem()) - 1);
                }
                break;
            case R.id.tv_play:
                switch (playState) {
                    // No audio is prepared yet, so the button only shows a toast.
                    case NONE:
                        Toast.makeText(this, "正在加载音频...", Toast.LENGTH_SHORT).show();
                        break;
                    // Starting from INIT plays from the beginning, so highlights from the previous
                    // play are cleared first.
                    case INIT:
                        playState = PLAYING;
                        mediaPlayer.start();
                        currentFragment.resetHighlights();
                        updatePlayButtonText();
                        startProgressTimer();
                        break;
                    case PLAYING:
                        playState = PAUSE;
                        mediaPlayer.pause();
                        updatePlayButtonText();
                        stopProgressTimer();
                        break;
                    // Resuming keeps the existing highlights and just restarts the progress timer.
                    case PAUSE:
                        playState = PLAYING;
                        mediaPlayer.start();
                        updatePlayButtonText();
                        startProgressTimer();
                        break;
                }
                break;
            case R.id.iv_right:
                if (contentPager.getCurrentItem() < fragments.size()) {
                    contentPager.setCurrentItem((contentPager.getCurrentItem()) + 1);
                }
                break;
        }
    }

    private void confirmExit() {
        // Only a playing track is paused, and the pause is flagged so the dialog's "no" can undo
        // it.
        if (playState == PLAYING) {
            playState = PAUSE;
            mediaPlayer.pause();
            updatePlayButtonText();
            stopProgressTimer();
            wasPausedByBack = true;
        }
        EnglishDialogUtils.showBackDialog(PictureBookActivity.this, new EnglishDialogUtils.BackDialogListener() {
            @Override
            public void onBackYesPressed() {
                finish();
            }

            @Override
            public void onBackNoPressed() {
                // 若是因为返回键暂停过，则恢复播放
                if (playState == PAUSE && wasPausedByBack) {
                    playState = PLAYING;
                    mediaPlayer.start();
                    updatePlayButtonText();
                    startProgressTimer();
                }
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // prepareAsync has finished, so the track can start; the button switches from loading to
        // play.
        playState = INIT;
        updatePlayButtonText();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Back to INIT so the next press replays from the start; for learnType "12" the finish
        // dialog then calls onFinishPressed or onAgainPressed on this activity.
        playState = INIT;
        updatePlayButtonText();
        currentFragment.clearLastHighlight();
        stopProgressTimer();
        if (("12").equals(learnType)) {
            Logger.logInfo("BBB", "BBB 歌曲播放完成啦");
            EnglishDialogUtils.showFinishDialog(PictureBookActivity.this, retryLimit, PictureBookActivity.this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Loads the new page's audio and stops highlighting that belonged to the previous track.
        preparePage(position);
        currentFragment = (PictureBookSectionFragment) fragments.get(position);
        currentFragment.resetHighlights();
        stopProgressTimer();
        // With three pages, selecting position 2 gives 2 + 1 == 3, so reaching the last page of an
        // "11" book uploads.
        if (position + 1 == fragments.size()) {
            if (("11").equals(learnType)) {
                Logger.logInfo("BBB", "BBB 绘本翻到最后一页啦 提交");
                uploadBinding();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        // Stopped, reset and released, then nulled, so preparePage skips any later load.
        stopProgressTimer();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Each call makes a new Timer and overwrites both fields, so stopProgressTimer can cancel only
     * the latest one.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread once a second, starting at once, passing the position
                // in milliseconds.
                currentFragment.highlightAt(mediaPlayer.getCurrentPosition());
            }
        };
        progressTimer.schedule(progressTask, 0, 1000);
    }

    /**
     * Cancels and nulls both, so a second call does nothing.
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    private class ContentCallback implements RequestHelper.ResponseListener {
        @Override
        public void onFailure() {
            LoadingDialogUtils.hideLoading();
            ToastUtil.showCommonError(PictureBookActivity.this);
        }

        @Override
        public void onSuccess(Object o, HeadersResponse headers) {
            // instanceof already fails for null, so any other reply type shows the common error.
            if (o != null && o instanceof ResourceDetailResponse) {
                response = (ResourceDetailResponse) o;
                // The server clock from the headers, not the device clock, is the basis for
                // loadTimeText.
                serverTime = DateUtils.millisUntilDateTime(headers.getServerTime());
                loadTimeText = DateUtils.formatFutureTime(serverTime);
                // Only code 1001 builds the pager; any other code shows the server's message.
                if (response.getCode() == 1001) {
                    pages = response.getSongs();
                    setupPager();
                    preparePage(0);
                    // ViewPager does not report the first page through onPageSelected, so a
                    // one-page "11" book would otherwise never upload.
                    if (fragments.size() == 1 && ("11").equals(learnType)) {
                        uploadBinding();
                    }
                } else {
                    ToastUtil.showToast(PictureBookActivity.this, response.getMessage());
                }
            } else {
                ToastUtil.showCommonError(PictureBookActivity.this);
            }
            // The loading dialog is hidden on every success path, including the error toasts.
            LoadingDialogUtils.hideLoading();
        }
    }

    private void setupPager() {
        // Arrows are shown only when there is more than one page to move between.
        if (pages != null && pages.size() > 1) {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }
        for (int i = 0; i < pages.size(); i++) {
            PictureBookSectionFragment pictureBookSectionFrag = PictureBookSectionFragment.newInstance(pages.get(i));
            fragments.add(pictureBookSectionFrag);
            // The first fragment is set as current here because onPageSelected is not raised for
            // page 0.
            if (i == 0) {
                currentFragment = pictureBookSectionFrag;
            }
        }
        pageAdapter = new DubPagerAdapter(getSupportFragmentManager(), fragments);
        contentPager.setAdapter(pageAdapter);
    }

    /**
     * The page's getGroupDesc value is the audio data source. An IOException is logged and shown as
     * a toast; the state stays NONE.
     */
    private void preparePage(int position) {
        try {
            // NONE first, so the button reads loading until onPrepared fires for the new source.
            playState = NONE;
            updatePlayButtonText();
            // Null after onDestroy, so a late call loads nothing.
            if (mediaPlayer != null) {
                // The player must be reset before it accepts a new data source.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(pages.get(position).getGroupDesc());
                mediaPlayer.prepareAsync();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "音频加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One label per playState; a value outside the four states leaves the text unchanged.
     */
    private void updatePlayButtonText() {
        switch (playState) {
            case NONE:
                playText.setText("正在加载音频");
                break;
            case INIT:
                playText.setText("播放原音");
                break;
            case PLAYING:
                playText.setText("暂停");
                break;
            case PAUSE:
                playText.setText("继续");
                break;
        }
    }

    @Override
    public void onFinishPressed() {
        // The finish dialog's submit choice after a song has played.
        Logger.logInfo("BBB", "BBB 歌曲提交啦");
        uploadBinding();
    }

    /**
     * Sends the listening result, stamped with the server clock, and marks it submitted.
     */
    private void uploadBinding() {
        submitTimeText = DateUtils.formatFutureTime(serverTime);
        AudioBindingUploader.uploadBindingAudio(baseUrl, serverUuid, bookId, unitId, learnId, learnType, exerciseId, loadTimeText, submitTimeText, PictureBookActivity.this, PictureBookActivity.this);
        // Marked before the upload callback arrives; onUpFaile can clear it again.
        submitted = true;
    }

    @Override
    public void onAgainPressed() {
        // A new attempt re-stamps the load time and clears submitted, so back asks for
        // confirmation again.
        retryLimit = 5;
        loadTimeText = DateUtils.formatFutureTime(serverTime);
        submitted = false;
    }

    @Override
    public void onUpSuccess() {
        // Only a "12" upload closes the screen here; an "11" screen sets its result when the user
        // presses back.
        if (("12").equals(learnType)) {
            Toast.makeText(PictureBookActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
            setResultData();
            finish();
        }
    }

    @Override
    public void onUpFaile() {
        if (("11").equals(learnType)) {
            // Fail counts 0, 1 and 2 each trigger a new upload; at 3 it stops retrying and clears
            // submitted, so back shows the confirm dialog again.
            if (uploadFailCount < 3) {
                uploadFailCount++;
                uploadBinding();
            } else {
                submitted = false;
            }
        } else if (("12").equals(learnType)) {
            Toast.makeText(this, "提交失败了", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // An "11" screen returns its result here; a "12" screen already set its result in
        // onUpSuccess.
        if (submitted) {
            if (("11").equals(learnType)) {
                setResultData();
            }
            finish();
        } else {
            confirmExit();
        }
    }

    private void setResultData() {
        Intent it = new Intent();
        // The star count is always 5; both callers run only when learnType is "11" or "12", so
        // Integer.valueOf receives a number.
        it.putExtra(AppConstants.RETURN_STAR_COUNT, 5);
        it.putExtra(AppConstants.RETURN_LEARN_TYPE, Integer.valueOf(learnType));
        it.putExtra(AppConstants.RETURN_LEARN_ID, learnId);
        setResult(RESULT_OK, it);
    }


}
