/*
 * Plays a video from the URL in the launching intent on a SurfaceView, with a play/pause button, a
 * seek bar, a volume popup and a size toggle, then uploads the viewing times to the server. Setup
 * follows the surface: surfaceCreated prepares the player asynchronously, onPrepared seeks to the
 * saved position and starts unless an exit is pending, and surfaceDestroyed saves the position and
 * drops the state back to NONE. The playState field is shared by clicks, the exit dialog, the
 * lifecycle methods and the completion callback, and it decides what the play button does. While
 * playing, a Timer posts to a Handler every 500 ms to move the seek bar and hide idle controls. On
 * completion a finish dialog offers submit or replay, and a successful upload sets a result intent
 * before finishing.
 */
package com.js.student.platform.base.activity.english;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.AudioBindingUploader;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.EnglishDialogUtils;
import com.js.student.platform.base.utils.PopupUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 英语视频播放界面
 */
public class VideoRoomActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
        PopupWindow.OnDismissListener,
        SeekBar.OnSeekBarChangeListener, EnglishDialogUtils.FinishDialogListener,
        AudioBindingUploader.UploadCallback {

    private SurfaceView videoSurface; //播放视频的控件
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private RelativeLayout backgroundLayout; //背景布局，用于点击后弹出播放控制区域
    private SeekBar progressBar;
    private SeekBar volumeBar;
    private ImageView playButton;
    private ImageView sizeButton;
    private ImageView volumeButton;
    private ImageView backButton;
    private TextView totalTimeText;
    private TextView usedTimeText;
    private View volumeDialogView;
    /**
     * Created by startProgressTimer and cancelled and nulled by stopProgressTimer, so both are
     * null whenever no progress updates are scheduled.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    private AudioManager audioManager;

    //重要参数部分
    private int promptType; //提交的类型

    //网课站相关
    private String userId;
    private String accessToken;
    private String beginTime;
    private String endTime;
    private String bookId;
    private String unitId;
    private String learnId;
    private String learnType;
    private String exerciseId;
    private long submitTime;
    private long watchStartTime; //开始播放时间

    //播放相关
    private String videoUrl; //视频播放路径
    /**
     * Stays NONE until onPrepared sets INIT; surfaceDestroyed sets it back to NONE.
     */
    private int playState = -1; //播放状态
    final static public int
            NONE = -1,
            INIT = 0,
            PLAYING = 1,
            PAUSE = 2,
            FINISH = 3;
    /**
     * Milliseconds; kept by surfaceDestroyed, seeking, the progress handler and onCompletion, and
     * onPrepared seeks to it so a recreated surface resumes where playback stopped.
     */
    private int playPosition = 0; //播放的位置
    private boolean fullScreen = false; //填充屏幕

    //播放控制相关
    private RelativeLayout controlBar; //高层的播放控制容器
    private RelativeLayout volumeDialogRoot; //音量对话框的根布局
    /**
     * Counts 500 ms timer ticks since the last tap on the background; reset to 0 by that tap.
     */
    private int idleTicks = 0; //控制栏空闲的小周期数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_room);
    }

    @Override
    protected void onContentViewSet() {
        // Order matters: readExtras fetches audioManager, which initViews needs for the volume
        // range, and bindListeners attaches to views that initViews looks up.
        readExtras();
        initViews();
        bindListeners();
    }

    /**
     * 取得传入的参数
     */
    private void readExtras() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("video_url");
        userId = dataService.getServerUuid();
        accessToken = dataService.getBaseUrl();
        bookId = intent.getStringExtra("book_id");
        exerciseId = intent.getStringExtra("exercise_id");
        unitId = intent.getStringExtra("unit_id");
        learnId = intent.getStringExtra("learn_id");
        // Every sender puts learn_type as text. It is kept as text for the upload and parsed back
        // in returnResult.
        learnType = intent.getStringExtra("learn_type");
        // Falls back to 0 when the launching intent has no sub_time extra.
        submitTime = intent.getLongExtra("sub_time",0);
    }

    /**
     * 获取控件
     */
    private void initViews() {
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_video_room_background);
        videoSurface = (SurfaceView) findViewById(R.id.sv_video_room_play_video);
        // A tap on the background shows the control bar again and restarts the idle count in
        // onClick.
        backgroundLayout.setOnClickListener(this);

        progressBar = (SeekBar) findViewById(R.id.seek_bar);
        playButton = (ImageView) findViewById(R.id.iv_play);
        totalTimeText = (TextView) findViewById(R.id.tv_total_time);
        usedTimeText = (TextView) findViewById(R.id.tv_use_time);
        sizeButton = (ImageView) findViewById(R.id.iv_change_size);
        volumeButton = (ImageView) findViewById(R.id.iv_volume);
        backButton = (ImageView) findViewById(R.id.iv_back);

        // Inflated once with no parent; the same view is shown in the volume popup every time.
        volumeDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_volume, null);
        volumeDialogRoot = (RelativeLayout) volumeDialogView.findViewById(R.id.dialog_rl_root);
        volumeBar = (SeekBar) volumeDialogView.findViewById(R.id.seek_bar_volume);

        ScreenAdapter.adaptViewSize(backgroundLayout,true); //背景窗口自适应
        ScreenAdapter.adaptViewSize(volumeDialogRoot,true);//弹窗自适应
        // Seeking stays off until onPrepared, because the seek handler needs the player's
        // duration.
        progressBar.setEnabled(false);

        surfaceHolder = videoSurface.getHolder();
        // Older Android versions need this type for MediaPlayer to draw into the surface; newer
        // ones set it automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); //绘图对象设置
        // The volume bar uses the music stream's own index range, so its progress is passed
        // straight to setStreamVolume.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A single player is reused; preparePlayer resets it each time the surface is created.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        controlBar = (RelativeLayout) findViewById(R.id.rl_video_room_bar_bg);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        playButton.setOnClickListener(this);
        sizeButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        volumeBar.setOnSeekBarChangeListener(this);
        backButton.setOnClickListener(this);

        // Registering the callback makes surfaceCreated, and with it preparePlayer, the start of
        // loading.
        surfaceHolder.addCallback(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                // NONE only shows a toast because the player is not prepared yet; FINISH restarts
                // from playPosition, which onCompletion set to 0.
                switch (playState) {
                    case NONE: //还没启动
                        Toast.makeText(this, "正在努力加载", Toast.LENGTH_SHORT).show();
                        break;
                    case INIT: //未开始播放
                        playState = PLAYING;
                        mediaPlayer.start();
                        playButton.setBackgroundResource(R.drawable.pause); //更改播放按钮的图片
                        startProgressTimer();
                        break;
                    case PLAYING: //播放中
                        playState = PAUSE;
                        mediaPlayer.pause();
                        playButton.setBackgroundResource(R.drawable.play); //更改播放按钮的图片
                        stopProgressTimer();
                        break;
                    case PAUSE: //暂停状态
                        playState = PLAYING;
                        mediaPlayer.start();
                        playButton.setBackgroundResource(R.drawable.pause); //更改播放按钮的图片
                        startProgressTimer();
                        break;
                    case FINISH:
                        playState = PLAYING;
                        mediaPlayer.seekTo(playPosition);
                        mediaPlayer.start();
                        playButton.setBackgroundResource(R.drawable.pause); //更改播放按钮的图片
                        startProgressTimer();
                        break;
                }
                break;
            case R.id.iv_change_size: //切换视频尺寸
                LinearLayout.LayoutParams layoutParams;
                if (fullScreen) {
                    fullScreen = false;
                    // Sizes are in pixels; the button toggles between 300x200 and 600x400.
                    layoutParams = new LinearLayout.LayoutParams(300, 200);
                    sizeButton.setBackgroundResource(R.drawable.minus);
                } else {
                    fullScreen = true;
                    layoutParams = new LinearLayout.LayoutParams(600, 400);
                    sizeButton.setBackgroundResource(R.drawable.minus);
                }
                videoSurface.setLayoutParams(layoutParams);
                break;
            case R.id.iv_volume:
                PopupUtils.showSizedPopup(this,volumeDialogView,250,72,false,false,volumeButton,this,true);
                break;
            case R.id.rl_video_room_background:
                controlBar.setVisibility(View.VISIBLE);
                // Keeps the bar visible for another ten ticks of the progress handler.
                idleTicks = 0; //重置计数器
                break;
            case R.id.iv_back:
                confirmExit();
                break;
        }
    }

    /**
     * Set when confirmExit itself paused playback, so declining the exit resumes only what the
     * dialog paused.
     */
    private boolean pausedOnExit = false;
    private boolean exitRequested = false;
    /**
     * 点击返回键的时候弹出确认对话框
     */
    private void confirmExit() {
        // Tells onPrepared not to auto-start; onBackNoPressed and onAgainPressed clear it again.
        exitRequested = true;
        // Only running playback is paused; a paused or finished video stays as it is behind the
        // dialog.
        if(playState == PLAYING) {
            playState = PAUSE;
            mediaPlayer.pause();
            playButton.setBackgroundResource(R.drawable.play); //更改播放按钮的图片
            stopProgressTimer();
            pausedOnExit = true;
        }
        EnglishDialogUtils.showBackDialog(this, new EnglishDialogUtils.BackDialogListener() {

            @Override
            public void onBackYesPressed() {
                finish();
            }

            @Override
            public void onBackNoPressed() {
                exitRequested = false;
                // INIT covers a player that finished preparing while the dialog was open, since
                // onPrepared does not start it while exitRequested is set.
                if((playState == PAUSE && pausedOnExit)||(playState == INIT)) {
                    playState = PLAYING;
                    mediaPlayer.start();
                    playButton.setBackgroundResource(R.drawable.pause); //更改播放按钮的图片
                    startProgressTimer();
                }
            }
        },true);
    }

    /**
     * 当显示界面创建完成的时候调用
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs again whenever the surface is recreated, e.g. when the activity comes back to the
        // foreground, so the player is fully re-prepared and then resumes at playPosition.
        preparePlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { //当视频播放界面消失的时候调用
        // The position is saved only if playback was running; a paused player keeps the
        // playPosition already stored by the handler or a seek.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) { //保存播放位置，并停止
            playPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
            playButton.setBackgroundResource(R.drawable.play); //更改播放按钮的图片
        }
        // With NONE the play button only shows a toast until the next onPrepared.
        playState = NONE;
        progressBar.setEnabled(false);
    }

    /**
     * 当视频准备完毕的时候调用
     */
    @Override
    public void onPrepared(MediaPlayer mp) { //视频准备完毕的回调，未请求退出时调用start方法
        // INIT is set before the exit check so that, with an exit pending, onBackNoPressed or the
        // play button can start the prepared player later.
        playState = INIT;
        // 0 on the first load; after a surface rebuild this resumes the saved position.
        mediaPlayer.seekTo(playPosition);
        totalTimeText.setText(formatTime(mediaPlayer.getDuration())); //获取总长度
        usedTimeText.setText(formatTime(mediaPlayer.getCurrentPosition()));
        progressBar.setEnabled(true);

        if(!exitRequested) {
            playState = PLAYING;
            mediaPlayer.start();
            playButton.setBackgroundResource(R.drawable.pause); //更改播放按钮的图片
            startProgressTimer(); //进度条开始无限运动
        }
        beginTime = DateUtils.formatFutureTime(watchStartTime);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 当进度条或音量条操作结束的时候调整播放位置或音量
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Volume and position are applied only when the finger is released, since
        // onProgressChanged does nothing.
        switch (seekBar.getId()) {
            case R.id.seek_bar_volume:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                break;
            case R.id.seek_bar:
                if(mediaPlayer != null) {
                    // Maps bar progress to milliseconds, e.g. progress 50 of max 100 on a 200000
                    // ms video gives 100000 ms.
                    playPosition = (seekBar.getProgress() * mediaPlayer.getDuration())/ seekBar.getMax();
                    mediaPlayer.seekTo(playPosition);
                    usedTimeText.setText(formatTime(playPosition)); //获取当前播放位置
                }
                break;
        }
    }

    /**
     * 当视频播放完成的时候调用
     */
    @Override
    public void onCompletion(MediaPlayer mp) { //视频播放完成
        // The PLAYING check makes the completion dialog appear only for playback that was actually
        // running.
        if (mediaPlayer != null && playState == PLAYING) {
            playState = FINISH;
            // Reset so the FINISH branch in onClick replays from the start.
            playPosition = 0;
            playButton.setBackgroundResource(R.drawable.play); //更改播放按钮的图片
            usedTimeText.setText(formatTime(mediaPlayer.getDuration()));
            stopProgressTimer();
            Logger.logInfo("BBB","BBB 视频播放完成啦");
            // This activity receives the dialog's choice through onFinishPressed or
            // onAgainPressed.
            EnglishDialogUtils.showFinishDialog(this,promptType,this,true);
        }
    }

    //当缓冲更新完成的时候调用
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) { //视频的缓冲百分比完成回调
        progressBar.setSecondaryProgress(percent);
    }

    /**
     * 启动进度条计时器
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so UI work is handed to the handler; ticks are skipped
                // while paused or while the user holds the seek bar so a drag is not overwritten.
                if(mediaPlayer != null && mediaPlayer.isPlaying() && !progressBar.isPressed()) {
                    progressHandler.sendEmptyMessage(0);
                }
            }
        };
        // No initial delay, then every 500 ms.
        progressTimer.schedule(progressTask, 0, 500);
    }

    /**
     * 停止进度条计时器
     */
    private void stopProgressTimer() {
        // Each part is checked for null, so this can be called when no timer is running.
        if(progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if(progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * 进度条计时器的传递消息的Handler
     */
    private Handler progressHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            // The count keeps rising past 10, so the bar is hidden once and stays hidden until a
            // tap resets the count.
            if(idleTicks == 10) {
                controlBar.setVisibility(View.INVISIBLE); //控制条已经空闲了5秒，自动消失
            }
            ++ idleTicks;
            playPosition = mediaPlayer.getCurrentPosition();
            // Scales milliseconds to bar units, e.g. 30000 ms of a 120000 ms video on a bar with
            // max 100 gives 25.
            progressBar.setProgress(playPosition*progressBar.getMax() / mediaPlayer.getDuration());
            usedTimeText.setText(formatTime(playPosition));
        }

    };

    /**
     * 准备播放器的显示界面
     */
    private void preparePlayer() {
        try {
            // Returns the player to the idle state so setDataSource is allowed again after an
            // earlier prepare or stop.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl); //视频路径
            mediaPlayer.setDisplay(surfaceHolder);
            // Loading finishes in onPrepared; only the synchronous setup errors are caught here.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "视频加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将毫秒数据,转换00:00的时钟格式
     */
    public String formatTime(int millis) {
        // Example: 3725000 ms gives 3725 s, shown as 01:02:05; 65000 ms has hour 00 and is shown
        // as 01:05.
        int allSeconds = millis/1000;
        String hour = (allSeconds/3600) + "",
                minute = (allSeconds%3600/60) + "",
                second = (allSeconds%3600%60)+ "";
        if(hour.length()<2)hour = "0"+hour;
        if(minute.length()<2)minute = "0"+minute;
        if(second.length()<2)second = "0"+second;
        if(hour.equals("00")) {
            return minute+":"+second;
        }
        return hour+":"+minute+":"+second;
    }

    //----------以下是Activity生命周期中的方法--------------//
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is stopped before the player is released so no late tick reaches a released
        // player.
        stopProgressTimer();
        if(mediaPlayer!=null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Always leaves the PAUSE state, so the play button resumes playback when the user
        // returns.
        playState = PAUSE;
        mediaPlayer.pause(); //界面不显示的时候暂停播放
        playButton.setBackgroundResource(R.drawable.play); //更改播放按钮的图片
        stopProgressTimer();
    }

    @Override
    public void onDismiss() {
        PopupUtils.dismissAndRestore(this);
    }

    @Override
    public void onFinishPressed() {
        Logger.logInfo("BBB","BBB 视频提交啦");
        // Computed the same way as beginTime, but at the moment of submission.
        endTime = DateUtils.formatFutureTime(watchStartTime);
        // The upload result arrives in onUpSuccess or onUpFaile on this activity.
        AudioBindingUploader.uploadBindingAudio(accessToken, userId, bookId, unitId, learnId, learnType, exerciseId,
                beginTime, endTime, this,this);
    }

    @Override
    public void onAgainPressed() {
        // Replay records a new begin time and clears any pending exit; playback restarts when the
        // play button is pressed in the FINISH state.
        promptType = 5;
        beginTime = DateUtils.formatFutureTime(watchStartTime);
        exitRequested = false;
    }

    @Override
    public void onUpSuccess() {
        Logger.logInfo("BBB","BBB 提交成功");
        Toast.makeText(this,"提交成功",Toast.LENGTH_SHORT).show();
        // The result must be set before finish so the caller receives it; on failure no result is
        // set and the caller gets the default canceled result.
        returnResult();
        finish();
    }

    @Override
    public void onUpFaile() {
        Logger.logInfo("BBB","BBB 提交失败");
        Toast.makeText(this,"提交失败了",Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onBackPressed() {
       // The system back key goes through the same confirm dialog as the back icon.
       confirmExit();
    }

    /**
     * 返回数据
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(AppConstants.RETURN_STAR_COUNT, 5);
        // Needs learn_type to be numeric text; Integer.valueOf throws on null or non-numeric
        // input.
        intent.putExtra(AppConstants.RETURN_LEARN_TYPE, Integer.valueOf(learnType));
        intent.putExtra(AppConstants.RETURN_LEARN_ID, learnId);
        setResult(RESULT_OK, intent);
    }
}
