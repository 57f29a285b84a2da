/*
 * Parses the personal home reply into the student's header values and a list of activity entries
 * from result_data.dynamic_list. Parsing runs in the constructor only for code 1001; otherwise
 * both getters return null. Required keys are read with getString, so any missing one throws
 * JSONException to the caller.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ImageItemInfo;
import com.js.student.platform.api.entity.QuestionStats;
import com.js.student.platform.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the profile header into QuestionStats, reusing its fields, and the activity list into
 * ImageItemInfo.
 */
public class PersonalHomeResponse extends BaseResponse {

	private static final String KEY_NAME = "name";
	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_COMMENT_COUNT = "comment_count";
	private static final String KEY_LIKE_COUNT = "like_count";
	private static final String KEY_WORK_COUNT = "work_count";
	private static final String KEY_DYNAMIC_LIST = "dynamic_list";
		private static final String KEY_DYNAMIC_TIME = "dynamic_time";
		private static final String KEY_DYNAMIC_CONTENT = "dynamic_content";
		private static final String KEY_DYNAMIC_ICON = "dynamic_icon";
		private static final String KEY_DYNAMIC_TITLE = "dynamic_title";
		private static final String KEY_DYNAMIC_IMAGE = "dynamic_image";
		private static final String KEY_DYNAMIC_COUNT = "dynamic_count";
		private static final String KEY_DYNAMIC_TYPE = "dynamic_type";
		private static final String KEY_BOOK_NAME = "book_name";
		
	private QuestionStats profile;
	private ArrayList<ImageItemInfo> dynamics;
	
	public PersonalHomeResponse(String response, Context context)
			throws JSONException {
		super(response, context);
		if (code == 1001) {
			JSONObject json = parseJson(response);
			JSONObject resultData = json.getJSONObject("result_data");
			
			// Mapping onto QuestionStats: name goes to title, avatar to content, comment_count to
			// correctCount, like_count to wrongCount, and work_count (when present) to blankCount.
			// Readers must use these getters, not the field names, to find the values.
			profile = new QuestionStats();
			profile.setTitle(resultData.getString(KEY_NAME));
			profile.setContent(resultData.getString(KEY_AVATAR));
			profile.setCorrectCount(CommonUtils.parseIntSafe(resultData.getString(KEY_COMMENT_COUNT)));
			profile.setWrongCount(CommonUtils.parseIntSafe(resultData.getString(KEY_LIKE_COUNT)));
			// work_count is optional; without it, blankCount keeps the QuestionStats default.
			if (resultData.has(KEY_WORK_COUNT))
				profile.setBlankCount(CommonUtils.parseIntSafe(resultData.getString(KEY_WORK_COUNT)));
			
			dynamics = new ArrayList<ImageItemInfo>();
			// dynamic_list itself is required. An empty array still gives a non-null, empty
			// dynamics list.
			JSONArray array = resultData.getJSONArray(KEY_DYNAMIC_LIST);
			for (int i = 0; i < array.length(); i++) {
				JSONObject dynamicJson = array.getJSONObject(i);
				ImageItemInfo info = new ImageItemInfo();
				// dynamic_image and book_name are optional.
				info.setDynamicTime(dynamicJson.getString(KEY_DYNAMIC_TIME));
				info.setDynamicContent(dynamicJson.getString(KEY_DYNAMIC_CONTENT));
				info.setDynamicIcon(dynamicJson.getString(KEY_DYNAMIC_ICON));
				info.setDynamicTitle(dynamicJson.getString(KEY_DYNAMIC_TITLE));
				if (dynamicJson.has(KEY_DYNAMIC_IMAGE))
					info.setDynamicImage(dynamicJson.getString(KEY_DYNAMIC_IMAGE));
				// Both values are read with getString, which in org.json also turns JSON numbers
				// into strings. So the counts pass through whether the server sends them as
				// numbers or as strings, before parseIntSafe converts them.
				info.setDynamicCount(CommonUtils.parseIntSafe(dynamicJson.getString(KEY_DYNAMIC_COUNT)));
				info.setDynamicType(CommonUtils.parseIntSafe(dynamicJson.getString(KEY_DYNAMIC_TYPE)));
                if (dynamicJson.has(KEY_BOOK_NAME)) {
                    info.setBookName(dynamicJson.getString(KEY_BOOK_NAME));
                }
				
				dynamics.add(info);
			}
		}
	}

	public QuestionStats getProfile() {
		return profile;
	}

	public ArrayList<ImageItemInfo> getDynamics() {
		return dynamics;
	}
	
}
