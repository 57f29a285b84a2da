/*
 * Runs the full-section reading page in one of two modes taken from the launching intent. Mode 100
 * shows a 3-2-1 countdown dialog and then starts the adapter's progress timer; mode 200 switches
 * to the play-all controls and starts playback at once. ReadingListAdapter does the per-item work
 * and reports back through onRecordOver and onListenOver, which set the flags hasSubmitted,
 * hasError and listenOver. Those flags decide whether handleExit and onPause return scores through
 * setResult, ask before leaving, or only stop playback. Countdown ticks come from a Timer thread
 * and reach the views only through countdownHandler on the main thread.
 */
package com.js.student.platform.base.activity.work;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.ReadingListAdapter;
import com.js.student.platform.base.bean.SpokenUnit;
import com.js.student.platform.base.listener.ListenOverCallback;
import com.js.student.platform.base.listener.RecordOverCallback;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DialogHelper;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 全节朗读页面
 */
public class GlobalReadActivity extends BaseActivity implements ListenOverCallback,
        RecordOverCallback {
    private ListView listView;
    private ImageView countdownImage1;
    private ImageView countdownImage2;
    private ImageView countdownImage3;
    private AlertDialog dialog;
    private RelativeLayout controlsLayout;
    private ImageView backButton;
    private ImageView playAllButton;
    private ImageView recordButton;
    private TextView titleText;
    private TextView playAllText;
    private ProgressBar soundProgress;
    /**
     * Exit confirmation, created anew each time an unfinished exit is requested;
     * handleRecordResult dismisses it if a result arrives while it is showing.
     */
    private DialogHelper confirmDialog;
    private SpokenUnit readWork;
    private ReadingListAdapter adapter;
    /**
     * Echoed back unchanged in the success result that handleExit builds.
     */
    private int unitPosition;
    /**
     * 100 or 200 as handled in onContentViewSet; when the extra is missing, defaultValue makes it
     * 0 and none of the mode branches there, in handleExit or in onPause run.
     */
    private int mode;
    /**
     * Passed to the adapter and to VoiceRecorder.areAllCached together with the unit details.
     */
    private String filePath;
    private TextView countdownText;
    private final int defaultValue = 0;
    /**
     * Kept only from a result whose errorCode is 200, keyed by item index 0 to n-1, and sent back
     * by handleExit.
     */
    private HashMap<Integer, SpannableString> recordSpans;
    private HashMap<Integer, String> recordScores;
    /**
     * Set by any failed evaluation; it makes handleExit return code 300 with no data.
     */
    private Boolean hasError = false;
    /**
     * True once onRecordOver has delivered any result, good or bad; until then leaving in mode 100
     * asks first and pausing finishes the page.
     */
    private Boolean hasSubmitted = false;
    /**
     * True after the adapter reports that playback has ended; a new play-all click clears it, so
     * leaving during playback asks for confirmation.
     */
    private Boolean listenOver = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_read);

    }

    @Override
    protected void onContentViewSet() {
        // 自适应屏幕大小
        ScreenAdapter.adaptViewTreeDefault((RelativeLayout) findViewById(R.id.global_read_root));

        backButton = (ImageView) findViewById(R.id.signaltext_back);
        controlsLayout = (RelativeLayout) findViewById(R.id.activity_global_read_controls);
        playAllButton = (ImageView) findViewById(R.id.activity_global_read_playall);
        recordButton = (ImageView) findViewById(R.id.activity_global_read_recording);
        titleText = (TextView) findViewById(R.id.signaltext_title);
        playAllText = (TextView) findViewById(R.id.activity_global_read_playall_text);
        soundProgress = (ProgressBar) findViewById(R.id.activity_global_read_sound_progress);
        listView = (ListView) findViewById(R.id.activity_global_read_list);

        // Extras must be read first: the adapter is built from filePath, unitPosition and
        // readWork, and mode picks the branch below.
        readIntentExtras();
        initTitle();
        setListeners();
        initAdapter();

        // 100：先倒计时；200：显示播放控件并开始播放
        if (mode == 100) {
            showCountdown();
        } else if (mode == 200) {
            showPlayAllLayout();
            // playAllButton starts unselected, so togglePlayAll takes its start branch and calls
            // adapter.scheduleStart, provided all recordings are cached.
            togglePlayAll(playAllButton);
        }
    }

    // 设置监听
    private void setListeners() {
        backButton.setOnClickListener(this);
        playAllButton.setOnClickListener(this);
    }

    private void initTitle() {
        titleText.setText("全节朗读");
    }

    private void initAdapter() {
        // The activity implements both ListenOverCallback and RecordOverCallback and is passed for
        // both, so the adapter's completion events reach onListenOver and onRecordOver.
        adapter = new ReadingListAdapter(this, dataService.getServerUuid(), filePath,
                unitPosition, readWork, listView, this, this);
        listView.setAdapter(adapter);
    }

    /**
     * 读取意图传递过来的数据
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        mode = intent.getIntExtra(AppConstants.REVIEWING_TAG, defaultValue);
        unitPosition = intent.getIntExtra(AppConstants.REVIEWING_UNIT_POSITION, defaultValue);
        readWork = (SpokenUnit) intent.getSerializableExtra(AppConstants.REVIEWING_SPOKEN_LIST_UNIT);
        filePath = intent.getStringExtra(AppConstants.REVIEWING_WORK_ID);
    }

    /**
     * 在朗读页面加一个3 2 1倒计时
     */
    private void showCountdown() {
        DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first Back press so it neither closes the countdown dialog nor
                // reaches the page; other keys and repeated Back events are left unhandled.
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(
                GlobalReadActivity.this);
        builder.setCancelable(false).setOnKeyListener(onKeyListener);

        View view = View.inflate(GlobalReadActivity.this,
                R.layout.dialog_countdown, null);
        // The dialog field is shared with showResultDialog; countdownHandler dismisses whatever it
        // holds when the count reaches 0.
        dialog = builder.create();
        dialog.setView(view);

        //屏幕透明度
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // 自适应屏幕大小
        ScreenAdapter.adaptViewTreeDefault((RelativeLayout) view.findViewById(R.id.dialog_countdown_root));

        countdownText = (TextView) view
                .findViewById(R.id.dialog_countdown_tv);
        countdownImage1 = (ImageView) view
                .findViewById(R.id.dialog_countdown_iv1);
        countdownImage2 = (ImageView) view
                .findViewById(R.id.dialog_countdown_iv2);
        countdownImage3 = (ImageView) view
                .findViewById(R.id.dialog_countdown_iv3);

        dialog.show();
        // Timer ticks run off the main thread, so each tick only posts to countdownHandler. Ticks at
        // 0, 1, 2 and 3 s carry 3, 2, 1, 0; after posting 0 the counter hits -1 and the timer is
        // cancelled.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            int countdown = 3;

            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 0;
                message.arg1 = countdown;
                countdownHandler.sendMessage(message);
                countdown--;
                if (countdown < 0) {
                    timer.cancel();
                }
            }

        }, 0L, 1000L);
    }

    /**
     * 在朗读页面显示评分的dialog
     *
     * @param scores
     */
    private void showResultDialog(Map<Integer, String> scores) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                GlobalReadActivity.this);
        builder.setCancelable(false);
        // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
        View view = View.inflate(GlobalReadActivity.this, R.layout.dialog_global_read_result, null);
        dialog = builder.create();
        dialog.setView(view);
        // 去掉黑色边框
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // 自适应屏幕大小
        ScreenAdapter.adaptViewTreeDefault((RelativeLayout) view.findViewById(R.id.dialog_global_read_root));

        TextView tv = (TextView) view.findViewById(R.id.dialog_global_read_result_tv);
        ImageView closeButton = (ImageView) view.findViewById(R.id.dialog_global_read_result_close);
        // The result text shows calculateAverage's rounded mean over all item scores.
        int score = calculateAverage(scores);
        tv.setText("总分数：" + score);
        // Closing only dismisses the dialog; the page stays open, and scores are returned later by
        // handleExit.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    // 计算平均分数
    private int calculateAverage(Map<Integer, String> map) {
        // Expects keys 0 to size-1, each mapped to an integer string; handleRecordResult has
        // already rejected null entries. Sums them as int and rounds the float mean half up: 80 +
        // 85 = 165, 165 / 2 = 82.5, which Math.round turns into 83.
        int count = 0;
        for (int i = 0; i < map.size(); i++) {
            count = count + Integer.parseInt(map.get(i));
        }
        return Math.round((float) count / map.size());

    }

    /**
     * 设置播放的按钮
     */
    private void showPlayAllLayout() {
        // -1 is the ARGB int 0xFFFFFFFF, opaque white. Playback mode hides the record button and
        // shows play-all, its label and the progress bar.
        controlsLayout.setBackgroundColor(-1);
        recordButton.setVisibility(View.GONE);
        playAllButton.setVisibility(View.VISIBLE);
        playAllText.setVisibility(View.VISIBLE);
        soundProgress.setVisibility(View.VISIBLE);
    }

    private void handleRecordResult(int errorCode,HashMap<Integer, SpannableString> recordSpans,HashMap<Integer, String> recordScores) {
        // Marked before any check, so handleExit and onPause treat the attempt as finished even
        // when it failed; an open exit confirmation is closed because handleExit would no longer
        // show it.
        hasSubmitted = true;
        if (confirmDialog != null&&confirmDialog.getDialog().isShowing()) {
            confirmDialog.getDialog().dismiss();
        }
        // 200 is the success code; any other value is turned into a toast message by
        // VoiceRecorder.getErrorMessage.
        if (errorCode == 200) {
            this.recordSpans = recordSpans;
            this.recordScores = recordScores;
            // Success needs one score per item in readWork; a shorter or longer map, or a null
            // score at any index 0 to n-1, counts as failed and sets hasError, so handleExit later
            // returns no scores.
            if(recordScores.size()==readWork.getDetails().size()){
                for(int i =0;i<recordScores.size();i++){
                    if(recordScores.get(i)==null){
                        hasError = true;
                        ToastUtil.showToast(this,
                                "评测失败，请检查网络重试！");
                        return;
                    }
                }
                // The score dialog is only shown when this page is the top activity; hasError
                // stays false either way, so scores are still returned on exit.
                boolean isShow = isActivityOnTop(GlobalReadActivity.this,
                        "com.js.student.platform.base.activity.work.GlobalReadActivity");
                if(isShow){
                showResultDialog(recordScores);
                }

            }else{
                hasError = true;
                ToastUtil.showToast(this,
                        "评测失败，请检查网络重试！");

            }


        } else {
            hasError = true;
            ToastUtil.showToast(this,
                    VoiceRecorder.getErrorMessage(errorCode));

        }
    }


    // 判断指定的activity是否在app的最上层
    private boolean isActivityOnTop(Context context, String activityName) {
        // Returns false for a null context or empty name; otherwise compares the name with the
        // class name of the top activity of the first task from getRunningTasks(1), and an empty
        // task list also gives false.
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0) {
            ComponentName topActivity = taskList.get(0).topActivity;
            Logger.logInfo("className", topActivity.getClassName());
            if (activityName.equals(topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void handleExit(){
        // Playback is stopped in every mode before deciding whether to leave.
        adapter.stopAll();
        if (mode == 100) {
            adapter.cancelProgressTimer();
            // Once a result has arrived, mode 100 leaves without asking: a failed attempt returns
            // code 300 with an empty intent, a successful one returns code 300 carrying
            // unitPosition, the adapter's content and the spans and scores maps.
            if (hasSubmitted) {
                if (hasError) {
                    Intent intent = new Intent();
                    setResult(AppConstants.REVIEWING_CODE_300, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(AppConstants.REVIEWING_UNIT_POSITION, unitPosition);
                    intent.putExtra(AppConstants.REVIEWING_SPOKEN_LIST_UNIT,adapter.getContent());
                    intent.putExtra(AppConstants.REVIEWING_UNITS,recordSpans);
                    intent.putExtra(AppConstants.REVIEWING_SCORES,recordScores);
                    setResult(AppConstants.REVIEWING_CODE_300, intent);
                    finish();
                }

            } else {
                // Before any result, leaving must be confirmed; the progress timer was cancelled
                // above, so onYesClick restarts it, while onCancelClick releases the adapter's
                // resources and finishes without calling setResult.
                confirmDialog = new DialogHelper(
                        GlobalReadActivity.this);
                confirmDialog.setConfirmListener(new DialogHelper.ConfirmListener() {
                    @Override
                    public void onYesClick() {
                        adapter.startProgressTimer();
                    }
                    @Override
                    public void onCancelClick() {
                        adapter.releaseAll();
                        finish();
                    }
                });
                confirmDialog.showSelfDefineDialog("离开提醒",
                        "确定离开吗？", "取消", "离开");
            }
        } else if (mode == 200) {
            // In playback mode the page closes at once if playback has run to the end; otherwise
            // the yes callback restarts playback through scheduleStart and the cancel callback
            // finishes.
            if (listenOver) {
                finish();
            } else {
                confirmDialog = new DialogHelper(
                        GlobalReadActivity.this);
                confirmDialog.setConfirmListener(new DialogHelper.ConfirmListener() {
                    @Override
                    public void onYesClick() {
                        adapter.scheduleStart();
                    }
                    @Override
                    public void onCancelClick() {
                        finish();
                    }
                });
                confirmDialog.showSelfDefineDialog("离开提醒",
                        "确定离开吗？", "取消", "离开");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In mode 100, pausing before a result abandons the attempt: timers and resources are
        // released and the page finishes with code 300 and no data. Once a result exists, pausing
        // only stops playback that has not ended and resets the play-all button and progress bars,
        // as in mode 200.
        if (mode == 100) {
            if (!hasSubmitted) {
                adapter.cancelProgressTimer();
                adapter.releaseAll();
                Intent intent = new Intent();
                setResult(AppConstants.REVIEWING_CODE_300, intent);
                finish();
            }
            if (hasSubmitted) {
                if (!listenOver) {
                    playAllButton.setSelected(false);
                    adapter.stopAll();
                    adapter.resetProgressBars();
                }
            }
        } else if (mode == 200) {
            if (!listenOver) {
                playAllButton.setSelected(false);
                adapter.stopAll();
                adapter.resetProgressBars();
            }
        }
    }

    @Override
    public void onRecordOver(int errorCode,
                             HashMap<Integer, SpannableString> recordSpans,
                             HashMap<Integer, String> recordScores) {
        // The record button is swapped for the play-all controls before the result is handled,
        // even when evaluation failed.
        showPlayAllLayout();
        handleRecordResult(errorCode, recordSpans,recordScores);
    }



    @Override
    public void onListenOver() {//听音结束
        // Unselecting the button shows it as idle, so the next click takes togglePlayAll's start
        // branch.
        listenOver = true;
        playAllButton.setSelected(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 返回按钮
            case R.id.signaltext_back:
                handleExit();
                break;
            case R.id.activity_global_read_playall:
                // A click is ignored while a non-first item has no player, when there is no
                // network, or when CommonUtils.isIntervalElapsed(200L) rejects it.
                if (adapter.currentItem != 0 && (adapter.currentItem == 0 || !adapter.pageViews.get(adapter.currentItem).hasPlayer())) {
                    // 忽略点击
                } else if (!NetworkUtils.isNetworkAvailable(this)) {
                    // 忽略点击
                } else if (CommonUtils.isIntervalElapsed(200L)) {
                    // Cleared before toggling, so a Back press during this new playback asks for
                    // confirmation.
                    listenOver = false;
                    togglePlayAll(v);
                }
                break;
            default: {
                break;
            }
        }
    }

    private void togglePlayAll(View v) {
        // Playback needs every item's recording cached for filePath; otherwise only a toast is
        // shown and the button state is kept. When cached, an unselected button starts playback, a
        // selected one resets the current item, and then the selection flips.
        if (new VoiceRecorder().areAllCached(
                readWork.getDetails(), filePath)) {
            if (!v.isSelected()) {
                adapter.scheduleStart();
            } else {
                adapter.resetCurrent();
            }
            v.setSelected(!v.isSelected());
        } else {
            ToastUtil.showToast(this, "录制文件不完整。请重新全局朗读");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through handleExit, which finishes or asks first, so the key is consumed
            // and the default handling does not finish the page as well.
            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and may touch views.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // Ticks that come after onPause finished the page start nothing.
                    if (isFinishing()) {
                        break;
                    }
                    int countdown = msg.arg1;
                    // 3, 2 and 1 each show only the matching image and digit; 0 closes whatever
                    // dialog the shared field holds and starts the adapter's progress timer.
                    if (countdown == 3) {
                        countdownImage1.setVisibility(View.VISIBLE);
                        countdownImage2.setVisibility(View.GONE);
                        countdownImage3.setVisibility(View.GONE);
                        countdownText.setText("3");
                    } else if (countdown == 2) {
                        countdownImage1.setVisibility(View.GONE);
                        countdownImage2.setVisibility(View.VISIBLE);
                        countdownImage3.setVisibility(View.GONE);
                        countdownText.setText("2");
                    } else if (countdown == 1) {
                        countdownImage1.setVisibility(View.GONE);
                        countdownImage2.setVisibility(View.GONE);
                        countdownImage3.setVisibility(View.VISIBLE);
                        countdownText.setText("1");
                    } else if (countdown == 0) {
                        dialog.dismiss();
                        adapter.startProgressTimer();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
