/*
 * Reads an optional progress_status integer from a reply and keeps result_data as text. JSON
 * errors after the status check are caught and printed, so the constructor returns normally with
 * whatever was set.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressStatusResponse extends BaseResponse {
	private String resultData;
	/**
	 * -1 means not reported. It stays when the code is not 1001, when result_data or
	 * progress_status is missing, or when parsing fails.
	 */
	private int progressStatus= -1;
	private static final String PROGRESS_STATUS_KEY = "progress_status";
	
	public ProgressStatusResponse(String responseText, Context context) throws JSONException {
		super(responseText, context);
		if (code == 1001) {
			JSONObject data = null;
			try {
				data = this.parseJson(responseText);
				if(data.has("result_data")){
					JSONObject itemObject = data.getJSONObject("result_data");
					// Runs after getJSONObject succeeded, so resultData is set only when
					// result_data is an object.
					this.resultData = data.getString("result_data");
					if(itemObject.has(PROGRESS_STATUS_KEY)){
						this.progressStatus = itemObject.getInt(PROGRESS_STATUS_KEY);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public String getResultData() {
		return resultData;
	}
	public void setResultData(String resultData) {
		this.resultData = resultData;
	}
	public int getProgressStatus() {
		return progressStatus;
	}
	public void setProgressStatus(int progressStatus) {
		this.progressStatus = progressStatus;
	}
}
