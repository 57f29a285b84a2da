package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;

import org.json.JSONException;

/**
 * Verify security answers answer: msgcode only. Callers use getCode and getMessage.
 */
public class PingResponse extends BaseResponse {
	public PingResponse(String responseText, Context context)
			throws JSONException {
		super(responseText, context);
		if (code == 1001) {
		} else {
		}
	}
}
