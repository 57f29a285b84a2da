/*
 * Lists text items whose level picks the text color and which of three parts is shown: a reading
 * icon, a progress bar or a row of five score stars. A level 3 row also drives a timed progress
 * bar. Each bind schedules one ProgressTask. The task raises the shared progress counter by 2 and
 * posts it to uiHandler. uiHandler sets the bar and calls notifyDataSetChanged, whose rebind of
 * the level 3 row schedules the next step. When the counter reaches 102 the chain stops, and the
 * handler from setHandler, if any, gets a message.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.ExerciseItemInfo;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 绘本课文模式适配器
 */

public class PictureSpeechAdapter extends BaseAdapter {
    private static final int MSG_PROGRESS = 1;
    private Context context;
    private ArrayList<ExerciseItemInfo> items;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Every ProgressTask shares this counter. Only a level 2 bind or refreshState sets it back to
     * 0, so a new level 3 bar continues from where the last one stopped unless one of those runs
     * first.
     */
    private int progress = 0;
    private Handler progressHandler;
    /**
     * Maps a position to the ProgressBar of the row last bound for it. Rows are recycled, so one
     * bar can be stored under several positions.
     */
    private Map<Integer, ProgressBar> progressBars;

    public PictureSpeechAdapter(Context context, ArrayList<ExerciseItemInfo> items) {
        this.context = context;
        this.items = items;
        // A null list becomes an empty one, so getCount returns 0.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.progressBars = new HashMap<>();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureSpeechViewHolder holder;
        if (convertView == null) {
            holder = new PictureSpeechViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_picture_speech_content, null);
            RelativeLayout rootLayout = (RelativeLayout)convertView.findViewById(R.id.rl_item_picture_speech_root);
            ScreenAdapter.adaptViewTreeDefault(rootLayout);
            holder.readingIcon = (ImageView)convertView.findViewById(R.id.iv_item_picture_speech_reading);
            holder.contentView = (TextView)convertView.findViewById(R.id.tv_item_picture_speech_content);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.pb_item_picture_speech_progress);
            holder.starGroup = (LinearLayout)convertView.findViewById(R.id.ll_item_picture_speech_star_group);
            holder.star1 = (ImageView)convertView.findViewById(R.id.iv_item_picture_speech_star1);
            holder.star2 = (ImageView)convertView.findViewById(R.id.iv_item_picture_speech_star2);
            holder.star3 = (ImageView)convertView.findViewById(R.id.iv_item_picture_speech_star3);
            holder.star4 = (ImageView)convertView.findViewById(R.id.iv_item_picture_speech_star4);
            holder.star5 = (ImageView)convertView.findViewById(R.id.iv_item_picture_speech_star5);
            convertView.setTag(holder);
        } else {
            holder = (PictureSpeechViewHolder)convertView.getTag();
        }

        String summary;
        // Status 1 shows the name and any other status shows the summary. A blank result is shown
        // as empty text.
        if (items.get(position).getStatus() == 1) {
            summary = items.get(position).getName();
        } else {
            summary = items.get(position).getSummary();
        }
        if (CommonUtils.isBlankOrNull(summary)) {
            summary = "";
        }
        holder.contentView.setText(summary);

        // The bar is recorded on every bind, before the level switch, so the handler and
        // removeItem reach the bar that now shows this position.
        progressBars.put(position, holder.progressBar);

        // Levels 0 and 6 show only the stars with grey text, and level 4 does the same with dark
        // text. Level 5 shows the stars and the reading icon. Level 1 hides the icon, bar and
        // stars. Level 2 shows only the reading icon and resets the shared counter. Level 3 shows
        // only the bar. Other levels set nothing here, so a recycled row keeps its previous look.
        switch (items.get(position).getLevel()) {
            case 0:
                holder.contentView.setTextColor(ContextCompat.getColor(context, R.color.color_969696));
                holder.readingIcon.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.starGroup.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.contentView.setTextColor(ContextCompat.getColor(context, R.color.color_1a1a1a));
                holder.readingIcon.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.starGroup.setVisibility(View.GONE);
                holder.progressBar.setProgress(0);
                break;
            case 2:
                holder.contentView.setTextColor(ContextCompat.getColor(context, R.color.darkorange));
                holder.readingIcon.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.starGroup.setVisibility(View.GONE);
                progress = 0;
                holder.progressBar.setProgress(0);
                break;
            case 3:
                // Each delay is one of the 50 steps needed to fill the bar. A 20-character name
                // gives getDuration 4000 ms, so each 2-point step waits 80 ms and the bar fills in
                // about 4 seconds.
                int duration = getDuration(items.get(position).getName()) / 50;
                holder.contentView.setTextColor(ContextCompat.getColor(context, R.color.darkorange));
                holder.readingIcon.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.starGroup.setVisibility(View.GONE);
                // Any earlier timer is cancelled first, so each bind leaves only one pending step.
                // The timer runs its task once after the delay. The next step comes only from the
                // rebind that the handler's notifyDataSetChanged causes.
                cancelTimer();
                timer = new Timer();
                timerTask = new ProgressTask(position);
                timer.schedule(timerTask, duration);
                break;
            case 4:
                holder.contentView.setTextColor(ContextCompat.getColor(context, R.color.color_1a1a1a));
                holder.readingIcon.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.starGroup.setVisibility(View.VISIBLE);
                break;
            case 5:
                holder.contentView.setTextColor(ContextCompat.getColor(context, R.color.darkorange));
                holder.readingIcon.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.starGroup.setVisibility(View.VISIBLE);
                break;
            case 6:
                holder.contentView.setTextColor(ContextCompat.getColor(context, R.color.color_969696));
                holder.readingIcon.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.starGroup.setVisibility(View.VISIBLE);
                break;
        }
        // Scores 1 to 5 light that many stars from the left and grey the rest; for example, 3
        // lights stars 1 to 3. Any other score, including 0, shows all five grey.
        switch (items.get(position).getScore()) {
            case 1:
                holder.star1.setBackgroundResource(R.drawable.english_mode_star);
                holder.star2.setBackgroundResource(R.drawable.english_mode_star_gray);
                holder.star3.setBackgroundResource(R.drawable.english_mode_star_gray);
                holder.star4.setBackgroundResource(R.drawable.english_mode_star_gray);
                holder.star5.setBackgroundResource(R.drawable.english_mode_star_gray);
                break;
            case 2:
                holder.star1.setBackgroundResource(R.drawable.english_mode_star);
                holder.star2.setBackgroundResource(R.drawable.english_mode_star);
                holder.star3.setBackgroundResource(R.drawable.english_mode_star_gray);
                holder.star4.setBackgroundResource(R.drawable.english_mode_star_gray);
                holder.star5.setBackgroundResource(R.drawable.english_mode_star_gray);
                break;
            case 3:
                holder.star1.setBackgroundResource(R.drawable.english_mode_star);
                holder.star2.setBackgroundResource(R.drawable.english_mode_star);
                holder.star3.setBackgroundResource(R.drawable.english_mode_star);
                holder.star4.setBackgroundResource(R.drawable.english_mode_star_gray);
                holder.star5.setBackgroundResource(R.drawable.english_mode_star_gray);
                break;
            case 4:
                holder.star1.setBackgroundResource(R.drawable.english_mode_star);
                holder.star2.setBackgroundResource(R.drawable.english_mode_star);
                holder.star3.setBackgroundResource(R.drawable.english_mode_star);
                holder.star4.setBackgroundResource(R.drawable.english_mode_star);
                holder.star5.setBackgroundResource(R.drawable.english_mode_star_gray);
                break;
            case 5:
                holder.star1.setBackgroundResource(R.drawable.english_mode_star);
                holder.star2.setBackgroundResource(R.drawable.english_mode_star);
                holder.star3.setBackgroundResource(R.drawable.english_mode_star);
                holder.star4.setBackgroundResource(R.drawable.english_mode_star);
                holder.star5.setBackgroundResource(R.drawable.english_mode_star);
                break;
            default:
                holder.star1.setBackgroundResource(R.drawable.english_mode_star_gray);
                holder.star2.setBackgroundResource(R.drawable.english_mode_star_gray);
                holder.star3.setBackgroundResource(R.drawable.english_mode_star_gray);
                holder.star4.setBackgroundResource(R.drawable.english_mode_star_gray);
                holder.star5.setBackgroundResource(R.drawable.english_mode_star_gray);
                break;
        }
        return convertView;
    }

    /**
     * Replaces the list without redrawing, so the new list shows only after notifyDataSetChanged.
     * Unlike the constructor, it keeps a null list as null.
     */
    public void setItems(ArrayList<ExerciseItemInfo> items) {
        this.items = items;
    }

    class PictureSpeechViewHolder {
        ImageView readingIcon;
        TextView contentView;
        ProgressBar progressBar;
        LinearLayout starGroup;
        ImageView star1;
        ImageView star2;
        ImageView star3;
        ImageView star4;
        ImageView star5;
    }

    // 按字数计算时长，至少2000毫秒
    private int getDuration(String info) {
        // Allows 200 ms per character with a floor of 2000. A 5-character text gives 1000, which
        // is raised to 2000, and a 15-character text gives 3000.
        int duration = 2000;
        if (!CommonUtils.isBlankOrNull(info)) {
            int tmp = 200 * info.length();
            tmp = tmp >= 2000 ? tmp : 2000;
            duration = tmp;
        }
        return duration;
    }

    /**
     * Runs on the Timer's thread. It only changes the counter and hands the position and value to
     * uiHandler, which updates the views on its own thread.
     */
    class ProgressTask extends TimerTask {
        private int position;

        public ProgressTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // The counter is read after the increment, so the first step posts 2 and the fiftieth
            // posts 100.
            progress += 2;
            Message message = Message.obtain();
            message.what = MSG_PROGRESS;
            message.arg1 = position;
            message.arg2 = progress;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Cancels both the timer and its task and clears the references. With nothing scheduled it
     * does nothing.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Sets the bar stored for this position to full. The position must have been bound at least
     * once, because the bar comes from progressBars.
     */
    public void removeItem(int position) {
        ProgressBar progressBar = progressBars.get(position);
        progressBar.setProgress(100);
    }

    /**
     * This handler receives an empty message with what 8 when a level 3 bar completes. With null,
     * no message is sent.
     */
    public void setHandler(Handler handler) {
        this.progressHandler = handler;
    }

    /**
     * Stops any running bar and sets the shared counter back to 0, for when the rows leave the
     * reading levels. Callers redraw with notifyDataSetChanged.
     */
    public void refreshState() {
        cancelTimer();
        progress = 0;
    }

    /**
     * Built without a Looper, so it handles messages on the thread that constructs the adapter,
     * and that thread must have one.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    int mProgressLength = msg.arg2;
                    // 102 is the step after 100, so the bar is already full when this value
                    // arrives. After 100 is shown, the rebind schedules one more step, which posts
                    // 102. The listener is told only while a timer is still set, meaning
                    // cancelTimer or refreshState hasn't run first. The chain stops here because
                    // no redraw follows.
                    if (mProgressLength == 102) {
                        if (progressHandler != null && timer != null) {
                            Logger.logInfo("mProgressLength:" + mProgressLength);
                            progressHandler.sendEmptyMessage(8);
                        }
                        cancelTimer();
                    } else if (mProgressLength < 102) {
                        int position = msg.arg1;
                        ProgressBar progressBar = progressBars.get(position);
                        // Redrawing after each step rebinds the level 3 row, and that rebind
                        // schedules the next step.
                        progressBar.setProgress(mProgressLength);
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
}
