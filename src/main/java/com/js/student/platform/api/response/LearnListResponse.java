/*
 * Maps a learn-list reply into two levels: each data_list element becomes an ExamResultInfo, and
 * its nested learn_list becomes that entry's list of QuestionInfo. The constructor parses only
 * when the inherited code equals 1001. It calls parseDataList, which calls parseLearnList once per
 * group, so the outer list is complete only after every inner list has parsed. With any other code
 * getDataList returns null.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ExamResultInfo;
import com.js.student.platform.api.entity.QuestionInfo;
import com.js.student.platform.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses data groups, each holding a learn list, into ExamResultInfo and QuestionInfo.
 */
public class LearnListResponse extends BaseResponse {

	private static final String DATA_LIST_KEY = "data_list";
	private static final String DATA_TITLE_KEY = "data_title";
	private static final String LEARN_ID_KEY = "learn_id";
	private static final String DATA_TYPE_KEY = "data_type";
	private static final String LEARN_LIST_KEY = "learn_list";
	private static final String LEARN_TITLE_KEY = "learn_title";
	private static final String LEARN_STAR_KEY = "learn_star";
	private static final String LEARN_TYPE_KEY = "learn_type";
	private static final String BOOK_ID_KEY = "book_id";
	private static final String UNIT_ID_KEY = "unit_id";
	
	private ArrayList<ExamResultInfo> dataList;

	public LearnListResponse(String learn_list, Context context)
			throws JSONException {
		super(learn_list, context);
		if(code == 1001) {
			JSONObject obj = parseJson(learn_list);
			JSONObject resultData = obj.getJSONObject("result_data");
			parseDataList(resultData);
		}
	}

	/**
	 * data_title, learn_id, data_type and learn_list are all required on each group; one missing
	 * key throws JSONException and aborts the whole reply. An empty data_list gives an empty,
	 * non-null list.
	 */
	private void parseDataList(JSONObject resultData) throws JSONException {
		JSONArray dataArray = resultData.getJSONArray(DATA_LIST_KEY);
		dataList = new ArrayList<ExamResultInfo>();
		for(int i = 0; i < dataArray.length(); i++) {
			ExamResultInfo exam = new ExamResultInfo();
			JSONObject examJson = dataArray.getJSONObject(i);
			// data_type is stored as an int.
			exam.setDataTitle(examJson.getString(DATA_TITLE_KEY));
			exam.setLearnId(examJson.getString(LEARN_ID_KEY));
			exam.setDataType(CommonUtils.parseIntSafe(examJson.getString(DATA_TYPE_KEY)));
			exam.setQuestionList(parseLearnList(examJson));
			dataList.add(exam);
		}
	}

	/**
	 * Builds a new list for each group, so groups never share QuestionInfo objects, and an empty
	 * learn_list yields an empty list rather than null. Unlike the learn_list parsing in
	 * UnitDetailResponse, this one copies book_id and unit_id and does not read learn_type_img.
	 */
	private ArrayList<QuestionInfo> parseLearnList(JSONObject examJson) throws JSONException {
		JSONArray learnArray = examJson.getJSONArray(LEARN_LIST_KEY);
		ArrayList<QuestionInfo> learnList = new ArrayList<QuestionInfo>();
		for(int j = 0; j < learnArray.length(); j++) {
			QuestionInfo question = new QuestionInfo();
			JSONObject learnJson = learnArray.getJSONObject(j);
			// learn_star and learn_type are stored as ints. Every key is required.
			question.setLearnTitle(learnJson.getString(LEARN_TITLE_KEY));
			question.setLearnStar(CommonUtils.parseIntSafe(learnJson.getString(LEARN_STAR_KEY)));
			question.setLearnType(CommonUtils.parseIntSafe(learnJson.getString(LEARN_TYPE_KEY)));
			question.setBookId(learnJson.getString(BOOK_ID_KEY));
			question.setUnitId(learnJson.getString(UNIT_ID_KEY));
			learnList.add(question);
		}
		return learnList;
	}

	public ArrayList<ExamResultInfo> getDataList() {
		return dataList;
	}
}
