/*
 * Collects a URL and a file through chained setters. build wraps them in a POST whose whole body
 * is the file, sent as application/octet-stream and read when OkHttp writes the request, and
 * returns it as an unsent HttpCall.
 */
package com.js.student.platform.http.builder;

import com.js.student.platform.http.call.HttpCall;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts one file as the whole request body.
 */
public class FileRequestBuilder {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private String url;
    private File file;

    public FileRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public FileRequestBuilder file(File file) {
        this.file = file;
        return this;
    }

    public HttpCall build() {
        return new HttpCall(new Request.Builder().url(url).post(RequestBody.create(OCTET_STREAM, file)).build());
    }
}
