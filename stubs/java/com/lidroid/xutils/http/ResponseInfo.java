/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no reachable registry serves: what a
 * successful request hands to RequestCallBack.onSuccess; for a download, result is the file.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
