/*
 * Plays the joined dubbing video from a local path on a SurfaceView through the shared
 * AudioPlayer, shows the averaged star count, and offers sharing of the server copy to the WEIXIN
 * and WEIXIN_CIRCLE platforms through UMeng. The player is prepared once the surface exists, and
 * its onPrepared and onCompletion callbacks, together with a Handler passed to it, drive a small
 * play state machine and keep the seek bar and time labels in step. A static volume bar lets
 * outside code mirror volume changes, and one button switches between a portrait layout and a
 * landscape full-screen one.
 */
package com.js.student.platform.base.activity.english;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.utils.AudioPlayer;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMVideo;

import java.util.ArrayList;

public class DubResultActivity extends BaseActivity implements SurfaceHolder.Callback,
        SeekBar.OnSeekBarChangeListener, AudioPlayer.PlayerListener {

    // 播放状态
    public static final int NONE 	= -1;
    /**
     * States move from NONE to INIT once the player is prepared, from INIT, PAUSE or FINISH to
     * PLAYING on a play press, from PLAYING to PAUSE on a press, and from PLAYING to FINISH at
     * completion.
     */
    public static final int INIT 	= 0;
    public static final int PLAYING = 1;
    public static final int PAUSE 	= 2;
    public static final int FINISH 	= 3;

    // 根布局
    private LinearLayout rootLayout;
    private RelativeLayout titleLayout, videoLayout;

    // 标题栏
    private ImageView titleBackButton;
    private TextView titleText;

    // 视频
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    // 视频控制按钮
    private LinearLayout starLayout, otherLayout;
    private ImageView playButton, bigPlayButton, sizeButton;
    private TextView totalTimeText, useTimeText, starCountText;

    // seekBar可以拖动的小点
    private SeekBar seekBar;
    /**
     * Static so the static onVolumeChange can reach the live screen's bar; onDestroy clears it
     * only while it still points at this instance's bar.
     */
    private static SeekBar volumeBar;

    // 分享图标
    private ImageView wxButton, pyqButton;

    // 数据
    private String bookName, localUrl, serverUrl;
    /**
     * currentPosition is the position shared by the handler, the seek bar and the FINISH replay,
     * kept in the player's own time units.
     */
    private int totalStar, currentPosition = 0;

    // 播放器
    private AudioPlayer playerManager;
    /**
     * Starts at NONE, so play presses before preparation only show a loading toast.
     */
    private int playState = -1 /* NONE */;
    private AudioManager audioManager;
    private ArrayList<ImageView> starViews;

    // 创建一个handler来接收PlayerManager传来的currentPosition信息
    private Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The message content is ignored; every message makes it read position and duration
            // from the player. Example: position 50000 of duration 200000 with a bar max of 100
            // gives progress 25.
            currentPosition = playerManager.getCurrentPosition();
            seekBar.setProgress(currentPosition * seekBar.getMax() / playerManager.getDuration());
            useTimeText.setText(playerManager.formatTime(currentPosition));
        }
    };

    private UMVideo shareVideo;
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(DubResultActivity.this, "成功了", Toast.LENGTH_LONG).show();

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(DubResultActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(DubResultActivity.this, "取消了", Toast.LENGTH_LONG).show();

        }
    };

    /**布局视频结果Activity*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_result);
    }

    @Override
    protected void onContentViewSet() {
        initData();
        initViews();
        setListeners();
    }

    private void initData() {
        Intent intent = getIntent();
        // Falls back to 1 star when the extra is missing.
        totalStar = intent.getIntExtra("total_star", 1);
        localUrl = intent.getStringExtra("local_compose_url");
        bookName = intent.getStringExtra("book_name");
        serverUrl = intent.getStringExtra("server_url");

        playerManager = AudioPlayer.getInstance();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sharing uses the server URL, while playback uses the local file.
        shareVideo = new UMVideo(serverUrl);
        shareVideo.setTitle(bookName);
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        titleLayout = (RelativeLayout) findViewById(R.id.include_title);
        titleBackButton = (ImageView) findViewById(R.id.english_title_back);
        titleText = (TextView) findViewById(R.id.english_title_tv);
        starLayout = (LinearLayout) findViewById(R.id.ll_star);
        otherLayout = (LinearLayout) findViewById(R.id.ll_other);
        surfaceView = (SurfaceView) findViewById(R.id.sv_video);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        playButton = (ImageView) findViewById(R.id.iv_play);
        bigPlayButton = (ImageView) findViewById(R.id.iv_big_play);
        totalTimeText = (TextView) findViewById(R.id.tv_total_time);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        useTimeText = (TextView) findViewById(R.id.tv_use_time);
        volumeBar = (SeekBar) findViewById(R.id.seek_bar_volume);
        sizeButton = (ImageView) findViewById(R.id.iv_change_size);
        starViews = new ArrayList<>();
        starViews.add((ImageView) findViewById(R.id.iv_star_0));
        starViews.add((ImageView) findViewById(R.id.iv_star_1));
        starViews.add((ImageView) findViewById(R.id.iv_star_2));
        starViews.add((ImageView) findViewById(R.id.iv_star_3));
        starViews.add((ImageView) findViewById(R.id.iv_star_4));
        starCountText = (TextView) findViewById(R.id.tv_star_count);
        wxButton = (ImageView) findViewById(R.id.iv_wx);
        pyqButton = (ImageView) findViewById(R.id.iv_pyq);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);


        // 更新根据数据
        titleText.setText(bookName);

        // 第一步：从surfaceView里面获得一个SurfaceHolder,这个SurfaceHolder就相当于一个控制器
        surfaceHolder = surfaceView.getHolder();

        // 第二步：设置类型SURFACE_TYPE_PUSH_BUFFERS
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The bar spans 0 to the music stream's max volume, so its progress can be passed straight
        // to setStreamVolume.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));	// 最大音量
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        updateStars( totalStar);

        // Without a server URL there is nothing to share, so both share buttons are hidden.
        if(CommonUtils.isBlankOrNull(serverUrl)) {
            wxButton.setVisibility(View.GONE);
            pyqButton.setVisibility(View.GONE);
        }
    }


    private void setListeners() {
        titleBackButton.setOnClickListener(this);
        // The player is a shared instance, so these calls point its listener and handler at this
        // screen; onPrepared, onCompletion and progressHandler depend on it.
        playerManager.setListener(this);
        playerManager.setHandler(progressHandler);
        playButton.setOnClickListener(this);
        bigPlayButton.setOnClickListener(this);
        sizeButton.setOnClickListener(this);
        // The surface callback is what starts preparation in surfaceCreated, so no playback can
        // begin before it.
        surfaceHolder.addCallback(this);
        seekBar.setOnSeekBarChangeListener(this);
        volumeBar.setOnSeekBarChangeListener(this);

        wxButton.setOnClickListener(this);
        pyqButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.english_title_back:
                finish();
                break;

            case R.id.iv_play:
                switch (playState) {
                    case NONE:
                        Toast.makeText(this, "正在努力加载",
                                Toast.LENGTH_SHORT).show();
                        break;

                    // FINISH replays from currentPosition, which onCompletion reset to 0 unless
                    // the seek bar was moved afterwards.
                    case FINISH:
                        playState = PLAYING;
                        playerManager.seekTo(currentPosition);
                        playerManager.play();
                        playButton.setBackgroundResource(R.drawable.dub_pause);
                        break;

                    case INIT:
                        playState = PLAYING;
                        playerManager.play();
                        playButton.setBackgroundResource(R.drawable.dub_pause);
                        // The first play also hides the big overlay button, which this screen
                        // never shows again.
                        bigPlayButton.setVisibility(View.GONE);
                        break;

                    case PLAYING:
                        playState = PAUSE;
                        playerManager.pause();
                        playButton.setBackgroundResource(R.drawable.dub_play);
                        break;

                    case PAUSE:
                        playState = PLAYING;
                        playerManager.play();
                        playButton.setBackgroundResource(R.drawable.dub_pause);
                        break;
                }
                break;

            case R.id.iv_big_play:
                // The big button acts only before the first play; in any other state a press does
                // nothing.
                switch (playState) {
                    case NONE:
                        Toast.makeText(this, "正在努力加载",
                                Toast.LENGTH_SHORT).show();
                        break;

                    case INIT:
                        playState = PLAYING;
                        playerManager.play();
                        playButton.setBackgroundResource(R.drawable.dub_pause);
                        bigPlayButton.setVisibility(View.GONE);
                        break;
                }
                break;

            case R.id.iv_change_size:
                toggleFullScreen();
                break;
            case R.id.iv_wx:
                new ShareAction(DubResultActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(shareVideo)
                        .setCallback(shareListener).share();
                break;
            case R.id.iv_pyq:
                new ShareAction(DubResultActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(shareVideo)
                        .setCallback(shareListener).share();
                break;
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // 第三步：设置需要播放的视频
        playerManager.prepareWithDisplay(localUrl, arg0);
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                               int arg3) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // 按照初始位置播放
        playState = INIT;
        currentPosition = 0;
        playerManager.seekTo(currentPosition);
        totalTimeText.setText(playerManager.formatTime(playerManager.getDuration()));
        useTimeText.setText(playerManager.formatTime(playerManager.getCurrentPosition()));
        seekBar.setEnabled(true);
        seekBar.setProgress(currentPosition * seekBar.getMax() / playerManager.getDuration());
        playButton.setBackgroundResource(R.drawable.dub_play);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion counts only while PLAYING, so a completion in another state leaves the
        // controls alone.
        if(mp != null && playState == PLAYING) {
            playState = FINISH;
            currentPosition = 0;
            playButton.setBackgroundResource(R.drawable.dub_play);
            useTimeText.setText(playerManager.formatTime(currentPosition));
            seekBar.setProgress(currentPosition * seekBar.getMax() / playerManager.getDuration());
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        seekBar.setSecondaryProgress(percent);
    }

    /*
     * 进度条相关
     */
    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Both bars share this listener and are told apart by id; changes take effect only on
        // release, not while dragging.
        switch (seekBar.getId()) {
            case R.id.seek_bar:
                // The handler's mapping in reverse: progress 25 of max 100 over a 200000 duration
                // seeks to 50000; the play state is left as it was.
                currentPosition = seekBar.getProgress() * playerManager.getDuration() / seekBar.getMax();
                playerManager.seekTo(currentPosition);
                useTimeText.setText(playerManager.formatTime(currentPosition));
                break;

            case R.id.seek_bar_volume:
                // 改变音量
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(),
                        0);
                break;
        }

    }


    /*
     * 星级布局相关
     */
    private void updateStars(int totalStar) {
        // Example: totalStar 3 gives three yellow and two white stars, while the text shows the
        // value as given, so values above five still print in full.
        for(int i = 0; i < starViews.size(); i++) {
            if(i < totalStar)
                starViews.get(i).setBackgroundResource(R.drawable.star_yellow);
            else
                starViews.get(i).setBackgroundResource(R.drawable.star_white);
        }
        starCountText.setText(String.valueOf(totalStar));
    }

    /**
     * Static entry point for outside code; it does nothing while no bar is registered.
     */
    public static void onVolumeChange(int progress){
        if(volumeBar != null){
            volumeBar.setProgress(progress);
        }
    }

    /*
     * 全屏动作
     */
    private void toggleFullScreen() {
        LinearLayout.LayoutParams layoutParams;
        // Landscape returns to portrait with a 660 by 360 box scaled by the width factor and
        // rounded by adding 0.5 (scale 1.5 gives 990 by 540 and a top margin of 30); portrait
        // switches to landscape with the video filling the parent and the other panels hidden.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            layoutParams = new LinearLayout.LayoutParams(
                    (int) (660 * ScreenAdapter.getWidthScale() + 0.5),
                    (int) (360 * ScreenAdapter.getWidthScale() + 0.5));
            layoutParams.topMargin = (int) (20 * ScreenAdapter.getWidthScale() + 0.5);
            otherLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            otherLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        }
        videoLayout.setLayoutParams(layoutParams);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unlike DubActivity, this screen always releases the shared player when it is destroyed.
        playerManager.release();
        // Compared by identity, so a newer instance that has already stored its own bar in the
        // static field keeps it.
        if (volumeBar == findViewById(R.id.seek_bar_volume)) {
            volumeBar = null;
        }
    }
}
