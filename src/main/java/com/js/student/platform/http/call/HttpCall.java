/*
 * Wraps one prepared OkHttp Request and sends it asynchronously with per-call connect and read
 * timeouts, 10 seconds each unless changed. enqueue derives a client from the shared HttpManager
 * client and reads the whole body on OkHttp's worker thread. It then posts either onResponse with
 * body and headers, or onFailure, to the main thread. Non-2xx answers are turned into failures.
 */
package com.js.student.platform.http.call;

import android.os.Handler;
import android.os.Looper;

import com.js.student.platform.http.HttpManager;
import com.js.student.platform.http.callback.JsonCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request with its own timeouts. The answer is read on OkHttp's thread and handed to the
 * callback on the main thread.
 */
public class HttpCall {

    private final Request request;
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 10 * 1000;

    public HttpCall(Request request) {
        this.request = request;
    }

    /**
     * Timeouts are read only when enqueue runs, so they must be set before it.
     */
    public HttpCall connectTimeout(int millis) {
        connectTimeout = millis;
        return this;
    }

    public HttpCall readTimeout(int millis) {
        readTimeout = millis;
        return this;
    }

    public void enqueue(final JsonCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // newBuilder shares the base client's cookie jar and connections and overrides only the
        // timeouts; HttpManager.init must have run, since getClient is null before it.
        HttpManager.getInstance().getClient().newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A 404, for example, becomes an IOException with message "HTTP 404" and
                    // reaches callback.onFailure just like a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // string() blocks until the whole body has arrived, so it runs here off the
                    // main thread; only the finished string crosses to the main thread.
                    final String body = response.body().string();
                    final Headers headers = response.headers();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, headers);
                        }
                    });
                } catch (IOException e) {
                    // Read errors go down the same path, so the caller gets onFailure on the main
                    // thread and never both callbacks for one call.
                    onFailure(call, e);
                } finally {
                    // Closing in finally releases the connection whether the body was read or an
                    // exception was thrown.
                    response.close();
                }
            }
        });
    }
}
