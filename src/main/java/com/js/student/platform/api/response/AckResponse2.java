/*
 * Wraps a server reply that carries no payload; callers use only the code inherited from
 * BaseResponse, as this class adds no fields.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;

import org.json.JSONException;

public class AckResponse2 extends BaseResponse {
	public AckResponse2(String responseText, Context context)
			throws JSONException {
		super(responseText, context);
		if (code == 1001) {
		} else {
		}
	}
}
