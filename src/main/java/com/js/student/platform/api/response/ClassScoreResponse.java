/*
 * Parses a paged class-score reply into the page count, the average and total score strings, an
 * optional avatar and a list of ClassScoreInfo rows. The constructor hands the raw string to the
 * base class. Only when the inherited code equals 1001 does it reparse the string and pass
 * result_data to parseResult. For any other code the list stays null and totalPage stays 0.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ClassScoreInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassScoreResponse extends BaseResponse {

	private static final String TOTAL_PAGE_KEY = "total_page";
	private static final String AVERAGE_SCORE_KEY = "average_score";
	private static final String TOTAL_SCORE_KEY = "total_score";
	private static final String CLASS_SCORE_LIST_KEY = "class_score_list";
	private static final String CLASS_SCORE_ID_KEY = "class_score_id";
	private static final String CREATE_TIME_KEY = "creat_time";
	private static final String STUDENT_SCORE_KEY = "student_score";
	private static final String COMMENT_CONTENT_KEY = "comment_content";
	private static final String TEACHER_NAME_KEY = "teacher_name";
	private static final String AVATAR_KEY = "avatar";
	
	private int totalPage;
	private String averageScore;
	private String totalScore;
	/**
	 * Null when the reply has no avatar key, since only the has() branch assigns it.
	 */
	private String avatar;
	private ArrayList<ClassScoreInfo> classScores;

	public ClassScoreResponse(String classScores, Context context)
			throws JSONException {
		super(classScores, context);
		if(code == 1001) {
			JSONObject json = parseJson(classScores);
			JSONObject resultData = json.getJSONObject("result_data");
			parseResult(resultData);
		}
	}
	
	/**
	 * total_page is read with getInt, so a numeric string such as "3" also works, but non-numeric
	 * text throws JSONException. Each list element must carry all five keys, including the one
	 * spelled creat_time. The values are passed positionally to the ClassScoreInfo constructor in
	 * the order id, time, score, comment, teacher, so reordering the arguments would silently swap
	 * fields.
	 */
	private void parseResult(JSONObject resultData) throws JSONException {
		totalPage = resultData.getInt(TOTAL_PAGE_KEY);
		averageScore = resultData.getString(AVERAGE_SCORE_KEY);
		totalScore = resultData.getString(TOTAL_SCORE_KEY);
		if(resultData.has(AVATAR_KEY)) {
			avatar = resultData.getString(AVATAR_KEY);			
		}
		classScores = new ArrayList<ClassScoreInfo>();
		JSONArray classScoreArray = resultData.getJSONArray(CLASS_SCORE_LIST_KEY);
		for(int i = 0; i < classScoreArray.length(); i++) {
			JSONObject scoreJson = classScoreArray.getJSONObject(i);
			ClassScoreInfo classScore = new ClassScoreInfo(scoreJson.getString(CLASS_SCORE_ID_KEY),
					scoreJson.getString(CREATE_TIME_KEY), scoreJson.getString(STUDENT_SCORE_KEY),
					scoreJson.getString(COMMENT_CONTENT_KEY), scoreJson.getString(TEACHER_NAME_KEY));
			classScores.add(classScore);
		}
	}

	public int getTotalPage() {
		return totalPage;
	}

	public String getAverageScore() {
		return averageScore;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public ArrayList<ClassScoreInfo> getClassScores() {
		return classScores;
	}

	public String getAvatar() {
		return avatar;
	}
	
	
}
