/*
 * Runs a word-pronunciation practice screen: it fetches a word list from the server, shows each
 * word with its picture in a swipeable pager, and scores the learner's spoken attempt through a
 * per-word recorder. A record tap plays the word's audio, then a start cue, then records for a
 * time set by the word's length, then plays a stop cue. The evaluator's callback stores the score,
 * lights the stars and advances the progress bar. Per-word players, recorders, scores and
 * RecordItems live in parallel lists indexed by the pager position held in currentIndex. On
 * finish, all recordings go up in one multipart request, and the returned audio ids are bound to
 * scores and timestamps in a second request before the activity sets its star result and closes.
 */
package com.js.student.platform.base.activity.english;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.AudioIdListInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.WordListInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.AudioIdListResponse;
import com.js.student.platform.api.response.ResourceDetailResponse;
import com.js.student.platform.api.response.VideoResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.ViewPagerAdapter2;
import com.js.student.platform.base.bean.RecordItem;
import com.js.student.platform.base.bean.SectionResult;
import com.js.student.platform.base.listener.MusicCompletionListener;
import com.js.student.platform.base.listener.YzsResultListener;
import com.js.student.platform.base.listener.YzsVolumeListener;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.EnglishDialogUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.MusicPlayerHelper;
import com.js.student.platform.base.utils.ScaleTransformer;
import com.js.student.platform.base.utils.SoundEffectPlayer;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.base.view.EnglishBottomView;
import com.js.student.platform.base.view.NoScrollViewPager;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 趣练单词页面
 */
public class EnglishWordSpeechActivity extends BaseActivity implements MusicCompletionListener, YzsResultListener,
        YzsVolumeListener {
    /**
     * State codes passed to setRecordState and setListenState to pick button images, animations
     * and hint text. MSG_VOLUME_CHANGED is instead the what value of the messages sent to
     * volumeHandler.
     */
    private static final int STATE_IDLE = 0x0;
    private static final int STATE_PLAYING_RECORD = 0x1;
    private static final int STATE_PREPARE_RECORD = 0x2;
    private static final int STATE_LISTENING = 0x4;
    private static final int STATE_PRESS_RECORD = 0x4;
    private static final int STATE_LISTEN_STOP = 0x5;
    private static final int MSG_VOLUME_CHANGED = 0x6;
    // UI
    private TextView titleText;
    private ImageView titleBack;// 左侧返回
    private ImageView starView1;// 星星1
    private ImageView starView2;// 星星2
    private ImageView starView3;// 星星3
    private ImageView starView4;// 星星4
    private ImageView starView5;// 星星5
    private TypeFaceTextView wordText;// 单词
    private NoScrollViewPager wordPager;// 单词与图片
    private RelativeLayout pagerRoot;// viewpager父布局
    private LinearLayout circleGroup;// 进度圆点组
    private EnglishBottomView bottomView;// 底部进度显示
    private ImageView recordButton;// 录音按钮
    private ImageView listenRecordButton;// 播放录音按钮
    private TypeFaceTextView recordHintText;// 录音提示文字
    private TypeFaceTextView listenRecordText;// 播放录音提示文字
    private RelativeLayout listenRecordGroup;// 可听录音的分组
    private TypeFaceTextView reloadText;// 重新加载
    // 正在录音的dialog
    private Dialog recordDialog;
    /**
     * Volume icon inside the recording dialog. It is reassigned each time showRecordDialog
     * inflates a new dialog, and resetVolume draws on it.
     */
    private ImageView voiceImage;

    // NoNetTip
    private RelativeLayout hasDataLayout;// 有网布局
    private LinearLayout noDataLayout;// 没网布局
    // Data
    private SoundEffectPlayer introPlayer;// 指导音
    private SoundEffectPlayer startRecordPlayer;// 开始录音音效
    private SoundEffectPlayer stopRecordPlayer;// 结束录音音效
    /**
     * Sent as total_start_time in the result JSON, and re-derived by resetSession when the learner
     * starts again.
     */
    private String startTime;// 开始答题时，服务器时间
    /**
     * serverTime and localTime are captured together when content loads and again on reset.
     * DateUtils.shiftCalendarToNow takes both to produce each later timestamp, and localTime alone
     * feeds total_time.
     */
    private Calendar serverTime;
    private Calendar localTime;
    private ArrayList<WordListInfo> words;
    /**
     * One RecordItem per word, in the same order as words. Content holds the record start time,
     * recordPath holds the end time and title holds the multipart key; buildUploadJson reads all
     * three back.
     */
    private ArrayList<RecordItem> wordResults;
    private int currentIndex = 0;// 当前单词下标
    private String currentWord;
    /**
     * recordPlayers, listenPlayers and speechEvaluators each hold one entry per word. They are
     * created in populateWords and indexed by word position.
     */
    ArrayList<MusicPlayerHelper> recordPlayers;
    ArrayList<MusicPlayerHelper> listenPlayers;
    ArrayList<VoiceRecorder> speechEvaluators;
    /**
     * Score per word. The value -1.0 marks a word not yet scored, and the checks elsewhere treat
     * only values of 0 or more as recorded.
     */
    private ArrayList<Double> scores;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    // 音量资源
    ArrayList<Integer> volumeIcons;
    /**
     * Set true once the record dialog is shown. Only after that are volume callbacks turned into
     * UI messages.
     */
    private boolean isVolumeShowing = false;
    /**
     * True while the playback animation for the learner's own recording runs, so that a record tap
     * knows it must stop it.
     */
    private boolean isListening = false;
    // Dialog
    private Dialog exitDialog;
    private Dialog resultDialog;
    private Dialog extraDialog;
    // 延时处理
    private Handler delayHandler = new Handler();
    /**
     * Pending stop-recording task, kept in a field so stopAllAudio can cancel it before it fires.
     */
    private Runnable stopRecordRunnable;
    // 为true时可停止指导音
    private boolean hasRecorded = false;
    // Data
    private String unitId;
    private String bookId;
    private String learnId;// 学习id
    private int learnType;// 学习类型
    private int starLevel;
    /**
     * Counts upload attempts that came back partly failed. With the pre-increment check, one
     * resend is made before giving up.
     */
    private int uploadRetryCount;
    // 是否是老师布置
    private boolean isTeacherSet;
    // 老师布置时需要用到的exercise_id
    private String exerciseId;
    // 根布局
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_word_speech);
        // initData writes text and visibility to views, so the view fields must already be bound
        // when it runs.
        initData();
        // Content is requested only when connected. Otherwise the reload text calls requestContent
        // later.
        if (isNetConneted) {
            hasDataLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            requestContent();
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            hasDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onContentViewSet() {
        // Binds every view field and its click handling; every other method relies on these fields
        // being set.
        rootLayout = (RelativeLayout) findViewById(R.id.act_english_word_speech_rl_root);
        // 适配根布局
        ScreenAdapter.adaptViewTreeDefault(rootLayout);
        // UI
        titleText = (TextView) findViewById(R.id.english_title_tv);
        titleBack = (ImageView) findViewById(R.id.english_title_back);
        reloadText = (TypeFaceTextView) findViewById(R.id.include_english_loadfail_tv_reload);
        hasDataLayout = (RelativeLayout) findViewById(R.id.act_english_word_speech_rl_hasdata);
        noDataLayout = (LinearLayout) findViewById(R.id.act_speech_english_no_data_include);
        starView1 = (ImageView) findViewById(R.id.act_speech_iv_star1);
        starView2 = (ImageView) findViewById(R.id.act_speech_iv_star2);
        starView3 = (ImageView) findViewById(R.id.act_speech_iv_star3);
        starView4 = (ImageView) findViewById(R.id.act_speech_iv_star4);
        starView5 = (ImageView) findViewById(R.id.act_speech_iv_star5);
        wordText = (TypeFaceTextView) findViewById(R.id.act_speech_tv_word);
        wordPager = (NoScrollViewPager) findViewById(R.id.act_speech_vp_word_img);
        pagerRoot = (RelativeLayout) findViewById(R.id.act_speech_rl_vproot);
        circleGroup = (LinearLayout) findViewById(R.id.act_speech_ll_word_circle_group);
        bottomView = (EnglishBottomView) findViewById(R.id.act_speech_ebv_bottom);
        recordButton = (ImageView) findViewById(R.id.act_speech_iv_record);
        listenRecordButton = (ImageView) findViewById(R.id.act_speech_iv_listen_record);
        recordHintText = (TypeFaceTextView) findViewById(R.id.act_speech_tv_record_text);
        listenRecordText = (TypeFaceTextView) findViewById(R.id.act_speech_tv_listen_record);
        listenRecordGroup = (RelativeLayout) findViewById(R.id.act_speech_rl_listen_record_group);
        // Listener
        titleBack.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        listenRecordButton.setOnClickListener(this);
        reloadText.setOnClickListener(this);
        // pager下的父布局
        pagerRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the pager's parent, including the margin area around the centred
                // page, are forwarded to the pager so that swipes there still change pages.
                return wordPager.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View v) {
        // Click dispatch for the back arrow, the record button, the listen-to-recording button and
        // the reload text.
        switch (v.getId()) {
            case R.id.english_title_back:
                confirmExit();
                break;
            // Replays the learner's own recording for the current word. All other audio is stopped
            // and the record button is reset before the listening animation starts.
            case R.id.act_speech_iv_listen_record:
                // 停止录音相关
                stopAllAudio();
                setRecordState(EnglishWordSpeechActivity.STATE_IDLE);
                setListenState(EnglishWordSpeechActivity.STATE_PRESS_RECORD);
                // 播放
                VoiceRecorder voiceRecorder = new VoiceRecorder();
                // A bare VoiceRecorder is used only to resolve the file path for a word id.
                // uploadAudioFiles does the same lookup, so each word's recording is found at one
                // path per word id.
                String path = voiceRecorder.getFilePath(words.get(currentIndex).getWordId());
                listenPlayers.get(currentIndex).play(path, 10, true, 0, 0);
                break;
            case R.id.act_speech_iv_record:
                // The first record tap sets hasRecorded, after which stopAllAudio is allowed to
                // cut off the intro guidance.
                if (!hasRecorded) {
                    hasRecorded = true;
                }
                // 停止全部音频
                stopAllAudio();
                // 如果正在播放录音，则停止播放动画
                if (isListening) {
                    setListenState(EnglishWordSpeechActivity.STATE_LISTEN_STOP);
                }
                // 当播放提示音时，按钮均不可点击
                recordButton.setEnabled(false);
                listenRecordButton.setEnabled(false);
                // Paging stays locked until the stop cue finishes or the evaluator reports back,
                // so currentIndex cannot change while the recording chain runs.
                wordPager.setIsPagerCanScroll(false);
                // 录音相关
                setRecordState(EnglishWordSpeechActivity.STATE_PLAYING_RECORD);
                // 播放单词音频
                String wordMedia = words.get(currentIndex).getWordAudio();
                // The word audio plays on this index's record player. Its completion arrives in
                // musicCompletion with request code 0, which starts the start cue and so the
                // recording chain.
                recordPlayers.get(currentIndex).play(wordMedia, 0, true, 0, 0);
                // 记录开始录音时间
                String startTime = DateUtils.shiftCalendarToNow(EnglishWordSpeechActivity.this.localTime,
                        EnglishWordSpeechActivity.this.serverTime);
                // This local startTime shadows the field, so the session start is left untouched.
                // The per-word start time goes into the item's content and is later sent as
                // start_time.
                wordResults.get(currentIndex).setContent(startTime);
                break;
            case R.id.include_english_loadfail_tv_reload:
                requestContent();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化数据及状态
     */
    private void initData() {
        // Reads the unit, book and learn identifiers from the launching intent. learnType defaults
        // to 1 and starLevel to 0 when absent, and exerciseId is read only for teacher-assigned
        // work.
        Intent intent = getIntent();
        unitId = intent.getStringExtra(AppConstants.PERSONAL_STAR_SPEECH_UNIT_ID);
        bookId = intent.getStringExtra(AppConstants.PERSONAL_STAR_SPEECH_BOOK_ID);
        learnId = intent.getStringExtra(AppConstants.PERSONAL_STAR_SPEECH_LEARN_ID);
        learnType = intent.getIntExtra(AppConstants.PERSONAL_STAR_SPEECH_LEARN_TYPE, 1);
        starLevel = intent.getIntExtra(AppConstants.PERSONAL_STAR_COUNT, 0);
        isTeacherSet = intent.getBooleanExtra("is_teacher_set", false);
        if (isTeacherSet) {
            exerciseId = intent.getStringExtra("exercise_id");
        }
        // Puts the UI in its idle look before any content arrives: listen group hidden, progress
        // at zero, record button idle.
        titleText.setText(getString(R.string.english_speech_title));
        recordHintText.setText(getString(R.string.english_speech_listen_english));
        listenRecordGroup.setVisibility(View.GONE);
        bottomView.setProgressValue(0);
        setRecordState(EnglishWordSpeechActivity.STATE_IDLE);
        recordPlayers = new ArrayList<>();
        listenPlayers = new ArrayList<>();
        speechEvaluators = new ArrayList<>();
        words = new ArrayList<>();
        wordResults = new ArrayList<>();
        // Three sound effects drive the recording flow: the intro guidance, the cue before
        // recording starts and the cue after it stops. Their finish callbacks carry the flow
        // onward.
        introPlayer = new SoundEffectPlayer(this, R.raw.qdgdzdsh);
        startRecordPlayer = new SoundEffectPlayer(this, R.raw.english_start_record_di);
        stopRecordPlayer = new SoundEffectPlayer(this, R.raw.english_stop_record_dang);
        introPlayer.setOnFinishListener(introCallback);
        startRecordPlayer.setOnFinishListener(startRecordCallback);
        stopRecordPlayer.setOnFinishListener(stopRecordCallback);
        scores = new ArrayList<>();
        volumeIcons = new ArrayList<>();
        // Order matters: resetVolume uses index 0 for the lowest volume band and index 6 for the
        // highest.
        volumeIcons.add(R.drawable.english_speech_record0);
        volumeIcons.add(R.drawable.english_speech_record1);
        volumeIcons.add(R.drawable.english_speech_record2);
        volumeIcons.add(R.drawable.english_speech_record3);
        volumeIcons.add(R.drawable.english_speech_record4);
        volumeIcons.add(R.drawable.english_speech_record5);
        volumeIcons.add(R.drawable.english_speech_record6);
    }

    /**
     * 获取单词列表
     */
    private void requestContent() {
        // Posts the book, unit and learn identifiers with the server uuid to fetch the word list.
        // The reload text also calls this after a failure. ContentLoadCallback hides the loading
        // dialog on every outcome.
        LoadingDialogUtils.showLoading(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
        map.put("book_id", bookId);
        map.put("unit_id", unitId);
        map.put("learn_id", learnId);
        map.put("learn_type", "" + learnType);
        ContentLoadCallback callback = new ContentLoadCallback();
        RequestHelper.postRequest(dataService.getBaseUrl() + "/spr/mob/stu/english/getEnglishContent", map,
                52, this, callback);
    }

    /**
     * Handles the word-list response. Code 1001 counts as success and starts the session, any
     * other code shows the server's message, and a null or other object type shows a generic
     * error.
     */
    private class ContentLoadCallback implements RequestHelper.ResponseListener {
        public ContentLoadCallback() {
        }

        @Override
        public void onSuccess(Object object, HeadersResponse response) {
            if (object != null && object instanceof ResourceDetailResponse) {
                ResourceDetailResponse resourceDetailResponse = (ResourceDetailResponse) object;
                int code = resourceDetailResponse.getCode();
                if (code == 1001) {
                    // 播放指导音
                    if (introPlayer != null) {
                        // The intro guidance starts as soon as content arrives and keeps playing
                        // until hasRecorded is set.
                        introPlayer.play();
                    }
                    // 服务器时间
                    startTime = response.getServerTime();
                    // The server time from the response headers and the local clock are read at
                    // the same moment, so later timestamps can be computed from this pair.
                    serverTime = DateUtils.parseCalendar(startTime);
                    localTime = Calendar.getInstance();
                    noDataLayout.setVisibility(View.GONE);
                    hasDataLayout.setVisibility(View.VISIBLE);
                    populateWords(resourceDetailResponse);
                } else {
                    ToastUtil.showToast(EnglishWordSpeechActivity.this, resourceDetailResponse.getMessage());
                }
            } else {
                ToastUtil.showCommonError(EnglishWordSpeechActivity.this);
            }
            // Reached on every onSuccess path, so the loading dialog never stays up after a
            // response.
            LoadingDialogUtils.hideLoading();
        }

        @Override
        public void onFailure() {
            // A transport failure switches to the no-data layout, whose reload text calls
            // requestContent again.
            LoadingDialogUtils.hideLoading();
            ToastUtil.showCommonError(EnglishWordSpeechActivity.this);
            noDataLayout.setVisibility(View.VISIBLE);
            hasDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 播放结束，录音通知事件
     */
    @Override
    public void musicCompletion(int index, int requestCode, int state) {
        // Code 0 comes from the word-audio players and hands off to the start cue. Code 1 comes
        // from the listen players and ends the playback animation. In populateWords, record
        // players are built with 0 and listen players with 1 as their last constructor argument.
        if (requestCode == 0) {
            startRecordPlayer.play();
        } else if (requestCode == 1) {
            setListenState(STATE_LISTEN_STOP);
        }
    }

    /**
     * 音量变化回调
     *
     * @param index
     * @param volume
     */
    @Override
    public void onYzsVolumeChange(int index, int volume) {
        Logger.logInfo("onVolume", "volume-->" + volume);
        // Volume updates are dropped until the record dialog exists, since voiceImage is only set
        // by showRecordDialog.
        if (isVolumeShowing) {
            // 发消息，更新ui
            Message message = Message.obtain();
            // Posting a Message to volumeHandler runs resetVolume on the thread that created the
            // handler. That is the main thread, because the activity's fields are initialised
            // there.
            message.what = MSG_VOLUME_CHANGED;
            message.arg1 = volume;
            volumeHandler.sendMessage(message);
        }
    }

    // 录音、录音dialog中的Handler
    Handler volumeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Returning false lets the Handler's own handleMessage run as well; the base Handler
            // does nothing with it.
            if (message.what == MSG_VOLUME_CHANGED) {
                int volume = message.arg1;
                resetVolume(volume);
            }
            return false;
        }
    });

    /**
     * 更换音量图标
     *
     * @param volume
     */
    public void resetVolume(int volume) {
        // Picks the first band whose upper bound exceeds the volume. With 7 icons each band is
        // 100/7 ≈ 14.29 wide, so a volume of 30 falls below 42.86 and shows icon index 2. A volume
        // of 100 or more matches no band and leaves the icon unchanged.
        int count = volumeIcons.size();
        for (int i = 0; i < count; i++) {
            if (volume < ((100.0 / count) * (i + 1))) {
                voiceImage.setBackgroundResource(volumeIcons.get(i));
                break;
            }
        }
    }

    /**
     * 初始化单词及viewpage资源
     *
     * @param object
     */
    private void populateWords(ResourceDetailResponse object) {
        // The server list replaces the empty list made in initData, and a null list becomes empty.
        words = object.getWords();
        if (words == null) {
            words = new ArrayList<>();
        }
        // Every word starts at -1.0, the not-yet-scored marker.
        for (int i = 0; i < words.size(); i++) {
            scores.add(-1.0);
        }
        // 显示当前单词
        currentWord = words.get(currentIndex).getWord();
        wordText.setText(currentWord);
        // 设置viewpager
        wordPager.setPageTransformer(true, new ScaleTransformer());
        ViewPagerAdapter2 adapter = new ViewPagerAdapter2(buildPageViews(words), words);
        wordPager.setAdapter(adapter);
        wordPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.act_english_vp_page_margin));
        // Keeps up to three pages on each side alive, so the neighbouring word images stay
        // inflated.
        wordPager.setOffscreenPageLimit(3);
        wordPager.addOnPageChangeListener(new WordPageListener(words));
        updateCircles(words.size(), currentIndex);
        // Builds one record player, one evaluator and one listen player per word, all sharing
        // index i, so each callback reports which word it belongs to. Each evaluator gets this
        // activity as its result listener and as its volume listener.
        for (int i = 0; i < words.size(); i++) {
            MusicPlayerHelper player = new MusicPlayerHelper(this, this, i, 0);
            player.setPlayButton(recordButton);
            recordPlayers.add(player);// recordPlayer
            String wordId = words.get(i).getWordId();
            String word = words.get(i).getWord();
            VoiceRecorder recorder = new VoiceRecorder(this, dataService.getServerUuid(), wordId, word, i, 0,
                    this, 1);
            recorder.setVolumeListener(this);
            speechEvaluators.add(recorder);
            // listenPlayer
            MusicPlayerHelper listenPlayer = new MusicPlayerHelper(this, this, i, 1);
            listenPlayer.setPlayButton(listenRecordButton);
            listenPlayers.add(listenPlayer);
        }
        // One RecordItem per word, keyed by word id. Its fields are filled during recording and
        // read by buildUploadJson.
        for (int i = 0; i < words.size(); i++) {
            RecordItem item = new RecordItem();
            item.setId(words.get(i).getWordId());
            wordResults.add(item);
        }
        // The bottom view's complete button opens the finish dialog with the incoming star level
        // and the stars just computed.
        bottomView.setAfterCompleteClick(new EnglishBottomView.CompleteClickListener() {
            @Override
            public void eventAfterBtnClick() {
                stopAllAudio();
                // 如果当前有弹出对话框则取消
                if (exitDialog != null) {
                    // Dismisses the earlier exit dialog or, when none was ever made, the earlier
                    // result dialog.
                    exitDialog.dismiss();
                } else if (resultDialog != null) {
                    resultDialog.dismiss();
                }
                // 结束答题
                resultDialog = EnglishDialogUtils.showFinishDialog(EnglishWordSpeechActivity.this, starLevel,
                        calculateStars(), new EnglishDialogUtils.FinishDialogListener() {
                            @Override
                            public void onFinishPressed() {
                                // Finishing submits every word's recording, whether the word was
                                // scored or not.
                                uploadAudioFiles();
                            }

                            @Override
                            public void onAgainPressed() {
                                // For teacher-set work, the star level shown next time becomes the
                                // stars just earned, before the session restarts.
                                if (isTeacherSet) {
                                    starLevel = calculateStars();
                                }
                                resetSession();
                            }
                        });
            }
        });
    }

    /**
     * 可左右滑动的单词图片集合
     *
     * @param list
     * @return
     */
    private ArrayList<View> buildPageViews(ArrayList<WordListInfo> list) {
        // Inflates one page per word. Each page loads its image through the shared ImageLoader,
        // with loading and fail images as placeholders, and shows a 1-based number: the third word
        // shows 3.
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_english_word_speech_list,
                    null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.item_english_speech_rl_root);
            // 适配数字及图片layout
            ScreenAdapter.adaptViewTreeDefault(layout);
            // 单词图片
            ImageView img = (ImageView) view.findViewById(R.id.item_english_speech_iv_img);
            TextView count = (TextView) view.findViewById(R.id.item_english_speech_tv_count);
            CommonUtils.displayImageSized(list.get(i).getWordImg(), img, imageLoader,
                    R.drawable.english_speech_loading, R.drawable.english_speech_loadfail);
            count.setText(String.valueOf((i + 1)));
            views.add(view);
        }
        return views;
    }

    /**
     * 更换星星图片
     *
     * @param score
     */
    private void updateStars(double score) {
        // Maps a 0–100 score to lit stars: 86–100 gives five, 76 to under 86 four, 60 to under 76
        // three, 31 to under 60 two and 0 to under 31 one. Any other value, such as the -1.0
        // unscored marker, greys all five. For example, 75.5 lights three.
        if (score >= 86 && score <= 100) {
            starView1.setBackgroundResource(R.drawable.english_mode_star);
            starView2.setBackgroundResource(R.drawable.english_mode_star);
            starView3.setBackgroundResource(R.drawable.english_mode_star);
            starView4.setBackgroundResource(R.drawable.english_mode_star);
            starView5.setBackgroundResource(R.drawable.english_mode_star);
        } else if (score >= 76 && score < 86) {
            starView1.setBackgroundResource(R.drawable.english_mode_star);
            starView2.setBackgroundResource(R.drawable.english_mode_star);
            starView3.setBackgroundResource(R.drawable.english_mode_star);
            starView4.setBackgroundResource(R.drawable.english_mode_star);
            starView5.setBackgroundResource(R.drawable.english_mode_star_gray);
        } else if (score < 76 && score >= 60) {
            starView1.setBackgroundResource(R.drawable.english_mode_star);
            starView2.setBackgroundResource(R.drawable.english_mode_star);
            starView3.setBackgroundResource(R.drawable.english_mode_star);
            starView4.setBackgroundResource(R.drawable.english_mode_star_gray);
            starView5.setBackgroundResource(R.drawable.english_mode_star_gray);
        } else if (score < 60 && score >= 31) {
            starView1.setBackgroundResource(R.drawable.english_mode_star);
            starView2.setBackgroundResource(R.drawable.english_mode_star);
            starView3.setBackgroundResource(R.drawable.english_mode_star_gray);
            starView4.setBackgroundResource(R.drawable.english_mode_star_gray);
            starView5.setBackgroundResource(R.drawable.english_mode_star_gray);
        } else if (score < 31 && score >= 0) {
            starView1.setBackgroundResource(R.drawable.english_mode_star);
            starView2.setBackgroundResource(R.drawable.english_mode_star_gray);
            starView3.setBackgroundResource(R.drawable.english_mode_star_gray);
            starView4.setBackgroundResource(R.drawable.english_mode_star_gray);
            starView5.setBackgroundResource(R.drawable.english_mode_star_gray);
        } else {
            starView1.setBackgroundResource(R.drawable.english_mode_star_gray);
            starView2.setBackgroundResource(R.drawable.english_mode_star_gray);
            starView3.setBackgroundResource(R.drawable.english_mode_star_gray);
            starView4.setBackgroundResource(R.drawable.english_mode_star_gray);
            starView5.setBackgroundResource(R.drawable.english_mode_star_gray);
        }
    }

    /**
     * 更新进度圆点
     *
     * @param length
     * @param chooseIndex
     */
    private void updateCircles(int length, int chooseIndex) {
        // Rebuilds the whole dot row on each call rather than changing one dot, and the chosen
        // index gets the selected image. Each dot is 54 scaled units square with 6 units of margin
        // on each side.
        circleGroup.removeAllViews();
        for (int i = 0; i < length; i++) {
            ImageView circle = new ImageView(this);
            if (i == chooseIndex) {
                circle.setBackgroundResource(R.drawable.english_speech_count_circle_choose);
            } else {
                circle.setBackgroundResource(R.drawable.english_speech_count_circle_unchoose);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) CommonUtils.scaleWidth(54.0F),
                    (int) CommonUtils.scaleWidth(54.0F));
            params.setMargins((int) CommonUtils.scaleWidth(6.0F), 0, (int) CommonUtils.scaleWidth(6.0F), 0);
            circle.setLayoutParams(params);
            circleGroup.addView(circle);
        }
    }

    /**
     * 页面切换回调
     */
    class WordPageListener implements ViewPager.OnPageChangeListener {
        /**
         * Holds the word list passed at construction. populateWords passes the same list the
         * activity holds.
         */
        private ArrayList<WordListInfo> words;

        public WordPageListener(ArrayList<WordListInfo> word) {
            this.words = word;
            if (word == null) {
                word = new ArrayList<>();
            }
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
        }

        /**
         * On every page change, all audio and any pending recording stop and both buttons are
         * re-enabled. Stars and the listen group are restored from the stored score, so a word
         * recorded earlier shows its stars and playback button again.
         */
        @Override
        public void onPageSelected(int position) {
            // 停止全部音频
            stopAllAudio();
            recordButton.setEnabled(true);
            listenRecordButton.setEnabled(true);
            // currentIndex is the one place the click handlers and recording callbacks take the
            // active word from.
            currentIndex = position;
            currentWord = words.get(position).getWord();
            wordText.setText(currentWord);
            double score = scores.get(position);
            updateStars(score);
            updateCircles(words.size(), position);
            if (score >= 0) {
                listenRecordGroup.setVisibility(View.VISIBLE);
            } else {
                listenRecordGroup.setVisibility(View.GONE);
            }
            setRecordState(STATE_IDLE);
            setListenState(STATE_LISTEN_STOP);
        }

    }

    /**
     * 更新录音状态
     *
     * @param state
     */
    private void setRecordState(int state) {
        // The button image is first reset to the default, so the states without their own image
        // (idle and prepare) show it.
        recordButton.setBackgroundResource(R.drawable.english_speech_btn_playing1);
        switch (state) {
            case STATE_IDLE:
                recordHintText.setText(getString(R.string.english_speech_listen_english));
                break;
            case STATE_PLAYING_RECORD:
                // The selector set here must resolve to an AnimationDrawable, because the cast on
                // the next line would throw otherwise.
                recordButton.setBackgroundResource(R.drawable.english_speech_play_record_selector);
                ((AnimationDrawable) recordButton.getBackground()).start();
                recordHintText.setText(getString(R.string.english_speech_english_playing));
                break;
            case STATE_PREPARE_RECORD:
                recordHintText.setText(getString(R.string.english_speech_prepare_record));
                break;
            // Shown while the recording dialog is up and the recorder is running.
            case STATE_PRESS_RECORD:
                recordButton.setBackgroundResource(R.drawable.english_btn_record_unpress);
                recordHintText.setText(getString(R.string.english_speech_press_record));
                break;
            default:
                break;
        }
    }

    /**
     * 播放录音动画
     *
     * @param state
     */
    private void setListenState(int state) {
        // The stop case rewinds and stops this drawable, which was fetched before the new
        // background is set. The play case fetches the background again after setting the
        // selector.
        AnimationDrawable animationDrawable = (AnimationDrawable) listenRecordButton.getBackground();
        switch (state) {
            case STATE_PRESS_RECORD:
                // isListening tells a later record tap that the playback animation must be
                // stopped.
                isListening = true;
                listenRecordButton.setBackgroundResource(R.drawable.english_listening_selector);
                animationDrawable = (AnimationDrawable) listenRecordButton.getBackground();
                listenRecordText.setText(getString(R.string.english_speech_record_listening));
                animationDrawable.start();
                break;
            case STATE_LISTEN_STOP:
                isListening = false;
                listenRecordButton.setBackgroundResource(R.drawable.english_listening_selector);
                listenRecordText.setText(getString(R.string.english_speech_listen_record));
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
                break;
            default:
                break;
        }
    }

    /**
     * 停止全部音频
     */
    private void stopAllAudio() {
        // The intro guidance is stopped only once hasRecorded is set by a record tap or an exit
        // attempt. Before that, page changes leave it playing.
        if (introPlayer != null && hasRecorded) {
            introPlayer.stop();
        }
        if (startRecordPlayer != null) {
            startRecordPlayer.stop();
        }
        if (stopRecordPlayer != null) {
            stopRecordPlayer.stop();
        }
        // Removing the pending stop task keeps it from stopping a recording or playing the stop
        // cue after the learner has moved on.
        if (delayHandler != null) {
            delayHandler.removeCallbacks(stopRecordRunnable);
        }
        // Every per-word player is released, not only the current one, and every evaluator's
        // recording is aborted.
        if (recordPlayers != null) {
            for (int i = 0; i < recordPlayers.size(); i++) {
                recordPlayers.get(i).release();
            }
        }
        if (listenPlayers != null) {
            for (int i = 0; i < listenPlayers.size(); i++) {
                listenPlayers.get(i).release();
            }
        }
        if (speechEvaluators != null) {
            for (int i = 0; i < speechEvaluators.size(); i++) {
                speechEvaluators.get(i).abortRecording();
            }
        }
    }

    /**
     * 指导音播放完成
     */
    private SoundEffectPlayer.OnFinishListener introCallback = new SoundEffectPlayer.OnFinishListener() {
        @Override
        public void onFinished() {

        }
    };

    /**
     * 开始录音音效播放完成
     */
    private SoundEffectPlayer.OnFinishListener startRecordCallback = new SoundEffectPlayer.OnFinishListener() {
        // Runs after the start cue. It sets the evaluator's target text to the word, starts
        // recording, shows the volume dialog and schedules the stop.
        @Override
        public void onFinished() {
            // 开始录音提示音播放完后开始录音
            setRecordState(STATE_PREPARE_RECORD);
            final String sentence = words.get(currentIndex).getWord();
            speechEvaluators.get(currentIndex).setSentence(sentence);
            speechEvaluators.get(currentIndex).startRecording();
            // 显示录音dialog
            showRecordDialog();
            Logger.logInfo("***************************RecordStart");
            // 根据单词长度确定录音时长
            int delay = computeRecordDelay(sentence);
            stopRecordRunnable = new Runnable() {
                @Override
                public void run() {
                    // Uses currentIndex at run time. Paging is locked during recording, so this is
                    // the word being recorded, and the stop cue's finish callback then restores
                    // the idle UI.
                    speechEvaluators.get(currentIndex).stopRecording();
                    Logger.logInfo("/////////////////////OntouchUp");
                    stopRecordPlayer.play();
                }

            };
            // The stop is scheduled rather than tied to a button, so recording length depends only
            // on the word.
            delayHandler.postDelayed(stopRecordRunnable, delay);
        }
    };

    private void showRecordDialog() {
        // Builds a non-cancelable dialog so back cannot close it mid-recording; stopRecordCallback
        // dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.half_transparent_dialog_style);
        builder.setCancelable(false);
        View view = View.inflate(this, R.layout.dialog_english_record_voice, null);
        recordDialog = builder.create();
        recordDialog.show();
        // The content view is set after show, and then the window is resized.
        recordDialog.setContentView(view);
        LinearLayout rootLayout = (LinearLayout) view.findViewById(R.id.dialog_english_record_fl_root);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);
        voiceImage = (ImageView) view.findViewById(R.id.dialog_english_record_iv_voice);
        Window window = recordDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        float scale = ScreenAdapter.getWidthScale();
        // The dialog is 300 scaled units on each side, rounded to the nearest pixel. With a width
        // scale of 1.5, 300 × 1.5 + 0.5 = 450.5 truncates to 450.
        lp.width = (int)(300.0f * scale + 0.5);
        lp.height = (int)(scale * 300.0f + 0.5);
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        // From here on, volume callbacks update voiceImage.
        isVolumeShowing = true;
        setRecordState(STATE_PRESS_RECORD);
    }

    /**
     * 停止录音音效播放完成
     */
    private SoundEffectPlayer.OnFinishListener stopRecordCallback = new SoundEffectPlayer.OnFinishListener() {
        // Runs after the stop cue: it returns the UI to idle and unlocks the buttons and paging.
        // The score arrives separately through onYzsSuccess or onYzsError.
        @Override
        public void onFinished() {
            setRecordState(STATE_IDLE);
            recordButton.setEnabled(true);
            listenRecordButton.setEnabled(true);
            wordPager.setIsPagerCanScroll(true);
            //正在录音dialog消失
            recordDialog.dismiss();
        }
    };

    /**
     * Takes the word index from the callback rather than from currentIndex. It builds a
     * SectionResult from the message and reads its score, which is stored, shown as stars and
     * copied into the word's RecordItem.
     */
    @Override
    public void onYzsSuccess(int index, int requestCode, String message) {
        Logger.logInfo(message);
        SectionResult result = new SectionResult(message);
        double score = result.getScore();
        scores.set(index, score);
        updateStars(score);
        wordResults.get(index).setScore((float) score);
        // 记录录音结束时间
        String endTime = DateUtils.shiftCalendarToNow(EnglishWordSpeechActivity.this.localTime,
                EnglishWordSpeechActivity.this.serverTime);
        // The end time is kept in the item's recordPath field, which buildUploadJson sends as
        // end_time.
        wordResults.get(index).setRecordPath(endTime);
        // Recomputes progress from all stored scores, so recording a word again does not count it
        // twice.
        updateProgress(words.size());
        listenRecordGroup.setVisibility(View.VISIBLE);
        recordButton.setEnabled(true);
        listenRecordButton.setEnabled(true);
        wordPager.setIsPagerCanScroll(true);
    }

    /**
     * Shows the evaluator's message for the error code and hides the listen group, leaving the
     * word's stored score as it was. Buttons and paging are unlocked so the learner can try again.
     */
    @Override
    public void onYzsError(int index, int requestCode, int errorCode) {
        Logger.logInfo(errorCode + "");
        String errorInfo = speechEvaluators.get(index).getErrorMessage(errorCode);
        ToastUtil.showToast(this, errorInfo);
        listenRecordGroup.setVisibility(View.GONE);
        recordButton.setEnabled(true);
        listenRecordButton.setEnabled(true);
        wordPager.setIsPagerCanScroll(true);
    }

    /**
     * 更改进度
     *
     * @param length
     */
    private void updateProgress(int length) {
        // Counts words with a score of 0 or more and scales the count to a percentage truncated to
        // int. For example, 2 of 3 words gives 100.0 / 3 × 2 ≈ 66.67, set as 66.
        int count = 0;
        for (int i = 0; i < scores.size(); i++) {
            if (scores.get(i) >= 0) {
                count++;
            }
        }
        bottomView.setProgressValue((int) (100.0 / length * count));
    }

    /**
     * 根据单词长度计算录音时长
     *
     * @param sentence
     * @return
     */
    private int computeRecordDelay(String sentence) {
        // Allows 400 ms per character with a 2000 ms floor, and a blank or null word gets the
        // floor. For example, "elephant" (8 letters) gives 3200 ms, while "cat" gives 1200, raised
        // to 2000.
        int delay = 2000;
        if (!CommonUtils.isBlankOrNull(sentence)) {
            int count = sentence.length();
            delay = 400 * count;
            if (delay < 2000) {
                delay = 2000;
            }
        }
        return delay;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back goes to confirmExit on its first key event, and returning true keeps the default
        // back handling from running for that event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmExit();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 是否退出
     */
    private void confirmExit() {
        // Marks hasRecorded so that the following stopAllAudio also stops the intro guidance.
        if (!hasRecorded) {
            hasRecorded = true;
        }
        stopAllAudio();
        if (scores == null) {
            scores = new ArrayList<>();
        }
        // When every word has a score (progress at 100), the results are uploaded at once without
        // asking. Otherwise the learner is asked whether to leave.
        if (bottomView.getProgressValue() == 100 && scores.size() != 0) {
            uploadAudioFiles();
        } else {
            // 如果当前有弹出对话框则取消
            if (exitDialog != null) {
                exitDialog.dismiss();
            } else if (resultDialog != null) {
                resultDialog.dismiss();
            }
            exitDialog = EnglishDialogUtils.showBackDialog(EnglishWordSpeechActivity.this,
                    new EnglishDialogUtils.BackDialogListener() {
                        @Override
                        public void onBackYesPressed() {
                            finish();
                        }

                        @Override
                        public void onBackNoPressed() {
                            // Choosing to stay resets both buttons to idle and unlocks paging,
                            // since stopAllAudio above cut off whatever was running.
                            setRecordState(STATE_IDLE);
                            setListenState(STATE_LISTEN_STOP);
                            recordButton.setEnabled(true);
                            listenRecordButton.setEnabled(true);
                            wordPager.setIsPagerCanScroll(true);
                        }
                    });
        }
    }

    /**
     * Averages all stored scores, unscored -1.0 entries included, rounds to a whole number and
     * maps it to stars. Lower bounds are exclusive here: an average of exactly 86 gives 4, and
     * scores of 90 and 80 average 85, also 4. With no scores the average is NaN, Math.round gives
     * 0, and the result is 1 star.
     */
    private int calculateStars() {
        int starCount;
        double sum = 0.0;
        for (int i = 0; i < scores.size(); i++) {
            sum += scores.get(i);
        }
        double score = Math.round(sum / scores.size());
        if (score > 86 && score <= 100) {
            starCount = 5;
        } else if (score > 76 && score <= 86) {
            starCount = 4;
        } else if (score > 60 && score <= 76) {
            starCount = 3;
        } else if (score > 31 && score <= 60) {
            starCount = 2;
        } else {
            starCount = 1;
        }
        return starCount;
    }

    /**
     * 上传录音音频至服务器
     */
    private void uploadAudioFiles() {
        // Sends one multipart request with every word's recording under the keys audio[0],
        // audio[1], and so on. Each RecordItem's title keeps its key so buildUploadJson can match
        // it with the audio id the server returns.
        LoadingDialogUtils.showLoading(this);
        Map<String, File> fileMap = new HashMap<String, File>();
        VoiceRecorder voiceRecorder = new VoiceRecorder();
        for (int i = 0; i < wordResults.size(); i++) {
            RecordItem item = wordResults.get(i);
            String path = voiceRecorder.getFilePath(item.getId());
            String nameKey = "audio[" + i + "]";
            item.setTitle(nameKey);
            fileMap.put(nameKey, new File(path));
        }
        RequestHelper.postMultipart(dataService.getBaseUrl() + "/spr/mob/stu/english/uploadAudio", null, fileMap,
                36, this, new RequestHelper.ResponseListener() {
                    @Override
                    public void onSuccess(Object object, HeadersResponse response) {
                        if (object != null && object instanceof AudioIdListResponse) {
                            AudioIdListResponse audioList = (AudioIdListResponse) object;
                            int code = audioList.getCode();
                            if (code == 1001) {
                                Boolean isSuccess = true;
                                ArrayList<AudioIdListInfo> list = audioList.getAudioInfos();
                                // If any entry does not report "YES", the whole upload is sent
                                // once more, all files included.
                                for (int i = 0; i < list.size(); i++) {
                                    if (!list.get(i).getIsSuccess().equals("YES")) {
                                        isSuccess = false;
                                    }
                                }
                                // If every entry succeeded, their audio ids are bound to the
                                // scores in submitBindingAudio.
                                if (isSuccess) {
                                    submitBindingAudio(list);
                                } else if (++uploadRetryCount < 2) {
                                    LoadingDialogUtils.hideLoading();
                                    uploadAudioFiles();
                                } else {
                                    // On giving up, the local recordings are deleted and the
                                    // activity closes without returnResult having run.
                                    ToastUtil.showToast(EnglishWordSpeechActivity.this, "成绩提交失败！");
                                    LoadingDialogUtils.hideLoading();
                                    cacheWordAudio();
                                    finish();
                                }
                            } else {
                                ToastUtil.showToast(EnglishWordSpeechActivity.this, "成绩提交失败！");
                                LoadingDialogUtils.hideLoading();
                                cacheWordAudio();
                                finish();
                            }
                        } else {
                            ToastUtil.showToast(EnglishWordSpeechActivity.this, "成绩提交失败！");
                            LoadingDialogUtils.hideLoading();
                            cacheWordAudio();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showToast(EnglishWordSpeechActivity.this, "成绩提交失败！");
                        LoadingDialogUtils.hideLoading();
                        cacheWordAudio();
                        finish();
                        Logger.logInfo("uploadFile", "文件上传失败");
                    }
                });
    }

    /**
     * 处理各单词的录音文件
     */
    private void cacheWordAudio() {
        // Deletes the recorded files for every word id through VoiceRecorder.deleteFiles. It runs
        // after each upload outcome and on reset.
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < words.size(); i++) {
            ids.add(words.get(i).getWordId());
        }
        VoiceRecorder voiceRecorder = new VoiceRecorder();
        voiceRecorder.deleteFiles(ids);
    }

    /**
     * 录音提交
     *
     * @param list
     */
    private void submitBindingAudio(ArrayList<AudioIdListInfo> list) {
        // Sends the same identifiers as the content request, plus exercise_id for teacher-set work
        // and the JSON built by buildUploadJson.
        LoadingDialogUtils.showLoading(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
        map.put("book_id", bookId);
        map.put("unit_id", unitId);
        map.put("learn_id", learnId);
        map.put("learn_type", "" + learnType);
        if (isTeacherSet) {
            map.put("exercise_id", exerciseId);
        }
        map.put("data", buildUploadJson(list));
        RequestHelper.postRequest(dataService.getBaseUrl() + "/spr/mob/stu/english/bindingAudio", map,
                37, this, new RequestHelper.ResponseListener() {
                    @Override
                    public void onSuccess(Object object, HeadersResponse response) {
                        Logger.logInfo("BindingAudioResponseInfo", "response:" + object);
                        if (object != null && object instanceof VideoResponse) {
                            VideoResponse videoResponse = (VideoResponse) object;
                            int code = videoResponse.getCode();
                            // On code 1001 the star result is set through returnResult before the
                            // shared steps below finish the activity.
                            if (code == 1001) {
                                Logger.logInfo("uploadWord", "文本上传成功");
                                ToastUtil.showToast(EnglishWordSpeechActivity.this, "成绩提交成功！");
                                // 返回成绩节点
                                returnResult();
                                LoadingDialogUtils.hideLoading();
                            } else {
                                ToastUtil.showToast(EnglishWordSpeechActivity.this, "成绩提交失败！");
                                LoadingDialogUtils.hideLoading();
                            }
                        } else {
                            ToastUtil.showToast(EnglishWordSpeechActivity.this, "成绩提交失败！");
                            LoadingDialogUtils.hideLoading();
                        }
                        // End procedure
                        LoadingDialogUtils.hideLoading();
                        // Every onSuccess path ends here: the recordings are deleted and the
                        // activity finishes, whether or not the bind succeeded.
                        cacheWordAudio();
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showToast(EnglishWordSpeechActivity.this, "成绩提交失败！");
                        LoadingDialogUtils.hideLoading();
                        cacheWordAudio();
                        finish();
                        Logger.logInfo("uploadWord", "文本上传失败");
                    }
                });
    }

    /**
     * 构建录音及识别结果上传的Json字符串
     *
     * @return
     */
    private String buildUploadJson(ArrayList<AudioIdListInfo> list) {
        // total_time is the milliseconds since localTime, that is, since content load or the last
        // reset. total_start_time is the session's startTime field.
        JSONObject object = new JSONObject();
        try {
            object.put("total_time", "" + DateUtils.millisSince(localTime));
            object.put("total_start_time", startTime);
            object.put("total_end_time",
                    DateUtils.shiftCalendarToNow(EnglishWordSpeechActivity.this.localTime,
                            EnglishWordSpeechActivity.this.serverTime));
            JSONArray dataArray = new JSONArray();
            // Writes one entry per word with id, number, score, start time and end time. audio_id
            // is added only when a server entry's upload key equals the item's audio[i] key.
            for (int i = 0; i < wordResults.size(); i++) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("id", wordResults.get(i).getId());
                itemObject.put("number", wordResults.get(i).getType());
                itemObject.put("score", wordResults.get(i).getScore());
                String key = wordResults.get(i).getTitle();
                for (int j = 0; j < list.size(); j++) {
                    if (CommonUtils.isEqualSafe(key, list.get(j).getUploadKey())) {
                        itemObject.put("audio_id", list.get(j).getAudioId());
                        break;
                    }
                }
                itemObject.put("start_time", wordResults.get(i).getContent());
                itemObject.put("end_time", wordResults.get(i).getRecordPath());
                dataArray.put(itemObject);
            }
            object.put("data_list", dataArray);
        } catch (JSONException e) {
            // A JSON error is only printed, and whatever part of the object was built is still
            // returned.
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 重置
     */
    private void resetSession() {
        // Restarts the practice. It clears the intro lock, deletes the recordings, marks every
        // word unscored, returns the pager to the first word and re-anchors the time pair.
        hasRecorded = false;
        cacheWordAudio();
        scores.clear();
        for (int i = 0; i < words.size(); i++) {
            scores.add(-1.0);
        }
        currentIndex = 0;
        // ViewPager reports a page change only when the item differs, so onPageSelected refreshes
        // the stars and listen group only when the learner was not already on the first word.
        wordPager.setCurrentItem(currentIndex);
        // 修改开始答题时间
        startTime = DateUtils.shiftCalendarToNow(EnglishWordSpeechActivity.this.localTime,
                EnglishWordSpeechActivity.this.serverTime);
        // The new server-time anchor is parsed from the derived start time and paired with a fresh
        // local time.
        serverTime = DateUtils.parseCalendar(startTime);
        localTime = Calendar.getInstance();
        bottomView.setProgressValue(0);
        // The intro plays again. Since hasRecorded is false, page changes will not cut it off
        // until the next record tap or exit attempt.
        introPlayer.play();
    }

    /**
     * 设置返回的成绩结果
     */
    private void returnResult() {
        // Sets the result the launching screen receives when this activity finishes: stars from
        // calculateStars plus the learn type and learn id. The caller of this method then finishes
        // the activity.
        Intent intent = new Intent();
        int stars = calculateStars();
        intent.putExtra(AppConstants.RETURN_STAR_COUNT, stars);
        intent.putExtra(AppConstants.RETURN_LEARN_TYPE, learnType);
        intent.putExtra(AppConstants.RETURN_LEARN_ID, learnId);
        setResult(Activity.RESULT_OK, intent);
    }

}
