/*
 * Stand-in for AndroidAudioRecorder (cafe.adriel.androidaudiorecorder, JitPack only, not served
 * here): which microphone AudioRecorderActivity records from (the main one, the app's one use).
 */
package cafe.adriel.androidaudiorecorder.model;

import android.media.MediaRecorder;

public enum AudioSource {
    MIC;

    public int getSource() {
        return MediaRecorder.AudioSource.MIC;
    }
}
