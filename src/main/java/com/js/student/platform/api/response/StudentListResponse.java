/*
 * For code 1001, parses result_data.student_list into ItemInfo2 entries, reusing that class's
 * generic fields. For other codes, getStudents returns null.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ItemInfo2;
import com.js.student.platform.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentListResponse extends BaseResponse {

	private static final String KEY_STUDENT_LIST = "student_list";
	private static final String KEY_STUDENT_ID = "student_id";
	private static final String KEY_STUDENT_NAME = "student_name";
	private static final String KEY_STUDENT_AVATAR = "student_avatar";
	private static final String KEY_STUDENT_SCORE = "student_score";
	
	private ArrayList<ItemInfo2> students;
	
	public StudentListResponse(String response, Context context)
			throws JSONException {
		super(response, context);
		
		if (code == 1001) {
			JSONObject json = parseJson(response);
			JSONObject resultData = json.getJSONObject("result_data");
			JSONArray array = resultData.getJSONArray(KEY_STUDENT_LIST);
			
			parseStudents(array);
		}
		
	}

	private void parseStudents(JSONArray array) throws JSONException {
		students = new ArrayList<ItemInfo2>();
		
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ItemInfo2 info = new ItemInfo2();
			// Mapping: student_id goes to name, student_name to value, student_avatar to type, and
			// student_score (passed through formatWanCount) to remark. All four keys are required,
			// and a missing one throws JSONException out of the constructor.
			info.setName(obj.getString(KEY_STUDENT_ID));
			info.setValue(obj.getString(KEY_STUDENT_NAME));
			info.setType(obj.getString(KEY_STUDENT_AVATAR));
			info.setRemark(CommonUtils.formatWanCount(obj.getString(KEY_STUDENT_SCORE)));
			students.add(info);
		}
	}

	public ArrayList<ItemInfo2> getStudents() {
		return students;
	}
	
}
