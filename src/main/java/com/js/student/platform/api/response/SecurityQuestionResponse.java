/*
 * Parses the security question choices. On code 1001, result_data.security_list is read as an
 * array of arrays, and each inner array becomes one list of ContactInfo entries. The result is
 * grouped by answer slot, in server order.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ContactInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密保问题设置列表
 * Like SecurityQuestionResponse2, but security_list holds one array of choices per answer slot.
 */
public class SecurityQuestionResponse extends BaseResponse {

	private static final String KEY_SECURITY_LIST = "security_list";
	private static final String KEY_QUESTION_ID = "question_id";
	private static final String KEY_QUESTION_NAME = "question_name";

	private ArrayList<ArrayList<ContactInfo>> questionGroups;

	public SecurityQuestionResponse(String response, Context context)
			throws JSONException {
		super(response, context);
		// Only code 1001 builds the groups; otherwise getQuestionGroups returns null.
		if (code == 1001) {
			JSONObject json = parseJson(response);
			JSONObject resultData = json.getJSONObject("result_data");

			// getJSONArray throws JSONException if security_list is missing. Each element must
			// itself be an array, because getJSONArray(i) throws on an object element.
			JSONArray groupArray = resultData.getJSONArray(KEY_SECURITY_LIST);

			questionGroups = new ArrayList<ArrayList<ContactInfo>>();
			// Example: security_list [[q1,q2],[q3]] gives two groups, the first with two entries
			// and the second with one.
			for (int i = 0; i < groupArray.length(); i++) {
				JSONArray securityArray = groupArray.getJSONArray(i);
				ArrayList<ContactInfo> questions = new ArrayList<ContactInfo>();
				for (int j = 0; j < securityArray.length(); j++) {
					JSONObject questionJson = securityArray.getJSONObject(j);

					ContactInfo info = new ContactInfo();
					// As in SecurityQuestionResponse2: question_id is stored as phone and
					// question_name as email.
					info.setPhone(questionJson.getString(KEY_QUESTION_ID));
					info.setEmail(questionJson.getString(KEY_QUESTION_NAME));

					questions.add(info);
				}
				// An empty inner array still adds an empty group, so the group count equals the
				// length of security_list.
				questionGroups.add(questions);
			}
		}
	}

	public ArrayList<ArrayList<ContactInfo>> getQuestionGroups() {
		return questionGroups;
	}

}
