/*
 * For code 1001, parses result_data.security_list into ContactInfo objects, storing question_id in
 * the phone field and question_name in the email field. For any other code, getQuestions returns
 * null.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ContactInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityQuestionResponse2 extends BaseResponse {

	private static final String KEY_SECURITY_LIST = "security_list";
	private static final String KEY_QUESTION_ID = "question_id";
	private static final String KEY_QUESTION_NAME = "question_name";
	
	private List<ContactInfo> questions;
	
	public SecurityQuestionResponse2(String response, Context context)
			throws JSONException {
		super(response, context);
		if (code == 1001) {
			JSONObject json = parseJson(response);
			JSONObject resultData = json.getJSONObject("result_data");
			
			JSONArray securityArray = resultData.getJSONArray(KEY_SECURITY_LIST);
			
			questions = new ArrayList<ContactInfo>();
			for (int i = 0; i < securityArray.length(); i++) {
				JSONObject questionJson = securityArray.getJSONObject(i);
				
				ContactInfo info = new ContactInfo();
				// Both keys are required in every entry. A missing one throws JSONException out of
				// the constructor, so the caller never receives the response object.
				info.setPhone(questionJson.getString(KEY_QUESTION_ID));
				info.setEmail(questionJson.getString(KEY_QUESTION_NAME));
				
				questions.add(info);
			}
		}
	}
	
	public List<ContactInfo> getQuestions() {
		return questions;
	}

}
