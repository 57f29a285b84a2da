/*
 * Stand-in for the Unisound oral-evaluation SDK (com.unisound.edu.oraleval.sdk.sep15), a vendor
 * jar with native libraries and a scoring server, none of which any reachable registry serves.
 * A session records from the microphone and scores the audio on the device (see
 * OralEvalSDKFactory); every callback arrives on the main thread.
 */
package com.unisound.edu.oraleval.sdk.sep15;

public interface IOralEvalSDK {

    /** Ends recording; the scored result follows in ICallback.onStop. */
    void stop();

    /** Ends recording without a result; ICallback.onCancel follows. */
    void cancel();

    /** The session's log lines, when StartConfig.setBufferLog(true) was set (else empty). */
    String getLog();

    interface ICallback {
        void onStart(IOralEvalSDK who, int audioSessionId);

        void onError(IOralEvalSDK who, SDKError error, OfflineSDKError offlineError);

        void onStop(IOralEvalSDK who, String result, boolean isOfflineResult, String url, EndReason reason);

        void onCancel();

        void onVolume(IOralEvalSDK who, int volume);

        /** Never called here: this stand-in produces no Opus stream. */
        void onOpusData(IOralEvalSDK who, byte[] data, int offset, int length);

        void onAudioData(IOralEvalSDK who, byte[] data, int offset, int length);

        /** Never called here: there is no server to hand back an audio url later. */
        void onAsyncResult(IOralEvalSDK who, String url);
    }

    /** Why recording ended. Which constants the real SDK has is not known here. */
    enum EndReason {
        /** stop() was called. */
        UserAction,
        /** Voice activity detection (StartConfig.setVadEnable(true)) heard the speaker finish. */
        VoiceEnd
    }

    /**
     * The offline engine's own error, passed beside an SDKError. This stand-in has no separate
     * offline engine, so it always passes NONE. Which constants the real SDK has is not known here.
     */
    enum OfflineSDKError {
        NONE
    }
}
