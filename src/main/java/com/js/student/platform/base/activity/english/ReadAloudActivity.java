/*
 * Runs an English read-aloud exercise: it loads a list of sentences, lets the adapter record the
 * student reading each one, and submits the recordings with their scores. onContentViewSet starts
 * a countdown dialog and the content request at the same time. uploadCallback fills items and a
 * parallel sentences list of RecordItem, and the progress timer starts once both the content and
 * the countdown are done. The adapter then reports back through onStartRecord, onRecordOver and
 * onYzsVolumeChange. When every sentence has an attempt, submitScores, uploadAudio and
 * bindAudioData run in that order, and the screen then sets its result and finishes.
 */
package com.js.student.platform.base.activity.english;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.AudioIdListInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.SentencesListInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.AudioIdListResponse;
import com.js.student.platform.api.response.ResourceDetailResponse;
import com.js.student.platform.api.response.VideoResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.ReadAloudAdapter;
import com.js.student.platform.base.bean.RecordItem;
import com.js.student.platform.base.bean.SectionResult;
import com.js.student.platform.base.listener.ListenOverCallback;
import com.js.student.platform.base.listener.RecordListener;
import com.js.student.platform.base.listener.YzsVolumeListener;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.EnglishDialogUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 英语课跟读Activity
 */
public class ReadAloudActivity extends BaseActivity implements ListenOverCallback,
        RecordListener, YzsVolumeListener {

    private RelativeLayout dataLayout;
    private View loadFailLayout;
    private TypeFaceTextView reloadButton;
    private TextView titleView;
    private ImageView backButton;
    private ListView listView;
    private ProgressBar progressBar;
    private ImageView completeButton;
    private ImageView recordIcon;
    private TextView recordText;

    /**
     * Rebuilt by setupAdapter and by the "again" path of the finish dialog, so other methods must
     * read this field each time rather than keep their own reference.
     */
    private ReadAloudAdapter adapter;
    /**
     * Sentences returned by the content request; replaced wholesale in uploadCallback, so the
     * adapter built earlier from the empty list is replaced by setupAdapter.
     */
    private ArrayList<SentencesListInfo> items;
    /**
     * One RecordItem per entry of items, at the same index; onRecordOver, updateProgress and
     * buildUploadJson all index it by the adapter's row position.
     */
    private ArrayList<RecordItem> sentences;
    /**
     * Seven recording icons ordered from quietest to loudest; resetVolume divides 0-100 into as
     * many equal bands as there are entries.
     */
    private List<Integer> volumeIcons;
    /**
     * Per-sentence scores taken at submit time; kept in a field so the "again" path can recompute
     * the level after the dialog closes.
     */
    private ArrayList<Float> scores;

    /**
     * adapterReady and countdownFinished decide which side starts the adapter's progress timer:
     * setupAdapter if the countdown already ended, or the countdown's final tick if the content
     * has already loaded.
     */
    private Boolean adapterReady = false;
    private Boolean countdownFinished = false;
    /**
     * Set only by the msgRecordComplete message once every sentence has an attempt; it enables the
     * complete button and playback, and makes back submit instead of asking to leave.
     */
    private Boolean recordingFinished = false;

    private String baseUrl;
    private String userToken;
    private String bookId;
    private String unitId;
    private String learnType;
    private String learnId;
    private String exerciseId;
    /**
     * Server timestamp text that marks the session start; reported as total_start_time and moved
     * forward when the exercise is restarted.
     */
    private String serverStartTime;
    /**
     * Timestamp texts for the current attempt, set by onStartRecord and onRecordOver, then copied
     * into the RecordItem.
     */
    private String startTimeText;
    private String endTimeText;
    private String reservedText1;
    private String reservedText2;

    /**
     * When true, the exercise_id extra is read and sent with the binding request, and a retry
     * replaces targetScore with the level just reached.
     */
    private boolean isTeacherSet;
    /**
     * Star count from the intent, defaulting to 0; passed to the finish dialog.
     */
    private int targetScore;
    private HashMap<String, String> requestParams;
    /**
     * Counts consecutive partial upload results; reset to 0 after an upload where every file
     * succeeds.
     */
    private int retryCount;

    /**
     * serverCalendar is the server's start time and startCalendar the local clock at that moment;
     * DateUtils.shiftCalendarToNow derives every timestamp text from the pair.
     */
    private Calendar serverCalendar;
    private Calendar startCalendar;

    /**
     * Kept so the playback animation can be stopped before the record icon is swapped on the next
     * press.
     */
    private AnimationDrawable recordAnimation;

    /**
     * Message codes for uiHandler; they share one switch with
     * EnglishDialogUtils.COUNTDOWN_MESSAGE_WHAT.
     */
    private final int msgRecordComplete = 1;
    private final int msgVolumeChanged = 2;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_read_aloud);
    }

    @Override
    protected void onContentViewSet() {
        ScreenAdapter.adaptViewTreeDefault((RelativeLayout) findViewById(R.id.activity_read_aloud));
        titleView = (TextView) findViewById(R.id.english_title_tv);
        backButton = (ImageView) findViewById(R.id.english_title_back);
        dataLayout = (RelativeLayout) findViewById(R.id.activity_read_aloud_alldata);
        loadFailLayout = findViewById(R.id.activity_read_aloud_loadfail);
        reloadButton = (TypeFaceTextView) findViewById(R.id.include_english_loadfail_tv_reload);
        listView = (ListView) findViewById(R.id.activity_read_aloud_lv);
        progressBar = (ProgressBar) findViewById(R.id.activity_read_aloud_pb);
        completeButton = (ImageView) findViewById(R.id.activity_read_aloud_btn_complete);
        recordIcon = (ImageView) findViewById(R.id.activity_read_aloud_iv_record);
        recordText = (TextView) findViewById(R.id.activity_read_aloud_tv_record);

        // initData creates the lists that setupAdapter passes to the first adapter.
        initData();
        bindListeners();
        setTitleText();
        setupAdapter();
    }

    /**
     * Reads the session's parameters from the intent, then starts the countdown and the content
     * request together, or shows the load-failed layout when there is no network.
     */
    private void initData() {
        sentences = new ArrayList<>();
        items = new ArrayList<>();
        volumeIcons = new ArrayList<>();

        // Order matters: index 0 is used for the lowest volume band and index 6 for the highest.
        volumeIcons.add(R.drawable.read_aloud_recording1);
        volumeIcons.add(R.drawable.read_aloud_recording2);
        volumeIcons.add(R.drawable.read_aloud_recording3);
        volumeIcons.add(R.drawable.read_aloud_recording4);
        volumeIcons.add(R.drawable.read_aloud_recording5);
        volumeIcons.add(R.drawable.read_aloud_recording6);
        volumeIcons.add(R.drawable.read_aloud_recording7);

        baseUrl = dataService.getBaseUrl();
        userToken = dataService.getServerUuid();

        Intent intent = getIntent();
        bookId = intent.getStringExtra(AppConstants.FOLLOW_WORD_BOOK_ID);
        unitId = intent.getStringExtra(AppConstants.FOLLOW_WORD_UNIT_ID);
        learnType = intent.getStringExtra(AppConstants.FOLLOW_WORD_LEARN_TYPE);
        learnId = intent.getStringExtra(AppConstants.FOLLOW_WORD_LEARN_ID);
        // The intent's star count; 0 when the extra is missing.
        targetScore = intent.getIntExtra(AppConstants.FOLLOW_WORD_STAR_COUNT, 0);
        isTeacherSet = intent.getBooleanExtra("is_teacher_set", false);

        if (isTeacherSet) {
            exerciseId = intent.getStringExtra("exercise_id");
        }

        // The countdown runs at the same time as the content request; uiHandler receives its ticks.
        EnglishDialogUtils.showCountdownDialog(this, uiHandler);

        // Without a connection no request is sent, and the reload button is the only way to retry.
        if (isNetConneted) {
            requestContent();
        } else {
            showLoadFailed();
        }
    }

    /**
     * Posts the unit and learn identifiers with the user token; the reply goes to uploadCallback,
     * which also serves reload presses.
     */
    private void requestContent() {
        requestParams = new HashMap<>();
        requestParams.put(RequestKeys.SERVER_UUID, userToken);
        requestParams.put("book_id", bookId);
        requestParams.put("unit_id", unitId);
        requestParams.put("learn_type", learnType);
        requestParams.put("learn_id", learnId);

        RequestHelper.postRequest(
                baseUrl + "/spr/mob/stu/english/getEnglishContent",
                requestParams, 52, this, uploadCallback);
    }

    /**
     * Hides the exercise content and shows the reload view; the countdown's last tick checks this
     * layout's visibility to decide whether to show a loading dialog.
     */
    private void showLoadFailed() {
        dataLayout.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }

    private void setTitleText() {
        titleView.setText("朗读");
    }

    /**
     * Called from onContentViewSet with the initial list and again once content loads with the server's
     * sentences. The content call starts the timer if the countdown has already finished.
     */
    private void setupAdapter() {
        // The adapter also receives the list view and the record icon, so it can scroll rows and
        // change the icon itself.
        adapter = new ReadAloudAdapter(this, this, items, userToken, listView, recordIcon);
        listView.setAdapter(adapter);
        if (adapterReady && countdownFinished) {
            adapter.startProgressTimer();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_read_aloud_btn_complete:
                // Ignored until every sentence has an attempt.
                if (recordingFinished) submitScores();
                break;

            case R.id.activity_read_aloud_iv_record:
                // Presses are accepted only after recording is complete and when
                // CommonUtils.isIntervalElapsed(500L) passes.
                if (recordingFinished && CommonUtils.isIntervalElapsed(500L)) {
                    // Playback toggles only at position 0 or while the current row has a player.
                    if (adapter.currentPosition == 0 || (adapter.currentPosition != 0 && adapter.players.get(adapter.currentPosition).hasPlayer())) {
                        // Stops any running playback animation before the icon drawable is
                        // replaced.
                        if (recordAnimation != null) recordAnimation.stop();
                        // recordText's selected state marks playback as running: unselected starts
                        // it, selected stops it through adapter.resumeCurrent.
                        if (!recordText.isSelected()) {
                            recordText.setText("回放中...");
                            recordIcon.setImageResource(R.drawable.english_listening_selector);
                            recordAnimation = (AnimationDrawable) recordIcon.getDrawable();
                            recordAnimation.start();
                            adapter.startPlay();
                        } else {
                            recordText.setText("录音回放");
                            recordIcon.setImageResource(R.drawable.english_speech_followed_button_normal1);
                            adapter.resumeCurrent();
                        }
                        // Flipped after either branch, so the next press takes the other path.
                        recordText.setSelected(!recordText.isSelected());
                    }
                }
                break;

            case R.id.include_english_loadfail_tv_reload:
                // Sends the same content request again; on success uploadCallback shows the data
                // layout.
                requestContent();
                break;

            case R.id.english_title_back:
                handleBack();
                break;
        }
    }

    /**
     * Stops playback, collects every sentence's score and shows the finish dialog with the target
     * and the level that CommonUtils.calcScoreLevel computes from those scores.
     */
    private void submitScores() {
        adapter.stopAllPlayers();
        recordText.setText("录音回放");
        recordIcon.setImageResource(R.drawable.english_speech_followed_button_normal1);
        scores = new ArrayList<>();
        for (int i = 0; i < sentences.size(); i++) {
            scores.add(sentences.get(i).getScore());
        }

        EnglishDialogUtils.showFinishDialog(this, targetScore,
                CommonUtils.calcScoreLevel(scores), new EnglishDialogUtils.FinishDialogListener() {
                    @Override
                    public void onFinishPressed() {
                        uploadAudio();
                    }

                    @Override
                    public void onAgainPressed() {
                        // For a teacher-set exercise, the level reached now becomes the target for
                        // the next round.
                        if (isTeacherSet) {
                            targetScore = CommonUtils.calcScoreLevel(scores);
                        }
                        progressBar.setProgress(0);
                        completeButton.setImageResource(R.drawable.english_uncomplete_progress_btn);
                        recordingFinished = false;
                        recordIcon.setImageResource(R.drawable.read_aloud_recording1);
                        recordText.setText("录音中……");

                        // Moves the session's time base to now: the shifted server time becomes
                        // the new start text, is parsed back into serverCalendar, and the local
                        // clock is reset to match.
                        serverStartTime = DateUtils.shiftCalendarToNow(startCalendar, serverCalendar);
                        serverCalendar = DateUtils.parseCalendar(serverStartTime);
                        startCalendar = Calendar.getInstance();

                        // Replaces every record with a fresh one with 0 attempts, keeping
                        // sentences the same size as items.
                        for (int i = 0; i < items.size(); i++) {
                            RecordItem record = new RecordItem();
                            record.setId(items.get(i).getSentencesId());
                            record.setType(0);
                            sentences.set(i, record);
                        }
                        // A new adapter over the same items resets its rows; setupAdapter is not
                        // used here.
                        adapter = new ReadAloudAdapter(ReadAloudActivity.this,
                                ReadAloudActivity.this, items, userToken, listView, recordIcon);
                        listView.setAdapter(adapter);
                        // adapterReady and countdownFinished are still true from the first round,
                        // so the countdown's 0 tick starts the new adapter's timer.
                        EnglishDialogUtils.showCountdownDialog(ReadAloudActivity.this, uiHandler);
                    }
                });
    }

    /**
     * Uploads one file per sentence in one multipart request; every failure shows a toast and
     * leaves the screen through exitWithCleanup.
     */
    private void uploadAudio() {
        LoadingDialogUtils.showLoading(this);
        Map<String, File> fileMap = new HashMap<>();
        // Only used to turn a sentence id into its recording's file path.
        VoiceRecorder recorder = new VoiceRecorder();

        for (int i = 0; i < sentences.size(); i++) {
            RecordItem record = sentences.get(i);
            String filePath = recorder.getFilePath(record.getId());
            // The form key is stored in the record's title so buildUploadJson can match the
            // server's per-file results back to sentences.
            String key = "audio[" + i + "]";
            record.setTitle(key);
            fileMap.put(key, new File(filePath));
        }

        String url = baseUrl + "/spr/mob/stu/english/uploadAudio";
        Logger.logInfo(url);
        RequestHelper.postMultipart(url, null, fileMap, 36, this,
                new RequestHelper.ResponseListener() {
                    @Override
                    public void onFailure() {
                        ToastUtil.showToast(ReadAloudActivity.this, "成绩提交失败！");
                        LoadingDialogUtils.hideLoading();
                        exitWithCleanup();
                        Logger.logInfo("uploadFile", "文件上传失败");
                    }

                    @Override
                    public void onSuccess(Object data, HeadersResponse headers) {
                        if (data != null && data instanceof AudioIdListResponse) {
                            AudioIdListResponse response = (AudioIdListResponse) data;
                            // 1001 is the success code checked on every response in this class.
                            if (response.getCode() == 1001) {
                                Boolean allSuccess = true;
                                ArrayList<AudioIdListInfo> audioInfos = response.getAudioInfos();
                                // Any entry whose isSuccess is not exactly "YES" marks the whole
                                // upload as partial.
                                for (int i = 0; i < audioInfos.size(); i++) {
                                    if (!audioInfos.get(i).getIsSuccess().equals("YES")) {
                                        allSuccess = false;
                                    }
                                }
                                if (allSuccess) {
                                    retryCount = 0;
                                    bindAudioData(audioInfos);
                                } else {
                                    // one more upload attempt before giving up
                                    retryCount++;
                                    // With retryCount at 0, a first partial result makes it 1 and
                                    // uploads again; a second partial result makes it 2 and gives
                                    // up.
                                    if (retryCount < 2) {
                                        LoadingDialogUtils.hideLoading();
                                        uploadAudio();
                                    } else {
                                        ToastUtil.showToast(ReadAloudActivity.this, "成绩提交失败！");
                                        LoadingDialogUtils.hideLoading();
                                        exitWithCleanup();
                                    }
                                }
                            } else {
                                // A non-success code, or a response of the wrong type below, ends
                                // the screen without retrying.
                                ToastUtil.showToast(ReadAloudActivity.this, "成绩提交失败！");
                                LoadingDialogUtils.hideLoading();
                                exitWithCleanup();
                            }
                        } else {
                            ToastUtil.showToast(ReadAloudActivity.this, "成绩提交失败！");
                            LoadingDialogUtils.hideLoading();
                            exitWithCleanup();
                        }
                    }
                });
    }

    /**
     * Second step of submission: sends the session identifiers and the JSON built from the upload
     * results, so the server can link each audio id to its sentence and score.
     */
    private void bindAudioData(ArrayList<AudioIdListInfo> audioInfos) {
        Map<String, String> params = new HashMap<>();
        params.put(RequestKeys.SERVER_UUID, userToken);
        params.put("book_id", bookId);
        params.put("unit_id", unitId);
        params.put("learn_id", learnId);
        params.put("learn_type", learnType);
        if (isTeacherSet) {
            params.put("exercise_id", exerciseId);
        }
        // The whole per-sentence payload is sent as one JSON string field.
        params.put("data", buildUploadJson(audioInfos));

        RequestHelper.postRequest(baseUrl + "/spr/mob/stu/english/bindingAudio",
                params, 37, this, new RequestHelper.ResponseListener() {
                    @Override
                    public void onFailure() {
                        ToastUtil.showToast(ReadAloudActivity.this, "成绩提交失败！");
                        LoadingDialogUtils.hideLoading();
                        exitWithCleanup();
                        Logger.logInfo("uploadWord", "文本上传失败");
                    }

                    @Override
                    public void onSuccess(Object data, HeadersResponse headers) {
                        Logger.logInfo("BindingAudioResponseInfo", "response:" + data);
                        if (data != null && data instanceof VideoResponse) {
                            // On success the recordings are deleted, the result intent is set and
                            // the screen finishes.
                            if (((VideoResponse) data).getCode() == 1001) {
                                Logger.logInfo("uploadWord", "文本上传成功");
                                completeButton.setImageResource(R.drawable.english_uncomplete_progress_btn);
                                // Cleared so the complete button and back key no longer trigger a
                                // submit.
                                recordingFinished = false;
                                clearCachedFiles(items);
                                ToastUtil.showToast(ReadAloudActivity.this, "成绩提交成功！");
                                // Must run before exitWithCleanup, since the result has to be set
                                // before the activity finishes.
                                setResultData();
                                LoadingDialogUtils.hideLoading();
                                exitWithCleanup();
                            } else {
                                ToastUtil.showToast(ReadAloudActivity.this, "成绩提交失败！");
                                LoadingDialogUtils.hideLoading();
                                exitWithCleanup();
                            }
                        } else {
                            ToastUtil.showToast(ReadAloudActivity.this, "成绩提交失败！");
                            LoadingDialogUtils.hideLoading();
                            exitWithCleanup();
                        }
                        LoadingDialogUtils.hideLoading();
                    }
                });
    }

    /**
     * Recording files are found by sentence id, so passing the ids of items removes this unit's
     * recordings.
     */
    private void clearCachedFiles(ArrayList<SentencesListInfo> items) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            paths.add(items.get(i).getSentencesId());
        }
        new VoiceRecorder().deleteFiles(paths);
    }

    @Override
    public void onStartRecord(int position) {
        startTimeText = DateUtils.shiftCalendarToNow(startCalendar, serverCalendar);
    }

    @Override
    public void onRecordOver(int position, String score) {
        endTimeText = DateUtils.shiftCalendarToNow(startCalendar, serverCalendar);
        RecordItem record = sentences.get(position);
        // type counts attempts; updateProgress treats any value above 0 as recorded.
        record.setType(record.getType() + 1);
        record.setScore((float) new SectionResult(score).getScore());
        record.setContent(startTimeText);
        record.setRecordPath(endTimeText);
        Logger.logInfo("englishUpLoadData", record.toString());
        updateProgress(position);
    }

    /**
     * Recounts recorded sentences and updates the bar. With 4 sentences and 1 recorded, progress
     * is 25 and the secondary progress 26; with all 4, progress is 100 and the secondary progress
     * is cleared.
     */
    private void updateProgress(int position) {
        int recordedCount = 0;
        for (int i = 0; i < sentences.size(); i++) {
            if (sentences.get(i).getType() > 0) recordedCount++;
        }
        // Computed in double and truncated, so the bar reaches 100 only when every sentence has
        // been recorded or nearly so.
        int progress = (int) (100.0 / sentences.size() * recordedCount);
        // The secondary bar runs one step ahead of the main bar; it is cleared once that step
        // would reach 100.
        if (progress + 1 < 100) {
            progressBar.setProgress(progress);
            progressBar.setSecondaryProgress(progress + 1);
        } else {
            progressBar.setProgress(progress);
            progressBar.setSecondaryProgress(0);
        }
        // When every sentence has an attempt, completion goes through uiHandler after a 100 ms
        // delay, so recordingFinished is only set on the handler, not in this callback.
        if (recordedCount == sentences.size()) {
            // The 100 ms delay lets the adapter's last-row work run before recording is marked
            // complete.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uiHandler.sendEmptyMessage(msgRecordComplete);
                }
            }, 100L);
        }
    }

    @Override
    public void onListenOver() {
        recordIcon.setImageResource(R.drawable.english_speech_followed_button_normal1);
        recordText.setText("录音回放");
    }

    /**
     * Builds the total times and one entry per sentence holding id, attempt count, score, matching
     * audio id and attempt times. A sentence whose upload key has no match is sent without
     * audio_id.
     */
    private String buildUploadJson(ArrayList<AudioIdListInfo> audioInfos) {
        JSONObject json = new JSONObject();
        try {
            // Elapsed local time since startCalendar, as DateUtils.millisSince reports it, sent as
            // a string.
            json.put("total_time", "" + DateUtils.millisSince(startCalendar));
            json.put("total_start_time", serverStartTime);
            json.put("total_end_time", DateUtils.shiftCalendarToNow(startCalendar, serverCalendar));

            JSONArray dataArray = new JSONArray();
            for (int i = 0; i < sentences.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("id", sentences.get(i).getId());
                // number carries the attempt count kept in the record's type field.
                obj.put("number", sentences.get(i).getType());
                obj.put("score", sentences.get(i).getScore());
                String title = sentences.get(i).getTitle();
                // Matches by the upload key set in uploadAudio; CommonUtils.isEqualSafe is used
                // because the title may be unset.
                for (int j = 0; j < audioInfos.size(); j++) {
                    if (CommonUtils.isEqualSafe(title, audioInfos.get(j).getUploadKey())) {
                        obj.put("audio_id", audioInfos.get(j).getAudioId());
                        break;
                    }
                }
                obj.put("start_time", sentences.get(i).getContent());
                obj.put("end_time", sentences.get(i).getRecordPath());
                dataArray.put(obj);
            }
            json.put("data_list", dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public void onYzsVolumeChange(int position, int volume) {
        Logger.logInfo("onVolume", "volume-->" + volume);
        Message msg = Message.obtain();
        msg.what = msgVolumeChanged;
        msg.arg1 = volume;
        uiHandler.sendMessage(msg);
    }

    /** Picks the recording icon matching the volume level (0-100). */
    public void resetVolume(int volume) {
        // With 7 icons the bands are about 14.3 wide; volume 30 fails the 14.3 and 28.6 checks and
        // passes 42.9, so recording3 is shown. A volume above 100 matches no band and leaves the
        // icon unchanged.
        int count = volumeIcons.size();
        for (int i = 0; i < count; i++) {
            if (volume < 100.0 / count * (i + 1)) {
                recordIcon.setImageResource(volumeIcons.get(i));
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recordingFinished) {
            adapter.resumeCurrent();
            recordText.setText("录音回放");
            recordIcon.setImageResource(R.drawable.english_speech_followed_button_normal1);
            recordText.setSelected(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back has three meanings: after all recordings it submits; while the exercise is loaded it
     * pauses and asks to confirm; before the content loads it simply leaves.
     */
    private void handleBack() {
        if (recordingFinished) {
            uploadAudio();
        } else if (adapterReady) {
            // Timers and players stop while the confirmation dialog is open.
            adapter.cancelTimers();
            adapter.stopAllPlayers();
            EnglishDialogUtils.showBackDialog(this, new EnglishDialogUtils.BackDialogListener() {
                @Override
                public void onBackYesPressed() {
                    adapter.pauseCurrent();
                    finish();
                }

                @Override
                public void onBackNoPressed() {
                    // Declining resumes whichever was running: the progress timer when the adapter
                    // reports a current index, otherwise playback at the current position.
                    int currentIndex = adapter.getCurrentIndex();
                    int position = adapter.getCurrentPosition();
                    if (currentIndex >= 0) {
                        adapter.startProgressTimer();
                    } else if (position >= 0) {
                        adapter.startPlay();
                    }
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Shared exit path for both success and failure: stops the adapter, deletes the recordings and
     * finishes.
     */
    private void exitWithCleanup() {
        adapter.cancelTimers();
        adapter.stopAllPlayers();
        clearCache();
        finish();
    }

    /**
     * Removes the recorded files by sentence id, in the same way as clearCachedFiles.
     */
    private void clearCache() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            paths.add(items.get(i).getSentencesId());
        }
        new VoiceRecorder().deleteFiles(paths);
    }

    /**
     * Returns the star level computed from the final scores, with the learn type and id, to the
     * calling activity.
     */
    private void setResultData() {
        ArrayList<Float> scoreList = new ArrayList<>();
        for (int i = 0; i < sentences.size(); i++) {
            scoreList.add(sentences.get(i).getScore());
        }
        Intent result = new Intent();
        result.putExtra(AppConstants.RETURN_STAR_COUNT, CommonUtils.calcScoreLevel(scoreList));
        // learnType must hold a decimal integer here, because Integer.valueOf parses it.
        result.putExtra(AppConstants.RETURN_LEARN_TYPE, Integer.valueOf(learnType));
        result.putExtra(AppConstants.RETURN_LEARN_ID, learnId);
        setResult(RESULT_OK, result);
    }

    /**
     * Message codes: msgRecordComplete, msgVolumeChanged, and COUNTDOWN_MESSAGE_WHAT, a countdown
     * tick whose arg1 runs 3, 2, 1, 0.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Bound to the Looper of the thread that constructs the activity, so all these updates
            // happen there.
            switch (msg.what) {
                case msgRecordComplete:
                    // Marks completion and switches the complete button and record icon to their
                    // playback-ready look.
                    recordingFinished = true;
                    completeButton.setImageResource(R.drawable.english_complete_progress_btn);
                    recordIcon.setImageResource(R.drawable.english_speech_followed_button_normal1);
                    recordText.setText("录音回放");
                    break;
                case EnglishDialogUtils.COUNTDOWN_MESSAGE_WHAT:
                    int countdown = msg.arg1;
                    // Ticks 3, 2 and 1 only swap the dialog image; tick 0 ends the countdown.
                    if (countdown == 3) {
                        EnglishDialogUtils.setCountdownImage(R.drawable.cutdown3);
                    } else if (countdown == 2) {
                        EnglishDialogUtils.setCountdownImage(R.drawable.cutdown2);
                    } else if (countdown == 1) {
                        EnglishDialogUtils.setCountdownImage(R.drawable.cutdown1);
                    } else if (countdown == 0) {
                        EnglishDialogUtils.dismissCountdownDialog();
                        countdownFinished = true;
                        // If content has loaded, recording starts now; otherwise a loading dialog
                        // covers the wait, and uploadCallback hides it when the reply arrives.
                        if (adapterReady) {
                            adapter.startProgressTimer();
                        } else if (loadFailLayout.getVisibility() != View.VISIBLE) {
                            LoadingDialogUtils.showLoading(ReadAloudActivity.this);
                        }
                    }
                    break;
                case msgVolumeChanged:
                    // Volume updates are dropped once recording is complete, so they cannot
                    // overwrite the playback icon.
                    if (msg.what == msgVolumeChanged && !recordingFinished) {
                        int volume = msg.arg1;
                        resetVolume(volume);
                    }
                    break;
            }
        }
    };

    /**
     * Handles the content request sent by requestContent; a network failure shows the reload view.
     */
    private RequestHelper.ResponseListener uploadCallback = new RequestHelper.ResponseListener() {
        @Override
        public void onFailure() {
            showLoadFailed();
        }

        @Override
        public void onSuccess(Object response, HeadersResponse headers) {
            if (response != null && response instanceof ResourceDetailResponse) {
                ResourceDetailResponse autoResp = (ResourceDetailResponse) response;
                if (autoResp.getCode() == 1001) {
                    // The server time from the reply headers becomes the session's start, paired
                    // with the local clock at the same moment.
                    serverStartTime = headers.getServerTime();
                    serverCalendar = DateUtils.parseCalendar(serverStartTime);
                    startCalendar = Calendar.getInstance();
                    items = autoResp.getSentences();
                    // Adds one record with 0 attempts per sentence, at the same index as items.
                    for (int i = 0; i < items.size(); i++) {
                        RecordItem record = new RecordItem();
                        record.setId(items.get(i).getSentencesId());
                        record.setType(0);
                        sentences.add(record);
                    }
                    dataLayout.setVisibility(View.VISIBLE);
                    loadFailLayout.setVisibility(View.GONE);
                    // Set before setupAdapter so that it starts the timer when the countdown has
                    // already finished.
                    adapterReady = true;
                    setupAdapter();
                } else {
                    // On an error code the server's message is shown and the layouts stay as they
                    // were.
                    ToastUtil.showToast(ReadAloudActivity.this, autoResp.getMessage());
                }
            } else {
                ToastUtil.showCommonError(ReadAloudActivity.this);
            }
            // Hides the loading dialog that the countdown may have shown while waiting.
            LoadingDialogUtils.hideLoading();
        }
    };
}
