/*
 * Stand-in for the Unisound oral-evaluation SDK (com.unisound.edu.oraleval.sdk.sep15), a vendor
 * jar with native libraries and a scoring server that no reachable registry serves. start()
 * records from the microphone (16 kHz mono PCM) and scores on the device; see LocalOralEval.
 */
package com.unisound.edu.oraleval.sdk.sep15;

import android.content.Context;

public class OralEvalSDKFactory {

    public static IOralEvalSDK start(Context context, StartConfig config, IOralEvalSDK.ICallback callback) {
        LocalOralEval session = new LocalOralEval(context, config, callback);
        session.begin();
        return session;
    }

    /** What to evaluate and how. Setters the app does not call are left out. */
    public static class StartConfig {

        final String text;
        boolean vadEnable = true;
        boolean useOfflineWhenFailedToConnectToServer;
        boolean mp3Audio;
        float scoreAdjust = 1.0f;
        String serviceType = "A";
        boolean bufferLog;

        /** text: the sentence or word the speaker is expected to read. */
        public StartConfig(String text) {
            this.text = text == null ? "" : text;
        }

        /** When on, the session ends by itself (EndReason.VoiceEnd) once the speaker falls silent. */
        public void setVadEnable(boolean enable) {
            vadEnable = enable;
        }

        /** Kept for the API: scoring here is always done on the device, with no server to fail. */
        public void set_useOfflineWhenFailedToConnectToServer(boolean use) {
            useOfflineWhenFailedToConnectToServer = use;
        }

        /**
         * Asks for MP3 in onAudioData. This stand-in has no MP3 encoder, so onAudioData always
         * carries the raw 16 kHz 16-bit mono little-endian PCM, whatever this is set to.
         */
        public void setMp3Audio(boolean mp3) {
            mp3Audio = mp3;
        }

        /** Multiplies the computed score (the result is still capped to 0..100). */
        public void setScoreAdjuest(float adjust) {
            scoreAdjust = adjust;
        }

        /** Kept for the API ("A" is the default mode); every type is scored the same way here. */
        public void setServiceType(String type) {
            serviceType = type;
        }

        /** When on, IOralEvalSDK.getLog() returns the session's log; otherwise it returns "". */
        public void setBufferLog(boolean buffer) {
            bufferLog = buffer;
        }
    }
}
