/*
 * Plays one raw sound resource chosen at construction. Each play releases the previous MediaPlayer
 * and creates a new one. When a sound completes, its player is released, the field is cleared, and
 * the optional finish listener is told. stop releases the player early, and the next play
 * recreates it.
 */
package com.js.student.platform.base.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.js.student.platform.R;

/**
 * 音效播放器
 */
public class SoundEffectPlayer {
	private MediaPlayer player;
	private Context context;
    private int resourceId;
    private OnFinishListener finishListener;
    
    /**
     * Resource ids of the bundled effects, meant to be passed to the constructor.
     */
    public static final int soundAo=R.raw.ao;
	public static final int soundQdgdzdsh=R.raw.qdgdzdsh;
	public static final int soundDjtdc=R.raw.djtdc;
	public static final int soundGxnddl=R.raw.gxnddl;
	public static final int soundZlybb=R.raw.zlybb;
	public static final int soundQxdczdsh=R.raw.qxdczdsh;
	public static final int soundEnglishStartRecordDi=R.raw.english_start_record_di;
	public static final int soundEnglishStopRecordDang=R.raw.english_stop_record_dang;
	
    
    public interface OnFinishListener{
    	void onFinished();
    }
    
	public SoundEffectPlayer(Context context, int resourceId) {
		this.context=context;
        this.resourceId=resourceId;
	}
	
	public void play(){
		if(player!=null){
			player.release();
		}
		// MediaPlayer.create returns null when creation fails, and in that case nothing is played.
		player=MediaPlayer.create(context,resourceId);
		if(player!=null){
			try {
				if(player.isPlaying()){
					player.stop();
					player.release();
					player=MediaPlayer.create(context,resourceId);
				}
				player.start();
			} catch (IllegalStateException e) {
			    e.printStackTrace();
			}
	        player.start();
	        // The completion listener is attached per player, because each play makes a new
	        // MediaPlayer.
	        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer mp) {
					// The field is cleared only when the finishing player is still the current
					// one, so a newer player stays referenced.
					if(player==mp){
						player=null;
					}
					mp.release();
					// The finish listener is optional, so it is checked for null.
					if(finishListener!=null){
						finishListener.onFinished();
					}
				}
	        	
	        });
		}
	}
	
	/**
	 * Releases the player. The next play creates a new one.
	 */
	public void stop(){
		if(player!=null){
			player.stop();
			player.release();
			player=null;
		}
	}
	
	public void setOnFinishListener(OnFinishListener listener){
		this.finishListener=listener;
	}
}
