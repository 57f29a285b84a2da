package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;

import org.json.JSONException;

/**
 * Save security questions answer: msgcode only. Callers use getCode and getMessage.
 */
public class SaveSecurityResponse extends BaseResponse {
	public SaveSecurityResponse(String responseText, Context context)
			throws JSONException {
		super(responseText, context);
		if (code == 1001) {
		} else {
		}
	}
}
