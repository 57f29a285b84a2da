/*
 * Holds one app-wide OkHttpClient whose cookie jar is this manager's CookieManager, so cookies
 * from one response go out with later requests. getInstance creates the manager lazily under a
 * lock. init builds the client once, and later calls leave it unchanged. getClient returns null
 * until init has run, and HttpCall.enqueue builds on it, so init must come first. The static
 * factory methods only create builders and do not need the client.
 */
package com.js.student.platform.http;

import android.content.Context;

import com.js.student.platform.http.builder.FileRequestBuilder;
import com.js.student.platform.http.builder.GetRequestBuilder;
import com.js.student.platform.http.builder.MultipartRequestBuilder;
import com.js.student.platform.http.cookie.CookieManager;

import okhttp3.OkHttpClient;

/**
 * One OkHttp client for the whole app, made on the first init; every request shares its cookies.
 */
public class HttpManager {

    private static HttpManager instance;

    private final CookieManager cookieManager = new CookieManager();
    private OkHttpClient client;

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder().cookieJar(cookieManager).build();
        }
    }

    public OkHttpClient getClient() {
        return client;
    }

    public CookieManager getCookieManager() {
        return cookieManager;
    }

    public static MultipartRequestBuilder newMultipartRequestBuilder() {
        return new MultipartRequestBuilder();
    }

    public static FileRequestBuilder newFileRequestBuilder() {
        return new FileRequestBuilder();
    }

    public static GetRequestBuilder newGetRequestBuilder() {
        return new GetRequestBuilder();
    }
}
