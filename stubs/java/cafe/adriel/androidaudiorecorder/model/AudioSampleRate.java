/*
 * Stand-in for AndroidAudioRecorder (cafe.adriel.androidaudiorecorder, JitPack only, not served
 * here): the sample rate AudioRecorderActivity records at.
 */
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSampleRate {
    HZ_48000,
    HZ_44100,
    HZ_32000,
    HZ_22050,
    HZ_16000,
    HZ_11025,
    HZ_8000;

    public int getSampleRate() {
        return Integer.parseInt(name().substring("HZ_".length()));
    }
}
