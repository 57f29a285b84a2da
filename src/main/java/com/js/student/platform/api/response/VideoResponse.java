/*
 * Pulls an optional video_url string out of result_data on a 1001 reply. Without it, getVideoUrl
 * returns null.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoResponse extends BaseResponse {
	private String videoUrl;
	private static final String VIDEO_URL_KEY = "video_url";
	
	public VideoResponse(String responseText, Context context) throws JSONException {
		super(responseText, context);
		if (code == 1001) {
			JSONObject data = this.parseJson(responseText);
			// A missing result_data is allowed, but a result_data that is not an object throws
			// JSONException.
			if(data.has("result_data")){
				JSONObject result = data.getJSONObject("result_data");
				if(result != null && result.has(VIDEO_URL_KEY)){
					videoUrl = result.getString(VIDEO_URL_KEY);
				}
			}
		} 
	}
	
	public String getVideoUrl() {
		return videoUrl;
	}
}
