/*
 * Gathers form fields and file parts into one MultipartBody.Builder and, on build, posts them to
 * the set URL as an HttpCall. Every call adds parts and none replaces earlier ones, so the setters
 * can be chained in any order.
 */
package com.js.student.platform.http.builder;

import com.js.student.platform.http.call.HttpCall;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts the parameters and files as multipart/form-data fields.
 */
public class MultipartRequestBuilder {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private String url;

    public MultipartRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public MultipartRequestBuilder params(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are sent as empty strings; a key given in two params calls becomes two
            // separate parts.
            body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return this;
    }

    public MultipartRequestBuilder file(String name, String fileName, File file) {
        // fileName is the file name the part declares to the server; the file's bytes go as an
        // octet-stream body.
        body.addFormDataPart(name, fileName, RequestBody.create(OCTET_STREAM, file));
        return this;
    }

    public HttpCall build() {
        // A multipart body needs one part at least: a request without any is sent as an empty form.
        RequestBody requestBody;
        try {
            requestBody = body.build();
        } catch (IllegalStateException e) {
            requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
        }
        return new HttpCall(new Request.Builder().url(url).post(requestBody).build());
    }
}
