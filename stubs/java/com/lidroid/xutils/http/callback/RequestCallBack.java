/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no reachable registry serves: the callbacks of
 * one request, all called on the main thread by HttpUtils.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** total is -1 while the size is unknown; current counts bytes already on disk when resuming. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
