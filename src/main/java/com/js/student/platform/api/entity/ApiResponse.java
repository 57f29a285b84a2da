package com.js.student.platform.api.entity;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;

import org.json.JSONException;

public class ApiResponse extends BaseResponse {
    /**
     * @param json response body
     * @param context Context
     * @throws JSONException JSONException
     */
    public ApiResponse(final String json, final Context context) throws JSONException {
        super(json, context);
        if (this.code != 1001) {
        }
    }
}
