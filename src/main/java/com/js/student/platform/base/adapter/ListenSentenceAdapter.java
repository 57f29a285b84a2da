/*
 * Plays one audio file sentence by sentence and colours each sentence row by its state in
 * statusMap: 0 not yet played, 2 playing, any other value (set to 1) played. startHighlightTimer
 * posts a start message after 500 ms; the handler locks list touches, scrolls to the top and plays
 * the current sentence's time slice. Each successful completion from the player marks the finished
 * sentence played, advances currentIndex and resumes the player on the next slice, until the last
 * one releases the player, unlocks touches and reports back through the hosting context.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.js.student.platform.R;
import com.js.student.platform.base.listener.MusicCompletionListener;
import com.js.student.platform.base.listener.SentencesOverListener;
import com.js.student.platform.base.utils.MusicPlayerHelper;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.api.entity.SentencesListInfo;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListenSentenceAdapter extends BaseAdapter implements MusicCompletionListener {
    /**
     * Index of the sentence now playing; advanced in musicCompletion and set back to 0 after the
     * last sentence.
     */
    private int currentIndex = 0;


    private ArrayList<SentencesListInfo> sentences;
    /**
     * Position-to-state map seeded with 0 for every position in the constructor, so getView can
     * unbox the value for any row.
     */
    private Map<Integer, Integer> statusMap;
    private LayoutInflater inflater;
    private Context context;
    private ListView listView;
    private MusicPlayerHelper player;
    private String audioPath;

    public ListenSentenceAdapter(Context context, ArrayList<SentencesListInfo> sentences,
                                 String audioPath, ListView listView) {
        this.context = context;
        this.sentences = sentences;
        this.audioPath = audioPath;
        this.listView = listView;
        // The context passed in must implement SentencesOverListener, or this cast throws
        // ClassCastException.
        listener = (SentencesOverListener) context;
        statusMap = new HashMap<>();
        // The player is built for group currentIndex and mode 3; musicCompletion relies on
        // receiving that mode back to step through the sentences.
        player = new MusicPlayerHelper(context, ListenSentenceAdapter.this, currentIndex, 3);

        for (int i = 0; i < sentences.size(); i++) {
            statusMap.put(i, 0);
        }
    }

    /**
     * 重置数据
     */
    public void reset() {
        // Puts every row back to state 0 and replaces the player, then redraws the list.
        for (int i = 0; i < sentences.size(); i++) {
            player = new MusicPlayerHelper(context, ListenSentenceAdapter.this, currentIndex, 3);
            statusMap.put(i, 0);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return sentences.size();
    }

    @Override
    public Object getItem(int position) {
        return sentences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListenItemViewHolder holder = null;
        if (convertView == null) {
            holder = new ListenItemViewHolder();
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_listen_original, null);
            ScreenAdapter.adaptViewTreeDefault((LinearLayout) convertView.findViewById(R.id.item_listen_original_root));
            holder.textView = (TypeFaceTextView) convertView.findViewById(R.id.item_listen_original_tv);
            convertView.setTag(holder);
        } else {
            holder = (ListenItemViewHolder) convertView.getTag();
        }
        holder.textView.setText(sentences.get(position).getSentences());
        if (statusMap.get(position) == 0) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_2d2d2d));
        } else if (statusMap.get(position) == 2) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.darkorange));
        } else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_969696));

        }
        return convertView;
    }

    class ListenItemViewHolder {
        TypeFaceTextView textView;
    }

    private SentencesOverListener listener;//播放完成回调

    //开始播放
    private static final int MSG_START_HIGHLIGHT = 1;
    //重置高亮显示
    private static final int MSG_RESET_HIGHLIGHT = 2;
    // 高亮显示定时器
    private Timer highlightTimer;
    private TimerTask highlightTask;

    /**
     * Created without an explicit Looper, so messages run on the thread that constructs the
     * adapter; the timer and the completion thread post here so list and player calls happen on
     * that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_START_HIGHLIGHT) {
                // Returning true consumes every touch, blocking manual scrolling while the
                // sentences play.
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return true;
                    }
                });
                listView.smoothScrollToPosition(0);
                player.setPlayButton(new Button(context));
                player.setProgressBar(new ProgressBar(context));
                if (!CommonUtils.isBlankOrNull(audioPath)) {
                    // The slice runs from the current sentence's start to its end time in
                    // milliseconds, e.g. "0:03" to "0:07" gives 3000 to 7000.
                    player.play(audioPath, 10, false,
                            parseTimeMillis(sentences.get(currentIndex).getAudioStartTime()),
                            parseTimeMillis(sentences.get(currentIndex).getAudioEndTime()));
                }
                statusMap.put(currentIndex, 2);
                notifyDataSetChanged();

            } else if (msg.what == MSG_RESET_HIGHLIGHT) {
                int position = msg.arg1;
                statusMap.put(position, 1);
                notifyDataSetChanged();
            }
            return false;
        }
    });

    /**
     * 开始播放高亮显示定时器
     */
    public void startHighlightTimer() {
        highlightTimer = new Timer();
        highlightTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_START_HIGHLIGHT);
            }
        };
        // One-shot: the task fires once after 500 ms.
        highlightTimer.schedule(highlightTask, 500);
    }

    /**
     * 释放播放器资源
     */
    public void release() {
        player.release();
        if (highlightTimer != null) {
            highlightTimer.cancel();
        }

        if (highlightTask != null) {
            highlightTask.cancel();
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        player.pause();
    }

    /**
     * 恢复播放
     */
    public void resume() {
        player.resume();
    }

    // 将"分:秒"格式的时间转为毫秒
    public int parseTimeMillis(String time) {
        int millis = 0;
        try {
            String[] times = time.split(":");
            int minute = Integer.parseInt(times[0]) * 60 * 1000;
            int second = Integer.parseInt(times[1]) * 1000;
            millis += minute + second;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return millis;
    }

    @Override
    public void musicCompletion(final int groupId, final int mode, int isSuccess) {
        // A zero isSuccess leaves states, index and player untouched.
        if (isSuccess == 0) {
            return;
        }
        // Posting through the handler makes the played-state update run on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = MSG_RESET_HIGHLIGHT;
                msg.arg1 = groupId;
                handler.sendMessage(msg);
            }
        }).start();
        /*
        * 每次下一条时将下一条滚到上下各一条的第三位，当单条播放下一条时其实也是下一条，目的都是能看到上下各一条
        * 播放完毕是当是最后一条时，滚动到第倒数第二条
        * */
        if (currentIndex + 1 < sentences.size()) {
            listView.smoothScrollToPosition(currentIndex + 2);
        } else {
            listView.smoothScrollToPosition(sentences.size() - 2);
        }

        if (mode == 3) {//3播放句子模式
            if (currentIndex < sentences.size() - 1) {//中间的
                // The player is resumed on the next slice rather than restarted with play, after
                // its bounds and duration are updated.
                ++currentIndex;
                player.setPlayButton(new Button(context));
                player.setProgressBar(new ProgressBar(context));
                player.setGroupId(currentIndex);

                player.setStartTime(parseTimeMillis(sentences.get(currentIndex).getAudioStartTime()));

                player.setEndTime(parseTimeMillis(sentences.get(currentIndex).getAudioEndTime()));
                player.computeDuration();
                player.resume();
                statusMap.put(currentIndex, 2);
                notifyDataSetChanged();
            } else if (currentIndex == sentences.size() - 1) {//播放最后一条
                player.release();
                // Returning false lets touches through to the list again.
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return false;
                    }
                });
                currentIndex = 0;
            }
            // Called after either branch, for the sentence that just finished.
            listener.onListenSentencesOver(groupId);
        }
    }
}
