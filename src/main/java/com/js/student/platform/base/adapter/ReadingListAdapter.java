/*
 * Drives a list of sentence rows for one spoken unit in two modes: listening, where each row's
 * audio plays in turn, and recording, where each row is recorded and scored in turn. Recording
 * runs on a 100 ms Timer that posts progress ticks to the main-thread handler.
 * handleProgressMessage then starts the row's VoiceRecorder, fills its progress bar, stops it once
 * the time budget from calcMaxProgress is used up, and advances currentIndex. Scores arrive
 * through onYzsSuccess and onYzsError and are gathered into per-position maps handed to the
 * RecordOverCallback. Listening starts with scheduleStart, waits for the list to reach the top,
 * then chains players through musicCompletion until the ListenOverCallback fires; both modes block
 * list touches while running.
 */
package com.js.student.platform.base.adapter;

import android.app.Activity;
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
import com.js.student.platform.base.bean.SectionResult;
import com.js.student.platform.base.bean.SpokenSection;
import com.js.student.platform.base.bean.SpokenUnit;
import com.js.student.platform.base.bean.SpokenWord;
import com.js.student.platform.base.bean.WordResult;
import com.js.student.platform.base.listener.ListenOverCallback;
import com.js.student.platform.base.listener.MusicCompletionListener;
import com.js.student.platform.base.listener.RecordOverCallback;
import com.js.student.platform.base.listener.YzsResultListener;
import com.js.student.platform.base.utils.MusicPlayerHelper;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the listener of every player and recorder it creates, so their callbacks
 * return here tagged with the section position.
 */
public class ReadingListAdapter extends BaseAdapter implements MusicCompletionListener, YzsResultListener {

    private String audioDir, pathPrefix;
    private int volume;
    private SpokenUnit content;
    private Activity activity;
    private VoiceRecorder speechHelper;
    private RecordOverCallback recordListener;
    private ListenOverCallback listenOverListener;
    private ListView listView;

    /**
     * Bar of the section being recorded; it is set when a section starts and still used when that
     * section ends.
     */
    private ProgressBar currentProgressBar;

    /**
     * Both maps are filled by getView, keyed by position, and read by the recording and playback
     * code.
     */
    private Map<Integer, ProgressBar> progressBars;
    private Map<Integer, RelativeLayout> backgroundViews;

    public Map<Integer, MusicPlayerHelper> pageViews; // 各小节的播放器
    private Map<Integer, String> pathsByPosition; // 各小节待播放的音频路径

    /**
     * Message codes for the handler: 1 is a recording tick, 2 is recording over, 3 is the start of
     * listening, 4 plays the current row.
     */
    private final int phaseOne = 1, phaseTwo = 2, phaseThree = 3, phaseFour = 4;
    /**
     * currentIndex is the section being recorded, and currentProgress is the time in milliseconds
     * spent on it. lastIndex is the last section whose recording was started; -1 means none yet.
     */
    private int currentIndex = 0, currentMaxProgress, currentProgress = 0, lastIndex = -1;
    private Timer progressTimer, scrollTimer;
    private TimerTask progressTask, scrollTask;
    private HashMap<Integer, SpannableString> spannedByPosition = new HashMap<>(); // 用于存储各小节的语音评测带标点内容
    private HashMap<Integer, String> resultByPosition = new HashMap<>(); // 用于存储各小节的语音评测结果
    private HashMap<Integer, VoiceRecorder> speechByPosition = new HashMap<>(); // 存储各小节的录音器
    /**
     * Reported to onRecordOver as is, unless onYzsError has replaced it.
     */
    private int errorCode = 200;
    /**
     * Row being played in listening mode; it is reset to 0 when listening ends.
     */
    public int currentItem = 0;

    public ReadingListAdapter(final Activity activity, String audioDir, String pathPrefix, int volume, final SpokenUnit content, ListView listView, final RecordOverCallback callback, final ListenOverCallback listenOverCallback) {
        this.activity = activity;
        this.audioDir = audioDir;
        this.volume = volume;
        this.content = content;
        this.listView = listView;
        this.recordListener = callback;
        this.listenOverListener = listenOverCallback;
        this.pathPrefix = pathPrefix;
        progressBars = new HashMap<>();
        backgroundViews = new HashMap<>();
        Logger.logInfo("mSpokenListUnit", "mSpokenListUnit--->" + content.toString());

        // The file name is the md5 of pathPrefix plus spokenId, the same key onYzsSuccess uses to
        // build the record path, so both must stay in step.
        for (int i = 0; i < content.getDetails().size(); i++) {
            String spokenId = content.getDetails().get(i).getSpokenId();
            String path = pathPrefix + spokenId;
            String absolutePath = CommonUtils.md5(path);
            String content_ = content.getDetails().get(i).getTitle();
            VoiceRecorder voiceRecorder = new VoiceRecorder(activity, audioDir, absolutePath, content_, volume, i, ReadingListAdapter.this, 2);
            speechByPosition.put(i, voiceRecorder);
        }

        // 存储各小节句子的Player
        pageViews = new HashMap<>();
        for (int i = 0; i < content.getDetails().size(); i++) {
            // The source value 3 passed here is the one musicCompletion checks before it reacts.
            MusicPlayerHelper pageFragment = new MusicPlayerHelper(activity, ReadingListAdapter.this, i, 3);
            pageViews.put(i, pageFragment);
        }

        // Audio path to play for each position, used by the listening code.
        pathsByPosition = new VoiceRecorder().getCachedPaths(content.getDetails(), pathPrefix);
    }

    public boolean isAtTop(ListView view) {
        // The null check covers an empty or not yet laid out list; the top check makes sure row 0
        // is fully shown, not merely the first row visible.
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0;
    }

    private void handleProgressMessage(Message msg) {
        if (msg.arg1 != currentIndex) {
            // A tick read before the section advanced belongs to the previous section.
            return;
        }
        currentIndex = msg.arg1;
        currentProgress = msg.arg2;
        // Each tick stands for one 100 ms timer period, so progress is counted in milliseconds;
        // for example, the first tick of a section turns 0 into 100.
        currentProgress = currentProgress + 100;

        // True only for the first tick of a section, the one sent by the timer's request branch.
        if (lastIndex != currentIndex) {
            lastIndex = currentIndex;
            speechByPosition.get(currentIndex).startRecording();
            // Keeps two rows ahead of the current one in view; near the end it scrolls to the last
            // row instead.
            if (currentIndex + 2 < content.getDetails().size()) {
                listView.smoothScrollToPosition(2 + currentIndex);
            } else {
                listView.smoothScrollToPosition(content.getDetails().size() - 1);
            }
            notifyDataSetChanged();
            highlightItem(currentIndex);
            Logger.logInfo("reset", "start***************" + currentProgress);
            currentProgressBar = progressBars.get(currentIndex);
            // Only the first message of a section carries obj, and this branch runs only for that
            // message, so later ticks with no obj never reach here.
            currentMaxProgress = (int) msg.obj;
            currentProgressBar.setVisibility(View.VISIBLE);
            currentProgressBar.setMax(currentMaxProgress);

            // 当前进度为开始之前隐藏前最后一个
            if (currentIndex != 0) {
                ProgressBar progressBarLast = progressBars.get(currentIndex - 1);
                progressBarLast.setVisibility(View.GONE);
                progressBarLast.setProgress(0);
            }
        }

        // Section over. For example, a 10-character title gets 2000 ms, so this is reached on the
        // twentieth tick.
        if (currentProgress >= currentMaxProgress) {
            speechByPosition.get(currentIndex).stopRecording();
            Logger.logInfo("stop", "end@@@@@@@@@@@@@" + currentIndex);
            // Moving to the next index makes the timer thread see currentIndex differ from
            // lastIndex, so it waits 3 s and then starts the next section.
            currentIndex++;
            currentProgress = 0;
            currentProgressBar.setProgress(currentMaxProgress);

            // Past the last section: the highlight is cleared, and phase two is sent after a 3 s
            // pause on a separate thread so the main thread is not blocked.
            if (currentIndex >= content.getDetails().size()) {
                backgroundViews.get(content.getDetails().size()-1).setBackgroundColor(activity.getResources().getColor(R.color.color_ededed));
                currentProgressBar.setVisibility(View.GONE);
                currentProgressBar.setProgress(0);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(2);
                    }
                }).start();
            }
        } else {
            currentProgressBar.setProgress(currentProgress);
        }
    }

    public SpokenUnit getContent() {
        return content;
    }

    @Override
    public int getCount() {
        return content.getDetails().size();
    }

    @Override
    public Object getItem(int i) {
        return content.getDetails().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // getView keeps one row per position, so the list must not hand a row to another position.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Each position keeps its own row, so the maps below never hold one view under two
        // positions and a row keeps its highlight and progress when it scrolls back.
        convertView = backgroundViews.get(i);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_global_read, null);
            holder.root = convertView.findViewById(R.id.item_global_read_root);
            ScreenAdapter.adaptViewTreeDefault(holder.root);
            holder.content = convertView.findViewById(R.id.item_global_read_content);
            holder.progress = convertView.findViewById(R.id.item_global_read_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SpokenSection spoken = content.getDetails().get(i);
        holder.content.setText(spoken.getTitle());

        // These maps hold each position's own row; positions never bound are absent.
        progressBars.put(i, holder.progress);
        backgroundViews.put(i, holder.root);

        return convertView;
    }

    public class ViewHolder {
        public RelativeLayout root;
        public TextView content;
        public ProgressBar progress;
    }

    /**
     * Runs on the thread that created the adapter, so all view changes from timer threads are
     * routed through these messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case phaseOne:
                    // 更新录音进度
                    handleProgressMessage(msg);
                    break;

                case phaseTwo: // 录音结束
                    // 录音结束时，恢复点击事件
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    // Hands over the marked-up text and score strings gathered so far, keyed by
                    // position; positions without a result are absent.
                    recordListener.onRecordOver(errorCode, spannedByPosition, resultByPosition);
                    break;
                case phaseThree:
                    // 开始播放，播放期间屏蔽列表触摸
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    // Only a pass from the first row scrolls to the top; a resumed pass plays from
                    // where it is.
                    if (currentItem == 0) {
                        listView.smoothScrollToPosition(0);
                    }
                    // Cancels any earlier poll so only one timer sends phase four.
                    if (scrollTimer != null) {
                        scrollTimer.cancel();
                    }
                    scrollTimer = new Timer();
                    // The task captures this timer rather than the field, so it cancels the timer
                    // that ran it even if the field is replaced later.
                    final Timer timer = scrollTimer;
                    scrollTask = new TimerTask() {
                        @Override
                        public void run() {
                            // 移动到listview第一个位置才开始播放
                            if (currentItem != 0 || (currentItem == 0 && isAtTop(listView))) {
                                handler.sendEmptyMessage(phaseFour);
                                timer.cancel();
                            }
                        }
                    };
                    scrollTimer.schedule(scrollTask, 0, 10);
                    break;
                case phaseFour: // 放音频
                    final MusicPlayerHelper musicHelper = pageViews.get(currentItem);
                    // The player is given a new Button that is never added to a layout, only to
                    // satisfy setPlayButton.
                    Button button = new Button(activity);
                    musicHelper.setPlayButton(button);
                    ProgressBar progressBar = progressBars.get(currentItem);
                    progressBar.setVisibility(View.VISIBLE);
                    musicHelper.setProgressBar(progressBar);
                    musicHelper.play(pathsByPosition.get(currentItem), 10, true, 0, 0);
                    break;
            }
        }
    };

    /**
     * The 500 ms delay comes before phase three; the one-shot timer cancels itself after posting.
     */
    public void scheduleStart() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               handler.sendEmptyMessage(phaseThree);
                               timer.cancel();
                           }
                       }
                , 500); //延时500ms
    }

    /**
     * Stops the pending scroll poll and releases every row's player; the loop relies on players
     * keyed 0 to size-1, as the constructor creates them.
     */
    public void stopAll() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }
        if (scrollTask != null) {
            scrollTask.cancel();
        }

        for (int i = 0; i < pageViews.size(); i++) {
            pageViews.get(i).release();
        }
    }

    public void resetCurrent() {
        pageViews.get(currentItem).pause();
    }

    /**
     * Touches on the list are blocked until phase two or an error restores them. Each 100 ms run
     * either requests a new section or sends one progress tick.
     */
    public void startProgressTimer() {
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // After the last section currentIndex equals the row count, and the task cancels
                // itself.
                if (currentIndex == content.getDetails().size()) {
                    cancel();
                } else {

                    if (currentIndex != lastIndex) {
                        // isRequesting keeps later runs from starting the same section again while
                        // the handler has not yet updated lastIndex.
                        if (!isRequesting) {
                            try {
                                isRequesting = true;
                                // 第一个不需要等待
                                if (currentIndex != 0) {
                                    // This sleep blocks the timer thread, so no ticks are sent
                                    // during the 3 s gap between sections.
                                    Thread.sleep(3000);
                                }
                                currentMaxProgress = calcMaxProgress(content.getDetails().get(currentIndex).getTitle());
                                Logger.logInfo("mCurrentMaxProgress", "mCurrentMaxProgress:" + currentMaxProgress);

                                Message msg = Message.obtain();
                                msg.what = phaseOne;
                                msg.arg1 = currentIndex;
                                msg.arg2 = currentProgress;
                                msg.obj = currentMaxProgress;
                                handler.sendMessage(msg);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Once the handler has started the section, the flag is cleared so the
                        // next section can be requested.
                        isRequesting = false;
                        Message msg = Message.obtain();
                        msg.what = phaseOne;
                        msg.arg1 = currentIndex;
                        msg.arg2 = currentProgress;
                        handler.sendMessage(msg);
                    }
                }
            }
        };
        progressTimer.schedule(progressTask, 0, 100);
    }

    public void cancelProgressTimer() {
        if (progressTimer != null) progressTimer.cancel();
        if (progressTask != null) progressTask.cancel();
    }

    /**
     * Aborts the recorder of every section, keyed 0 to size-1 as the constructor creates them.
     */
    public void releaseAll() {
        for (int i = 0; i < speechByPosition.size(); i++) {
            speechByPosition.get(i).abortRecording();
        }
    }

    public void resetProgressBars() {
        if (progressBars != null) {
            // The loop reads keys 0 to size-1, so it relies on the bound positions forming an
            // unbroken run from 0.
            for (int i = 0; i < progressBars.size(); i++) {
                progressBars.get(i).setProgress(0);
                progressBars.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Paints the given row white and every other bound row grey; as in resetProgressBars, keys
     * must run from 0 without gaps.
     */
    private void highlightItem(int index) {
        for (int i = 0; i < backgroundViews.size(); i++) {
            if (index == i) {
                backgroundViews.get(i).setBackgroundColor(activity.getResources().getColor(R.color.white));
            } else {
                backgroundViews.get(i).setBackgroundColor(activity.getResources().getColor(R.color.color_ededed));
            }
        }
    }

    /**
     * Gives 200 ms per character with a floor of 1200 ms: a 4-character title gets 1200, and a
     * 10-character title gets 2000.
     */
    public int calcMaxProgress(String result) {
        int value = 200 * result.length();
        return value >= 1200 ? value : 1200;
    }

    /**
     * Set and cleared only by the progress timer task.
     */
    private boolean isRequesting = false;
    @Override
    public void onYzsSuccess(int type, int index, String result) {
        Logger.logInfo("mSectionPosition:" + index + " result:" + result);
        // Called per section by its VoiceRecorder, with index being the position given to it in
        // the constructor.
        SectionResult sectionResult = new SectionResult(result);

        VoiceRecorder fileHelper = new VoiceRecorder();
        // 获得语音评测带标点内容
        SpannableString spannable = fileHelper.highlightMispronounced(content.getDetails().get(index).getTitle(), sectionResult, 4);
        spannedByPosition.put(index, spannable);
        // 获得语音评测结果
        String anwser = String.valueOf((int) sectionResult.getScore());
        resultByPosition.put(index, anwser);
        content.getDetails().get(index).setScore(anwser);

        // 获得语音评测保存路径
        String spokenId = content.getDetails().get(index).getSpokenId();
        String path = pathPrefix + spokenId;
        // Same md5 key as the constructor's recorder, so the path points at the file that recorder
        // wrote.
        String absolutePath = CommonUtils.md5(path);
        String filePath = fileHelper.getFilePath(absolutePath);
        content.getDetails().get(index).setRecordPath(filePath);

        // 获得单词评测结果
        ArrayList<SpokenWord> words = new ArrayList<>();
        List<WordResult> wordResults = sectionResult.getWordResults();
        // Copies each word's text and score into the section; the raw result string is kept
        // alongside it.
        for (int i = 0; i < wordResults.size(); i++) {
            SpokenWord word = new SpokenWord();
            word.setWord(wordResults.get(i).getText());
            word.setWordScore(String.valueOf(wordResults.get(i).getScore()));
            words.add(word);
        }
        content.getDetails().get(index).setWords(words);
        content.getDetails().get(index).setWordsData(result);
    }

    @Override
    public void onYzsError(int type, int index, int errorCode) {
        this.errorCode = errorCode;
        String errorMsg = VoiceRecorder.getErrorMessage(this.errorCode);
        // Stopping the timer means no later section is started or recorded, so the pass ends here.
        cancelProgressTimer();
        // If the last section is already over, the delayed thread sends phase two itself, so this
        // avoids sending it twice.
        if (currentIndex < content.getDetails().size()) {
            handler.sendEmptyMessage(phaseTwo);
        }
        ToastUtil.showToast(activity, errorMsg);
    }

    /**
     * 句子播放结束后的回调，依次播放下一句，全部播放完后通知聆听结束
     */
    @Override
    public void musicCompletion(int requestCode, int source, int progress) {
        Logger.logInfo("BBB", "BBB" + source);
        // Only the row players built in the constructor use source 3.
        if (source == 3) {

            // A progress of 1 moves on to the next row; any other value ends listening at once.
            if (progress == 1) {
                progressBars.get(currentItem).setVisibility(View.GONE);
                // Scrolls two rows ahead of the finished row; after the last row it scrolls to the
                // second to last position.
                if (currentItem + 1 < content.getDetails().size()) {
                    listView.smoothScrollToPosition(currentItem + 2);
                } else {
                    listView.smoothScrollToPosition(content.getDetails().size() - 2);
                }
                // When a next row exists it plays at once, with no phase three delay or top check.
                if (currentItem < content.getDetails().size() - 1) {
                    currentItem++;
                    MusicPlayerHelper musicHelper = pageViews.get(currentItem);
                    Button button = new Button(activity);
                    musicHelper.setPlayButton(button);
                    ProgressBar progressBar = progressBars.get(currentItem);
                    progressBar.setVisibility(View.VISIBLE);
                    musicHelper.setProgressBar(progressBar);
                    musicHelper.play(pathsByPosition.get(currentItem), 10, true, 0, 0);
                } else if (currentItem == content.getDetails().size() - 1) {
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    // Resetting to 0 makes the next listening pass start from the first row and
                    // scroll to the top.
                    currentItem = 0;
                    listenOverListener.onListenOver();
                }
            } else {
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                currentItem = 0;
                listenOverListener.onListenOver();
            }
        }
    }
}
