/*
 * Holds a URL set through a chained setter and builds a plain GET request from it, returned as an
 * unsent HttpCall.
 */
package com.js.student.platform.http.builder;

import com.js.student.platform.http.call.HttpCall;

import okhttp3.Request;

public class GetRequestBuilder {

    private String url;

    public GetRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public HttpCall build() {
        return new HttpCall(new Request.Builder().url(url).get().build());
    }
}
