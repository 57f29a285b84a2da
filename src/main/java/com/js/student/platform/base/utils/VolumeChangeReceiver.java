/*
 * Logs the current music-stream volume whenever a broadcast arrives. The action is not checked, so
 * it logs for every intent it is registered for.
 */
package com.js.student.platform.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.js.student.platform.util.Logger;

public class VolumeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //当前音量
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Logger.logInfo("BBB", "BBB currentVolume:" + currentVolume);
    }
}
