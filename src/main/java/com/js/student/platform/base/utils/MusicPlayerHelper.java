/*
 * Plays one audio file with MediaPlayer and reports the outcome through MusicCompletionListener,
 * passing 1 on finish and 0 on failure. Progress is tracked either over the whole file or over a
 * window between a start and an end time in milliseconds. play() both starts and toggles: the
 * first call while idle prepares a new player, and later calls pause or resume it until release()
 * makes the helper idle again. A Timer thread polls the position every period ms to drive an
 * optional ProgressBar and, in window mode, to detect the end time. A Handler runs the delayed
 * completion callbacks and a 20-second check that playback really began.
 */
package com.js.student.platform.base.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.js.student.platform.base.listener.MusicCompletionListener;
import com.js.student.platform.base.listener.PlaybackControl;
import com.js.student.platform.util.Logger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayerHelper {
	private Context context;
	private MediaPlayer mediaPlayer;

	private ProgressBar progressBar;
	private View playButton;
	private Timer mTimer;
	private TimerTask mTimerTask;
	public boolean isPaused = false;
	private int startTime;
	public boolean isIdle = true;
	private MusicCompletionListener callback = null;
	/**
	 * duration is the ProgressBar maximum: the file length in progress mode, or endTime -
	 * startTime in window mode; stopTime is the position that ends a window. Only lastStopTime
	 * gets the initial -1, so the first window end always fires.
	 */
	private int groupId, itemId, endTime, stopTime, duration,
			lastStopTime = -1;
	private Boolean isCompleted = false;
	private PlaybackControl listener;

	public MusicPlayerHelper(Context context, MusicCompletionListener callback, int groupId, int itemId) {
		this.context = context;
		this.groupId = groupId;
		this.itemId = itemId;
		this.callback = callback;
	}

	public void setListener(PlaybackControl listener) {
		this.listener = listener;
	}
	
	private void onPlayStarted(){
		if(listener != null){
			listener.onPlay();
		}
	}
	
	private void onPlayPaused(){
		if(listener != null){
			listener.onPause();
		}
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setPlayButton(View playButton) {
		this.playButton = playButton;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	/**
	 * While idle this starts a new player; otherwise it toggles pause and resume, but it still
	 * replaces the polling timer using the new arguments.
	 */
	public void play(final String path, final int period, final Boolean showProgress,
			final int startTime, final int endTime) {
		Logger.logInfo("Music", "path:" + path + " startTime:" + startTime
				+ " endTime:" + endTime);
		this.startTime = startTime;
		this.endTime = endTime;
		if (isIdle) {
			try {
				if (playButton != null) //有可能为null，故需要加判断。
					playButton.setEnabled(false);
				// Any earlier player is released first, so at most one native player is held.
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = null;
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(path);
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if (showProgress) {
							duration = mp.getDuration();
							if (progressBar != null)
								progressBar.setMax(duration);
						}
						// Playback starts only after asynchronous preparation, seeking to
						// startTime first; the button stays disabled until this point.
						mp.seekTo(startTime);
						mp.start();
						if (playButton != null) {
							playButton.setSelected(true);
							playButton.setEnabled(true);
						}
						onPlayStarted();

					}
				});
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if (playButton != null) {
							playButton.setSelected(false);
							playButton.setEnabled(true);
						}
						release();
						onPlayPaused();
						return false;
					}
				});
				// After 20 s the handler gets message 0, and it treats a player that is not
				// playing, or already gone, without completion as a failure.
				isIdle = false;
				handler.postDelayed(new Runnable() {
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}, 20 * 1000);
			} catch (IllegalStateException e) {
				Logger.logInfo("Music", "IllegalStateException");
				handleError();
			} catch (IllegalArgumentException e) {
				Logger.logInfo("Music", "IllegalArgumentException");
				handleError();
			} catch (IOException e) {
				Logger.logInfo("Music", "IOException");
				handleError();
			}

		} else if (isPaused) {
			resumePlayback();
		} else {
			pausePlayback();
		}

		// Cancelling the old Timer before creating a new one leaves one polling thread per helper.
		if (mTimer != null)
			mTimer.cancel();
		mTimer = new Timer();
		if (showProgress) { // 控制进度条
			if (progressBar != null) {
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						try {
							if (!isIdle) {
								if (mediaPlayer.getCurrentPosition() >= duration) {
									progressBar.setProgress(duration);
								} else if (!isCompleted) {
									progressBar.setProgress(mediaPlayer.getCurrentPosition());
								} else {
									progressBar.setProgress(duration);
								}
							}
						} catch (Exception e) {
						}
					}
				};
				mTimer.schedule(mTimerTask, 0, period);
			}
		} else { // 按起止时间控制进度
			// Example: startTime 3000 and endTime 8000 give duration 5000; at position 5500 the
			// bar shows 2500, and once the position reaches 8000 the else branch fires completion.
			computeDuration();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						Logger.logInfo("log", "isOver:" + isIdle
								+ " mp.getCurrentPosition():" + mediaPlayer.getCurrentPosition()
								+ " mendTime:" + stopTime);
						if (!isIdle
								&& mediaPlayer.getCurrentPosition() < stopTime) {
							if (!isIdle
									&& progressBar != null) {
								if (mediaPlayer.getCurrentPosition() - startTime == duration) {
									progressBar.setProgress(duration);
								} else if (!isCompleted) {
									progressBar
											.setProgress(mediaPlayer.getCurrentPosition()
													- startTime);
								} else {
									progressBar.setProgress(duration);
								}
							}
						} else if (lastStopTime != stopTime) {
							// Completion fires only when stopTime differs from the last value that
							// fired, so later ticks past the end do nothing.
							lastStopTime = stopTime;
							isCompleted = true;

							if (progressBar != null)
								progressBar.setProgress(duration);
							// The callback runs 20 ms later on the handler's thread, after the bar
							// shows full, and then resets the bar to 0.
							handler.postDelayed(new Runnable() {
								public void run() {
									isCompleted = false;
									if (progressBar != null)
										progressBar.setProgress(0);
									callback.musicCompletion(groupId, itemId,
											1);
								}
							}, 20);
						}
					} catch (Exception e) {
					}
				}
			};
			mTimer.schedule(mTimerTask, 0, period);
		}
		if (mediaPlayer != null)
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							// Natural end of the file takes the same completion path as a window
							// end, but the player is released first.
							isCompleted = true;
							release();
							if (progressBar != null)
								progressBar.setProgress(duration);
							handler.postDelayed(new Runnable() {
								public void run() {
									isCompleted = false;
									if (progressBar != null)
										progressBar.setProgress(0);
									callback.musicCompletion(groupId, itemId, 1);
								}
							}, 20);
						}
					});

	}

	/**
	 * With endTime below startTime, duration and the bar maximum become negative.
	 */
	public void computeDuration() {
		duration = endTime - startTime;
		stopTime = endTime;
		if (progressBar != null)
			progressBar.setMax(duration);
	}

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * the helper, and that thread needs one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Logger.logInfo("Music", "***********1");
				if (!isPaused) {
					Logger.logInfo("Music", "***********2");
					try {
						if (!isCompleted && mediaPlayer != null
								&& !mediaPlayer.isPlaying()
								|| !isCompleted && mediaPlayer == null) {
							Logger.logInfo("Music", "Path is " + "useless1");
							handleError();
						}
					} catch (IllegalStateException e) {
						Logger.logInfo("Music", "Path is " + "useless2");
						handleError();
					}
				}
			}
		}
	};

	public void pause() {
		pausePlayback();
	}

	public void resume() {
		resumePlayback();
	}

	/**
	 * Precondition: a player exists; with none, start() throws NullPointerException.
	 */
	private void resumePlayback() {
		mediaPlayer.start();
		if (playButton != null)
			playButton.setSelected(true);
		isPaused = false;
		onPlayStarted();
	}

	private void pausePlayback() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				if (playButton != null)
					playButton.setSelected(false);
				mediaPlayer.pause();
				onPlayPaused();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Set even when nothing was playing, so the next non-idle play() call resumes.
		isPaused = true;
	}

	private void handleError() {
		if (playButton != null)
			playButton.setEnabled(true);
		release();
		ToastUtil.showToast(context, "文件不存在或已删除！");
		isCompleted = false;
		// Code 0 tells the callback the file could not play, where the completion paths pass 1.
		callback.musicCompletion(groupId, itemId, 0);
	}

	/**
	 * True from the idle branch of play() until release(); errors and completion both release, so
	 * it is false afterwards.
	 */
	public Boolean hasPlayer() {
		if (mediaPlayer != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stops polling, drops queued message 0, frees the player and returns to idle so the next
	 * play() prepares again; with no player it does nothing.
	 */
	public void release() {
		if (mediaPlayer != null) {
			if (mTimer != null)
				mTimer.cancel();
			if (mTimerTask != null)
				mTimerTask.cancel();
			if (handler != null)
				handler.removeMessages(0);
			mediaPlayer.release();
			isIdle = true;
			isPaused = false;
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer = null;
		}
	}
}
