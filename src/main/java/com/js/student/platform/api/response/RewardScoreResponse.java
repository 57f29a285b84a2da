/*
 * Extracts reward_score from result_data as a string, but only when the inherited code equals
 * 1001; otherwise getRewardScore returns null. A reply with that code but no reward_score key
 * makes the constructor throw JSONException.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardScoreResponse extends BaseResponse {

	private static final String REWARD_SCORE_KEY = "reward_score";
	
	private String rewardScore;

	public RewardScoreResponse(String jifen, Context context)
			throws JSONException {
		super(jifen, context);
		if(code == 1001) {
			JSONObject obj = parseJson(jifen);
			JSONObject resultData = obj.getJSONObject("result_data");
			rewardScore = resultData.getString(REWARD_SCORE_KEY);
		}
	}

	public String getRewardScore() {
		return rewardScore;
	}
	
}
