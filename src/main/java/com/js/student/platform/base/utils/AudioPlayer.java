/*
 * Plays audio, or video when given a display surface, through one shared MediaPlayer held by a
 * lazily created singleton. Callers set a Handler and a PlayerListener, then call prepare or
 * prepareWithDisplay, which prepare asynchronously; the listener's onPrepared is the cue that play
 * can start. While playing, a Timer posts empty message 0 to the handler every 500 ms so the UI
 * can poll the position. pause, stop and completion cancel that timer. release tears down the
 * player and clears the singleton, so the next getInstance builds a fresh player.
 */
package com.js.student.platform.base.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频播放器
 */
public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	/**
	 * Nulled only by release; isPlaying and getCurrentPosition tolerate null, while the other
	 * methods dereference it directly.
	 */
	private MediaPlayer player;
	private Timer progressTimer;
	private TimerTask progressTask;
	/**
	 * Receives message 0 from the timer thread; the timer task dereferences it without a null
	 * check, so it is set before play.
	 */
	private Handler handler;
	private PlayerListener listener;
	/**
	 * Cleared by release so that a later getInstance creates a new player.
	 */
	private static volatile AudioPlayer instance=null;
	private AudioPlayer() {
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	
	public static AudioPlayer getInstance() {
		// Creation happens under the class lock, so concurrent first calls build only one player;
		// the return reads the field outside the lock.
		synchronized (AudioPlayer.class) {
			if (instance == null) {
				instance = new AudioPlayer();
			}
		}
		return instance;
	}
	
	public void setHandler(Handler handler){
		this.handler=handler;
	}
	
	public void setListener(PlayerListener listener){
		this.listener=listener;
		// The MediaPlayer callbacks are wired only here, once a listener exists, because the
		// overrides below forward to the listener without checking it for null.
		registerListeners();
	}
	
	public void registerListeners(){
		player.setOnPreparedListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnCompletionListener(this);
	}

	public void prepare(String path) {
		//设置音频文件到MediaPlayer对象中  
        try {  
        	// reset returns the player to the idle state, so setDataSource is accepted whether it
        	// was playing, prepared or completed before.
        	player.reset();
        	player.setDataSource(path);  
            // Returns at once; onPrepared fires later, and calling start before then throws
            // IllegalStateException.
            player.prepareAsync();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } 
	}

	public void prepareWithDisplay(String videoPath, SurfaceHolder holder) {
		//设置视频文件和显示界面到MediaPlayer对象中
		try {
			player.reset();
			player.setDataSource(videoPath);
			player.setDisplay(holder);
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public void play() {
		player.start();
		startProgressTimer();
	}

	public void pause() {
		player.pause();
		stopProgressTimer();
	}

	public boolean isPlaying() {
		return ((player!=null)?(player.isPlaying()):(false));
	}

	public void seekTo(int progress) {
		player.seekTo(progress);
	}

	public int getDuration() {
		return player.getDuration();
	}

	public int getCurrentPosition() {
		// -1 signals that the player has been released.
		return (player!=null)?(player.getCurrentPosition()):(-1);
	}


	public  void startProgressTimer() {  
        // Cancelling first keeps repeated play calls from stacking several timers.
        stopProgressTimer();
        progressTimer = new Timer();  
        progressTask=new TimerTask() {  
            @Override  
            public void run() {
            	// A local copy makes the null check and isPlaying use the same reference even if
            	// release nulls the field on another thread.
            	MediaPlayer mp = player;
            	try {
            		if(mp!=null&&mp.isPlaying()){
            			handler.sendEmptyMessage(0);
            		}
            	} catch (IllegalStateException e) {
            		// the player may be released on another thread
            	}
            }  
        };  
        //每500毫秒通知一次进度更新
        progressTimer.schedule(progressTask, 0, 500);
    }  
 
    public void stopProgressTimer() {
        if (progressTimer != null) {  
            progressTimer.cancel();  
            progressTimer = null;
        }  
        if (progressTask != null) {  
        	progressTask.cancel();
        	progressTask = null;
        }  
        
    } 
	
	/**
	 * 将毫秒数格式化为 [HH:]mm:ss
	 * @param time 毫秒
	 */
    public String formatTime(int time) {
    	
    	// Example: 3725000 ms is 3725 s, so hour 1, minute 3725%3600/60 = 2, second 125%60 = 5,
    	// giving "01:02:05"; 65000 ms gives hour "00", which is dropped, so "01:05".
    	int hour=time/1000/3600;
    	String strHour=hour+"";
    	
    	int minute=(time/1000)%3600/60;
    	int second=(time/1000)%3600%60;
    	
    	String strMinute=minute+"";
    	String strSecond=second+"";
    	
    	if(strHour.length()<2){
    		strHour="0"+strHour;
    	}

    	if(strMinute.length()<2){
    		strMinute="0"+strMinute;
    	}
    	
    	if(strSecond.length()<2){
    		strSecond="0"+strSecond;
    	}
    	
    	String str="";
    	if(!strHour.equals("00")){
    		str=strHour+":";
    	}	
    	str+=strMinute+":";
    	str+=strSecond;
        return str;
    }
	
	public void stop(){
		stopProgressTimer();
		player.stop();
	}
	
	public void release() {
		stopProgressTimer();
		if (player != null) {
			player.stop();
			player.release();
			player=null;
		}
		// Dropping the singleton means this object is not reused after its player is gone.
		if(instance!=null){
			instance=null;
		}
	}
	
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		if(mp!=null){
			listener.onPrepared(mp);	
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(mp!=null){
			listener.onBufferingUpdate(mp, percent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mp!=null){
			listener.onCompletion(mp);
			// The listener is notified first, then the progress ticks stop.
			stopProgressTimer();
		}
	}
	
	public interface PlayerListener{
		void onPrepared(MediaPlayer mp);
		void onBufferingUpdate(MediaPlayer mp, int percent);
		void onCompletion(MediaPlayer mp);
	}

}
