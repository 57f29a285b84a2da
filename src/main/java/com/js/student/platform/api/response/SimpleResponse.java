/*
 * Wraps replies whose result code and error message are handled entirely by BaseResponse; no
 * result_data is read.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import org.json.JSONException;

import com.js.student.platform.api.BaseResponse;

public class SimpleResponse extends BaseResponse {

    public SimpleResponse(String rawResponse, Context context) throws JSONException {
        super(rawResponse, context);
        if (code != 1001) {
        }
    }
}
