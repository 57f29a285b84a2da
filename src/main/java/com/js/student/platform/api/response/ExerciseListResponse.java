/*
 * Turns an exercise-list reply into a total count and a list of CourseInfo items, one per
 * exercise_list element in array order. Parsing happens inside the constructor only when the
 * inherited code equals 1001; otherwise getExercises returns null and getTotalCount returns 0. The
 * count comes from a separate total_count field rather than from the array length, so the two need
 * not match.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.CourseInfo;
import com.js.student.platform.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a page of exercises into CourseInfo.
 */
public class ExerciseListResponse extends BaseResponse {
	
	private static final String TOTAL_COUNT_KEY = "total_count";
	private static final String EXERCISE_LIST_KEY = "exercise_list";
	private static final String EXERCISE_ID_KEY = "exercise_id";
	private static final String TEACHER_NAME_KEY = "teacher_name";
	private static final String EXERCISE_TIME_KEY = "exercise_time";
	private static final String EXERCISE_STATE_KEY = "exercise_state";
	private static final String BOOK_ID_KEY = "book_id";
	private static final String UNIT_ID_KEY = "unit_id";
	private static final String UNIT_NAME_KEY = "unit_name";
	private static final String EXERCISE_CONTENT_KEY = "exercise_content";
	
	private int totalCount;
	private ArrayList<CourseInfo> exercises;

	public ExerciseListResponse(String exercise_list, Context context)
			throws JSONException {
		super(exercise_list, context);
		if(code == 1001) {
			JSONObject obj = parseJson(exercise_list);
			JSONObject resultData = obj.getJSONObject("result_data");
			// total_count is fetched with getString, which turns a numeric JSON value into text,
			// and is then converted by CommonUtils.parseIntSafe.
			totalCount = CommonUtils.parseIntSafe(resultData.getString(TOTAL_COUNT_KEY));
			JSONArray exerciseArray = resultData.getJSONArray(EXERCISE_LIST_KEY);
			exercises = new ArrayList<CourseInfo>();
			// An element lacking any required key throws JSONException out of the constructor, so
			// no response object is created and the partly filled list is discarded.
			for(int i = 0; i < exerciseArray.length(); i++) {
				JSONObject exerciseJson = exerciseArray.getJSONObject(i);
				CourseInfo item = new CourseInfo();
				// exercise_state is stored as an int. All eight keys are required.
				item.setExerciseId(exerciseJson.getString(EXERCISE_ID_KEY));
				item.setTeacherName(exerciseJson.getString(TEACHER_NAME_KEY));
				item.setExerciseTime(exerciseJson.getString(EXERCISE_TIME_KEY));
				item.setExerciseState(CommonUtils.parseIntSafe(exerciseJson.getString(EXERCISE_STATE_KEY)));
				item.setBookId(exerciseJson.getString(BOOK_ID_KEY));
				item.setUnitId(exerciseJson.getString(UNIT_ID_KEY));
				item.setUnitName(exerciseJson.getString(UNIT_NAME_KEY));
				item.setExerciseContent(exerciseJson.getString(EXERCISE_CONTENT_KEY));
				exercises.add(item);
			}
		}
	}

	public int getTotalCount() {
		return totalCount;
	}

	public ArrayList<CourseInfo> getExercises() {
		return exercises;
	}

}
