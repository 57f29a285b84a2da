/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no reachable registry serves: one running
 * download, done with OkHttp on a worker thread of HttpUtils. The body goes straight to the
 * target file (appended after the bytes already there when resuming with a Range header), and
 * every callback is posted to the main thread. cancel() stops the transfer; no callback follows it.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpHandler<T> implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The progress interval here is fixed, unlike xUtils, where the callback's own rate (1000 ms
     * by default) sets it.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final OkHttpClient client;
    private final String url;
    private final String target;
    private final boolean autoResume;
    private final RequestCallBack<T> callback;
    private volatile boolean cancelled;
    private volatile Call call;

    public HttpHandler(OkHttpClient client, String url, String target, boolean autoResume,
                       RequestCallBack<T> callback) {
        this.client = client;
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        // Any IOException or RuntimeException is reported once through fail(); xUtils instead
        // retries a failed request, three times by default.
        try {
            download();
        } catch (IOException e) {
            fail(new HttpException(String.valueOf(e.getMessage()), e), e.getMessage());
        } catch (RuntimeException e) {
            // A malformed url (Request.Builder.url throws IllegalArgumentException) ends here.
            fail(new HttpException(String.valueOf(e.getMessage()), e), e.getMessage());
        }
    }

    private void download() throws IOException {
        File file = new File(target);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long existing = autoResume && file.isFile() ? file.length() : 0;

        Request.Builder builder = new Request.Builder().url(url);
        if (existing > 0) {
            builder.header("Range", "bytes=" + existing + "-");
        }
        call = client.newCall(builder.build());
        if (cancelled) {
            return;
        }
        Response response = call.execute();
        try {
            int code = response.code();
            if (code == 416 && existing > 0) {
                // Nothing past the bytes already on disk: the earlier download was complete.
                succeed(file);
                return;
            }
            if (!response.isSuccessful()) {
                String msg = response.message();
                // The status code goes only into the message text; xUtils's HttpException also
                // carries it as its exception code.
                fail(new HttpException(code + " " + msg, null), msg);
                return;
            }
            boolean append = existing > 0 && code == 206;
            ResponseBody body = response.body();
            long length = body == null ? -1 : body.contentLength();
            long current = append ? existing : 0;
            long total = length < 0 ? -1 : current + length;

            FileOutputStream out = new FileOutputStream(file, append);
            try {
                if (body != null) {
                    InputStream in = body.byteStream();
                    byte[] buf = new byte[8192];
                    long lastReport = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (cancelled) {
                            return;
                        }
                        out.write(buf, 0, n);
                        current += n;
                        long now = SystemClock.uptimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            progress(total, current);
                        }
                    }
                }
                out.flush();
            } finally {
                out.close();
            }
            if (cancelled) {
                return;
            }
            progress(total < 0 ? current : total, current);
            succeed(file);
        } finally {
            response.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void succeed(File file) {
        final ResponseInfo<T> info = new ResponseInfo<T>((T) file);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(info);
            }
        });
    }

    private void progress(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLoading(total, current, false);
            }
        });
    }

    private void fail(final HttpException error, final String msg) {
        if (cancelled) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, msg);
            }
        });
    }

    private void post(final Runnable r) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}
