/*
 * Runs a picture-book reading exercise: it fetches the book's pages from the server, shows one
 * PictureBookSectionFragment2 per page in a pager, and plays each page's source audio and the
 * learner's recordings. The activity owns one MediaPlayer for the page audio, a MusicPlayerHelper
 * for recording playback and three tone players; fragments drive them through the public start,
 * stop and warning methods and are told the player state through setPlayState. Finishing the book
 * or pressing back at full progress uploads every recording as multipart files. It then posts a
 * JSON score summary that links each record to the audio id the server returned. Both failure and
 * success end by deleting the local recordings and closing the activity.
 */
package com.js.student.platform.base.activity.english;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.AudioIdListInfo;
import com.js.student.platform.api.entity.ExerciseGroupInfo;
import com.js.student.platform.api.entity.ExerciseItemInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.ScoreInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.AudioIdListResponse;
import com.js.student.platform.api.response.ResourceDetailResponse;
import com.js.student.platform.api.response.VideoResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.DubPagerAdapter;
import com.js.student.platform.base.bean.RecordItem;
import com.js.student.platform.base.fragment.PictureBookSectionFragment2;
import com.js.student.platform.base.listener.MusicCompletionListener;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.EnglishDialogUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.MusicPlayerHelper;
import com.js.student.platform.base.utils.SoundEffectPlayer;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.base.view.EnglishBottomView;
import com.js.student.platform.base.view.NoScrollViewPager;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绘本朗读
 */
public class PictureBookSpeechActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, ViewPager.OnPageChangeListener,
        MusicCompletionListener, PictureBookSectionFragment2.RecordClickListener, EnglishDialogUtils.BackDialogListener, EnglishBottomView.CompleteClickListener {
    /**
     * Page groups from the server; each page's group description is its audio URL and its items
     * hold recording paths. Indexes here match the fragments list one to one.
     */
    private ArrayList<ExerciseGroupInfo> pages;
    private NoScrollViewPager viewPager;
    private DubPagerAdapter adapter;
    /**
     * One fragment per page, built in loadPages in the same order as pages.
     */
    private ArrayList<Fragment> fragments;
    private PictureBookSectionFragment2 currentFragment;
    /**
     * Index of the page whose audio is loaded; musicCompletion and onRecordClick read pages
     * through it.
     */
    private int currentPage = 0;
    private ImageView backButton;
    private TextView titleView;
    private String bookName;
    private String bookId;
    private String unitId;
    private String learnId;
    private String learnType;
    private EnglishBottomView bottomView;
    /**
     * Star count from the previous attempt, passed in by the intent (-1 when absent) and replaced
     * by the current stars on restart; it goes to the finish dialog together with the newly
     * calculated stars.
     */
    private int starCount = -1;
    //音频播放器状态
    private int mediaPlayerState = -1;
    private SoundEffectPlayer warnTonePlayer;
    private SoundEffectPlayer startRecordPlayer;
    private SoundEffectPlayer stopRecordPlayer;
    private Dialog exitDialog;
    private Dialog resultDialog;
    private String exerciseId;
    private Calendar startTime;   // 测验开始时间，标准系统时间
    private Calendar endTime;     // 服务器时间
    private String startTimeText; // 服务器时间字符串
    /**
     * Every page's records gathered at upload time; each one's title is overwritten with its
     * multipart key so buildScoreJson can match the server's reply.
     */
    private ArrayList<RecordItem> scoreRecords;
    /**
     * Counts failed uploads that got a reply; only one automatic retry is made.
     */
    private int uploadRetryCount;
    private boolean isTeacherSet;
    private MediaPlayer mediaPlayer;
    /**
     * Position of the recording now being played back within the current page's items.
     */
    private int audioIndex = 0;
    /**
     * Plays the learner's recordings back; musicCompletion is called on this activity when one
     * ends.
     */
    private MusicPlayerHelper voiceRecorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_book_speech);

        // The loading dialog stays up until ContentCallback hides it, on failure or success.
        requestContent();
    }

    @Override
    protected void onContentViewSet() {
        ScreenAdapter.adaptViewTreeDefault((RelativeLayout) findViewById(R.id.rl_activity_picture_book_speech_root));
        backButton = (ImageView) findViewById(R.id.english_title_back);
        titleView = (TextView) findViewById(R.id.english_title_tv);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_act_picture_speech_content);
        bottomView = (EnglishBottomView) findViewById(R.id.ebv_act_picture_speech_bottom_group);
        // Must run after the views are found, because initData writes the title and registers the
        // bottom view listener.
        initData();

        backButton.setOnClickListener(this);
        viewPager.setIsPagerCanScroll(true);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.english_title_back:
                handleBackPress();
                break;
        }
    }

    @Override
    public void onBackYesPressed() {
        finish();
    }

    @Override
    public void onBackNoPressed() {
        // The dialog was cancelled, so paging is unlocked again. The page's media state is reset
        // and its audio prepared anew, because stopAllPlayback stopped the MediaPlayer before the
        // dialog opened.
        setVpCanScroll(true);
        if (null != fragments && 0 != fragments.size() && null != currentFragment)
            currentFragment.onMediaFinished(false);
        initMediaPlayer(currentPage);
    }

    /**
     * Missing or blank extras become empty strings so the request maps never get null ids; only
     * the book name falls back to a string resource. The exercise id is read only for teacher-set
     * work and is sent only in that case.
     */
    private void initData() {
        Intent intent = getIntent();
        bookName = intent.getStringExtra("book_name");
        if (CommonUtils.isBlankOrNull(bookName)) {
            bookName = getString(R.string.picture_speech_title);
        }
        bookId = intent.getStringExtra("book_id");
        if (CommonUtils.isBlankOrNull(bookId)) {
            bookId = "";
        }
        unitId = intent.getStringExtra("unit_id");
        if (CommonUtils.isBlankOrNull(unitId)) {
            unitId = "";
        }
        learnType = intent.getStringExtra("learn_type");
        if (CommonUtils.isBlankOrNull(learnType)) {
            learnType = "";
        }
        learnId = intent.getStringExtra("learn_id");
        if (CommonUtils.isBlankOrNull(learnId)) {
            learnId = "";
        }
        isTeacherSet = intent.getBooleanExtra("is_teacher_set", false);
        if (isTeacherSet) {
            exerciseId = intent.getStringExtra("exercise_id");
        }
        starCount = intent.getIntExtra("star_count", -1);

        pages = new ArrayList<>();
        fragments = new ArrayList<>();
        scoreRecords = new ArrayList<>();

        mediaPlayer = new MediaPlayer();
        audioIndex = 0;
        voiceRecorder = new MusicPlayerHelper(PictureBookSpeechActivity.this, PictureBookSpeechActivity.this, audioIndex,0);

        mediaPlayer.setOnPreparedListener(this);
        titleView.setText(bookName);
        bottomView.setAfterCompleteClick(this);

        warnTonePlayer = new SoundEffectPlayer(this, R.raw.qdgdzdsh);
        startRecordPlayer = new SoundEffectPlayer(this, R.raw.english_start_record_di);
        stopRecordPlayer = new SoundEffectPlayer(this, R.raw.english_stop_record_dang);
        startRecordPlayer.setOnFinishListener(startRecordListener);
        stopRecordPlayer.setOnFinishListener(stopRecordListener);

        // The opening warning tone plays at once; the pager stays locked until the content request
        // succeeds.
        warnTonePlayer.play();

        setVpCanScroll(false);
    }

    /**
     * Posts the current ids with the server uuid; ContentCallback builds the pages from the reply.
     */
    private void requestContent() {
        Map<String, String> params = new HashMap<>();
        params.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
        params.put("book_id", bookId);
        params.put("unit_id", unitId);
        params.put("learn_type", learnType);
        params.put("learn_id", learnId);
        LoadingDialogUtils.showLoading(this);
        RequestHelper.postRequest(dataService.getBaseUrl() + "/spr/mob/stu/english/getEnglishContent",
                params, 52, PictureBookSpeechActivity.this, new ContentCallback());
    }
    private class ContentCallback implements RequestHelper.ResponseListener {

        @Override
        public void onFailure() {
            LoadingDialogUtils.hideLoading();
            ToastUtil.showCommonError(PictureBookSpeechActivity.this);
        }

        @Override
        public void onSuccess(Object obj, HeadersResponse headersResponse) {
            if (null != obj && obj instanceof ResourceDetailResponse) {
                ResourceDetailResponse response = (ResourceDetailResponse) obj;
                // Code 1001 means success; any other code shows the server message, and the pager
                // stays locked with no pages loaded.
                if (response.getCode() == 1001) {
                    pages = response.getSongs();

                    // endTime keeps the server clock and startTime the local clock at load time.
                    // The local beginTime and endTime strings are the server time and the local
                    // time, in that order, and are handed to every fragment.
                    startTimeText = headersResponse.getServerTime();
                    endTime = DateUtils.parseCalendar(startTimeText);
                    startTime = Calendar.getInstance();

                    String beginTime = DateUtils.formatCalendar(endTime);
                    String endTime = DateUtils.formatCalendar(startTime);
                    loadPages(pages, beginTime, endTime, false);
                    setVpCanScroll(true);
                } else {
                    ToastUtil.showToast(PictureBookSpeechActivity.this, response.getMessage());
                }
            } else {
                ToastUtil.showCommonError(PictureBookSpeechActivity.this);
            }
            LoadingDialogUtils.hideLoading();
        }
    }

    /**
     * Called by the bottom view's complete button: all audio stops and any open dialog is closed
     * before the finish dialog shows both the previous and the new star count.
     */
    @Override
    public void eventAfterBtnClick() {
        stopAllPlayback(true);
        if (null != exitDialog) {
            exitDialog.dismiss();
        } else if (null != resultDialog) {
            resultDialog.dismiss();
        }

        resultDialog = EnglishDialogUtils.showFinishDialog(
                PictureBookSpeechActivity.this, starCount, calculateStars(),
                new EnglishDialogUtils.FinishDialogListener() {
                    @Override
                    public void onFinishPressed() {
                        // 上传成绩
                        uploadScores();
                    }

                    @Override
                    public void onAgainPressed() {
                        restartPractice();
                    }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * stopListenRecord runs while currentFragment is still the old page, so that page's record
     * icon is reset. After that the new page's fragment becomes current and its audio starts
     * preparing from the first recording.
     */
    @Override
    public void onPageSelected(int position) {
        stopListenRecord(false);
        currentFragment = (PictureBookSectionFragment2) fragments.get(position);
        currentFragment.updateListenGroup();
        currentPage = position;
        audioIndex = 0;
        initMediaPlayer(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // 装载页面
    private void loadPages(ArrayList<ExerciseGroupInfo> pages, String startTime, String endTime, boolean isRestart) {
        if (isRestart) {
            fragments.clear();
        }
        int totalCount = pages.size();
        for (int x = 0; x < pages.size(); x++) {
            ScoreInfo scoreInfo = new ScoreInfo();
            scoreInfo.setTotalCount(totalCount);
            scoreInfo.setGrade(startTime);
            scoreInfo.setComment(endTime);

            scoreInfo.setCorrectCount(x + 1);
            Logger.logInfo("actToFrInfo:",scoreInfo.getCorrectCount()+"");
            // 创建Fragment
            PictureBookSectionFragment2 fragment = PictureBookSectionFragment2.newInstance(pages.get(x), scoreInfo);
            fragments.add(fragment);

            fragment.setRecordClickListener(this);
            if (x == 0) {
                currentFragment = fragment;
                currentPage = 0;
            }
        }

        // A new adapter is set every time, and the first page's audio is prepared because
        // currentFragment now points at page 0.
        adapter = new DubPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        initMediaPlayer(0);
    }

    public void setVpCanScroll(boolean flag) {
        viewPager.setIsPagerCanScroll(flag);
    }

    /**
     * Progress is completed recordings over all items on all pages, as a whole percentage
     * truncated toward zero; with 3 of 8 items done, 100.0 / 8 * 3 = 37.5 gives 37. Pages with no
     * item list count as zero items.
     */
    public void setProgress() {
        int completeCount = 0;
        int totalCount = 0;
        for (int x = 0; x < pages.size(); x++) {
            completeCount += ((PictureBookSectionFragment2) fragments.get(x)).getCompletedCount();
            ArrayList<ExerciseItemInfo> items = pages.get(x).getItems();
            if (null == items) {
                items = new ArrayList<>();
            }
            totalCount += items.size();
        }
        // A value of exactly 100 makes the back button upload instead of asking to leave.
        int progressValue = (int) (100.0 / totalCount * completeCount);
        bottomView.setProgressValue(progressValue);
        Logger.logInfo("1111111111111111111"+progressValue);

    }

    public void stopWarnTone() {
        if (null != warnTonePlayer) {
            warnTonePlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped before the MediaPlayer is released; it is nulled so later calls to
        // the player methods skip it.
        stopAllPlayback(false);
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stops every sound source: warning tone, the fragment's own playback, page audio, both record
     * tones and recording playback. cancelListener is passed on to stopListenRecord, which then
     * also sends the -1 list message.
     */
    private void stopAllPlayback(boolean cancelListener) {
        stopWarnTone();
        if (null != fragments && 0 != fragments.size() && null != currentFragment)
            currentFragment.stopAll();
        stopMediaPlayer();
        if (null != startRecordPlayer) {
            startRecordPlayer.stop();
        }
        if (null != stopRecordPlayer) {
            stopRecordPlayer.stop();
        }
        stopListenRecord(cancelListener);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    public void setBackEnable(boolean enable) {
        backButton.setEnabled(enable);
    }

    /**
     * At full progress the scores go up directly; otherwise the previous dialog is dismissed
     * before the leave dialog opens, so only one dialog is kept in the fields.
     */
    private void handleBackPress() {
        stopAllPlayback(true);
        if (bottomView.getProgressValue() == 100) {
            uploadScores();
        } else {
            if (null != exitDialog) {
                exitDialog.dismiss();
            } else if (null != resultDialog) {
                resultDialog.dismiss();
            }
            exitDialog = EnglishDialogUtils.showBackDialog(
                    PictureBookSpeechActivity.this, PictureBookSpeechActivity.this);
        }
    }

    // 删除本地录音
    public void deleteAudios() {
        // Gathers the path of every item on every page and hands the list to VoiceRecorder for
        // deletion.
        ArrayList<String> existPaths = new ArrayList<>();
        for (int x = 0; x < pages.size(); x++) {
            ArrayList<ExerciseItemInfo> items = pages.get(x).getItems();
            if (null == items) {
                items = new ArrayList<>();
            }
            for (int y = 0; y < items.size(); y++) {
                existPaths.add(items.get(y).getPath());
            }
        }
        new VoiceRecorder().deleteFiles(existPaths);
    }

    // 重做前重置所有的数据和状态
    private void restartPractice() {
        // The server-based end time is moved forward with DateUtils.shiftCalendarToNow from the
        // old local start, then the local start is reset to now, so a new attempt is timed from
        // here.
        String newTime = DateUtils.shiftCalendarToNow(startTime, endTime);
        endTime = DateUtils.parseCalendar(newTime);
        //重置测试开始时间
        startTime = Calendar.getInstance();

        // The current result becomes the previous star count shown by the next finish dialog.
        starCount = calculateStars();
        setVpCanScroll(true);
        // Each fragment is reset; the pager returns to page 0 and its audio is prepared again,
        // then the progress bar is recomputed from the cleared fragments.
        for (int x = 0; x < pages.size(); x++) {
            PictureBookSectionFragment2 fragment = (PictureBookSectionFragment2) fragments.get(x);
            fragment.onMediaFinished(true);
            if (x == 0) {
                currentFragment = fragment;
                viewPager.setCurrentItem(0);
                // 重置音频播放器
                initMediaPlayer(0);
            }
        }
        setProgress();
    }

    private void uploadScores() {
        // Records from every page are collected into scoreRecords, which is emptied first, so a
        // repeated upload sends each page's records only once.
        scoreRecords.clear();
        for (int x = 0; x < pages.size(); x++) {
            PictureBookSectionFragment2 fragment = (PictureBookSectionFragment2) fragments.get(x);
            ArrayList<RecordItem> scores = fragment.getScores();
            scoreRecords.addAll(scores);
        }
        LoadingDialogUtils.showLoading(PictureBookSpeechActivity.this);
        // Each record's file is sent under the key audio[x], where x is its position in
        // scoreRecords; the key is stored as the record's title so the reply's upload keys can be
        // matched back in buildScoreJson.
        Map<String, File> params = new HashMap<String, File>();
        VoiceRecorder voiceRecorder = new VoiceRecorder();
        for (int x = 0; x < scoreRecords.size(); x++) {
            RecordItem scoreRecord = scoreRecords.get(x);
            String path = voiceRecorder.getFilePath(scoreRecord.getId());
            String uploadName = "audio[" + x + "]";
            scoreRecord.setTitle(uploadName);
            params.put(uploadName, new File(path));
        }

        RequestHelper.postMultipart(dataService.getBaseUrl() + "/spr/mob/stu/english/uploadAudio", null, params,
                36, this, new RequestHelper.ResponseListener() {
                    // A network failure gives up at once: the recordings are deleted and the
                    // activity closes with no result set.
                    @Override
                    public void onFailure() {
                        ToastUtil.showToast(PictureBookSpeechActivity.this, "成绩提交失败！");
                        LoadingDialogUtils.hideLoading();
                        deleteAudios();
                        finish();

                        Logger.logInfo("uploadFile", "文件上传失败");
                    }

                    @Override
                    public void onSuccess(Object response, HeadersResponse headersResponse) {
                        if (null != response && response instanceof AudioIdListResponse) {
                            AudioIdListResponse audioIdListInfo = (AudioIdListResponse) response;
                            if (audioIdListInfo.getCode() == 1001) {
                                Boolean isTrue = true;
                                ArrayList<AudioIdListInfo> audioIds = audioIdListInfo.getAudioInfos();
                                for (int x = 0; x < audioIds.size(); x++) {
                                    // If any file does not report YES, the whole upload runs once
                                    // more from the start, including re-collecting the records.
                                    if (!audioIds.get(x).getIsSuccess().equals("YES")) {
                                        isTrue = false;
                                    }
                                }

                                // All files accepted leads to the binding request. Otherwise
                                // uploadRetryCount goes 0 to 1 and passes the check on the first
                                // partial failure, so the upload repeats once; the next one makes
                                // it 2 and the exercise is abandoned.
                                if (isTrue) {
                                    bindAudios(audioIds);
                                } else if (++uploadRetryCount < 2) {
                                    LoadingDialogUtils.hideLoading();
                                    uploadScores();
                                } else {
                                    ToastUtil.showToast(PictureBookSpeechActivity.this, "成绩提交失败！");
                                    LoadingDialogUtils.hideLoading();
                                    deleteAudios();
                                    finish();
                                }
                            } else {
                                ToastUtil.showToast(PictureBookSpeechActivity.this, "成绩提交失败！");
                                LoadingDialogUtils.hideLoading();
                                deleteAudios();
                                finish();
                            }
                        } else {
                            ToastUtil.showToast(PictureBookSpeechActivity.this, "成绩提交失败！");
                            LoadingDialogUtils.hideLoading();
                            deleteAudios();
                            finish();
                        }
                    }
                });
    }

    /**
     * Second step of submission: posts the ids and the JSON summary that links each record to its
     * uploaded audio id. The loading dialog shown here is hidden on every reply path.
     */
    private void bindAudios(ArrayList<AudioIdListInfo> audioIds) {
        LoadingDialogUtils.showLoading(PictureBookSpeechActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
        params.put("book_id", bookId);
        params.put("unit_id", unitId);
        params.put("learn_id", learnId);
        params.put("learn_type", learnType);
        // exercise_id is sent only for teacher-set work, matching how initData reads it.
        if (isTeacherSet) {
            params.put("exercise_id", exerciseId);
        }
        params.put("data", buildScoreJson(audioIds));


        RequestHelper.postRequest(dataService.getBaseUrl() + "/spr/mob/stu/english/bindingAudio",
                params, 37, PictureBookSpeechActivity.this, new RequestHelper.ResponseListener() {
                    @Override
                    public void onFailure() {
                        ToastUtil.showToast(PictureBookSpeechActivity.this, "成绩提交失败！");
                        LoadingDialogUtils.hideLoading();
                        deleteAudios();
                        finish();
                        Logger.logInfo("uploadWord", "文本上传失败");
                    }

                    @Override
                    public void onSuccess(Object response, HeadersResponse headersResponse) {
                        Logger.logInfo("BindingAudioResponseInfo", "response:" + response);
                        if (null != response && response instanceof VideoResponse) {
                            VideoResponse result = (VideoResponse) response;
                            int resultValue = result.getCode();
                            if (resultValue == 1001) {
                                Logger.logInfo("uploadWord", "文本上传成功");
                                ToastUtil.showToast(PictureBookSpeechActivity.this, "成绩提交成功！");

                                // Only a 1001 reply sets RESULT_OK with stars, learn type and
                                // learn id; any other reply closes without a result.
                                finishWithResult();
                                LoadingDialogUtils.hideLoading();
                            } else {
                                ToastUtil.showToast(PictureBookSpeechActivity.this, "成绩提交失败！");
                                LoadingDialogUtils.hideLoading();
                            }
                        } else {
                            ToastUtil.showToast(PictureBookSpeechActivity.this, "成绩提交失败！");
                            LoadingDialogUtils.hideLoading();
                        }
                        LoadingDialogUtils.hideLoading();

                        // Every reply, success or not, reaches these two calls, so local
                        // recordings never outlive the activity.
                        deleteAudios();
                        finish();
                    }
                });
    }

    /**
     * total_time is milliseconds since the local start, total_start_time the server time string
     * from the content reply, and total_end_time is derived from the local start and server time.
     * Each record adds id, type as number, score, content as start_time and record path as
     * end_time. Its audio_id comes from the first reply entry whose upload key equals the record's
     * title. A record with no matching entry gets no audio_id, and a JSONException returns
     * whatever was built before it.
     */
    private String buildScoreJson(ArrayList<AudioIdListInfo> audioIds) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("total_time", "" + DateUtils.millisSince(startTime));
            jsonObject.put("total_start_time", startTimeText);
            String endTimeText = DateUtils.shiftCalendarToNow(startTime, endTime);
            jsonObject.put("total_end_time", endTimeText);
            JSONArray jsonArray = new JSONArray();
            for (int x = 0; x < scoreRecords.size(); x++) {
                JSONObject obj = new JSONObject();
                obj.put("id", scoreRecords.get(x).getId());
                obj.put("number", scoreRecords.get(x).getType());
                obj.put("score", scoreRecords.get(x).getScore());
                String key = scoreRecords.get(x).getTitle();
                for (int y = 0; y < audioIds.size(); y++) {
                    if (CommonUtils.isEqualSafe(key, audioIds.get(y).getUploadKey())) {
                        obj.put("audio_id", audioIds.get(y).getAudioId());
                        break;
                    }
                }
                obj.put("start_time", scoreRecords.get(x).getContent());
                obj.put("end_time", scoreRecords.get(x).getRecordPath());
                jsonArray.put(obj);
            }
            jsonObject.put("data_list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    private void finishWithResult() {
        int resultLearnType = CommonUtils.parseIntSafe(learnType);
        Intent data = new Intent();
        data.putExtra(AppConstants.RETURN_STAR_COUNT, calculateStars());
        data.putExtra(AppConstants.RETURN_LEARN_TYPE, resultLearnType);
        data.putExtra(AppConstants.RETURN_LEARN_ID, learnId);
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * Averages every record's score, rounds it to a whole number and maps it to stars: above 86
     * gives 5, 77 to 86 gives 4, 61 to 76 gives 3, 32 to 60 gives 2, anything else 1. Scores 90,
     * 80 and 70 average 80 and give 4 stars. With no records 0/0 is NaN, Math.round returns 0 and
     * the result is 1 star.
     */
    private int calculateStars() {
        // The pages' own records: scoreRecords is filled only when uploading, after the finish
        // dialog has shown these stars.
        ArrayList<RecordItem> scoreRecords = new ArrayList<>();
        for (int x = 0; x < fragments.size(); x++) {
            scoreRecords.addAll(((PictureBookSectionFragment2) fragments.get(x)).getScores());
        }

        double totalScore = 0.0;
        for (int x = 0; x < scoreRecords.size(); x++) {
            totalScore += scoreRecords.get(x).getScore();
        }
        double finalScore = Math.round(totalScore / (scoreRecords.size()));
        int starCount;
        if (finalScore > 86 && finalScore <= 100) {
            starCount = 5;
        } else if (finalScore > 76 && finalScore <= 86) {
            starCount = 4;
        } else if (finalScore > 60 && finalScore <= 76) {
            starCount = 3;
        } else if (finalScore > 31 && finalScore <= 60) {
            starCount = 2;
        } else {
            starCount = 1;
        }
        return starCount;
    }

    /**
     * Recording starts only when the start tone has finished playing, so the tone and the
     * recording never overlap.
     */
    private SoundEffectPlayer.OnFinishListener startRecordListener = new SoundEffectPlayer.OnFinishListener() {
        @Override
        public void onFinished() {
            if (null != currentFragment) {
                currentFragment.startRecording();
            }
        }
    };

    /**
     * When the stop-record tone ends, the current fragment's enterScoring is called.
     */
    private SoundEffectPlayer.OnFinishListener stopRecordListener = new SoundEffectPlayer.OnFinishListener() {
        @Override
        public void onFinished() {
            if (null != currentFragment) {
                currentFragment.enterScoring();
            }
        }
    };

    /**
     * Sets mediaPlayerState and tells the current fragment: -2 when there are no pages, the page
     * has no audio URL or the source cannot be set; -1 while preparing asynchronously; onPrepared
     * then moves it to 0. The player is reset before each new source, so it can be reused across
     * pages.
     */
    public void initMediaPlayer(int position) {
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
        }
        if (pages.size() > 0) {
            String url = pages.get(position).getGroupDesc();
            if (CommonUtils.isBlankOrNull(url)) {
                mediaPlayerState = -2;
                notifyFragmentState(mediaPlayerState);
            } else {
                try {
                    mediaPlayerState = -1;
                    notifyFragmentState(mediaPlayerState);
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayerState = -2;
                    notifyFragmentState(mediaPlayerState);
                }
            }
        } else {
            mediaPlayerState = -2;
            notifyFragmentState(mediaPlayerState);
        }
    }

    /**
     * Lets fragments read the page-audio state: -2 no audio, -1 preparing, 0 ready.
     */
    public int getmMpCurrectState() {
        return mediaPlayerState;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayerState = 0;
        notifyFragmentState(mediaPlayerState);
    }

    private void notifyFragmentState(int state) {
        if (null != currentFragment) {
            currentFragment.setPlayState(state);
        }
    }


    public void startMediaPlayer() {
        // Start is skipped only in the no-audio state; a still-preparing player is not filtered
        // here.
        if (null != mediaPlayer && mediaPlayerState != -2) {
            mediaPlayer.start();
        }
    }

    public void pauseMediaPlayer() {
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stopMediaPlayer() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
        }
    }

    public void startStartRecordWarning() {
        if (null != startRecordPlayer) {
            startRecordPlayer.play();
        }
    }

    public void startStopRecordWarning() {
        if (null != stopRecordPlayer) {
            stopRecordPlayer.play();
        }
    }

    /**
     * Called when a recording finishes playing back; it moves to the page's next recording. With
     * three items, a click plays 0, then completions play 1 and 2, and the third completion
     * reaches 3, which ends the run. The icon is then set to state 6 and the list told to go back
     * to entry 0.
     */
    @Override
    public void musicCompletion(int port, int type, int status) {

        if (null != pages && 0 != pages.size()) {
            ExerciseGroupInfo info = pages.get(currentPage);
            if (null != info) {
                ArrayList<ExerciseItemInfo> items = info.getItems();
                audioIndex++;
                if (null == items || 0 == items.size() || audioIndex >= items.size()) {
                    currentFragment.setRecordIconState(6);
                    currentFragment.sendListMessage(0, true);
                } else {
                    playPageAudio(currentPage, audioIndex);
                }
            }
        }
    }

    /**
     * Plays the current page's recordings back from the first one.
     */
    @Override
    public void onRecordClick() {
        audioIndex = 0;
        playPageAudio(currentPage, audioIndex);
    }

    /**
     * Item paths are resolved to files by VoiceRecorder before playback; on success the icon goes
     * to state 5 and the list highlights audioIndex. A page with no items or a blank path falls
     * through to a toast asking the learner to record again.
     */
    private void playPageAudio(int index, int audioIndex) {
        if (null != pages && 0 != pages.size()) {
            ExerciseGroupInfo info = pages.get(index);
            if (null != info) {
                ArrayList<ExerciseItemInfo> items = info.getItems();
                if (null != items && 0 != items.size()) {
                    String audioPath = items.get(audioIndex).getPath();
                    if (!CommonUtils.isBlankOrNull(audioPath)) {
                        VoiceRecorder voiceRecorder = new VoiceRecorder();
                        audioPath = voiceRecorder.getFilePath(audioPath);
                        this.voiceRecorder.play(audioPath, 10, true,0,0);
                        currentFragment.setRecordIconState(5);
                        currentFragment.sendListMessage(audioIndex, false);
                        return;
                    }
                }
            }
        }
        ToastUtil.showToast(this, "暂无音频资源，请重新录制！");

    }

    /**
     * Releases recording playback and resets the current page's record icon; both are skipped when
     * no fragment is current. Only with cancelListener does the list also get the -1 message.
     */
    public void stopListenRecord(boolean cancelListener) {
        if (null != voiceRecorder && null != currentFragment) {
            voiceRecorder.release();
            currentFragment.setRecordIconState(6);
            if (cancelListener) {
                currentFragment.sendListMessage(-1, true);
            }
        }
    }
}
