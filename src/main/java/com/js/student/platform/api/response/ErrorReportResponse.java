/*
 * Wraps the error report answer. All parsing happens in the base constructor, and this class adds
 * no fields or getters of its own.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;

import org.json.JSONException;

/**
 * Error report answer: msgcode only. Callers use getCode.
 */
public class ErrorReportResponse extends BaseResponse {
	public ErrorReportResponse(String responseText, Context context)
			throws JSONException {
		super(responseText, context);
		if (code == 1001) {
		} else {
		}
	}
}
