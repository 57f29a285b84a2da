/*
 * Records microphone audio into one fixed file on external storage, deleting the previous take at
 * each start. stop finishes the take and reports the file path through the callback. release tears
 * the recorder down without any callback. The callback is dereferenced on every error path, so it
 * is set before start.
 */
package com.js.student.platform.base.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 录音——配音
 */
public class AudioRecorder{
	/**
	 * Static, so every instance writes the same file, and each recording overwrites the last.
	 */
	private static String savePath=Environment.getExternalStorageDirectory().getPath()+"/studentplatform/dub/temp.mp3";
	private RecordCallback callback;
	private File outputFile;
	private MediaRecorder recorder;
	
	private void prepareRecorder(){
		outputFile = new File(savePath);
		if(outputFile.exists()){
			outputFile.delete();
		}
		
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// The output is a raw AAC stream with ADTS headers, whatever the file extension says.
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); 
    	
		recorder.setOutputFile(savePath);
	}
	
	public void start(){
		try {
			prepareRecorder();
        	if(recorder!=null){
                recorder.prepare();
        		recorder.start();
        	}
		} catch (IllegalStateException | IOException e) {
			e.printStackTrace();
			// The recorder is released and nulled so that later stop or release calls skip it.
			if(recorder!=null){
				recorder.release();
				recorder=null;
			}
			callback.onRecordingError();
		}
	}
	
	public void stop(){
		try {
			if(recorder!=null){
				recorder.stop();
				recorder.release();
				recorder=null;
			}
			
			// The path is reported after the recorder has been stopped and released, so the file
			// is complete.
			callback.onRecordingFinished(outputFile.getAbsolutePath());
		} catch (IllegalStateException e) {
			e.printStackTrace();
			callback.onRecordingError();
		}
	}
	
	public void release(){
		if(recorder!=null){
			try {
				// stop throws if the recorder never started; it is caught so the release below
				// still runs.
				recorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder=null;
		}
	}
	
	public void setCallback(RecordCallback callback){
		this.callback=callback;
	}
	
	public interface RecordCallback{
		void onRecordingFinished(String filename);
		void onRecordingError();
	}
}
