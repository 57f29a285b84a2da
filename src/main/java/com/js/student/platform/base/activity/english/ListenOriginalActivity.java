/*
 * Plays a unit's sentences for listening, marks each sentence as heard to drive a progress bar,
 * and submits a result when the student finishes. A 3-2-1 countdown dialog and the content request
 * run in parallel. The contentReady and countdownFinished flags make whichever of them ends second
 * start the adapter's highlight timer. When onListenSentencesOver has seen every index, handler
 * message 1 marks completion and shows a finish dialog that either submits or replays. Submission
 * posts timing JSON and, on code 1001, sets RESULT_OK with star count 5, learn type and learn id.
 * The activity then finishes whatever the outcome.
 */
package com.js.student.platform.base.activity.english;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.SentencesListInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.ResourceDetailResponse;
import com.js.student.platform.api.response.VideoResponse;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.ListenSentenceAdapter;
import com.js.student.platform.base.listener.SentencesOverListener;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.EnglishDialogUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.TypeFaceTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenOriginalActivity extends BaseActivity implements SentencesOverListener {

    // 标题
    private ImageView backButton;
    private TextView titleText;

    // 加载失败页面
    private RelativeLayout contentLayout;
    private View loadFailView;
    private TypeFaceTextView reloadText;

    private ListView sentenceListView;
    private ListenSentenceAdapter sentenceAdapter;

    private ImageView completeButton;
    private ProgressBar progressBar;

    private ArrayList<SentencesListInfo> sentences;
    /**
     * Keyed by sentence index from 0 to size - 1, filled with false when content loads. The loops
     * read get(i) for each i below size, so the keys must stay contiguous from 0.
     */
    private Map<Integer, Boolean> sentenceFinished;

    private String baseUrl;
    private String userToken;
    private String bookId;
    private String unitId;
    private String learnId;
    private String learnType;

    /**
     * Read from the "is_teacher_set" extra. When true, exercise_id is also read and sent with the
     * submission, and a replay resets starCount to 5.
     */
    private boolean isTeacherSet;
    private String exerciseId;

    /**
     * Server time taken from the content response headers. It is sent as total_start_time and
     * rebuilt on each replay.
     */
    private String startTimeText;

    private Calendar startCalendar;
    /**
     * Local clock time when content loaded or a replay began. buildResultJson derives total_time
     * from it, and it goes with startCalendar to DateUtils.shiftCalendarToNow for the end-time
     * text.
     */
    private Calendar endCalendar;

    private String audioUrl;

    /**
     * Taken from the DUB_STAR_COUNT extra, default 0, and shown in the finish dialog. The
     * submitted JSON always sends "5" instead.
     */
    private int starCount;

    /**
     * Becomes true once every sentence is heard. A back press then submits the result instead of
     * asking to leave.
     */
    private Boolean isCompleted = false;

    private final int defaultLevel = 1;

    private HashMap<String, String> requestParams;

    /**
     * Set in setupAdapter. The countdown handler checks it to start highlighting or show the
     * loading dialog.
     */
    private Boolean contentReady = false;
    /**
     * Set when the countdown reaches 0. setupAdapter checks it to start highlighting at once.
     */
    private Boolean countdownFinished = false;

    /**
     * what COUNTDOWN_MESSAGE_WHAT carries the countdown step in arg1, from 3 down to 0; what 1
     * means every sentence has been heard.
     */
    Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EnglishDialogUtils.COUNTDOWN_MESSAGE_WHAT: {
                    int time = msg.arg1;
                    // Steps 3, 2 and 1 each swap the countdown image.
                    if (time == 3) {
                        EnglishDialogUtils.setCountdownImage(R.drawable.cutdown3);
                    } else if (time == 2) {
                        EnglishDialogUtils.setCountdownImage(R.drawable.cutdown2);
                    } else if (time == 1) {
                        EnglishDialogUtils.setCountdownImage(R.drawable.cutdown1);
                    } else if (time == 0) {
                        // At 0 the dialog closes. If content is already adapted, highlighting
                        // starts now. Otherwise a loading dialog appears, unless the failure view
                        // is showing, and contentCallback hides it later.
                        EnglishDialogUtils.dismissCountdownDialog();
                        countdownFinished = true;
                        if (contentReady) {
                            sentenceAdapter.startHighlightTimer();
                        } else if (loadFailView.getVisibility() != View.VISIBLE) {
                            LoadingDialogUtils.showLoading(ListenOriginalActivity.this);
                        }
                    }
                    break;
                }
                case 1: {
                    // Completion switches the button image and makes a back press submit.
                    isCompleted = true;
                    completeButton.setImageResource(R.drawable.english_complete_progress_btn);
                    EnglishDialogUtils.showFinishDialog(ListenOriginalActivity.this, starCount, new EnglishDialogUtils.FinishDialogListener() {
                        @Override
                        public void onFinishPressed() {
                            submitResult();
                        }

                        @Override
                        public void onAgainPressed() {
                            if (isTeacherSet) {
                                starCount = 5;
                            }
                            isCompleted = false;
                            completeButton.setImageResource(R.drawable.english_uncomplete_progress_btn);
                            progressBar.setProgress(0);
                            // The start text is rebuilt with shiftCalendarToNow and endCalendar is
                            // reset to now, so the next total_time covers only the new round.
                            startTimeText = DateUtils.shiftCalendarToNow(endCalendar, startCalendar);
                            startCalendar = DateUtils.parseCalendar(startTimeText);
                            endCalendar = Calendar.getInstance();
                            // Every index is reset to false, so progress counts again from zero.
                            for (int i = 0; i < sentenceFinished.size(); i++) {
                                sentenceFinished.put(i, false);
                            }
                            sentenceAdapter.reset();
                            // contentReady is already true, so the countdown reaching 0 restarts
                            // highlighting directly.
                            EnglishDialogUtils.showCountdownDialog(ListenOriginalActivity.this, dialogHandler);
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views and data are set up in onContentViewSet.
        setContentView(R.layout.activity_listen_original);
    }

    @Override
    protected void onContentViewSet() {
        ScreenAdapter.adaptViewTreeDefault((RelativeLayout) findViewById(R.id.activity_listen_original));

        titleText = (TextView) findViewById(R.id.english_title_tv);
        backButton = (ImageView) findViewById(R.id.english_title_back);
        contentLayout = (RelativeLayout) findViewById(R.id.activity_listen_original_rl_alldata);
        loadFailView = findViewById(R.id.listen_original_loadfail);
        reloadText = (TypeFaceTextView) findViewById(R.id.include_english_loadfail_tv_reload);

        sentenceListView = (ListView) findViewById(R.id.activity_listen_original_lv);

        progressBar = (ProgressBar) findViewById(R.id.activity_listen_original_pb);
        progressBar.setProgress(0);
        completeButton = (ImageView) findViewById(R.id.activity_listen_original_btn_complete);

        // initData shows the countdown and starts the content request before the click listeners
        // are attached.
        initData();
        setListeners();
        setTitleText();
    }

    private void initData() {
        sentences = new ArrayList<SentencesListInfo>();
        sentenceFinished = new HashMap<Integer, Boolean>();
        baseUrl = dataService.getBaseUrl();
        userToken = dataService.getServerUuid();
        Intent intent = getIntent();
        bookId = intent.getStringExtra(AppConstants.DUB_STAR_BOOK_ID);
        unitId = intent.getStringExtra(AppConstants.DUB_STAR_UNIT_ID);
        learnType = intent.getStringExtra(AppConstants.DUB_STAR_LEARN_TYPE);
        learnId = intent.getStringExtra(AppConstants.DUB_STAR_LEARN_ID);
        starCount = intent.getIntExtra(AppConstants.DUB_STAR_COUNT, 0);
        isTeacherSet = intent.getBooleanExtra("is_teacher_set", false);
        if (isTeacherSet) {
            exerciseId = intent.getStringExtra("exercise_id");
        }
        // The countdown starts at once, alongside the request. Both must end before highlighting
        // begins.
        EnglishDialogUtils.showCountdownDialog(this, dialogHandler);
        // When offline, the failure view shows straight away. The countdown still runs, but at 0
        // it shows no loading dialog because the failure view is visible.
        if (isNetConneted) {
            loadContent();
        } else {
            showLoadFailed();
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        reloadText.setOnClickListener(this);
    }

    private void setTitleText() {
        titleText.setText("听原音");
    }

    /**
     * Builds the adapter over the loaded sentences and audio URL. For example, if the response
     * arrives after the countdown has already ended, highlighting starts here; if it arrives
     * sooner, the handler starts it at 0.
     */
    private void setupAdapter() {
        sentenceAdapter = new ListenSentenceAdapter(this, sentences, audioUrl, sentenceListView);
        sentenceListView.setAdapter(sentenceAdapter);
        contentReady = true;
        if (countdownFinished) {
            sentenceAdapter.startHighlightTimer();
        }
    }

    private void loadContent() {
        // The map is rebuilt on each call, so a reload from the failure view sends the same ids
        // again.
        requestParams = new HashMap<String, String>();
        requestParams.put(RequestKeys.SERVER_UUID, userToken);
        requestParams.put("book_id", bookId);
        requestParams.put("unit_id", unitId);
        requestParams.put("learn_type", learnType);
        requestParams.put("learn_id", learnId);
        RequestHelper.postRequest(baseUrl + "/spr/mob/stu/english/getEnglishContent", requestParams,
                52, this, contentCallback);
    }

    private void showLoadFailed() {
        contentLayout.setVisibility(View.GONE);
        loadFailView.setVisibility(View.VISIBLE);
    }

    private RequestHelper.ResponseListener contentCallback = new RequestHelper.ResponseListener() {

        @Override
        public void onFailure() {
            // Only the failure view is shown. The reload text can then call loadContent again.
            showLoadFailed();
        }

        @Override
        public void onSuccess(Object response, HeadersResponse headers) {
            if (response != null && response instanceof ResourceDetailResponse) {
                ResourceDetailResponse resourceDetail = (ResourceDetailResponse) response;
                if (resourceDetail.getCode() == 1001) {
                    startTimeText = headers.getServerTime();
                    startCalendar = DateUtils.parseCalendar(startTimeText);
                    endCalendar = Calendar.getInstance();
                    audioUrl = resourceDetail.getAudioUrl();
                    // The response list replaces sentences, and sentenceFinished gets one false
                    // entry for each index.
                    sentences = resourceDetail.getSentences();
                    for (int i = 0; i < sentences.size(); i++) {
                        sentenceFinished.put(i, false);
                    }
                    loadFailView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // The adapter is set up after the content layout is made visible.
                    setupAdapter();
                } else {
                    // For a non-1001 code the server message is shown and contentReady stays
                    // false, so the countdown end shows the loading dialog.
                    ToastUtil.showToast(ListenOriginalActivity.this, resourceDetail.getMessage());
                }
            } else {
                ToastUtil.showCommonError(ListenOriginalActivity.this);
            }
            // Hides the loading dialog that the countdown end may have shown.
            LoadingDialogUtils.hideLoading();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_english_loadfail_tv_reload:
                loadContent();
                break;
            case R.id.english_title_back:
                handleBack();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the ids, plus exercise_id for teacher-set work, together with the timing JSON.
     * RESULT_OK is set only for code 1001, but resetAndFinish runs after every response and after
     * failure, so the screen always closes.
     */
    private void submitResult() {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put(RequestKeys.SERVER_UUID, userToken);
        requestParams.put("book_id", bookId);
        requestParams.put("unit_id", unitId);
        requestParams.put("learn_id", learnId);
        requestParams.put("learn_type", learnType);
        if (isTeacherSet) {
            requestParams.put("exercise_id", exerciseId);
        }
        requestParams.put("data", buildResultJson());
        String baseUrl_r = baseUrl + "/spr/mob/stu/english/bindingAudio";
        LoadingDialogUtils.showLoading(this);
        RequestHelper.postRequest(baseUrl_r, requestParams,
                37, this, new RequestHelper.ResponseListener() {
                    @Override
                    public void onSuccess(Object response, HeadersResponse headers) {
                        Logger.logInfo("BindingAudioResponseInfo", "response:" + response);
                        if (response != null && response instanceof VideoResponse) {
                            VideoResponse videoResponse = (VideoResponse) response;
                            if (videoResponse.getCode() == 1001) {
                                Logger.logInfo("uploadWord", "文本上传成功");
                                completeButton.setEnabled(false);
                                ToastUtil.showToast(ListenOriginalActivity.this, "成绩提交成功！");
                                // The result is set before resetAndFinish so that the caller
                                // receives it on finish.
                                setSubmitResult();
                                LoadingDialogUtils.hideLoading();
                            } else {
                                ToastUtil.showToast(ListenOriginalActivity.this, "成绩提交失败！");
                                LoadingDialogUtils.hideLoading();
                            }
                        } else {
                            ToastUtil.showToast(ListenOriginalActivity.this, "成绩提交失败！");
                            LoadingDialogUtils.hideLoading();
                        }
                        // Reached on every onSuccess path, whether the submission succeeded or
                        // not.
                        resetAndFinish();
                        LoadingDialogUtils.hideLoading();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showToast(ListenOriginalActivity.this, "成绩提交失败！");
                        LoadingDialogUtils.hideLoading();
                        resetAndFinish();
                        Logger.logInfo("uploadWord", "文本上传失败");
                    }
                });
    }

    /**
     * Builds total_time, total_start_time, total_end_time and a fixed star of "5" as strings. A
     * JSONException is only printed, and whatever was put before it is still returned.
     */
    private String buildResultJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("total_time", DateUtils.millisSince(endCalendar) + "");
            jo.put("total_start_time", startTimeText);
            jo.put("total_end_time", DateUtils.shiftCalendarToNow(endCalendar, startCalendar));
            jo.put("star", "5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    @Override
    public void onListenSentencesOver(int sentencePosition) {
        int currentPostion = 0;
        sentenceFinished.put(sentencePosition, true);
        for (int i = 0; i < sentenceFinished.size(); i++) {
            if (sentenceFinished.get(i)) {
                currentPostion += 1;
            }
        }
        int progress_p = (int) ((100.0 / sentenceFinished.size()) * currentPostion);
        if ((progress_p + 1) < 100) {
            progressBar.setProgress(progress_p);
            progressBar.setSecondaryProgress(progress_p + 1);
        } else {
            progressBar.setProgress(progress_p);
            progressBar.setSecondaryProgress(0);
        }
        // Only when every entry is true is completion handled, through handler message 1 after 100
        // ms.
        if (currentPostion == sentenceFinished.size()) {
            // The finish dialog is reached through dialogHandler's what 1, 100 ms after the last
            // sentence.
            dialogHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogHandler.sendEmptyMessage(1);
                }
            }, 100);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press is routed to handleBack and consumed. Repeated key events fall
        // through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * There are three cases. When completed, the result is submitted. When content is loaded,
     * playback pauses and a confirm dialog appears. When sentenceAdapter is null because content
     * never loaded, the activity just finishes.
     */
    private void handleBack() {
        if (isCompleted) {
            submitResult();
        } else if (sentenceAdapter != null){
            sentenceAdapter.pause();
            EnglishDialogUtils.showBackDialog(this, new EnglishDialogUtils.BackDialogListener() {
                @Override
                public void onBackYesPressed() {
                    resetAndFinish();
                }

                @Override
                public void onBackNoPressed() {
                    // Playback resumes only if the round did not complete while the dialog was
                    // open.
                    if (!isCompleted) {
                        sentenceAdapter.resume();
                    }
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Calls release on sentenceAdapter, so it is reached only once content has loaded: from the
     * submission callbacks or from the back dialog.
     */
    private void resetAndFinish() {
        completeButton.setImageResource(R.drawable.english_uncomplete_progress_btn);
        progressBar.setProgress(0);
        sentenceAdapter.release();
        finish();
    }

    /**
     * learnType must be numeric text for Integer.valueOf. The star count returned is always 5.
     */
    private void setSubmitResult() {
        Intent intent = new Intent();
        intent.putExtra(AppConstants.RETURN_STAR_COUNT, 5);
        intent.putExtra(AppConstants.RETURN_LEARN_TYPE, Integer.valueOf(learnType));
        intent.putExtra(AppConstants.RETURN_LEARN_ID, learnId);
        ListenOriginalActivity.this.setResult(RESULT_OK, intent);
    }

}
