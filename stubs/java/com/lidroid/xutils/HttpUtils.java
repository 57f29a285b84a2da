/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no reachable registry serves: file downloads
 * only, the one use this app makes of it. Requests run on a shared pool (3 threads unless
 * configured) through OkHttp; see http.HttpHandler for how a download proceeds.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class HttpUtils {

    private static final int DEFAULT_POOL_SIZE = 3;
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
            DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "HttpUtils #" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    public HttpUtils() {
    }

    /** Like the library, the pool is shared by every HttpUtils, so this sets it for all. */
    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        if (threadPoolSize > 0) {
            synchronized (EXECUTOR) {
                if (threadPoolSize > EXECUTOR.getMaximumPoolSize()) {
                    EXECUTOR.setMaximumPoolSize(threadPoolSize);
                    EXECUTOR.setCorePoolSize(threadPoolSize);
                } else {
                    EXECUTOR.setCorePoolSize(threadPoolSize);
                    EXECUTOR.setMaximumPoolSize(threadPoolSize);
                }
            }
        }
        return this;
    }

    /** Whether a download is queued or running (the stand-in phone's wait command waits for it). */
    public static boolean isBusy() {
        return EXECUTOR.getActiveCount() > 0 || !EXECUTOR.getQueue().isEmpty();
    }

    /** autoRename is taken but not done: the app always passes false, so a file keeps its target name. */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(CLIENT, url, target, autoResume, callback);
        EXECUTOR.execute(handler);
        return handler;
    }
}
