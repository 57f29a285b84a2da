package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;

import org.json.JSONException;

/**
 * Avatar upload answer: msgcode only. No caller reads any field.
 */
public class AvatarUploadResponse extends BaseResponse {
	public AvatarUploadResponse(String responseText, Context context)
			throws JSONException {
		super(responseText, context);
		if (code == 1001) {
		} else {
		}
	}
}
