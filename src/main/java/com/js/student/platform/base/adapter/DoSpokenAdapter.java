/*
 * Drives a list of spoken-English exercise items, where each row can play the item's original
 * audio, record the learner, run listen-then-read (play the original, beep, then record) or replay
 * the saved recording. Per-item state lives in parallel maps keyed by item index 0..n-1, which the
 * constructor fills for every index; getView redraws icons, bars and texts from those maps. Each
 * click passes through performAction, which may first ask to start the timed session, then a play
 * or record method stops other players, toggles flags through setItemMode and calls
 * notifyDataSetChanged. Player completions return through musicCompletion, and scoring results
 * through onYzsSuccess and onYzsError, which clear flags and timers and forward to the activity.
 * Auto-play runs startSession, then MSG_START_AUTO_PLAY, then MSG_PLAY_CURRENT, then repeated
 * musicCompletion calls with fileType 3 until the last item.
 */
package com.js.student.platform.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.base.activity.work.doWork.DoSpokenActivity;
import com.js.student.platform.base.bean.SectionResult;
import com.js.student.platform.base.bean.SpokenSection;
import com.js.student.platform.base.bean.WordResult;
import com.js.student.platform.base.fragment.DoSpokenFragment;
import com.js.student.platform.base.listener.CompletionCallback;
import com.js.student.platform.base.listener.MusicCompletionListener;
import com.js.student.platform.base.listener.YzsResultListener;
import com.js.student.platform.base.utils.DialogHelper;
import com.js.student.platform.base.utils.MusicPlayerHelper;
import com.js.student.platform.base.utils.SoundEffectPlayer;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 口语作业adapter
 */

public class DoSpokenAdapter extends BaseAdapter implements
        MusicCompletionListener, YzsResultListener {

    // handler 处理消息: 1 刷新适配器, 2 停止录音, 3 从第0个item开始自动播放,
    // 4 播放当前item, 5 更新录音进度, 6 停止听读录音
    Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the adapter, so
        // every view update below runs there; the Timer tasks and worker threads in this class
        // only post messages here rather than touching views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    DoSpokenAdapter.this.notifyDataSetChanged();
                    break;
                case MSG_STOP_RECORDING:
                    // arg1 carries the item index; the recorder is stopped only if that item's
                    // recording flag is still true, so a delayed stop that arrives after a manual
                    // stop or a scoring result does nothing.
                    int position = msg.arg1;
                    // 正在录音的情况下
                    if (DoSpokenAdapter.this.recording.get(position)) {
                        // 查找recording指定为true的位置, 停止录音
                        if (DoSpokenAdapter.this.recordSoundPlayers.get(position) != null) {
                            DoSpokenAdapter.this.recordSoundPlayers.get(position).stopRecording();
                        }
                    }
                    break;
                // Auto-play locks the list: expansion is disabled through clickEnabled, touches
                // are swallowed so the list cannot scroll, and every row is collapsed before
                // playback begins.
                case MSG_START_AUTO_PLAY: // 开始自动播放
                    // 禁止展开item
                    clickEnabled = false;
                    playing = true;
                    // 使listView不能滑动
                    listView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // 返回true, 不能滑动
                            return true;
                        }
                    });
                    // 将所有item的flexLayout隐藏掉
                    for (int i = 0; i < items.size(); i++) {
                        // Only the map changes here; the rows collapse when MSG_PLAY_CURRENT later
                        // calls notifyDataSetChanged.
                        expanded.put(i, false);
                    }
                    // 将listview定位到第一个item的位置
                    if (DoSpokenAdapter.this.currentPosition == 0) {
                        // A session that resumes at a later item keeps the list where it is; only
                        // a start from item 0 scrolls back to the top.
                        listView.smoothScrollToPosition(0);
                    }
                    // 定时器, 查询头部是否到了第一个item
                    java.util.Timer timer = new java.util.Timer();
                    // This local Timer is separate from the timer field used for record progress,
                    // so cancelTimers and stopAllPlayback do not touch it; it only stops itself
                    // inside run.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer thread every 10 ms. When resuming from a later
                            // item it fires on the first tick. Otherwise it waits until the list
                            // has scrolled back to the top, then cancels its Timer and hands playback
                            // to MSG_PLAY_CURRENT on the main thread.
                            if (DoSpokenAdapter.this.currentPosition != 0 || isListAtTop(listView)) { // 已到达位置
                                handler.sendEmptyMessage(MSG_PLAY_CURRENT);
                                timer.cancel(); // 结束任务
                            }
                        }
                    }, 0, 10);
                    break;

                // Plays the item at currentPosition with its own auto-play player; the helper gets
                // a new Button that is not part of any layout as its play button, while the row's
                // real progress bar is shown and attached.
                case MSG_PLAY_CURRENT:
                    // 通知listview刷新适配器
                    DoSpokenAdapter.this.notifyDataSetChanged();
                    // 播放当前position的音频
                    MusicPlayerHelper mPlayer = DoSpokenAdapter.this.currentItemPlayers.get(currentPosition);
                    Button button = new Button(activity);
                    mPlayer.setPlayButton(button);
                    ProgressBar mProgressBar = progressBars.get(currentPosition);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mPlayer.setProgressBar(mProgressBar);
                    // When this audio ends, the player reports fileType 3 to musicCompletion,
                    // which advances to the next item.
                    mPlayer.play(items.get(currentPosition).getAudioPath(), 10, true, 0, 0);
                    break;
                // arg1 is the estimated duration in milliseconds and arg2 the item index; the
                // timer fires every 100 ms, so adding 100 per tick makes recordProgress count
                // elapsed milliseconds.
                case MSG_UPDATE_RECORD_PROGRESS:
                    int progressTotal = msg.arg1;
                    int position1 = msg.arg2;
                    // recordProgress is one shared counter for whichever item is recording;
                    // stopAllPlayback and both scoring callbacks reset it to 0.
                    DoSpokenAdapter.this.recordProgress += 100;
                    Logger.logInfo("mCurrentRecordProgress:" + recordProgress + " progressTotal:"+progressTotal);
                    // Clamps at the bar's maximum; with a 2000 ms estimate the 20th tick reaches
                    // 2000, and any later tick keeps the bar full at 2000.
                    if(recordProgress < progressTotal){
                        progressBars.get(position1).setProgress(recordProgress);
                    } else {
                        progressBars.get(position1).setProgress(progressTotal);
                    }
                    break;
                // Same guard as MSG_STOP_RECORDING, applied to the listen-read recorder and its
                // listenReading flag.
                case MSG_STOP_LISTEN_READ_RECORDING:
                    int position2 = msg.arg1;
                    // 正在听读的情况下
                    if (DoSpokenAdapter .this.listenReading.get(position2)) {
                        // 查找listenReading指定为true的位置, 停止录音
                        if (DoSpokenAdapter.this.listenReadSoundPlayers.get(position2) != null) {
                            DoSpokenAdapter.this.listenReadSoundPlayers.get(position2).stopRecording();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Which row shows its button area; ItemExpandClickListener leaves at most one entry true.
     */
    private Map<Integer, Boolean> expanded = new HashMap<>();
    /**
     * True for the item whose 听 icon shows as active; setItemMode keeps at most one of the four
     * activity flags true across all items.
     */
    public Map<Integer, Boolean> originalSoundPlaying = new HashMap<>();
    /**
     * True while the item's 录 recording is meant to be running; it drives the icon and the guard
     * in MSG_STOP_RECORDING.
     */
    private Map<Integer, Boolean> recording = new HashMap<>();
    /**
     * True while listen-read is active for the item, from the original audio through the recording
     * after the prompt beep.
     */
    private Map<Integer, Boolean> listenReading = new HashMap<>();
    /**
     * True while the item's saved recording is being replayed.
     */
    public Map<Integer, Boolean> recordSoundPlaying = new HashMap<>();

    /**
     * Original-audio players, built with mode 0, which matches fileType 0 in musicCompletion.
     */
    private Map<Integer, MusicPlayerHelper> originalSoundPlayers = new HashMap<>();
    /**
     * Recorders behind the 录 button, one per item.
     */
    private Map<Integer, VoiceRecorder> recordSoundPlayers = new HashMap<>();
    /**
     * Filled in getView, so only rows already drawn have an entry.
     */
    private Map<Integer, TextView> originalSoundViews = new HashMap<>();

    /**
     * Listen-read players, built with mode 1; their completion triggers the prompt beep and then
     * recording.
     */
    private Map<Integer, MusicPlayerHelper> listenReadPlayers = new HashMap<>();
    /**
     * Recorders used after the prompt beep in listen-read; playCallback starts them.
     */
    private Map<Integer, VoiceRecorder> listenReadSoundPlayers = new HashMap<>();
    private Map<Integer, TextView> listenReadViews = new HashMap<>();
    /**
     * False from the moment a listen-read recording starts until a scoring callback arrives, which
     * blocks further 听读 clicks for that item.
     */
    private Map<Integer, Boolean> clickable = new HashMap<>();

    /**
     * Replay players for the saved recording, built with mode 2.
     */
    private Map<Integer, MusicPlayerHelper> recordPlayers = new HashMap<>();
    private Map<Integer, TextView> recordSoundViews = new HashMap<>();
    /**
     * Title text per item, with highlighting once word scores exist; getView shows it and
     * onYzsSuccess replaces it.
     */
    private Map<Integer, SpannableString> units = new HashMap<>();
    /**
     * Score text per item, seeded from the sections and overwritten with each new result.
     */
    private HashMap<Integer, String> scores = new HashMap<>();

    /**
     * Message codes for handler, one for each case in its handleMessage.
     */
    private final int MSG_REFRESH_LIST = 1;
    private final int MSG_STOP_RECORDING = 2;
    private final int MSG_START_AUTO_PLAY = 3;
    private final int MSG_PLAY_CURRENT = 4;
    private final int MSG_UPDATE_RECORD_PROGRESS = 5;
    private final int MSG_STOP_LISTEN_READ_RECORDING = 6;



    // 口语页面公共的
    private DoSpokenActivity activity;
    /**
     * Positions in every map are indexes into this list, so the list must not change size after
     * construction.
     */
    private ArrayList<SpokenSection> items; // 题组的item
    private String pageId;
    private String audioPathPrefix; // 录音文件名的前缀
    private int spokenType;
    /**
     * Receives score updates; the same fragment also serves as completionListener.
     */
    private DoSpokenFragment dataSource; // 保存分数的页面
    private ListView listView;
    private YzsResultListener yzsCallback; // 评测结束时, 返回评测结果

    // 自动播放结束的回调
    private CompletionCallback completionListener;

    // 自动播放
    public Map<Integer, MusicPlayerHelper> currentItemPlayers; // 每个下标的自动播放器
    /**
     * Index of the item auto-play is on; it is reset to 0 only when a session ends, so a stopped
     * session resumes here on the next startSession.
     */
    public int currentPosition = 0; // 当前播放的item下标
    /**
     * Set true when auto-play starts and false on any player completion, whatever the player type.
     */
    public Boolean playing = false; // 是否在播放

    /**
     * Gates only row expansion; the sound buttons ignore it.
     */
    private Boolean clickEnabled = true; // item是否可以点击展开
    private SoundEffectPlayer promptPlayer; // 开始录音的提示音

    // 录音item的进度条管理
    private Timer timer;
    /**
     * The periodic task posting MSG_UPDATE_RECORD_PROGRESS; each new recording replaces both this
     * task and timer.
     */
    private TimerTask timerTask;
    /**
     * Filled in getView from the row's holder. Rows are recycled, so an entry can point at a view
     * that now shows a different item, and positions never drawn have no entry.
     */
    private Map<Integer, ProgressBar> progressBars; // 根据position的下标, 获取进度条item

    /**
     * Shared by the 听, 录, 听读 and 听录 listeners, so the 800 ms debounce applies across all of them.
     */
    private long lastClickTime = 0; // 最后点击的时间
    private final long clickIntervalMillis = 800; // 点击的间隔时间
    private int recordProgress = 0; // 代表当前录音条目的进度
    private Runnable recordDelayRunnable; // 听读录音结束的延时任务
    private Runnable listenDelayRunnable; // 录音结束的延时任务
    /**
     * Set in musicCompletion just before the beep so playCallback knows which item to record.
     */
    private int promptPosition = 0; // 提示音对应的item位置


    // ##################构造方法
    public DoSpokenAdapter(DoSpokenActivity activity, String pageId,
                           String audioPathPrefix, ListView listView, DoSpokenFragment fragment,
                           int spokenType, ArrayList<SpokenSection> spokenSections) {

        // The activity and fragment each fill two callback roles: the activity receives scoring
        // results, and the fragment receives auto-play completion and score updates.
        this.activity = activity;
        this.completionListener = fragment;
        this.pageId = pageId;
        this.listView = listView;
        this.yzsCallback = activity;
        this.dataSource = fragment;

        this.spokenType = spokenType;
        this.items = spokenSections;
        this.audioPathPrefix = audioPathPrefix;

        // playCallback is a field initialized at its declaration, and field initializers run
        // before the constructor body, so it is already non-null here.
        promptPlayer = new SoundEffectPlayer(activity, R.raw.english_start_record_di);
        promptPlayer.setOnFinishListener(playCallback);
        currentItemPlayers = new HashMap<>();
        progressBars = new HashMap<>();

        // 根据item的size添加需要管理的item
        for (int i = 0; i < spokenSections.size(); i++) {
            // Every index gets an entry in each flag map, so the Boolean unboxing in getView and
            // the click listeners never meets null.
            expanded.put(i, false);
            originalSoundPlaying.put(i, false);
            recording.put(i, false);
            listenReading.put(i, false);
            recordSoundPlaying.put(i, false);
            clickable.put(i, true);

            // 原音播放器
            originalSoundPlayers.put(i, new MusicPlayerHelper(activity, this, i, 0));
            // 听读播放器
            listenReadPlayers.put(i, new MusicPlayerHelper(activity, this, i, 1));
            // 录音回放播放器
            recordPlayers.put(i, new MusicPlayerHelper(activity, this, i, 2));

            // Both recorders for the item share this name, and getView and playRecordedSound
            // derive it the same way to find the saved file, so 听录 replays whichever recorder last
            // wrote under it.
            String audioFileName = CommonUtils
                    .md5(audioPathPrefix
                            + items.get(i).getSpokenId());

            // 录音器
            VoiceRecorder recorder = new VoiceRecorder(activity, pageId,
                    audioFileName, items.get(i).getTitle(), spokenType, i,
                    this, 1);
            // The recorder is created idle; recording begins only through startRecording or
            // playCallback.
            recorder.setStartRecording(false);
            recordSoundPlayers.put(i, recorder);

            // A second recorder with identical arguments, kept for listen-read so its button
            // binding stays separate from the 录 recorder's.
            recorder = new VoiceRecorder(activity, pageId,
                    audioFileName, items.get(i).getTitle(), spokenType, i,
                    this, 1);
            recorder.setStartRecording(false);
            listenReadSoundPlayers.put(i, recorder);

            // 创建SpannableString单元格
            units.put(i, buildUnitText(i));

            // 保存分数
            scores.put(i, spokenSections.get(i).getScore());

            // 初始化currentItemPlayers
            MusicPlayerHelper mPlayer = new MusicPlayerHelper(activity, this, i, 3);
            // Auto-play players use mode 3, which musicCompletion handles as the session chain.
            currentItemPlayers.put(i, mPlayer);
        }
    }

    /**
     * Without stored word scores the plain title is used; otherwise it builds a SectionResult from
     * each word's text and score and lets highlightMispronounced mark the weak words.
     */
    private SpannableString buildUnitText(int position) {
        String title = items.get(position).getTitle();
        SpannableString spannableString = null;
        if (items.get(position).getWords() == null) {
            spannableString = new SpannableString(title);
        } else {
            SectionResult sectionResult = new SectionResult();
            List<WordResult> wordResults = new ArrayList<>();
            sectionResult.setWordResults(wordResults);
            for (int j = 0; j < items.get(position).getWords().size(); j++) {
                WordResult wr = new WordResult();
                wr.setText(items.get(position).getWords().get(j).getWord());
                // Each word score must be a numeric string; a null score throws
                // NullPointerException and any other non-numeric value throws
                // NumberFormatException, which aborts the constructor.
                wr.setScore(Double.parseDouble(items.get(position).getWords().get(j).getWordScore()));
                wordResults.add(wr);
            }
            VoiceRecorder vr = new VoiceRecorder();
            spannableString = vr.highlightMispronounced(title, sectionResult, 4);
        }
        return spannableString;
    }


    // 设置分数和评语
    public void setScores(HashMap<Integer, String> mScores) {
        Logger.logInfo("setmScores", "-->setmScores");
        // The caller's map itself is kept rather than a copy, so later scores.put calls in
        // onYzsSuccess write into that map.
        scores = mScores;
    }

    public void setUnits(Map<Integer, SpannableString> spannableStrings) {
        Logger.logInfo("setmUnits", "-->setmUnits");
        // The passed map replaces the current one as it is, and onYzsSuccess later writes
        // highlighted titles into it.
        units = spannableStrings;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    ///////////////////////////////////////////////////////////////////////
    // 以下是每个position的视图的UI
    ///////////////////////////////////////////////////////////////////////
    private ViewHolder holder = null;

    /**
     * Reuses the recycled row when there is one, records that row's views under this position,
     * then restores every visual state from the maps and attaches new listeners bound to this
     * position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 没有可复用的view时创建
        if (convertView == null) {

            // Inflates without a parent, so the layout's root parameters are not applied; the
            // screen scaling below is run once per new view, not on reuse.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_do_spoken, null);
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.item_do_spoken_root);
            ScreenAdapter.adaptViewTreeDefault(layout);

            holder = new ViewHolder();

            holder.unitText = (TextView) convertView.findViewById(R.id.item_do_spoken_tv_unit); // 题目描述
            holder.scoreText = (TextView) convertView.findViewById(R.id.item_do_spoken_tv_score); // 评分
            holder.originalSoundView = (TextView) convertView.findViewById(R.id.item_do_spoken_original_sound); // 重听题目, "听"
            holder.recordView = (TextView) convertView.findViewById(R.id.item_do_spoken_record); // 录音, "录"
            holder.listenReadView = (TextView) convertView.findViewById(R.id.item_listen_read); // "听读"
            holder.recordSoundView = (TextView) convertView.findViewById(R.id.item_do_spoken_record_sound); // 录音回放, "听录"
            holder.itemRoot = (RelativeLayout) convertView.findViewById(R.id.item_do_spoken_root); // 点击展开/收起
            holder.flexLayout = (RelativeLayout) convertView.findViewById(R.id.item_do_spoken_flex); // 可展开的按钮区域
            holder.soundProgress = (ProgressBar) convertView.findViewById(R.id.item_do_spoken_sound_progress); // 进度条
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Play and record methods look up buttons and bars by position through these maps, so they
        // work only for rows that have been bound at least once.
        originalSoundViews.put(position, holder.originalSoundView);
        listenReadViews.put(position, holder.listenReadView);
        recordSoundViews.put(position, holder.recordSoundView);
        progressBars.put(position, holder.soundProgress);

        SpokenSection temp = items.get(position); // 记录位置的条目

        // 属性复原
        holder.unitText.setText(units.get(position));
        // A null score from the map leaves the score text empty.
        holder.scoreText.setText(scores.get(position));

        // 点击扩展显示题目
        if (expanded.get(position)) {
            holder.flexLayout.setVisibility(View.VISIBLE);
        } else {
            holder.flexLayout.setVisibility(View.GONE);
            // A collapsed row starts its bar from 0 the next time it opens.
            holder.soundProgress.setProgress(0); // 进度条重置
        }

        // 原音播放图标
        if (originalSoundPlaying.get(position)) {
            holder.originalSoundView.setBackgroundResource(R.drawable.play_item_o_select);
        } else {
            holder.originalSoundView.setBackgroundResource(R.drawable.play_item_o_default);
        }

        // 录音图标
        if (recording.get(position)) {
            holder.recordView.setBackgroundResource(R.drawable.record_item_select);
        } else {
            holder.recordView.setBackgroundResource(R.drawable.record_item_default);
        }

        // listenRead图标
        if (listenReading.get(position)) {
            holder.listenReadView.setBackgroundResource(R.drawable.listen_read_item_select);
        } else {
            holder.listenReadView.setBackgroundResource(R.drawable.listen_read_item_default);
        }

        // 检查条目下存在缓存
        if (new VoiceRecorder().isFileCached(CommonUtils
                .md5(audioPathPrefix
                        + items.get(position).getSpokenId()))) {
            // The 听录 button appears only once a recording file exists under the item's md5 name.
            holder.recordSoundView.setVisibility(View.VISIBLE);
        } else {
            holder.recordSoundView.setVisibility(View.GONE);
        }


        // recordSound回放
        if (recordSoundPlaying.get(position)) {
            holder.recordSoundView.setBackgroundResource(R.drawable.play_item_r_select);
        } else {
            holder.recordSoundView.setBackgroundResource(R.drawable.play_item_r_default);
        }

        // 设置录音器的按钮
        bindTextViews(position, holder.recordView,
                holder.listenReadView);


        // item点击事件
        holder.itemRoot.setOnClickListener(new ItemExpandClickListener(position, holder.flexLayout));
        // 原音播放点击事件
        holder.originalSoundView
                .setOnClickListener(new OriginalSoundClickListener(activity,
                        position, temp, holder.soundProgress));
        // 录音点击事件
        holder.recordView.setOnClickListener(new RecordClickListener(position));
        // listenRead点击
        holder.listenReadView.setOnClickListener(new ListenReadClickListener(position, temp));


        // 听录点击
        holder.recordSoundView
                .setOnClickListener(new RecordedSoundClickListener(activity,
                        position, temp, holder.soundProgress));


        // The listeners were created for this position on this bind, so a recycled row never acts
        // on the item it showed before.
        return convertView;
    }

    /**
     * The second parameter receives the row's 听读 view; it rebinds both recorders on every getView
     * so they update whatever view currently shows their item.
     */
    private void bindTextViews(int position, TextView recordView,
                               TextView recordSoundView) {
        // 设置录音开始按钮
        recordSoundPlayers.get(position).setRecordButton(recordView);

        // 设置听读录音按钮
        VoiceRecorder vRecorder = listenReadSoundPlayers.get(position);
        vRecorder.setRecordButton(recordSoundView);
    }



    ///////////////////////////////////////////////////////////////////////
    // 操作代码
    ///////////////////////////////////////////////////////////////////////

    public void performAction(int position, SpokenSection item, int soundType) {
        // 先判断答题是否开始, 没开始先询问
        if(!activity.getDoSpokenStart()) {
            // While the session is paused, the click only opens a confirm dialog; on confirm the
            // session starts (flag, button text, timing) and the same action then runs, while
            // cancel does nothing.
            DialogHelper dialogHelper = new DialogHelper(activity);
            dialogHelper.setConfirmListener(new DialogHelper.ConfirmListener() {
                @Override
                public void onYesClick() {
                    // 开始答题
                    activity.setDoSpokenStart(true);
                    activity.getmBtnTimeControl().setText("暂停");
                    activity.startTiming();
                    // soundType 0 plays the original, 1 toggles recording, 2 toggles listen-read
                    // and 3 replays the saved recording; any other value does nothing.
                    switch (soundType) {
                        case 0:
                            playOriginalSound(position, item);
                            break;

                        case 1:
                            startRecording(position);
                            break;

                        case 2:
                            playListenRead(position, item);
                            break;

                        case 3:
                            playRecordedSound(position);
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onCancelClick() {

                }
            });
            dialogHelper.showSelfDefineDialog("温馨提醒", "目前为暂停状态，是否开始答题",
                    "确定", "取消");
            return; // 返回不执行任何操作
        } else {
            // The same dispatch runs directly once the session has started.
            switch (soundType) {
                case 0:
                    playOriginalSound(position, item);
                    break;

                case 1:
                    startRecording(position);
                    break;

                case 2:
                    playListenRead(position, item);
                    break;

                case 3:
                    playRecordedSound(position);
                    break;

                default:
                    break;
            }
        }
    }


    // 被performAction调用
    // position是音频的下标, item是这条的SpokenSection
    private void playOriginalSound(int position, SpokenSection item) {
        // true keeps this item's original player and releases every other one; the two calls after
        // it pass false and release or abort all items.
        stopOriginalSounds(true, position); // 停止正在原始播放的音频
        // Despite its name, this call aborts the 录 recorders in recordSoundPlayers, every one of
        // them when passed false.
        stopListenReadSounds(false, position); // 停止录音器
        stopRecordSounds(false, position); // 停止正在录音播放的播放器

        // Any click ends auto-play playback, though the touch lock and clickEnabled set for the
        // session stay as they are.
        stopCurrentPlayer(); // 停止自动播放
        cancelListenDelay(); // 取消录音的延时任务
        // Releases all listen-read players, stops the beep, aborts the listen-read recorders and
        // clears the pending listen-read stop and the progress timer.
        stopAllPlayback(); // 停止所有听读

        // Toggles this item's flag, so a second click on an active 听 icon turns it off while every
        // other flag is cleared.
        setItemMode(0, position); // 设置Adapter的position位置原始音频的识别标识
        // 上述将所有的播放器停掉之后,启动音频
        MusicPlayerHelper mPlayer = originalSoundPlayers.get(position);
        mPlayer.setPlayButton(originalSoundViews.get(position));
        mPlayer.setProgressBar(progressBars.get(position));
        progressBars.get(position).setVisibility(View.VISIBLE);
        // The player reports completion to musicCompletion as fileType 0, which hides the bar and
        // clears the flag.
        mPlayer.play(item.getAudioPath(), 10, true, 0, 0);
        notifyDataSetChanged();
    }


    /**
     * Starts or stops the item's 录 recording, depending on the flag setItemMode toggles below.
     */
    private void startRecording(final int position) {
        // The 录 recorder at this position is the one excluded from abort, so a second click can
        // still stop it normally.
        stopOriginalSounds(false, position);
        stopListenReadSounds(true, position);
        stopRecordSounds(false, position);

        stopCurrentPlayer();
        cancelListenDelay();
        stopAllPlayback();

        setItemMode(1, position);
        // The estimate is 300 ms per character, at least 2 s; for example a 12-character title
        // gives 3600 ms.
        final int duration = estimateDurationMillis(items.get(position).getTitle());
        // After the toggle, true means this click starts recording; false means the item was
        // already recording and this click stops it.
        if (recording.get(position)) { //如果录音为真
            listenDelayRunnable = new Runnable() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = MSG_STOP_RECORDING;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            };

            // Stops the recording automatically after the estimated duration. MSG_STOP_RECORDING
            // stops only while the flag is still true, so an earlier manual stop turns it into a
            // no-op.
            handler.postDelayed(listenDelayRunnable, duration);
            // The bar's maximum is the estimate in milliseconds, matching the 100 ms steps added
            // by MSG_UPDATE_RECORD_PROGRESS.
            progressBars.get(position).setVisibility(View.VISIBLE);
            progressBars.get(position).setMax(duration);
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = MSG_UPDATE_RECORD_PROGRESS;
                    message.arg1 = duration;
                    message.arg2 = position;
                    handler.sendMessage(message);
                }
            };
            // A cancelled Timer cannot be scheduled again, so each recording creates a new one;
            // stopAllPlayback above has already cancelled the previous one.
            timer = new Timer();
            timer.schedule(timerTask, 0, 100);
            // This recorder was built with the adapter as its listener, and onYzsSuccess and
            // onYzsError clear the flag, the progress timer and the bar.
            recordSoundPlayers.get(position).startRecording();
        } else {
            // 再次点击图标停止录音
            recordSoundPlayers.get(position).stopRecording();
        }
        notifyDataSetChanged();
    }

    /**
     * Plays the original audio as the first step of listen-read; when it ends, musicCompletion
     * plays the beep, and playCallback then starts the listen-read recorder.
     */
    private void playListenRead(int position, SpokenSection item) {
        stopOriginalSounds(false, position);
        stopListenReadSounds(false, position);
        stopRecordSounds(false, position);

        stopCurrentPlayer();
        cancelListenDelay();
        // Releases every listen-read player, including this item's, so a second click that toggles
        // the flag off leaves nothing playing.
        stopAllPlayback();

        setItemMode(2, position);

        // The original audio plays only when the toggle turned the flag on.
        if (listenReading.get(position)) {
            MusicPlayerHelper mPlayer = listenReadPlayers.get(position);
            mPlayer.setProgressBar(progressBars.get(position));
            mPlayer.setPlayButton(listenReadViews.get(position));
            mPlayer.play(item.getAudioPath(), 10, true, 0, 0);
        }
        notifyDataSetChanged();
    }

    // 停止听读(播放器, 提示音, 录音器, 延时任务和进度定时器)
    public void stopAllPlayback() {
        // Indexes from 0 to size minus 1, relying on the constructor having stored keys 0..n-1.
        for (int i = 0; i < listenReadPlayers.size(); i++) {
            (listenReadPlayers.get(i)).release();
        }
        if (promptPlayer != null) {
            promptPlayer.stop();
        }
        for (int i = 0; i < listenReadSoundPlayers.size(); i++) {
            (listenReadSoundPlayers.get(i)).abortRecording();
        }
        if (handler != null) {
            handler.removeCallbacks(recordDelayRunnable);
        }
        // Cancelling an already cancelled Timer or TimerTask has no effect, so repeated calls are
        // harmless.
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        // Resets the shared counter so the next recording's bar starts from 0.
        recordProgress = 0;
    }

    /** 取消 listenDelayRunnable 延迟任务. */
    private void cancelListenDelay() {
        // Removes only the pending 录 auto-stop; the listen-read stop is removed in
        // stopAllPlayback.
        if (handler != null) {
            handler.removeCallbacks(listenDelayRunnable);
        }
    }

    /**
     * Clears the recording flags and the pending auto-stop, but it neither stops the recorders nor
     * refreshes the list.
     */
    public void resetRecordingState() {
        cancelListenDelay();
        for (int i = 0; i < items.size(); i++) {
            recording.put(i, false);
        }
    }

    // 播放录下的录音
    private void playRecordedSound(int position) {
        // true keeps this item's replay player and releases the rest; every original player and 录
        // recorder is stopped.
        stopOriginalSounds(false, position);
        stopListenReadSounds(false, position);
        stopRecordSounds(true, position);

        stopCurrentPlayer();
        cancelListenDelay();
        stopAllPlayback();

        // Mode 3 also hides every known bar, so only this item's bar is shown again below.
        setItemMode(3, position);

        VoiceRecorder vRecorder = new VoiceRecorder();
        MusicPlayerHelper mPlayer = recordPlayers.get(position);
        mPlayer.setPlayButton(recordSoundViews.get(position));
        mPlayer.setProgressBar(progressBars.get(position));
        progressBars.get(position).setVisibility(View.VISIBLE);

        // The path uses the same md5 naming as the recorders, so it points at the file getView
        // checked before showing this button.
        String prompt = vRecorder
                .getFilePath(CommonUtils
                        .md5(audioPathPrefix
                                + items.get(position).getSpokenId()));
        // When the replay ends, musicCompletion receives fileType 2, hides the bar and clears the
        // flag.
        mPlayer.play(prompt, 10, true, 0, 0); // 录音文件回放

        notifyDataSetChanged();
    }

    // item点击mode动作
    public void setItemMode(int mode, int position) {
        // Modes 0 to 3 toggle one flag: the clicked item's flag flips, and every other item's flag
        // and all other flag kinds become false. For example, mode 0 at item 2 turns item 2's 听
        // on; repeating it turns everything off. Mode 4 clears every flag and hides every bar
        // without stopping any player.
        switch (mode) {
            case 0:
                // 点击谁谁是true, 其他状态关闭
                for (int i = 0; i < originalSoundPlaying.size(); i++) {
                    // The == false comparison unboxes the stored Boolean; the constructor's
                    // entries keep it non-null.
                    if (position == i && originalSoundPlaying.get(i) == false) {
                        originalSoundPlaying.put(i, true);
                    } else {
                        originalSoundPlaying.put(i, false);
                    }
                    recording.put(i, false);
                    listenReading.put(i, false);
                    recordSoundPlaying.put(i, false);
                }
                break;
            case 1:
                for (int i = 0; i < recording.size(); i++) {
                    if (position == i && recording.get(i) == false) {
                        recording.put(i, true);
                    } else {
                        recording.put(i, false);
                    }
                    originalSoundPlaying.put(i, false);
                    listenReading.put(i, false);
                    recordSoundPlaying.put(i, false);
                }
                break;
            case 2:
                for (int i = 0; i < listenReading.size(); i++) {
                    if (position == i && listenReading.get(i) == false) {
                        listenReading.put(i, true);
                    } else {
                        listenReading.put(i, false);
                    }
                    originalSoundPlaying.put(i, false);
                    recording.put(i, false);
                    recordSoundPlaying.put(i, false);
                }
                break;
            case 3:
                // 做录音播放
                for (int i = 0; i < recordSoundPlaying.size(); i++) {
                    if (position == i && recordSoundPlaying.get(i) == false) {
                        recordSoundPlaying.put(i, true);
                    } else {
                        recordSoundPlaying.put(i, false);
                    }
                    originalSoundPlaying.put(i, false);
                    recording.put(i, false);
                    listenReading.put(i, false);

                    // 进度条消失
                    ProgressBar progressBar = progressBars.get(i);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                break;
            case 4:
                // hide all
                for (int i = 0; i < recordSoundPlaying.size(); i++) {
                    originalSoundPlaying.put(i, false);
                    recording.put(i, false);
                    listenReading.put(i, false);
                    recordSoundPlaying.put(i, false);
                    ProgressBar progressBar = progressBars.get(i);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    // 设置所有点击事件为可以点击
    public void enableClicks() {
        // Lets rows expand again without touching the list's touch listener.
        clickEnabled = true;
    }


    //////////////////////// 点击事件
    // 点击: 展开一个item, 或者收起全部展开的item
    private class ItemExpandClickListener implements View.OnClickListener {
        /**
         * The item index and the row's flexible button area this listener controls.
         */
        private int position;
        private RelativeLayout root;

        public ItemExpandClickListener(int position, RelativeLayout root) {
            this.position = position;
            this.root = root;
        }

        @Override
        public void onClick(View v) {
            // Ignored during auto-play, since MSG_START_AUTO_PLAY clears clickEnabled.
            if(clickEnabled) {
                if(expanded.get(position) == false) {
                    // 展开
                    root.setVisibility(View.VISIBLE);
                    // 展开
                    for (int i = 0; i < expanded.size(); i++) {
                        if(position == i){
                            expanded.put(i, true);
                        } else {
                            expanded.put(i, false);
                        }
                    }
                    notifyDataSetChanged();

                } else {
                    // 收起
                    root.setVisibility(View.GONE);
                    for (int i = 0; i < expanded.size(); i++) {
                        expanded.put(i, false);
                    }
                    notifyDataSetChanged();
                }

            }
        }
    }


    // 点击: "听"播放原音
    private class OriginalSoundClickListener implements View.OnClickListener {
        private Context context;
        private int position;
        private SpokenSection item;
        private ProgressBar progressBar;

        public OriginalSoundClickListener(Context context, int position,
                                          SpokenSection item, ProgressBar progressBar) {
            this.context = context;
            this.position = position;
            this.item = item;
            this.progressBar = progressBar;
        }

        @Override
        public void onClick(View v) {
            // The debounce compares against the last tap on any of the sound buttons, and
            // lastClickTime updates even when the tap is ignored. Taps at 0, 500 and 1000 ms: the
            // second is 500 ms after the first and the third 500 ms after the second, so both are
            // ignored.
            long now = System.currentTimeMillis();
            if (now - lastClickTime > clickIntervalMillis) {
                // With no network the tap only clears the view's selected state and nothing plays.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    performAction(position, item, 0);
                } else {
                    v.setSelected(false);
                }
            }
            lastClickTime = now;
        }

    }


    // 点击: 录音
    private class RecordClickListener implements View.OnClickListener {
        /**
         * Item index for the 录 button; recording needs no SpokenSection, so null is passed to
         * performAction.
         */
        private int position;

        public RecordClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            if (now - lastClickTime > clickIntervalMillis) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    performAction(position, null, 1);
                } else {
                    v.setSelected(false);
                }
            }
            lastClickTime = now;
        }

    }


    // 点击: 听读
    private class ListenReadClickListener implements View.OnClickListener {

        private int position;
        private SpokenSection item;

        public ListenReadClickListener(int position,
                                       SpokenSection item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // While clickable is false for the item, the tap is dropped before the debounce and
            // does not update lastClickTime.
            if (clickable.get(position)) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > clickIntervalMillis) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        performAction(position, item, 2);
                    } else {
                        v.setSelected(false);
                    }
                }
                lastClickTime = now;
            }
        }
    }


    // 点击: 听录
    private class RecordedSoundClickListener implements View.OnClickListener {
        private Context context;
        private int position;
        private ProgressBar progressBar;

        private SpokenSection item;

        public RecordedSoundClickListener(Activity context, int position,
                                          SpokenSection item, ProgressBar progressBar) {
            this.context = context;
            this.position = position;
            this.item = item;
            this.progressBar = progressBar;
        }

        @Override
        public void onClick(View v) {
            // Same debounce and network check as the other sound buttons, leading to replay of the
            // saved recording.
            long now = System.currentTimeMillis();
            if (now - lastClickTime > clickIntervalMillis) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    performAction(position, item, 3);
                } else {
                    v.setSelected(false);
                }
            }
            lastClickTime = now;
        }
    }

    // 播放器播放完成的回调
    // fileType: 0 原音, 1 听读, 2 录音回放, 3 自动播放
    @Override
    public void musicCompletion(int position, int fileType, int type) {
        // Any player completion marks auto-play as not playing, whichever fileType ended.
        playing = false;
        if (fileType == 0) { // 原音播放完了, 隐藏当前进度条, 刷新listView适配器
            progressBars.get(position).setVisibility(View.GONE);
            originalSoundPlaying.put(position, false);
            // Refreshes the list about 200 ms later from a worker thread by posting
            // MSG_REFRESH_LIST back to the main-thread handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(MSG_REFRESH_LIST);
                }
            }).start();

        } else if (fileType == 1) { // 听读的原音播放完, 播放提示音后开始录音
            // promptPosition must be set before the beep, since playCallback reads it when the
            // beep finishes.
            promptPosition = position;
            promptPlayer.play();

        } else if (fileType == 2) {
            // Replay finished: the bar hides at once, and the icon refreshes after the same 200 ms
            // delayed post as the original-audio case.
            progressBars.get(position).setVisibility(View.GONE);
            recordSoundPlaying.put(position, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(MSG_REFRESH_LIST);
                }
            }).start();

        } else if (fileType == 3) { // 自动播放
            // 先判断是否成功, 再去根据是不是最后一条处理
            if(type == 1) { // succeeded
                progressBars.get(currentPosition).setVisibility(View.GONE);

                // 下滑listView
                if((currentPosition + 1) < items.size()) {
                    // Scrolls two rows past the finished one so the next item and the row below it
                    // come into view; with 5 items, finishing item 1 scrolls to 3, and finishing
                    // item 4 scrolls to 3 as well.
                    listView.smoothScrollToPosition(currentPosition + 1 + 1);
                } else {
                    listView.smoothScrollToPosition(items.size() - 1 - 1);
                }

                // 播放下一个条目
                if (currentPosition < items.size() - 1) {
                    currentPosition++;
                    MusicPlayerHelper mPlayer = currentItemPlayers.get(currentPosition);
                    Button button = new Button(activity);
                    mPlayer.setPlayButton(button);
                    ProgressBar mProgressBar = progressBars.get(currentPosition);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mPlayer.setProgressBar(mProgressBar);
                    mPlayer.play(items.get(currentPosition).getAudioPath(), 10, true, 0, 0);
                } else if (currentPosition == items.size() -1) {
                    // 读完最后一条, 恢复listView滑动
                    listView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // 返回false, 可以滑动
                            return false;
                        }
                    });
                    completionListener.onComplete();
                    currentPosition = 0;
                    clickEnabled = true;
                }
            } else {
                // failed, 恢复listView滑动
                listView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // 返回false, 可以滑动
                        return false;
                    }
                });

                completionListener.onComplete();
                currentPosition = 0;
                clickEnabled = true;
            }
        }
    }

    // 批量停止播放器
    public void stopOriginalSounds(Boolean all, int position) {
        // true releases every original player except the one at position; false releases every one
        // of them.
        if (all) {
            for (int i = 0; i < originalSoundPlayers.size(); i++) {
                if (position != i) {
                    originalSoundPlayers.get(i).release();
                }
            }
        } else {
            for (int i = 0; i < originalSoundPlayers.size(); i++) {
                originalSoundPlayers.get(i).release();
            }
        }

    }

    /**
     * Acts on recordSoundPlayers, the 录 recorders: true aborts all but position, false aborts all.
     * The false loop is bounded by originalSoundPlayers.size(), which equals the recorder count
     * because the constructor fills both maps for the same indexes.
     */
    public void stopListenReadSounds(Boolean all, int position) {
        if (all) {
            for (int i = 0; i < recordSoundPlayers.size(); i++) {
                if (position != i) {
                    recordSoundPlayers.get(i).abortRecording();
                }
            }
        } else {
            for (int i = 0; i < originalSoundPlayers.size(); i++) {
                recordSoundPlayers.get(i).abortRecording();
            }
        }

    }

    /**
     * true releases every replay player except the one at position; false releases every one of
     * them.
     */
    public void stopRecordSounds(Boolean all, int position) {
        if (all) {
            for (int i = 0; i < recordPlayers.size(); i++) {
                if (position != i) {
                    recordPlayers.get(i).release();
                }
            }
        } else {
            for (int i = 0; i < recordPlayers.size(); i++) {
                recordPlayers.get(i).release();
            }
        }

    }

    /**
     * Stops only the progress timer; any delayed stop runnable stays posted, and its guarded
     * message does nothing once the flags are false.
     */
    private void cancelTimers(){
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * 估算录音所需的时长(毫秒): 每字300毫秒, 最少2秒.
     */
    public int estimateDurationMillis(String text) {
        // Example: a 4-character title gives 1200 ms, which is raised to the 2000 ms minimum; 20
        // characters give 6000 ms. A null text throws NullPointerException.
        int base = text.length() * 300;
        int min = 2000;
        return (base < min) ? min : base;
    }

    /**
     * currentPosition is not reset here, so a session resumes at its stored index, and the scroll
     * to the top happens only when that index is 0.
     */
    public void startSession() {
        // Auto-play starts asynchronously through MSG_START_AUTO_PLAY, which locks scrolling and
        // item expansion until the session ends.
        handler.sendEmptyMessage(MSG_START_AUTO_PLAY);
    }

    // 停止当前播放器
    public void stopCurrentPlayer() {
        // Releases the auto-play player at currentPosition while leaving currentPosition, the
        // touch lock and clickEnabled as they are.
        MusicPlayerHelper currentMusicPlayer = currentItemPlayers.get(currentPosition);
        currentMusicPlayer.release();
    }

    public void startCurrentPlayer() {
        MusicPlayerHelper currentMusicPlayer = currentItemPlayers.get(currentPosition);
        // Pauses, rather than starts, the auto-play player at currentPosition.
        currentMusicPlayer.pause();
    }


    //////////////////// 评测结果回调
    // 评测成功
    @Override
    public void onYzsSuccess(int position, int type, String audioData) {
        // position indexes the activity's unit list and type indexes the item within it, which
        // matches this adapter's item index.
        SectionResult sectionResult = new SectionResult(audioData);
        VoiceRecorder vr = new VoiceRecorder();
        SpannableString spannableString = vr.highlightMispronounced(items.get(type).getTitle(), sectionResult, 4);
        units.put(type, spannableString);

        // The score is truncated toward zero by the int cast; for example 87.6 is stored as "87".
        String str = String.valueOf((int) sectionResult.getScore());
        scores.put(type, str);

        // The same score string goes to the activity's unit data, the fragment's unit, and this
        // adapter's scores map before the fragment refreshes.
        SpokenSection sectionItem = activity.getmSpokenListUnits().get(position).getDetails().get(type);
        sectionItem.setScore(str);
        SpokenSection section = dataSource.getUnit().getDetails().get(type);
        section.setScore(str);
        dataSource.refreshScore();
        dataSource.updateScore(scores);

        // Clears the flags and unblocks 听读 for this item, whichever of the two recorders produced
        // the result.
        recording.put(type, false); // 录音按钮置为false
        listenReading.put(type, false);
        clickable.put(type, true); // 听读按钮
        // The bar and counter are reset here so the next recording starts clean; the pending
        // delayed stop stays posted but finds its flag already false.
        cancelTimers();
        progressBars.get(type).setVisibility(View.GONE); // 录音进度条隐藏
        recordProgress = 0;
        notifyDataSetChanged();
        yzsCallback.onYzsSuccess(position, type, audioData); // 口语页面更新分数
    }

    // yzs评测失败
    @Override
    public void onYzsError(int position, int type, int errorCode) {
        // Without a network no toast is shown, but the state is still cleared and the error
        // forwarded.
        if (NetworkUtils.isNetworkAvailable(activity)) { // 有网络时提示错误信息
            String errorMsg = VoiceRecorder.getErrorMessage(errorCode);
            ToastUtil.showToast(activity, errorMsg);
        }
        // The same cleanup as a success, minus any score or text changes.
        recording.put(type, false); // 录音按钮置为false
        listenReading.put(type, false);
        clickable.put(type, true); // 听读按钮
        cancelTimers();
        progressBars.get(type).setVisibility(View.GONE); // 录音进度条隐藏
        recordProgress = 0;
        notifyDataSetChanged();
        yzsCallback.onYzsError(position, type, errorCode); // 通知口语页面
    }

    // 提示音播放结束后开始听读录音
    private SoundEffectPlayer.OnFinishListener playCallback = new SoundEffectPlayer.OnFinishListener() {
        @Override
        public void onFinished() {
            // Runs when the beep finishes and records for the item saved in promptPosition, using
            // the same duration estimate as 录.
            final int duration = estimateDurationMillis(items.get(promptPosition).getTitle());
            recordDelayRunnable = new Runnable() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = MSG_STOP_LISTEN_READ_RECORDING;
                    message.arg1 = promptPosition;
                    handler.sendMessage(message);
                }
            };
            // MSG_STOP_LISTEN_READ_RECORDING stops the listen-read recorder after the estimated
            // duration, but only if listenReading is still true for that item by then.
            handler.postDelayed(recordDelayRunnable, duration);
            // Uses the same 100 ms progress scheme as startRecording, with the bar's maximum set
            // to the estimate in milliseconds.
            progressBars.get(promptPosition).setVisibility(View.VISIBLE);
            progressBars.get(promptPosition).setMax(duration);
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = MSG_UPDATE_RECORD_PROGRESS;
                    message.arg1 = duration;
                    message.arg2 = promptPosition;
                    handler.sendMessage(message);
                }
            };
            // stopAllPlayback, called when listen-read began, already cancelled the previous
            // timer, and a cancelled Timer cannot be reused.
            timer = new Timer();
            timer.schedule(timerTask, 0, 100);
            // Blocks further 听读 clicks for this item until onYzsSuccess or onYzsError sets it back
            // to true.
            clickable.put(promptPosition, false);
            listenReadSoundPlayers.get(promptPosition).startRecording();
        }
    };

    public boolean isListAtTop(ListView listView) {
        // 第一个item可见且顶部对齐
        View firstChild = listView.getChildAt(0);
        // With no child views getChildAt returns null and the result is false; otherwise the first
        // item must be visible and its top exactly at 0.
        return listView.getFirstVisiblePosition() == 0 && firstChild != null && firstChild.getTop() == 0;
    }



    // item viewholder
    class ViewHolder {
        /**
         * Views found once when a row is inflated and stored as its tag, so reused rows skip
         * findViewById.
         */
        TextView unitText;
        TextView scoreText;
        TextView originalSoundView;
        TextView recordView;
        TextView listenReadView;
        TextView recordSoundView;

        /**
         * The same view that received screen scaling when the row was inflated; its click toggles
         * expansion.
         */
        RelativeLayout itemRoot;
        RelativeLayout flexLayout;
        ProgressBar soundProgress;
    }

}
