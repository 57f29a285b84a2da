/*
 * Stand-in for AndroidAudioRecorder (cafe.adriel.androidaudiorecorder, JitPack only, not served
 * here): mono or stereo recording in AudioRecorderActivity.
 */
package cafe.adriel.androidaudiorecorder.model;

import android.media.AudioFormat;

public enum AudioChannel {
    STEREO,
    MONO;

    public int getChannel() {
        return this == MONO ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
    }
}
