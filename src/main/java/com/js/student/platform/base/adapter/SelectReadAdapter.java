/*
 * Drives a tap-to-record, scored word list in which every row has a state, an enabled flag, five
 * star pairs and its own VoiceRecorder. A first tap on an idle row selects it: other rows go idle,
 * other recorders are aborted, and recordText is built from the template. A second tap moves the
 * row to prepare, disables the other rows and plays the start sound. When that sound finishes,
 * recording starts through messageHandler, the row shows recording after 500 ms, and a timeout
 * stop is scheduled. Results come back through onYzsSuccess or onYzsError, which set the stars and
 * call stopRecording to return the row to clickable and re-enable all rows. Every map is keyed by
 * row index 0 to size-1 and filled in the constructor, so the word list must not change size
 * afterwards.
 */
package com.js.student.platform.base.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.WordListInfo;
import com.js.student.platform.base.bean.BooleanPair;
import com.js.student.platform.base.bean.SectionResult;
import com.js.student.platform.base.listener.WordRecordListener;
import com.js.student.platform.base.listener.YzsResultListener;
import com.js.student.platform.base.listener.YzsVolumeListener;
import com.js.student.platform.base.utils.SoundEffectPlayer;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectReadAdapter extends BaseAdapter implements YzsResultListener {

    /**
     * Only STATE_IDLE shows the word's text. The other three states blank the text and differ only
     * in background.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CLICKABLE = 1;
    public static final int STATE_PREPARE = 2;
    public static final int STATE_RECORDING = 3;
    /**
     * Set to the tapped row on every tap that reaches an enabled row.
     */
    public int selectedPosition = -1;
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<WordListInfo> words;

    /**
     * key:row index
     * value:state
     */
    public Map<Integer, Integer> stateMap;

    /**
     * 录音引擎
     */
    private HashMap<Integer, VoiceRecorder> voiceEngines = new HashMap<>();

    /**
     * Every placeholder "@#" in this template is replaced by the selected word to form recordText.
     */
    private String template;
    private ListView listView;
    private String placeholder = "@#";
    /**
     * Shared by all rows and overwritten by selectWord. The recorder start and the timeout both
     * use whatever value it holds when they run.
     */
    private String recordText;

    /**
     * 星星
     */
    private HashMap<Integer, BooleanPair> firstStars;
    /**
     * Like firstStars above, this map holds one BooleanPair per row for one star slot. first sets
     * visibility and second chooses filled or empty. Every pair starts (false, false), so stars
     * stay hidden until a score arrives.
     */
    private HashMap<Integer, BooleanPair> secondStars;
    private HashMap<Integer, BooleanPair> thirdStars;
    private HashMap<Integer, BooleanPair> fourthStars;
    private HashMap<Integer, BooleanPair> fifthStars;

    /**
     * Set false when a row starts recording and true when stopRecording runs for it.
     */
    private HashMap<Integer, Boolean> finishedFlags;


    /**
     * 是否能够点击，key:row index
     */
    private HashMap<Integer, Boolean> enabledFlags;

    /**
     * Their finish listeners are rebound to the tapped row on each enabled tap.
     */
    private SoundEffectPlayer startSound;
    private SoundEffectPlayer stopSound;

    /**
     * 延时将条目状态切换为STATE_RECORDING
     */
    private RecordingStateRunnable recordingRunnable = null;
    private Handler timeoutHandler = new Handler();
    /**
     * Replaced each time the start sound finishes. removeCallbacks therefore cancels only the most
     * recent timeout.
     */
    private Runnable stopRunnable;
    private long startTime = 0;

    /*
    * 录音机启动延时消息
    * */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what 1 is handled, with arg1 as the row. The row's recorder receives the
            // current recordText before it starts. Returning false lets Handler.handleMessage run
            // as well.
            if (msg.what == 1) {
                int position = msg.arg1;
                finishedFlags.put(position, false);
                listener.onStartWordRecord(position);
                voiceEngines.get(position).setSentence(recordText);
                Logger.logInfo("recordText", recordText);
                voiceEngines.get(position).startRecording();
            }
            return false;
        }
    });

    private WordRecordListener listener;

    /**
     * The activity is cast to WordRecordListener here and to YzsVolumeListener below, so an
     * activity lacking either interface fails with ClassCastException.
     */
    public SelectReadAdapter(Activity activity, ArrayList<WordListInfo> words, String baseLessonId, ListView listView, String template) {
        this.activity = activity;
        this.words = words;
        this.listener = (WordRecordListener) activity;
        this.template = template;
        this.listView = listView;
        stateMap = new HashMap<>();

        firstStars = new HashMap<>();
        secondStars = new HashMap<>();
        thirdStars = new HashMap<>();
        fourthStars = new HashMap<>();
        fifthStars = new HashMap<>();
        finishedFlags = new HashMap<>();

        enabledFlags = new HashMap<>();
        startSound = new SoundEffectPlayer(activity, R.raw.english_start_record_di);
        stopSound = new SoundEffectPlayer(activity, R.raw.english_stop_record_dang);
        // Every row starts idle, enabled, with hidden stars and not finished.
        for (int i = 0; i < words.size(); i++) {
            stateMap.put(i, STATE_IDLE);
            enabledFlags.put(i, true);

            firstStars.put(i, new BooleanPair(false, false));
            secondStars.put(i, new BooleanPair(false, false));
            thirdStars.put(i, new BooleanPair(false, false));
            fourthStars.put(i, new BooleanPair(false, false));
            fifthStars.put(i, new BooleanPair(false, false));
            finishedFlags.put(i, false);
        }

        for (int i = 0; i < words.size(); i++) {
            String dbWordId = words.get(i).getWordId();
            String word = words.get(i).getWord();
            // One recorder is created per row, with the row index i and this adapter as result
            // listener. The callbacks then use the id they receive as a row index into these maps.
            VoiceRecorder engine = new VoiceRecorder(activity, baseLessonId, dbWordId, word, 0, i, this, 2);
            engine.setUploadMode(1);
            engine.setVolumeListener((YzsVolumeListener) activity);
            voiceEngines.put(i, engine);
        }
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WordViewHolder wordHolder;
        if (convertView == null) {
            wordHolder = new WordViewHolder();
            inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.item_select_read, null);
            LinearLayout root = (LinearLayout) convertView.findViewById(R.id.item_select_read_root);
            ScreenAdapter.adaptViewTreeDefault(root);
            wordHolder.word = (TextView) convertView.findViewById(R.id.item_select_read_word);
            wordHolder.star1 = (ImageView) convertView.findViewById(R.id.item_select_read_star1);
            wordHolder.star2 = (ImageView) convertView.findViewById(R.id.item_select_read_star2);
            wordHolder.star3 = (ImageView) convertView.findViewById(R.id.item_select_read_star3);
            wordHolder.star4 = (ImageView) convertView.findViewById(R.id.item_select_read_star4);
            wordHolder.star5 = (ImageView) convertView.findViewById(R.id.item_select_read_star5);
            CommonUtils.setFont(activity, wordHolder.word, 1);
            convertView.setTag(wordHolder);
        } else {
            wordHolder = (WordViewHolder) convertView.getTag();
        }
        updateWordState(wordHolder, position);
        updateStars(wordHolder, position);

        wordHolder.word.setOnClickListener(new WordClickListener(position, wordHolder));
        return convertView;
    }

    private void updateWordState(WordViewHolder holder, int position) {
        // The Integer from stateMap is unboxed, so position must be a key of stateMap.
        switch (stateMap.get(position)) {
            case STATE_IDLE:
                holder.word.setText(words.get(position).getWord());
                holder.word.setBackgroundResource(R.drawable.select_read_word_unselect);
                break;
            case STATE_CLICKABLE:
                holder.word.setText("");
                holder.word.setBackgroundResource(R.drawable.english_select_read_click_record);
                break;
            case STATE_PREPARE:
                holder.word.setText("");
                holder.word.setBackgroundResource(R.drawable.english_select_read_prepare);
                break;
            case STATE_RECORDING:
                holder.word.setText("");
                holder.word.setBackgroundResource(R.drawable.english_select_read_recording);
                break;
        }
    }

    /**
     * Each of the five slots is handled the same way: first chooses VISIBLE or GONE, and second
     * chooses a filled or empty star.
     */
    private void updateStars(WordViewHolder wordHolder, int position) {
        if (firstStars.get(position).first) {
            wordHolder.star1.setVisibility(View.VISIBLE);
        } else {
            wordHolder.star1.setVisibility(View.GONE);
        }
        if (firstStars.get(position).second) {
            wordHolder.star1.setImageResource(R.drawable.select_read_star);
        } else {
            wordHolder.star1.setImageResource(R.drawable.select_read_nostar);
        }

        if (secondStars.get(position).first) {
            wordHolder.star2.setVisibility(View.VISIBLE);
        } else {
            wordHolder.star2.setVisibility(View.GONE);
        }
        if (secondStars.get(position).second) {
            wordHolder.star2.setImageResource(R.drawable.select_read_star);
        } else {
            wordHolder.star2.setImageResource(R.drawable.select_read_nostar);
        }

        if (thirdStars.get(position).first) {
            wordHolder.star3.setVisibility(View.VISIBLE);
        } else {
            wordHolder.star3.setVisibility(View.GONE);
        }
        if (thirdStars.get(position).second) {
            wordHolder.star3.setImageResource(R.drawable.select_read_star);
        } else {
            wordHolder.star3.setImageResource(R.drawable.select_read_nostar);
        }

        if (fourthStars.get(position).first) {
            wordHolder.star4.setVisibility(View.VISIBLE);
        } else {
            wordHolder.star4.setVisibility(View.GONE);
        }
        if (fourthStars.get(position).second) {
            wordHolder.star4.setImageResource(R.drawable.select_read_star);
        } else {
            wordHolder.star4.setImageResource(R.drawable.select_read_nostar);
        }

        if (fifthStars.get(position).first) {
            wordHolder.star5.setVisibility(View.VISIBLE);
        } else {
            wordHolder.star5.setVisibility(View.GONE);
        }
        if (fifthStars.get(position).second) {
            wordHolder.star5.setImageResource(R.drawable.select_read_star);
        } else {
            wordHolder.star5.setImageResource(R.drawable.select_read_nostar);
        }
    }

    /*
    * 从handler发送消息开始录音
    * */
    private void sendRecordMessage(int position) {
        // Sent through the handler, so recording starts on a later message-loop pass rather than
        // inside the sound callback.
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = position;
        messageHandler.sendMessage(message);
    }

    /**
     * 停止指定操作的录音
     *
     * @param index
     */
    public void stopRecording(int index) {
        // Pending timeout and recording-state callbacks are cancelled first so neither can fire
        // after the row has returned to clickable. The order matters: without it a late
        // RecordingStateRunnable would flip the row back to recording.
        timeoutHandler.removeCallbacks(stopRunnable);
        if (recordingRunnable != null) {
            messageHandler.removeCallbacks(recordingRunnable);
            recordingRunnable = null;
        }
        stateMap.put(index, STATE_CLICKABLE);
        for (int i = 0; i < words.size(); i++) {
            enabledFlags.put(i, true);
        }
        notifyDataSetChanged();
        voiceEngines.get(index).stopRecording();
        listener.onStopWordRecord(index);
        Logger.logInfo("touch", "btn---->up3");
        // The engine is asked to stop here even when the timeout already stopped it.
        finishedFlags.put(index, true);
    }

    /**
     * Silences both sounds, cancels the timeout and aborts every recorder. It leaves stateMap,
     * enabledFlags and any pending recording-state runnable unchanged.
     */
    public void stopAll() {
        if (startSound != null) {
            startSound.stop();
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(stopRunnable);
        }
        if (stopSound != null) {
            stopSound.stop();
        }
        for (int i = 0; i < voiceEngines.size(); i++) {
            voiceEngines.get(i).abortRecording();
        }
    }

    /**
     * 停止其他操作的录音，语音合成
     *
     * @param either
     * @param which
     */
    public void stopOthers(Boolean either, int which) {
        // With either true, every recorder except which is aborted. With false, all of them are.
        // The pending recording-state runnable is cancelled in both cases.
        if (either) {
            for (int i = 0; i < voiceEngines.size(); i++) {
                if (which != i) {
                    voiceEngines.get(i).abortRecording();
                }
            }
        } else {
            for (int i = 0; i < voiceEngines.size(); i++) {
                voiceEngines.get(i).abortRecording();
            }
        }
        if (recordingRunnable != null) {
            messageHandler.removeCallbacks(recordingRunnable);
            recordingRunnable = null;
        }
        if (startSound != null) {
            startSound.stop();
        }
        if (stopSound != null) {
            stopSound.stop();
        }
    }


    /**
     * 录音引擎评测成功
     *
     * @param msgI   自定义消息码
     * @param msgStr 评测结果
     */
    @Override
    public void onYzsSuccess(int msgI, int msgId, String msgStr) {
        SectionResult result = new SectionResult(msgStr);
        double score = result.getScore();
        firstStars.get(msgId).first = true;
        secondStars.get(msgId).first = true;
        thirdStars.get(msgId).first = true;
        fourthStars.get(msgId).first = true;
        fifthStars.get(msgId).first = true;

        // The score sets how many of the five visible stars are filled. 85 to 100 fills 5, 75 to
        // under 85 fills 4, 60 to under 75 fills 3, and 30 to under 60 fills 2. Anything else,
        // including over 100 or negative, fills 1. For example, 72 fills three stars and shows two
        // empty ones.
        if (score >= 85 && score <= 100) {
            firstStars.get(msgId).second = true;
            secondStars.get(msgId).second = true;
            thirdStars.get(msgId).second = true;
            fourthStars.get(msgId).second = true;
            fifthStars.get(msgId).second = true;
        } else if (score >= 75 && score < 85) {
            firstStars.get(msgId).second = true;
            secondStars.get(msgId).second = true;
            thirdStars.get(msgId).second = true;
            fourthStars.get(msgId).second = true;
            fifthStars.get(msgId).second = false;
        } else if (score >= 60 && score < 75) {
            firstStars.get(msgId).second = true;
            secondStars.get(msgId).second = true;
            thirdStars.get(msgId).second = true;
            fourthStars.get(msgId).second = false;
            fifthStars.get(msgId).second = false;
        } else if (score >= 30 && score < 60) {
            firstStars.get(msgId).second = true;
            secondStars.get(msgId).second = true;
            thirdStars.get(msgId).second = false;
            fourthStars.get(msgId).second = false;
            fifthStars.get(msgId).second = false;
        } else {
            firstStars.get(msgId).second = true;
            secondStars.get(msgId).second = false;
            thirdStars.get(msgId).second = false;
            fourthStars.get(msgId).second = false;
            fifthStars.get(msgId).second = false;
        }

        // The row is reset before the listener hears of the result, so it is already clickable
        // when onRecordSuccess runs.
        stopRecording(msgId);
        notifyDataSetChanged();
        listener.onRecordSuccess(msgId, msgStr);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 录音引擎评测失败
     *
     * @param msgI    自定义消息码
     * @param errCode 错误码
     */
    @Override
    public void onYzsError(int msgI, int index, int errCode) {
        // The error code is turned into a toast message, and the row is then reset through
        // stopRecording. Stars from an earlier success stay as they were.
        String error = VoiceRecorder.getErrorMessage(errCode);
        ToastUtil.showToast(activity, error);
        stopRecording(index);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Word list click listener;
     */
    private class WordClickListener implements View.OnClickListener {
        private WordViewHolder holder;
        private int position;

        public WordClickListener(int position, WordViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Taps on disabled rows are ignored. While a row is preparing or recording, only that
            // row is enabled, and a tap on it matches neither branch below.
            if (enabledFlags.get(position)) {
                selectedPosition = position;
                startSound.setOnFinishListener(new StartSoundCallback(position));
                stopSound.setOnFinishListener(new StopSoundCallback(position));
                if (stateMap.get(position) == STATE_IDLE) {
                    selectWord(position);
                } else if (stateMap.get(position) == STATE_CLICKABLE) {
                    // Other rows are disabled until stopRecording re-enables them. The start
                    // sound's finish then continues the flow in StartSoundCallback.
                    stateMap.put(position, STATE_PREPARE);
                    for (int i = 0; i < words.size(); i++) {
                        if (i == position) {
                            enabledFlags.put(i, true);
                        } else {
                            enabledFlags.put(i, false);
                        }
                    }
                    notifyDataSetChanged();
                    startSound.play();
                }
            }
        }

        private void selectWord(int position) {
            // Other recorders are aborted before this row becomes the only clickable one. Every
            // other row goes back to idle.
            stopOthers(true, position);
            for (int i = 0; i < stateMap.size(); i++) {
                if (position == i) {
                    stateMap.put(i, STATE_CLICKABLE);
                } else {
                    stateMap.put(i, STATE_IDLE);
                }
            }
            notifyDataSetChanged();
            recordText = template.replace(placeholder, words.get(position).getWord());
            listener.onWordSelect(position);
        }
    }

    class WordViewHolder {
        TextView word;
        ImageView star1;
        ImageView star2;
        ImageView star3;
        ImageView star4;
        ImageView star5;
    }

    class StartSoundCallback implements SoundEffectPlayer.OnFinishListener {

        private int position;

        public StartSoundCallback(int position) {
            this.position = position;
        }

        @Override
        public void onFinished() {
            sendRecordMessage(position);
            recordingRunnable = new RecordingStateRunnable(position);
            // The row switches to the recording background 500 ms after the start message is sent.
            messageHandler.postDelayed(recordingRunnable, 500);
            int timeout = calcDelay(recordText);
            stopRunnable = new Runnable() {
                @Override
                public void run() {
                    // On timeout the engine is stopped and the stop sound plays. The row's state
                    // is reset later, when onYzsSuccess or onYzsError calls stopRecording.
                    voiceEngines.get(position).stopRecording();
                    stopSound.play();
                }
            };
            timeoutHandler.postDelayed(stopRunnable, timeout);
        }
    }

    class RecordingStateRunnable implements Runnable {
        private int position;

        public RecordingStateRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            stateMap.put(position, STATE_RECORDING);
            notifyDataSetChanged();
        }
    }

    class StopSoundCallback implements SoundEffectPlayer.OnFinishListener {

        private int position;

        public StopSoundCallback(int position) {
            this.position = position;
        }

        /**
         * Nothing happens when the stop sound ends.
         */
        @Override
        public void onFinished() {

        }
    }

    /**
     * 每个字允许200ms,如果长度不足2000或为空，默认2000ms
     *
     * @param record
     * @return
     */
    private int calcDelay(String record) {
        // For example, 8 characters give 1600 ms, which is raised to 2000. 15 characters give 3000
        // ms.
        int timeout = 2000;
        if (!CommonUtils.isBlankOrNull(record)) {
            timeout = record.length() * 200;
            if (timeout < 2000) {
                timeout = 2000;
            }
        }
        return timeout;
    }
}
