package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;

import org.json.JSONException;

/**
 * Receipt answer: msgcode only. No caller reads any field.
 */
public class ReceiptResponse extends BaseResponse {
	public ReceiptResponse(String responseText, Context context)
			throws JSONException {
		super(responseText, context);
		if (code == 1001) {
		} else {
		}
	}
}
