/*
 * Reads task_type_list from result_data into a list of IntTripleInfo objects, one per element and
 * in array order. It parses only when the inherited code equals 1001 and leaves the list null
 * otherwise.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.IntTripleInfo;
import com.js.student.platform.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskTypeListResponse extends BaseResponse {
	
	private static final String TASK_TYPE_LIST_KEY = "task_type_list";
	private static final String FINISH_STATE_KEY = "finish_state";
	private static final String BOOK_TYPE_KEY = "book_type";
	private static final String LEARN_TYPE_KEY = "learn_type";
	
	private ArrayList<IntTripleInfo> taskTypes;

	public TaskTypeListResponse(String task_type_list,
			Context context) throws JSONException {
		super(task_type_list, context);
		if(code == 1001) {
			JSONObject obj = parseJson(task_type_list);
			JSONObject resultData = obj.getJSONObject("result_data");
			JSONArray typeArray = resultData.getJSONArray(TASK_TYPE_LIST_KEY);
			parseTaskTypes(typeArray);
		}
	}

	/**
	 * The three integers are packed into IntTripleInfo's general-purpose slots: finish_state goes
	 * to startIndex, book_type to endIndex and learn_type to count, so readers must use those
	 * getters with this mapping. Each value is fetched as text and converted with
	 * CommonUtils.parseIntSafe, and a missing key throws JSONException.
	 */
	private void parseTaskTypes(JSONArray typeArray) throws JSONException {
		taskTypes = new ArrayList<IntTripleInfo>();
		for(int i = 0; i < typeArray.length(); i++) {
			JSONObject typeJson = typeArray.getJSONObject(i);
			IntTripleInfo typeTriple = new IntTripleInfo();
			typeTriple.setStartIndex(CommonUtils.parseIntSafe(typeJson.getString(FINISH_STATE_KEY)));
			typeTriple.setEndIndex(CommonUtils.parseIntSafe(typeJson.getString(BOOK_TYPE_KEY)));
			typeTriple.setCount(CommonUtils.parseIntSafe(typeJson.getString(LEARN_TYPE_KEY)));
			taskTypes.add(typeTriple);
		}
	}

	public ArrayList<IntTripleInfo> getTaskTypes() {
		return taskTypes;
	}

}
