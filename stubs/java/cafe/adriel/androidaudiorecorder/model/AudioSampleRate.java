/*
 * Stand-in for AndroidAudioRecorder (cafe.adriel.androidaudiorecorder, JitPack only, not served
 * here): the sample rate AudioRecorderActivity records at.
 */
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSampleRate {
    HZ_48000,
    HZ_44100;

    public int getSampleRate() {
        return Integer.parseInt(name().substring("HZ_".length()));
    }
}
