package com.js.student.platform.http.callback;

import okhttp3.Call;
import okhttp3.Headers;

/**
 * Receives a request's outcome on the main thread: the body as text with the answer's headers, or
 * the failure.
 */
public abstract class JsonCallback {

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(String response, Headers headers);
}
