/*
 * Stand-in for AndroidAudioRecorder (cafe.adriel.androidaudiorecorder, JitPack only, not served
 * here): which microphone AudioRecorderActivity records from.
 */
package cafe.adriel.androidaudiorecorder.model;

import android.media.MediaRecorder;

public enum AudioSource {
    MIC,
    CAMCORDER;

    public int getSource() {
        return this == CAMCORDER ? MediaRecorder.AudioSource.CAMCORDER : MediaRecorder.AudioSource.MIC;
    }
}
