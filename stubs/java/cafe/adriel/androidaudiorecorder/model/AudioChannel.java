/*
 * Stand-in for AndroidAudioRecorder (cafe.adriel.androidaudiorecorder, JitPack only, not served
 * here): the channels the app asks AudioRecorderActivity for (stereo, its one use).
 */
package cafe.adriel.androidaudiorecorder.model;

public enum AudioChannel {
    STEREO
}
