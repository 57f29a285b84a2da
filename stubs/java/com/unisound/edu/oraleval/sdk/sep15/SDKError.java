/*
 * Stand-in for the Unisound oral-evaluation SDK (not served; see IOralEvalSDK): why a session
 * failed, for example no microphone or no permission to record.
 */
package com.unisound.edu.oraleval.sdk.sep15;

public class SDKError {

    private final String message;
    private final Exception exception;

    SDKError(String message, Exception exception) {
        this.message = message;
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "SDKError{" + message + (exception == null ? "" : ", " + exception) + "}";
    }
}
