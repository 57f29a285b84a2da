/*
 * Runs one page of a picture-book read-aloud exercise inside PictureBookSpeechActivity: it shows
 * the page image and its sentence list, plays the page audio one sentence at a time, and records
 * and scores the student after each sentence. A tap on the speech button rewinds the page and
 * calls startSection, which starts the host's player, schedules a timer for the current sentence's
 * span and highlights its row. When the timer fires, playback pauses and the state moves to
 * prepare-record. startRecording and enterScoring are public entry points for the recording step,
 * and the recorder's result or error callback stores the score, advances currentIndex and starts
 * the next sentence, until the last one unlocks paging and shows the listen group. currentIndex,
 * playState and completedCount are shared by all of these steps, and view changes go through the
 * four Handlers declared at the end.
 */
package com.js.student.platform.base.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.api.entity.ExerciseGroupInfo;
import com.js.student.platform.api.entity.ExerciseItemInfo;
import com.js.student.platform.api.entity.ScoreInfo;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.base.activity.english.PictureBookSpeechActivity;
import com.js.student.platform.base.adapter.PictureSpeechAdapter;
import com.js.student.platform.base.bean.RecordItem;
import com.js.student.platform.base.bean.SectionResult;
import com.js.student.platform.base.listener.YzsResultListener;
import com.js.student.platform.base.listener.YzsVolumeListener;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the player-prepared, recognition-result and volume listeners; the recorders built in
 * initData report back to this fragment through onYzsSuccess, onYzsError and onYzsVolumeChange.
 */
public class PictureBookSectionFragment2 extends BaseFragment implements MediaPlayer.OnPreparedListener, YzsResultListener, YzsVolumeListener {
	/**
	 * Page group read from the arguments; its group name is used as the image path and its items
	 * are the sentences.
	 */
	private ExerciseGroupInfo sectionInfo;
	    /**
	     * Sentence rows, also handed to the adapter; each row's level, status and score decide how
	     * it is drawn, and index i matches recorders and scores.
	     */
	    private ArrayList<ExerciseItemInfo> items;
	    /**
	     * Told about a tap on the listen-record button after the button switches to its recording
	     * look; may be null.
	     */
	    private RecordClickListener recordClickListener;
	    private ImageView listenRecordButton;

	    /**
	     * Callback for the listen-record button.
	     */
	    public interface RecordClickListener {
	        void onRecordClick();
	    }

	    /**
	     * Hidden at start and shown once the last sentence has a result; a tap on the speech
	     * button while it is visible stops the host's listen playback and hides it again.
	     */
	    private RelativeLayout listenGroup;
	    private TextView listenRecordText;

	    /**
	     * Host activity, cast in initData; it owns the media player, warning tones, progress and
	     * the paging lock.
	     */
	    private PictureBookSpeechActivity speechActivity;
	    /**
	     * One RecordItem per sentence, keyed by item path and filled with a start stamp, score and
	     * record path; returned by getScores.
	     */
	    private ArrayList<RecordItem> scores;

	    private TextView pageIndexView;
	    private ImageView imageView;
	    private TextView changeContentView;
	    private ListView listView;
	    private ImageView speechButton;
	    private TextView speechStatusView;

	    private com.js.student.platform.base.adapter.PictureSpeechAdapter adapter;
	    private ArrayList<VoiceRecorder> recorders;
	    private ArrayList<Integer> recordIconIds;

	    /**
	     * True while rows show status 1; flipped by the change-content button.
	     */
	    private boolean showingOriginal;
	    /**
	     * Set by the first play; after that a play tap also calls the host's setProgress.
	     */
	    private boolean hasPlayedOnce;

	    /**
	     * One of the STATE_ values; a speech tap overwrites it with the host player's state.
	     */
	    private int playState;
	    /**
	     * Sentences with a result in the current pass, success or error; zeroed by resetSection
	     * and compared with items.size() in onMediaFinished.
	     */
	    private int completedCount;
	    /**
	     * Sentence being played or recorded; indexes items, recorders and scores alike.
	     */
	    private int currentIndex;

	    /**
	     * One-shot timer per sentence, made by startTimer and released by cancelTimer.
	     */
	    private Timer playTimer;
	    private TimerTask playTimerTask;

	    /**
	     * Parsed in initData from the frame info; both Calendars are passed to
	     * DateUtils.formatTime for every time stamp written to scores.
	     */
	    private Calendar startTime;
	    private Calendar endTime;

	    /**
	     * Rebuilt on each startRecording and dismissed by enterScoring, by a result and by
	     * resetSection.
	     */
	    private Dialog recordDialog;

	    /**
	     * Icon inside the current record dialog that updateVolumeIcon redraws.
	     */
	    private ImageView voiceIcon;

	    /**
	     * Last code sent to iconHandler, IMG_CLICK_RECORD or RECORD_ICON_FALSE.
	     */
	    private int recordIconState;

	    /**
	     * Page label built in initData.
	     */
	    private String pageIndexText;

	    /**
	     * Frame info from the arguments; initData reads its time strings and counts,
	     * onMediaFinished its correct count.
	     */
	    private ScoreInfo frameInfo;

	    private Runnable pendingRunnable;

	    private ImageLoader imageLoader = ImageLoader.getInstance();

	    /**
	     * Sets starting state without touching views; playState stays LOADING until onPrepared,
	     * and listeningVolume is set here because its declaration has no initializer.
	     */
	    public PictureBookSectionFragment2() {
	        this.showingOriginal = true;
	        this.hasPlayedOnce = false;
	        this.playState = STATE_LOADING;
	        this.completedCount = NULL;
	        this.currentIndex = NULL;
	        this.listeningVolume = false;
	        this.recordIconState = RECORD_ICON_FALSE;
	    }

	    /**
	     * Only inflates the layout; view lookup and data setup happen in initView.
	     */
	    @Override
	    public View onCreateView(LayoutInflater inflater,
	            ViewGroup container,
	            Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.fragment_picture_speech_section, container, false);
	        return view;
	    }

	    /**
	     * Fills the two argument keys that initData reads back; both values must be non-null,
	     * since initData calls methods on them straight away.
	     */
	    public static PictureBookSectionFragment2 newInstance(ExerciseGroupInfo sectionInfo, ScoreInfo actToFrInfo) {
	        PictureBookSectionFragment2 fragment = new PictureBookSectionFragment2();
	        Bundle bundle = new Bundle();
	        bundle.putSerializable("sectionInfo", sectionInfo);
	        bundle.putSerializable("actToFrInfo", actToFrInfo);
	        fragment.setArguments(bundle);
	        return fragment;
	    }

	    /**
	     * initData runs first because the page label, sectionInfo and items it fills are used by
	     * the view setup below.
	     */
	    @Override
	    protected void initView(View view) {
	        // 初始化数据
	        initData();

	        // 屏幕适配
	        ScreenAdapter.adaptViewTreeDefault((RelativeLayout) view.findViewById(R.id.rl_fr_picture_speech_root));

	        // 初始化控件
	        this.pageIndexView = (TextView) view.findViewById(R.id.tv_fr_picture_speech_page_index);
	        this.imageView = (ImageView) view.findViewById(R.id.iv_fr_picture_speech_img);
	        this.changeContentView = (TextView) view.findViewById(R.id.tv_fr_picture_speech_change_content);
	        this.listView = (ListView) view.findViewById(R.id.lv_fr_picture_speech_content);
	        this.speechButton = (ImageView) view.findViewById(R.id.iv_fr_picture_speech_speech);
	        this.speechStatusView = (TextView) view.findViewById(R.id.tv_fr_picture_speech_speech);
	        this.listenGroup = (RelativeLayout) view.findViewById(R.id.rl_fr_picture_speech_listen_group);
	        listenGroup.setVisibility(View.GONE);
	        this.listenRecordButton = (ImageView) view.findViewById(R.id.iv_fr_picture_speech_listen_record);
	        this.listenRecordText = (TextView) view.findViewById(R.id.tv_fr_picture_speech_listen_record);

	        // A blank or null label is shown as an empty one.
	        if (CommonUtils.isBlankOrNull(pageIndexText)) {
	            pageIndexText = "";
	        }
	        this.pageIndexView.setText(pageIndexText);
	        // The group name serves as the image path; a blank path hides the image instead of
	        // loading it.
	        String path = this.sectionInfo.getGroupName();
	        if (CommonUtils.isBlankOrNull(path)) {
	            this.imageView.setVisibility(View.GONE);
	        } else {
	            this.imageView.setVisibility(View.VISIBLE);
	            CommonUtils.displayImage(path, this.imageView, imageLoader, R.drawable.picture_loading);
	        }

	        // Any item with a non-blank summary makes the toggle visible; with none, its
	        // visibility stays as the layout sets it.
	        for (int i = NULL; i < this.items.size(); i++) {
	            if (!CommonUtils.isBlankOrNull(this.items.get(i).getSummary())) {
	                changeContentView.setVisibility(View.VISIBLE);
	            }
	        }

	        this.changeContentView.setText("查看译文");
	        this.changeContentView.setOnClickListener(this);
	        this.speechButton.setOnClickListener(this);
	        
	        listenRecordButton.setOnClickListener(this);

	        // The adapter gets the items list itself, so level and score changes made here show
	        // after notifyDataSetChanged; it is also given scoreHandler.
	        this.adapter = new PictureSpeechAdapter(getActivity(), this.items);
	        this.listView.setAdapter(this.adapter);

	        adapter.setHandler(scoreHandler);
	    }

	   
	 
	    /**
	     * Builds per-sentence state from the arguments; items, recorders and scores come from the
	     * same list, so index i names the same sentence in all three. A null item list becomes
	     * empty, which leaves all three empty.
	     */
	    private void initData() {
	        // 初始化数据
	        Bundle bundle = getArguments();
	        this.sectionInfo = (ExerciseGroupInfo) bundle.getSerializable("sectionInfo");
	        this.items = this.sectionInfo.getItems();
	        if (this.items == null) {
	            this.items = new ArrayList<ExerciseItemInfo>();
	        }

	        // The frame info's grade and comment strings become the two Calendars, and its correct
	        // and total counts form the label: 3 and 10 give "< 3/10 >".
	        this.frameInfo = (ScoreInfo) bundle.getSerializable("actToFrInfo");
	        String startTimeStr = this.frameInfo.getGrade();
	        String endTimeStr = this.frameInfo.getComment();

	        this.startTime = DateUtils.parseCalendar(startTimeStr);
	        this.endTime = DateUtils.parseCalendar(endTimeStr);
	        int queIndex = this.frameInfo.getCorrectCount();
	        int que = this.frameInfo.getTotalCount();

	        this.pageIndexText = new StringBuffer().append("< ").append(queIndex).append("/").append(que).append(" >")
	                .toString();

	        this.recorders = new ArrayList<VoiceRecorder>();

	        // One recorder per sentence, given the item path and name and its index i; this
	        // fragment receives both its results and its volume.
	        for (int i = NULL; i < items.size(); i++) {
	            String language = items.get(i).getPath();
	            String audioName = items.get(i).getName();

	            VoiceRecorder recoder = new VoiceRecorder(getActivity(), this.dataService.getServerUuid(), language, audioName,
	                    i, 0, this, 1);
	            recoder.setVolumeListener(this);

	            this.recorders.add(recoder);
	        }

	        // Seven icons; updateVolumeIcon picks one by splitting the 0 to 100 volume into as
	        // many equal bands, in this index order.
	        this.recordIconIds = new ArrayList<Integer>();
	        recordIconIds.add(R.drawable.english_speech_record0);
	        recordIconIds.add(R.drawable.english_speech_record1);
	        recordIconIds.add(R.drawable.english_speech_record2);
	        recordIconIds.add(R.drawable.english_speech_record3);
	        recordIconIds.add(R.drawable.english_speech_record4);
	        recordIconIds.add(R.drawable.english_speech_record5);
	        recordIconIds.add(R.drawable.english_speech_record6);

	        // The cast requires the host to be a PictureBookSpeechActivity.
	        this.speechActivity = (PictureBookSpeechActivity) getActivity();
	        this.scores = new ArrayList<RecordItem>();
	        // 初始化评分集合
	        for (int i = NULL; i < items.size(); i++) {
	            // The id is the item path, so entries in getScores can be matched to sentences.
	            RecordItem recordItem = new RecordItem();
	            recordItem.setId(items.get(i).getPath());
	            this.scores.add(recordItem);
	        }
	    }

	    @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	            // Status 2 is written to every row for the translation view and 1 for the
	            // original, and the button text names the other view.
	            case R.id.tv_fr_picture_speech_change_content:
	                // 如果当前显示原文，点击显示译文，反之同理！
	                if (showingOriginal) {
	                    // 切换到译文模式
	                    setTranslationMode(2, "查看原文");
	                    this.showingOriginal = false;
	                } else {
	                    // 切换到原文模式
	                    setTranslationMode(1, "查看译文");
	                    this.showingOriginal = true;
	                }
	                break;
	            case R.id.iv_fr_picture_speech_speech:
	                // The host player's state wins over the local value, so a tap only toasts
	                // until the host reports ready.
	                this.playState = speechActivity.getmMpCurrectState();
	                switch (playState) {
	                    case STATE_ERROR:
	                        // 获取音频资源错误
	                        ToastUtil.showToast(getActivity(), "未获取到音频资源，请重试!");
	                        break;
	                    case STATE_LOADING:
	                        // 正在加载音频
	                        ToastUtil.showToast(getActivity(), "正在加载音频...");
	                        break;
	                    case STATE_READY:
	                        // A tap during listen playback stops it and hides the group before
	                        // replaying.
	                        if (this.listenGroup.getVisibility() == View.VISIBLE) {
	                            speechActivity.stopListenRecord(false);
	                            this.listenGroup.setVisibility(View.GONE);
	                        }
	                        // Paging stays locked for the whole run; only the last result or
	                        // resetSection(false) unlocks it.
	                        speechActivity.setVpCanScroll(false);
	                        speechActivity.stopWarnTone();
	                        // Both branches replay from the first sentence; only taps after the
	                        // first also call setProgress.
	                        if (hasPlayedOnce) {
	                            // 重新播放
	                            replaySection();
	                            speechActivity.setProgress();
	                        } else {
	                            replaySection();
	                            hasPlayedOnce = true;
	                        }
	                        break;
	                    default:
	                        break;
	                }
	                break;
	            case R.id.iv_fr_picture_speech_listen_record:
	                // Switches the listen-record button to its animated, disabled look before the
	                // listener runs.
	                setRecordIconState(IMG_CLICK_RECORD);
	                
	                if (recordClickListener != null) {
	                    recordClickListener.onRecordClick();
	                }
	                break;
	        }
	    }

	    /**
	     * Writes one status to every row and redraws; onClick uses 1 for the original and 2 for
	     * the translation.
	     */
	    private void setTranslationMode(int status, String buttonText) {
	        for (int i = NULL; i < items.size(); i++) {
	            items.get(i).setStatus(status);
	        }
	        adapter.setItems(items);
	        adapter.notifyDataSetChanged();
	        this.changeContentView.setText(buttonText);
	    }

	    @Override
	    public void onPrepared(MediaPlayer mp) {
	        // Marks the player ready and posts the state so the button text follows.
	        this.playState = STATE_READY;
	        stateHandler.sendEmptyMessage(this.playState);
	    }

	    /**
	     * 解析时间
	     * 将类似00:02.159这样格式的时间字符串解析成对应的毫秒数
	     * 
	     * @param time
	     *            时间字符串
	     * @return 解析出来的毫秒数
	     */
	    public int parseTimeToMillis(String time) {
	        // Returns 0 for null or when either part fails to parse. Example: "01:02.5" gives 1 ×
	        // 1000 × 60 = 60000 plus 2.5 × 1000 = 2500, so 62500.
	        int millis = NULL;
	        if (time != null) {
	            try {
	                String[] times = time.split(":");
	                // 分钟换算成毫秒
	                int minuteMillis = Integer.parseInt(times[NULL]) * SECOND * MINUTE;
	                // 秒数换算成毫秒
	                millis = (int) (Float.valueOf(times[1]) * 1000) + minuteMillis;
	            } catch (NumberFormatException e) {
	                e.printStackTrace();
	            }
	        }
	        return millis;
	    }

	    /**
	     * 开始计时
	     */
	    private void startTimer() {
	        // The item's icon and url strings hold the sentence's start and end in the audio, and
	        // playback runs for the difference: "00:01.000" to "00:04.500" gives 3500 ms.
	        // Timer.schedule rejects a negative delay, so an end must not come before its start.
	        int startTime = this.parseTimeToMillis(this.items.get(this.currentIndex).getIcon());
	        int endTime = this.parseTimeToMillis(this.items.get(this.currentIndex).getUrl());
	        int during = endTime - startTime;

	        // The value is the current server time, worked out from the frame's server and local
	        // times. It is this item's start time; onYzsSuccess and onYzsError write the time again
	        // as the record path, which is sent as the item's end time.
	        String recordFilePath = DateUtils.formatTime(this.startTime, this.endTime);
	        scores.get(currentIndex).setContent(recordFilePath);

	        // The task runs once on the Timer's own thread; for the last sentence it stops the
	        // player instead of pausing it.
	        playTimer = new Timer();
	        playTimerTask = new TimerTask() {
	            @Override
	            public void run() {
	                if (currentIndex != items.size() - 1) {
	                    // 中间题目
	                    pauseSection(false);
	                } else {
	                    // 最后一道题目
	                    pauseSection(true);
	                }
	            }
	        };
	        playTimer.schedule(playTimerTask, during);
	    }

	    /**
	     * 取消计时
	     */
	    private void cancelTimer() {
	        // Both fields are nulled, so a second call does nothing; Timer.cancel also ends the
	        // timer's thread.
	        if (playTimer != null) {
	            playTimer.cancel();
	            playTimer = null;
	        }
	        if (playTimerTask != null) {
	            playTimerTask.cancel();
	            playTimerTask = null;
	        }
	    }

	    /**
	     * 开始录音并显示录音对话框
	     */
	    public void startRecording() {
	        // Requires currentIndex to point at a sentence; level 3 marks its row as being
	        // recorded.
	        this.playState = STATE_PRESS_RECORD;
	        this.stateHandler.sendEmptyMessage(this.playState);
	        this.items.get(currentIndex).setLevel(3);
	        this.adapter.notifyDataSetChanged();
	        // The sentence text is set on the recorder and also sizes the auto-stop delay: 25
	        // characters give 5000 ms, 6 give the 2000 ms floor.
	        String text = this.items.get(currentIndex).getName();
	        this.recorders.get(currentIndex).setSentence(text);

	        this.recorders.get(currentIndex).startRecording();
	        // Shown after recording starts; it also switches on volume forwarding.
	        showRecordDialog();
	        // Message 8 ends the recording after 200 ms a character, at least 2 s (as a sentence in
	        // SelectReadAdapter).
	        scoreHandler.sendEmptyMessageDelayed(8, Math.max(2000, text.length() * 200));
	    }

	    /**
	     * 进入评分状态并关闭录音对话框
	     */
	    public void enterScoring() {
	        // Needs the dialog from an earlier startRecording, since recordDialog is dismissed
	        // with no null check.
	        this.playState = STATE_SCORING;
	        this.stateHandler.sendEmptyMessage(this.playState);
	        recordDialog.dismiss();
	    }

	    /**
	     * 开始播放
	     */
	    private void startSection() {
	        // Every sentence passes through here: back enabled, PLAYING posted, host player
	        // started and the timer set for currentIndex, then the list highlight.
	        this.speechActivity.setBackEnable(true);

	        this.playState = STATE_PLAYING;
	        this.stateHandler.sendEmptyMessage(this.playState);

	        // 播放音频
	        speechActivity.startMediaPlayer();
	        // 开始倒计时
	        startTimer();
	        // listHandler marks earlier rows 0, the current one 2 and later ones 1, then scrolls
	        // to it.
	        Message message = Message.obtain();
	        message.what = MSG_HIGHLIGHT_CURRENT;
	        listHandler.sendMessage(message);
	    }

	    /**
	     * 暂停播放
	     * 
	     * @param isLastQue
	     */
	    private void pauseSection(boolean isLastQue) {
	        // The one-shot timer has fired, so it is released before the next startTimer creates a
	        // new one.
	        cancelTimer();
	        if (isLastQue) {
	            speechActivity.stopMediaPlayer();
	        } else {
	            speechActivity.pauseMediaPlayer();
	        }
	        // The start-record warning plays, and posting PREPARE_RECORD makes stateHandler
	        // disable back.
	        speechActivity.startStartRecordWarning();
	        this.playState = STATE_PREPARE_RECORD;
	        this.stateHandler.sendEmptyMessage(this.playState);
	    }

	    /**************** 开始绘制录音小波浪的代码 **********************************/
	    private static final int MSG_RESET_LIST = 2;
	    /**
	     * What codes for listHandler; MSG_SHOW_REREAD, MSG_REREAD_AT and MSG_REREAD_LAST are sent
	     * only by sendListMessage and updateListenGroup.
	     */
	    private static final int MSG_FINISH_LIST = 3;
	    private static final int MSG_SHOW_REREAD = 4;
	    private static final int MSG_REREAD_AT = 5;
	    private static final int MSG_REREAD_LAST = 6;

	    private static final int MSG_HIGHLIGHT_CURRENT = 1;
	    private static final int MSG_VOLUME = 10;

	    // 开始监听音量变化
	    private boolean listeningVolume;

	    /**
	     * Moves volume updates onto this handler's looper; returning false lets the Handler's own
	     * handleMessage run afterwards, which does nothing by default.
	     */
	    Handler volumeHandler = new Handler(new Handler.Callback() {
	        @Override
	        public boolean handleMessage(Message msg) {
	            switch (msg.what) {
	                case MSG_VOLUME:
	                    // update the volume view here
	                    int volume = msg.arg1;
	                    updateVolumeIcon(volume);
	                    break;
	            }
	            return false;
	        }
	    });

	    @Override
	    public void onYzsVolumeChange(int freq, int volume) {
	        // Volume changes are dropped until showRecordDialog has set voiceIcon and turned this
	        // flag on.
	        if (listeningVolume) {
	            Message msg = Message.obtain();
	            msg.what = MSG_VOLUME;
	            msg.arg1 = volume;
	            volumeHandler.sendMessage(msg);
	        }
	    }

	    private Handler mainHandler = new Handler();

	    /**
	     * With 7 icons each band is 100/7 ≈ 14.29 wide: volume 30 fails 14.29 and 28.57 and takes
	     * index 2 at 42.86. A volume of 100 or more matches no band and leaves the icon unchanged.
	     */
	    public void updateVolumeIcon(int volume) {
	        // 按音量所在的分段选择对应的图标
	        int total = recordIconIds.size();
	        for (int i = NULL; i < total; i++) {
	            if (volume < 100 / (double) total * (i + 1)) {
	                this.voiceIcon.setBackgroundResource(recordIconIds.get(i));
	                return;
	            }
	        }
	    }

	    /**************** 结束绘制录音小波浪的代码 **********************************/

	    @Override
	    public void onYzsSuccess(int type, int level, String json) {
	        // The raw score goes into scores and its 1 to 5 form onto the row; updateScore must
	        // run before currentIndex advances.
	        SectionResult result = new SectionResult(json);
	        double score = result.getScore();
	        updateScore(score);

	        scores.get(currentIndex).setScore(((float) score));
	        String recordFilePath = DateUtils.formatTime(this.startTime, this.endTime);
	        scores.get(currentIndex).setRecordPath(recordFilePath);

	        // Counts errors too, so onMediaFinished can tell whether every sentence has a result.
	        this.completedCount++;

	        if (recordDialog != null && recordDialog.isShowing()) {
	            recordDialog.dismiss();
	        }

	        // After the last sentence the page is done: speech button enabled, last row marked
	        // finished, READY posted, paging and back unlocked and the listen group shown.
	        // Otherwise the next sentence plays straight away.
	        if (currentIndex == this.items.size() - 1) {
	            this.speechButton.setEnabled(true);
	            listHandler.sendEmptyMessage(MSG_FINISH_LIST);

	            this.playState = STATE_READY;
	            this.stateHandler.sendEmptyMessage(this.playState);

	            speechActivity.setVpCanScroll(true);
	            speechActivity.setBackEnable(true);

	            listenGroup.setVisibility(View.VISIBLE);
	        } else {
	            // 播放下一句
	            this.currentIndex++;
	            startSection();
	        }

	        // Progress is updated after every result, last or not.
	        speechActivity.setProgress();
	    }

	    @Override
	    public void onYzsError(int type, int level, int errorCode) {
	        // An error counts as a result of 0: the recorder's message is toasted, the raw score
	        // is 0 and the row gets 1 star, then the page finishes or moves on just as in
	        // onYzsSuccess.
	        VoiceRecorder rec = recorders.get(type);
	        String message = VoiceRecorder.getErrorMessage(errorCode);
	        ToastUtil.showToast(getActivity(), message);

	        scores.get(currentIndex).setScore(0);
	        String recordFilePath = DateUtils.formatTime(this.startTime, this.endTime);
	        scores.get(currentIndex).setRecordPath(recordFilePath);

	        this.completedCount++;

	        if (recordDialog != null && recordDialog.isShowing()) {
	            recordDialog.dismiss();
	        }

	        if (currentIndex == this.items.size() - 1) {
	            updateScore(0);
	            this.speechButton.setEnabled(true);
	            listHandler.sendEmptyMessage(MSG_FINISH_LIST);

	            this.playState = STATE_READY;
	            this.stateHandler.sendEmptyMessage(this.playState);

	            speechActivity.setVpCanScroll(true);
	            speechActivity.setBackEnable(true);

	            listenGroup.setVisibility(View.VISIBLE);
	        } else {
	            updateScore(0);
	            this.currentIndex++;
	             startSection();
	        }

	        speechActivity.setProgress();
	    }

	    public void stopAll() {
	        // recorders is null until initData runs.
	        if (this.recorders != null) {
	            for (int i = NULL; i < this.recorders.size(); i++) {
	                this.recorders.get(i).abortRecording();
	            }
	        }
	        // Aborts every recorder and drops the pending timer and stop. Called from onDestroyView so
	        // that no timer fires into views that are gone.
	        cancelTimer();
	        scoreHandler.removeMessages(8);
	    }

	    /**
	     * 获取到评分之后更新评分
	     * 
	     * @param score
	     */
	    private void updateScore(double score) {
	        // Maps a 0 to 100 score to stars: 86 to 100 gives 5, 76 to below 86 gives 4, 60 to
	        // below 76 gives 3, 31 to below 60 gives 2, and anything else, negative or above 100
	        // included, gives 1. Example: 80 gives 4.
	        if (score >= 86 && score <= 100) {
	            items.get(currentIndex).setScore(5);
	        } else if (score >= 76 && score < 86) {
	            items.get(currentIndex).setScore(4);
	        } else if (score < 76 && score >= 60) {
	            items.get(currentIndex).setScore(3);
	        } else if (score < 60 && score >= 31) {
	            items.get(currentIndex).setScore(2);
	        } else {
	            if (score < 31 && score >= 0) {
	                items.get(currentIndex).setScore(1);
	            } else {
	                items.get(currentIndex).setScore(1);
	            }
	        }
	        adapter.notifyDataSetChanged();
	    }

	    private void showRecordDialog() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.half_transparent_dialog_style);
	        // Not cancelable, so only code dismisses it.
	        builder.setCancelable(false);

	        View view = View.inflate(getActivity(), R.layout.dialog_english_record_voice, null);
	        recordDialog = builder.create();
	        recordDialog.show();
	        recordDialog.setContentView(view);
	        ScreenAdapter.adaptViewTreeDefault((LinearLayout) view
	                .findViewById(R.id.dialog_english_record_fl_root));
	        this.voiceIcon = (ImageView) view.findViewById(R.id.dialog_english_record_iv_voice);

	        // 按屏幕缩放比例设置对话框大小
	        Window dialogWindow = recordDialog.getWindow();
	        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	        float scale = ScreenAdapter.getWidthScale();
	        // The dialog is 300 units square scaled by screen width and rounded: a scale of 1.5
	        // gives (int)(450 + 0.5) = 450 px.
	        lp.width = (int) (300 * scale + 0.5);
	        lp.height = (int) (300 * scale + 0.5);
	        lp.alpha = 1.0f; // 透明度设置，0.0f 完全透明，1.0f 完全不透明
	        dialogWindow.setAttributes(lp);

	        this.listeningVolume = true;
	    }

	    /**
	     * 播放
	     */
	    private void replaySection() {
	        // resetSection(true) rewinds to the first sentence and disables the speech button; the
	        // last result enables it again.
	        resetSection(true);
	        startSection();
	    }

	    @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	        // Aborts recorders and drops the timer and the pending auto-stop once the views are
	        // gone.
	        stopAll();

	    }

	    /**
	     * Number of sentences with a result in the current pass.
	     */
	    public int getCompletedCount() {
	        return this.completedCount;
	    }

	    public void onMediaFinished(boolean stopped) {
	        // A stopped player resets the page for re-recording without recreating the player.
	        if (stopped) {
	            resetSection(false);
	        } else {
	            // A natural end of playback before every item is scored re-creates the player for
	            // this page and rewinds the section. The player is given getCorrectCount() − 1,
	            // while the page label shows getCorrectCount() unchanged.
	            if (this.completedCount != items.size()) {
	                this.speechActivity.initMediaPlayer(this.frameInfo.getCorrectCount() - 1);
	                resetSection(false);
	            }
	        }
	    }

	    public void resetSection(boolean actIsRestart) {
	        // Rewinds to sentence 0 and READY; the state is posted only once speechButton exists,
	        // since stateHandler writes to the views.
	        this.currentIndex = NULL;

	        this.playState = STATE_READY;
	        if (this.speechButton != null) {
	            this.stateHandler.sendEmptyMessage(this.playState);
	        }

	        // true starts a replay with the button locked; false goes back to the re-record view
	        // with the list reset and paging and back unlocked.
	        if (actIsRestart) {
	            // 重新播放
	            // 禁用界面发声按钮,声音播放完毕后，开放播放按钮
	            this.speechButton.setEnabled(false);
	        } else {
	            // 重新录音
	            listHandler.sendEmptyMessage(MSG_RESET_LIST);
	            this.speechButton.setEnabled(true);

	            speechActivity.setVpCanScroll(true);
	            speechActivity.setBackEnable(true);
	        }

	        // Results already stored in scores are kept; only the count restarts.
	        this.completedCount = NULL;
	        if (recordDialog != null && recordDialog.isShowing()) {
	            recordDialog.dismiss();
	        }
	    }

	    /**
	     * 获取评分结果
	     * 
	     * @return
	     */
	    public ArrayList<RecordItem> getScores() {
	        // 返回评分的实体类集合对象
	        return this.scores;
	    }

	    /**
	     * Stores a state, for instance one reported by the host, and posts it for stateHandler to
	     * show.
	     */
	    public void setPlayState(int playState) {
	        this.playState = playState;
	        if (stateHandler != null) {
	            stateHandler.sendEmptyMessage(this.playState);
	        }
	    }

	    /**
	     * stateHandler changes text only for LOADING up to SCORING; ERROR, HIDDEN, DONE and
	     * RESTART just reset the button image.
	     */
	    public static final int STATE_ERROR = -2;
	    public static final int STATE_LOADING = -1;
	    public static final int STATE_READY = 0;
	    public static final int STATE_PLAYING = 1;
	    public static final int STATE_PREPARE_RECORD = 2;
	    public static final int STATE_PRESS_RECORD = 3;
	    public static final int STATE_SCORING = 4;
	    public static final int STATE_HIDDEN = 8;
	    public static final int STATE_DONE = 5;
	    public static final int STATE_RESTART = 6;

	    /**
	     * Zero, used as the first index and the cleared score.
	     */
	    private static final int NULL = 0;
	    /**
	     * The two codes iconHandler handles.
	     */
	    private static final int RECORD_ICON_FALSE = 0x0006;
	    private static final int IMG_CLICK_RECORD = 0x0005;

	    /**
	     * Multiplied together they give 60000 ms per minute in parseTimeToMillis.
	     */
	    private static final int SECOND = 1000;
	    private static final int MINUTE = 60;

	    /**
	     * Built with the no-argument Handler constructor, so it runs on the looper of the thread
	     * that creates the fragment. Each message first resets the speech button image; PLAYING
	     * then swaps in the animated selector and starts it, and PRESS_RECORD shows the record
	     * image.
	     */
	    private Handler stateHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            speechButton.setBackgroundResource(R.drawable.english_speech_btn_playing1);
	            switch (msg.what) {
	                case STATE_LOADING:
	                    speechStatusView.setText(getActivity().getString(R.string.picture_speech_english_loading));
	                    break;
	                case STATE_READY:
	                    speechStatusView.setText(speechActivity.getString(R.string.picture_speech_listen_english));
	                    break;
	                case STATE_PLAYING:
	                    speechStatusView.setText(getActivity().getString(R.string.picture_speech_english_playing));

	                    speechButton.setBackgroundResource(R.drawable.english_speech_play_record_selector);
	                    AnimationDrawable anima = (AnimationDrawable) speechButton.getBackground();
	                    anima.start();
	                    break;
	                case STATE_PREPARE_RECORD:
	                    // Back is disabled only here, while waiting to record; startSection and
	                    // the last result enable it again.
	                    speechActivity.setBackEnable(false);
	                    speechStatusView.setText(getActivity().getString(R.string.picture_speech_prepare_record));
	                    break;
	                case STATE_PRESS_RECORD:
	                    speechStatusView.setText(getActivity().getString(R.string.picture_speech_press_record));

	                    speechButton.setBackgroundResource(R.drawable.english_btn_record_unpress);
	                    break;
	                case STATE_SCORING:
	                    speechStatusView.setText(getActivity().getString(R.string.pricture_speech_scoring));
	                    break;
	            }
	        }
	    };

	    /**
	     * Row levels drive the adapter: 0 done, 1 waiting, 2 playing, 3 recording (set in
	     * startRecording), 4, 5 and 6 for the re-read views.
	     */
	    private Handler listHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case MSG_HIGHLIGHT_CURRENT:
	                    for (int i = NULL; i < items.size(); i++) {
	                        if (i < currentIndex) {
	                            items.get(i).setLevel(0);
	                        } else if (i > currentIndex) {
	                            items.get(i).setLevel(1);
	                        }
	                    }
	                    items.get(currentIndex).setLevel(2);

	                    adapter.notifyDataSetChanged();
	                    listView.setSelection(currentIndex);
	                    break;
	                // Every row goes back to level 1 with its star score cleared, and the list
	                // scrolls to the top.
	                case MSG_RESET_LIST:
	                    for (int i = NULL; i < items.size(); i++) {
	                        ExerciseItemInfo bean = items.get(i);

	                        bean.setLevel(1);

	                        bean.setScore(NULL);
	                        listView.smoothScrollToPosition(0);
	                        adapter.notifyDataSetChanged();
	                    }
	                    break;
	                // Only the last row changes; earlier rows were set to 0 when later sentences
	                // were highlighted.
	                case MSG_FINISH_LIST:
	                    // 完成录音，改变小喇叭图标
	                    items.get(items.size() - 1).setLevel(0);
	                    adapter.refreshState();
	                    adapter.notifyDataSetChanged();
	                    break;
	                case MSG_SHOW_REREAD:
	                    for (int i = NULL; i < items.size(); i++) {
	                        items.get(i).setLevel(4);
	                        listView.smoothScrollToPosition(0);
	                        adapter.notifyDataSetChanged();
	                    }
	                    break;
	                // arg1 is the row index. Example: index 2 of 5 rows gives levels 6, 6, 5, 4,
	                // 4.
	                case MSG_REREAD_AT:
	                    // 在已经显示分数的时候点击录音的操作
	                    int index = msg.arg1;
	                    for (int i = NULL; i < items.size(); i++) {
	                        if (i < index) {
	                            items.get(i).setLevel(6);
	                        } else if (i > index) {
	                            items.get(i).setLevel(4);
	                        }
	                    }
	                    items.get(index).setLevel(5);

	                    adapter.notifyDataSetChanged();
	                    listView.setSelection(index);
	                    break;
	                case MSG_REREAD_LAST:
	                    // 点击再读时，将完成录音的图标，变为状态6对应的图标。
	                    items.get(items.size() - 1).setLevel(6);
	                    adapter.refreshState();
	                    adapter.notifyDataSetChanged();
	                    break;
	            }
	        }
	    };

	    private Handler iconHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            // The background is read before the switch; the recording case reads it again
	            // after setting the selector.
	            AnimationDrawable anima = (AnimationDrawable) listenRecordButton.getBackground();
	            switch (msg.what) {
	                case IMG_CLICK_RECORD:
	                    listenRecordButton.setBackgroundResource(R.drawable.english_listening_selector);
	                    anima = (AnimationDrawable) listenRecordButton.getBackground();
	                    listenRecordText.setText(speechActivity.getString(R.string.picture_speech_recording));
	                    anima.start();
	                    // 禁用按钮
	                    listenRecordButton.setEnabled(false);
	                    break;
	                // Resets the text, shows the first frame and re-enables the button.
	                case RECORD_ICON_FALSE:
	                    listenRecordButton.setBackgroundResource(R.drawable.english_listening_selector);
	                    listenRecordText.setText(speechActivity.getString(R.string.picture_speech_record));
	                    anima.selectDrawable(NULL);
	                    anima.stop();
	                    // 启用按钮
	                    listenRecordButton.setEnabled(true);
	                    break;
	            }
	        }
	    };

	    private Handler scoreHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {

	            switch (msg.what) {
	                // Code 8 is the auto-stop posted by startRecording: it stops the current
	                // sentence's recorder and plays the stop warning.
	                case 8:
	                    recorders.get(currentIndex).stopRecording();
	                    speechActivity.startStopRecordWarning();
	                    break;
	            }
	        }
	    };

	    public void setRecordClickListener(RecordClickListener listener) {
	        this.recordClickListener = listener;
	    }

	    /**
	     * Posts the state to iconHandler: 5 starts the recording animation and disables the
	     * button, 6 restores it.
	     */
	    public void setRecordIconState(int state) {
	        this.recordIconState = state;
	        if (iconHandler != null) {
	            iconHandler.sendEmptyMessage(this.recordIconState);
	        }
	    }

	    /**
	     * A non-negative statu is a row index: with restart it sends MSG_REREAD_LAST, otherwise
	     * MSG_REREAD_AT for that row; a negative value sends MSG_SHOW_REREAD, putting every row at
	     * level 4. arg1 carries statu in every case.
	     */
	    public void sendListMessage(int statu, boolean restart) {
	        Message message = Message.obtain();
	        if (statu >= NULL) {
	            if (restart) {
	                message.what = MSG_REREAD_LAST;
	            } else {
	                message.what = MSG_REREAD_AT;
	            }
	        } 
	        else {
	            message.what = MSG_SHOW_REREAD;
	        }
	        message.arg1 = statu;
	        listHandler.sendMessage(message);
	    }

	    /**
	     * A visible listen group means every sentence has a result, so rows take the re-read look;
	     * otherwise they are reset to waiting.
	     */
	    public void updateListenGroup() {
	        if (listenGroup.getVisibility() == View.VISIBLE) {
	            // 可以复位
	            Message message = Message.obtain();
	            message.what = MSG_SHOW_REREAD;
	            listHandler.sendMessage(message);
	        } else {
	            Message message = Message.obtain();
	            message.what = MSG_RESET_LIST;
	            listHandler.sendMessage(message);
	        }
	    }

}
