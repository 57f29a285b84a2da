/*
 * Shows one dubbing section. A shared AudioPlayer plays video onto a SurfaceView, and the student
 * can record a voice over the muted video while the same speech goes to an evaluator and a plain
 * recorder at once. The recording is then merged into a composed video and a 1–5 star rating is
 * shown. Playback runs through attachPlayer or surfaceCreated preparing a file; onPrepared then
 * sets playState to ready and starts playing at once whenever mode is not idle. Recording starts
 * in startRecording, ends through stopRecording, and is closed by finishDubIfReady only after both
 * the evaluator and the recorder callbacks have reported.
 */
package com.js.student.platform.base.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.SubtitleInfo;
import com.js.student.platform.api.entity.VideoDubInfo;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.base.activity.english.DubActivity;
import com.js.student.platform.base.bean.RecordItem;
import com.js.student.platform.base.bean.SectionResult;
import com.js.student.platform.base.listener.YzsResultListener;
import com.js.student.platform.base.listener.YzsVolumeListener;
import com.js.student.platform.base.utils.AudioPlayer;
import com.js.student.platform.base.utils.AudioRecorder;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.Mp4Editor;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 类 名：配音界面碎片
 */
public class DubFragment extends BaseFragment
        implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener, YzsResultListener, YzsVolumeListener, AudioPlayer.PlayerListener, AudioRecorder.RecordCallback {

    /**
     * Static, so it is shared by every instance; the fragment whose initView ran last owns it, and
     * updateVolumeBar moves only that bar.
     */
    private static SeekBar volumeSeekBar;// 音量调节进度条
    /**
     * Values for playState; STATE_UNSET means nothing is prepared yet, so play taps call prepare
     * instead of play.
     */
    public static final int STATE_UNSET = -1;
    public static final int STATE_READY = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 3;
    /**
     * Values for mode, which decides what onPrepared and onCompletion do; any mode other than
     * MODE_IDLE makes a freshly prepared file start playing at once.
     */
    public static final int MODE_IDLE = 4;
    public static final int MODE_RECORDING = 5;
    public static final int MODE_PREVIEW = 6;
    private LinearLayout starLayout, recordPreviewLayout, subtitleLayout, horizontalDubLayout, recordPreviewHorizontalLayout;
    private RelativeLayout videoLayout;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageView playButton, bigPlayButton, changeSizeButton,
            recordButton, recordPreviewButton, recordHorizontalButton, recordPreviewHorizontalButton;
    private TextView totalTimeView, useTimeView;
    private SeekBar progressBar;
    private TextView chineseText, englishText, recordStatusText;
    private AudioManager audioManager;
    private VideoDubInfo dubInfo;
    private RecordItem uploadData;
    private SubtitleInfo dubSection;
    private int curPage;// 当前配音章节在fragments中的位置
    private AudioPlayer videoPlayer;// 视频播放器
    private AudioRecorder voiceRecorder;// 仅录音不评测
    private LinearLayout rootLayout;// 界面根布局
    private DubActivity dubActivity;
    private VoiceRecorder yzsEvaluator;// 录音并评测
    private ArrayList<ImageView> starViews;// 星级按键集合

    /**
     * finishDubIfReady acts only when both evalDone and recordDone are true; recordSuccess is true
     * only when the audio track merge returned true.
     */
    private boolean evalDone, recordDone, recordSuccess;// 云之声有返回 录音有返回 从评测与录音合成视频
    /**
     * Set by pauseAutoPlay and cleared by startRecording; while true, ending a recording or a
     * preview does not reload the original video.
     */
    private boolean holdAutoPlay = false;// 为true时不恢复循环播放
    private String scoreText;// 星级

    public boolean autoPlay;// 界面创建时是否自动播放
    private int playState = STATE_UNSET;// 播放状态
    private int playPosition = 0;// 当前播放进度
    private int mode = MODE_IDLE;// 状态机

    // 定义消息处理器
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 根据播放位置更新进度条和已播放时间
                    playPosition = videoPlayer.getCurrentPosition();
                    // Progress is position * max / duration, multiplied first so integer division
                    // keeps precision; for example, position 30000, max 100 and duration 60000
                    // give 50.
                    progressBar.setProgress(playPosition * progressBar.getMax() / videoPlayer.getDuration());
                    useTimeView.setText(videoPlayer.formatTime(playPosition));// 实时显示完成度
                    break;
                case 1:
                    recordButton.setEnabled(true);// 1秒钟之后才可以再次点击录音
                    recordHorizontalButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Arguments go into a Bundle so they survive fragment recreation; the keys must match the ones
     * read in initArguments.
     */
    public static DubFragment newInstance(VideoDubInfo dubInfo, int curPage, RecordItem uploadData) {
        DubFragment fragment = new DubFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoDubInfo", dubInfo);
        bundle.putInt("mIntCurPage", curPage);
        bundle.putSerializable("uploadData", uploadData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dub_section, group, false);
    }

    /**
     * 将外界数据存入帧实体变量
     */
    private void initArguments() {
        // Expects the arguments set by newInstance and a non-empty subtitle list; only the first
        // subtitle becomes this section's text.
        Bundle bundle = getArguments();
        dubInfo = (VideoDubInfo) bundle.getSerializable("videoDubInfo");
        dubSection = dubInfo.getSubtitleList().get(0);// 默认只取集合的第一个元素
        curPage = bundle.getInt("mIntCurPage");// 当前配音章节在fragments中的位置
        uploadData = (RecordItem) bundle.getSerializable("uploadData");

        dubActivity = (DubActivity) getActivity();
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);// 音频管理器

        dataService = PreferenceConfig.getInstance(getActivity());
        // The evaluator is given this fragment as its result listener, so its outcome arrives in
        // onYzsSuccess or onYzsError.
        yzsEvaluator = new VoiceRecorder(getActivity(), dataService.getServerUuid(), dubInfo.getVideoId(), dubSection.getEnglishSubtitle(), 0, 0, this, 1);
        yzsEvaluator.setVolumeListener((YzsVolumeListener) this);
        uploadData.setId(dubInfo.getVideoId());
    }

    /**
     * 重写自父类的方法
     * 初始化实体变量实例化控件等
     */
    @Override
    protected void initView(View view) {
        // Must run first, because the lines below read dubSection, dubInfo and audioManager.
        initArguments();

        rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
        starLayout = (LinearLayout) view.findViewById(R.id.ll_star);
        surfaceView = (SurfaceView) view.findViewById(R.id.sv_video);
        videoLayout = (RelativeLayout) view.findViewById(R.id.rl_video);
        playButton = (ImageView) view.findViewById(R.id.iv_play);
        bigPlayButton = (ImageView) view.findViewById(R.id.iv_big_play);
        totalTimeView = (TextView) view.findViewById(R.id.tv_total_time);
        progressBar = (SeekBar) view.findViewById(R.id.seek_bar);
        useTimeView = (TextView) view.findViewById(R.id.tv_use_time);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.seek_bar_volume);
        changeSizeButton = (ImageView) view.findViewById(R.id.iv_change_size);
        subtitleLayout = (LinearLayout) view.findViewById(R.id.ll_subtitle);
        chineseText = (TextView) view.findViewById(R.id.tv_chinese);
        englishText = (TextView) view.findViewById(R.id.tv_english);
        recordStatusText = (TextView) view.findViewById(R.id.tv_record);
        recordButton = (ImageView) view.findViewById(R.id.iv_record);
        recordHorizontalButton = (ImageView) view.findViewById(R.id.iv_record_horizontal);
        recordPreviewLayout = (LinearLayout) view.findViewById(R.id.ll_record_preview);
        recordPreviewHorizontalLayout = (LinearLayout) view.findViewById(R.id.ll_record_preview_horizontal);
        recordPreviewButton = (ImageView) view.findViewById(R.id.iv_record_preview);
        recordPreviewHorizontalButton = (ImageView) view.findViewById(R.id.iv_record_preview_horizontal);
        horizontalDubLayout = (LinearLayout) view.findViewById(R.id.ll_horizontal_dub);
        starViews = new ArrayList<>();
        starViews.add((ImageView) view.findViewById(R.id.iv_star_0));
        starViews.add((ImageView) view.findViewById(R.id.iv_star_1));
        starViews.add((ImageView) view.findViewById(R.id.iv_star_2));
        starViews.add((ImageView) view.findViewById(R.id.iv_star_3));
        starViews.add((ImageView) view.findViewById(R.id.iv_star_4));
        ScreenAdapter.adaptViewTreeDefault(rootLayout);

        surfaceHolder = surfaceView.getHolder();
        // Older Android versions need this for MediaPlayer output to a SurfaceView; newer versions
        // set it automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // 初始化音量设置相关控件
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));// 音量控制最大范围
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));// 同步当前音量

        // 其他相关控件的初始化
        englishText.setText(dubSection.getEnglishSubtitle());
        chineseText.setText(dubSection.getChineseSubtitle());
        voiceRecorder = new AudioRecorder();
        voiceRecorder.setCallback(this);

        // 已有星级时显示星级和字幕
        if (!(CommonUtils.isBlankOrNull(dubInfo.getStarCount()))) {

            showStars(Integer.valueOf(dubInfo.getStarCount()));// 设置星星个数
            subtitleLayout.setVisibility(View.VISIBLE);
            // 检测录音合成文件是否存在
            if (new File(dubInfo.getVideoComposeUrl()).exists()) {
                recordPreviewLayout.setVisibility(View.VISIBLE);
                recordPreviewHorizontalLayout.setVisibility(View.VISIBLE);
            }
        }

        // 绑定监听器
        bindListeners();
    }

    /**
     * 事件监听绑定
     */
    private void bindListeners() {
        playButton.setOnClickListener(this);
        bigPlayButton.setOnClickListener(this);
        changeSizeButton.setOnClickListener(this);
        surfaceHolder.addCallback(this);// 帧监听
        progressBar.setOnSeekBarChangeListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        recordButton.setOnClickListener(this);
        recordPreviewButton.setOnClickListener(this);
        recordHorizontalButton.setOnClickListener(this);
        recordPreviewHorizontalButton.setOnClickListener(this);
    }

    /**
     * Changing auto play ends any recording in progress, and its result still arrives through the
     * recorder and evaluator callbacks.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (mode == MODE_RECORDING) stopRecording();
    }

    /**
     * Takes over the shared player's handler and listener so that progress ticks and media events
     * reach this fragment. When b is true, preparation waits for surfaceCreated; otherwise the
     * file is prepared now but stays paused, because mode is idle.
     */
    public void attachPlayer(AudioPlayer player, boolean b) {
        videoPlayer = player;
        autoPlay = b;
        videoPlayer.setHandler(progressHandler);
        videoPlayer.setListener(this);
        mode = MODE_IDLE;
        if (b) return;
        videoPlayer.prepare(dubInfo.getVideoUrl());
    }

    /**
     * 组件点击事件监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the unset and ready states react; a tap in any other state changes only the
            // mode.
            case R.id.iv_big_play:
                mode = MODE_IDLE;
                switch (playState) {
                    case STATE_UNSET:
                        // Mode is idle here, so onPrepared only moves to ready, and a second tap
                        // is needed to start playback.
                        videoPlayer.prepare(dubInfo.getVideoUrl());
                        Toast.makeText(getContext(), "正在努力加载", Toast.LENGTH_SHORT).show();
                        break;
                    case STATE_READY:
                        playState = STATE_PLAYING;
                        videoPlayer.play();
                        playButton.setBackgroundResource(R.drawable.dub_pause);
                        bigPlayButton.setVisibility(View.GONE);// 隐藏
                        break;
                }
                break;
            case R.id.iv_play:
                if (mode == MODE_RECORDING) {
                    ToastUtil.showToast(getContext(), "正在配音中……");
                    break;
                }
                mode = MODE_IDLE;
                switch (playState) {
                    case STATE_UNSET:
                        videoPlayer.prepare(dubInfo.getVideoUrl());
                        Toast.makeText(getContext(), "正在努力加载", Toast.LENGTH_SHORT).show();
                        break;
                    case STATE_READY:
                        playState = STATE_PLAYING;
                        videoPlayer.play();
                        playButton.setBackgroundResource(R.drawable.dub_pause);
                        bigPlayButton.setVisibility(View.GONE);// 隐藏
                        break;
                    case STATE_PLAYING:
                        playState = STATE_PAUSED;
                        videoPlayer.pause();
                        playButton.setBackgroundResource(R.drawable.dub_play);
                        break;
                    case STATE_PAUSED:
                        playState = STATE_PLAYING;
                        videoPlayer.play();
                        playButton.setBackgroundResource(R.drawable.dub_pause);
                        break;
                    // onCompletion resets playPosition to 0, so playback restarts from the start
                    // unless the user has dragged the bar since.
                    case STATE_COMPLETED:
                        playState = STATE_PLAYING;
                        videoPlayer.seekTo(playPosition);
                        videoPlayer.play();
                        playButton.setBackgroundResource(R.drawable.dub_pause);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.iv_change_size:
                if (mode == MODE_RECORDING) {
                    ToastUtil.showToast(getContext(), "正在配音中……");
                    break;
                }
                toggleFullScreen();
                break;
            // The same button toggles: a tap while recording stops the take, and any other tap
            // starts a new one.
            case R.id.iv_record:
            case R.id.iv_record_horizontal:
                if (mode == MODE_RECORDING) {
                    stopRecording();
                    return;
                }
                startRecording();
                break;
            case R.id.iv_record_preview:
            case R.id.iv_record_preview_horizontal:
                // MODE_PREVIEW makes onPrepared play the composed video at once, and onCompletion
                // then switches back to the original.
                mode = MODE_PREVIEW;
                videoPlayer.prepare(dubInfo.getVideoComposeUrl());
                break;
            default:
                break;
        }
    }

    /**
     * 帧
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached later, in onPrepared, so preparing here only after the surface
        // exists makes sure there is a surface to draw on.
        if (autoPlay) videoPlayer.prepare(dubInfo.getVideoUrl());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 播放器准备完成
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Binds the video output to this fragment's surface every time a file is prepared, since
        // the player is shared.
        mp.setDisplay(surfaceHolder);

        // A zero duration counts as not ready, and the original video URL is prepared again even
        // if a muted or composed file was requested.
        if (videoPlayer.getDuration() > 0) {
            playState = STATE_READY;
            playPosition = 0;
            videoPlayer.seekTo(playPosition);
            totalTimeView.setText(videoPlayer.formatTime(videoPlayer.getDuration()));
            useTimeView.setText(videoPlayer.formatTime(videoPlayer.getCurrentPosition()));
            progressBar.setEnabled(true);
            progressBar.setProgress(playPosition * progressBar.getMax() / videoPlayer.getDuration());
            playButton.setBackgroundResource(R.drawable.dub_play);
            // In recording or preview mode, playback starts as soon as the file is ready, so the
            // muted video runs alongside the recording that has just started.
            if (mode != MODE_IDLE) {
                playState = STATE_PLAYING;
                videoPlayer.play();
                playButton.setBackgroundResource(R.drawable.dub_pause);
                bigPlayButton.setVisibility(View.GONE);// 隐藏
            }
        } else {
            // 文件未就绪
            videoPlayer.prepare(dubInfo.getVideoUrl());
        }
    }

    /**
     * 缓冲更新
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // MediaPlayer reports the buffered share as a percentage from 0 to 100.
        progressBar.setSecondaryProgress(percent);// 第二progress
    }

    /**
     * 播放完毕改变图片为播放状态
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Acts only on a completion that happens during playback, and also when a recording
        // reaches the end of the clip.
        if (mp != null && playState == STATE_PLAYING) {
            playState = STATE_COMPLETED;
            playPosition = 0;
            playButton.setBackgroundResource(R.drawable.dub_play);
            useTimeView.setText(videoPlayer.formatTime(playPosition));
            progressBar.setProgress(playPosition * progressBar.getMax() / videoPlayer.getDuration());
            // The end of the muted clip ends the recording, so a take can never be longer than the
            // video.
            if (mode == MODE_RECORDING) {
                stopRecording();
            } else if (mode == MODE_PREVIEW) {
                if (!holdAutoPlay) videoPlayer.prepare(dubInfo.getVideoUrl());// 恢复循环播放
                mode = MODE_IDLE;
            }
        }
    }

    /**
     * 进度改变
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * 开始拖动
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * 拖动结束
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Acts only when the finger is released; onProgressChanged is empty, so dragging alone has
        // no effect.
        switch (seekBar.getId()) {
            case R.id.seek_bar_volume:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(),
                        0);// 1是显示音量调节条（同步调节）
                break;
            case R.id.seek_bar:
                // 改变当前时间
                if (mode == MODE_RECORDING) {
                    ToastUtil.showToast(getContext(), "正在配音中……");
                    break;
                }
                // Maps the bar back to a position; for example, progress 25 of max 100 on an 80000
                // duration gives 20000.
                playPosition = seekBar.getProgress() * videoPlayer.getDuration() / seekBar.getMax();
                videoPlayer.seekTo(playPosition);// 按比例改变
                useTimeView.setText(videoPlayer.formatTime(playPosition));
                break;
        }
    }

    // 便于静态调节音量条
    public static void updateVolumeBar(int position) {
        // Static, so it can be called without a fragment reference; it does nothing until some
        // initView has set the bar.
        if (volumeSeekBar != null) volumeSeekBar.setProgress(position);// 修改进度条的效果
    }

    /**
     * 评测音量变化回调
     */
    @Override
    public void onYzsVolumeChange(int i, int tempYzsVolume) {
    }

    // region Record phase 1
    private void startRecording() {
        // region First, call mediaplayer
        evalDone = recordDone = recordSuccess = false;
        // The flags are reset first so that results from a previous take cannot make
        // finishDubIfReady finish early. MODE_RECORDING then makes onPrepared start the muted
        // video at once.
        mode = MODE_RECORDING;
        recordStatusText.setText("录音中……");
        subtitleLayout.setVisibility(View.VISIBLE);
        videoPlayer.prepare(dubInfo.getVideoNoSoundUrl());
        // endregion
        yzsEvaluator.startRecording();// Second, call eval
        voiceRecorder.start();// Then, record voice only
        // region Cancel replay mode
        recordPreviewLayout.setVisibility(View.GONE);
        recordPreviewHorizontalLayout.setVisibility(View.GONE);
        // Paging between sections is blocked until finishDubIfReady allows it again.
        dubActivity.setVpCanScroll(false);
        // endregion
        // 记录录音开始的时间
        uploadData.setContent(DateUtils.formatCalendar(Calendar.getInstance()));
        // 防止快速重复点击录制
        recordButton.setEnabled(false);
        recordHorizontalButton.setEnabled(false);
        // Message 1 turns both record buttons back on after 1000 ms.
        progressHandler.sendEmptyMessageDelayed(1, 1000);
        holdAutoPlay = false;
    }
    // endregion

    // region Record phase 2
    private void stopRecording() {
        // Only stops capture; the outcome arrives later through the evaluator and recorder
        // callbacks.
        recordStatusText.setText("录音测评中……");
        // region First, stop both
        yzsEvaluator.stopRecording();
        voiceRecorder.stop();
        // endregion

        // 记录录音结束的时间
        uploadData.setRecordPath(DateUtils.formatCalendar(Calendar.getInstance()));
    }

    /**
     * Keeps the original video from reloading after a recording or preview until the next
     * startRecording.
     */
    public void pauseAutoPlay() {
        holdAutoPlay = true;// 用来暂停循环播放
    }
    // endregion

    // region Result
    @Override
    public void onYzsSuccess(int i, int error, String s) {
        evalDone = true;
        SectionResult sectionResult = new SectionResult(s);
        double score = sectionResult.getScore();
        uploadData.setScore((float) score);
        // Score bands: for example, 80 gives 4 stars, exactly 86 gives 4, 86.5 gives 5, and any
        // score of 31 or below, or above 100, gives 1.
        if (score > 86 && score <= 100) showStars(5);
        else if (score > 76 && score <= 86) showStars(4);
        else if (score > 60 && score <= 76) showStars(3);
        else if (score > 31 && score <= 60) showStars(2);
        else showStars(1);
        finishDubIfReady();
    }

    /**
     * Fills the first star views yellow and the rest white: 3 gives indices 0–2 yellow and 3–4
     * white. It also records the count in scoreText, which finishDubIfReady saves.
     */
    private void showStars(int star) {
        scoreText = String.valueOf(star);
        for (int i = 0; i < starViews.size(); i++) {
            if (i < star) starViews.get(i).setBackgroundResource(R.drawable.star_yellow);
            else starViews.get(i).setBackgroundResource(R.drawable.star_white);
        }
    }

    @Override
    public void onYzsError(int i, int errorType, int errorCode) {
        // An evaluator error still counts as a reply, so the flow can finish; the stars and
        // scoreText keep their previous values.
        evalDone = true;
        String errorInfo = VoiceRecorder.getErrorMessage(errorCode);// 根据错误码取提示信息
        ToastUtil.showToast(getActivity(), errorInfo);
        finishDubIfReady();
    }

    @Override
    public void onRecordingFinished(String recordPath) {
        recordDone = true;
        // Replaces the muted video's audio track with the recording and writes the result to the
        // compose path; the returned flag decides whether replay is offered.
        recordSuccess = Mp4Editor.replaceAudioTrack(recordPath, dubInfo.getVideoNoSoundUrl(), dubInfo.getVideoComposeUrl());
        finishDubIfReady();
    }

    @Override
    public void onRecordingError() {
        // recordSuccess stays false from startRecording, so the replay buttons get hidden when the
        // flow finishes.
        recordDone = true;
        ToastUtil.showToast(getContext(), "录音失败了 再来一次");
        finishDubIfReady();
    }

    private void finishDubIfReady() {
        // Both callbacks can arrive in either order, so whichever comes second does the finishing
        // work.
        if (evalDone && recordDone) {
            recordStatusText.setText("配音");
            if (!holdAutoPlay) videoPlayer.prepare(dubInfo.getVideoUrl());// 恢复循环播放
            mode = MODE_IDLE;
            // Paging is turned back on only in portrait, because toggleFullScreen handles paging
            // in landscape.
            if (dubActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                dubActivity.setVpCanScroll(true);
            // The activity's progress goes up only the first time a section is scored: the star
            // count was blank before and a score now exists.
            if (CommonUtils.isBlankOrNull(dubInfo.getStarCount()) && scoreText != null) {
                dubActivity.setBottomProgressAdd();
            }
            // Saved even after an evaluator error, in which case the earlier scoreText is stored
            // again.
            dubInfo.setStarCount(scoreText);// 保存星级
            if (recordSuccess) {
                recordPreviewLayout.setVisibility(View.VISIBLE);
                recordPreviewHorizontalLayout.setVisibility(View.VISIBLE);
            } else {
                recordPreviewLayout.setVisibility(View.GONE);
                recordPreviewHorizontalLayout.setVisibility(View.GONE);
            }
        }
    }
    // endregion

    // region Scale
    public float videoScale = 1.0f;

    public void setVideoScale(float scale) {
        videoScale = scale;
    }// 默认下1是当前缩放比例

    /**
     * 缩放
     */
    private void toggleFullScreen() {
        LinearLayout.LayoutParams layoutParams;
        // Flips the requested orientation from the current one and swaps the star row and the
        // landscape record controls to match.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏变竖屏
            dubActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The portrait box is 660 by 360 scaled and rounded; for example, videoScale 1.5 gives
            // 990 by 540.
            layoutParams = new LinearLayout.LayoutParams(
                    (int) (660 * videoScale + 0.5), (int) (360 * videoScale + 0.5));
            dubActivity.changeVideoSize(false);
            starLayout.setVisibility(View.VISIBLE);
            horizontalDubLayout.setVisibility(View.GONE);
            changeSizeButton.setBackgroundResource(R.drawable.dub_zoom_in);
        } else {
            // 竖屏变横屏
            dubActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dubActivity.changeVideoSize(true);
            starLayout.setVisibility(View.GONE);
            horizontalDubLayout.setVisibility(View.VISIBLE);
            changeSizeButton.setBackgroundResource(R.drawable.dub_zoom_out);
        }
        videoLayout.setLayoutParams(layoutParams);
    }
    // endregion
}
