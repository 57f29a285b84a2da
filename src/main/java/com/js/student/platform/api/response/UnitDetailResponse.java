/*
 * Parses a unit-detail reply into its title, its title image and, when data_list is present,
 * groups of questions. The constructor parses only when the inherited code equals 1001. unit_title
 * and title_img are required, while a missing data_list leaves getDataList returning null rather
 * than an empty list. parseDataList calls parseLearnList once per group and attaches the returned
 * list to that group's ExamResultInfo.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ExamResultInfo;
import com.js.student.platform.api.entity.QuestionInfo;
import com.js.student.platform.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a unit's title, image and optional data list. It uses the same ExamResultInfo and
 * QuestionInfo mapping as the learn list, plus learn_type_img.
 */
public class UnitDetailResponse extends BaseResponse implements Serializable {
	
	private static final String UNIT_TITLE_KEY = "unit_title";
	private static final String TITLE_IMG_KEY = "title_img";
	private static final String DATA_LIST_KEY = "data_list";
	private static final String DATA_TITLE_KEY = "data_title";
	private static final String LEARN_ID_KEY = "learn_id";
	private static final String DATA_TYPE_KEY = "data_type";
	private static final String LEARN_LIST_KEY = "learn_list";
	private static final String LEARN_TITLE_KEY = "learn_title";
	private static final String LEARN_STAR_KEY = "learn_star";
	private static final String LEARN_TYPE_KEY = "learn_type";
	private static final String LEARN_TYPE_IMG_KEY = "learn_type_img";
	
	private String unitTitle;
	private String titleImg;
	private String dataTitle;
	private String learnId;
	private int dataType;
	private String learnTitle;
	private int learnStar;
	private int learnType;
	private String learnTypeImg;
	
	private ArrayList<ExamResultInfo> dataList;

	public UnitDetailResponse(String unit_detail, Context context)
			throws JSONException {
		super(unit_detail, context);
		if(code == 1001) {
			JSONObject obj = parseJson(unit_detail);
			JSONObject resultData = obj.getJSONObject("result_data");
			unitTitle = resultData.getString(UNIT_TITLE_KEY);
			titleImg = resultData.getString(TITLE_IMG_KEY);
			if(resultData.has(DATA_LIST_KEY)) {
				parseDataList(resultData);
			}
		}
	}

	/**
	 * Each group requires data_title, learn_id, data_type and learn_list, and data_type goes
	 * through CommonUtils.parseIntSafe before being set. Groups are appended in array order.
	 */
	private void parseDataList(JSONObject resultData) throws JSONException {
		JSONArray dataArray = resultData.getJSONArray(DATA_LIST_KEY);
		dataList = new ArrayList<ExamResultInfo>();
		for(int i = 0; i < dataArray.length(); i++) {
			ExamResultInfo exam = new ExamResultInfo();
			JSONObject examJson = dataArray.getJSONObject(i);
			dataTitle = examJson.getString(DATA_TITLE_KEY);
			exam.setDataTitle(dataTitle);
			learnId = examJson.getString(LEARN_ID_KEY);
			exam.setLearnId(learnId);
			dataType = CommonUtils.parseIntSafe(examJson.getString(DATA_TYPE_KEY));
			exam.setDataType(dataType);
			exam.setQuestionList(parseLearnList(examJson));
			dataList.add(exam);
		}
	}

	/**
	 * learn_star is optional: when it is absent, setLearnStar is never called and the QuestionInfo
	 * keeps its own default. learn_title, learn_type and learn_type_img are required, and unlike
	 * LearnListResponse no book_id or unit_id is read.
	 */
	private ArrayList<QuestionInfo> parseLearnList(JSONObject examJson) throws JSONException {
		JSONArray learnArray = examJson.getJSONArray(LEARN_LIST_KEY);
		ArrayList<QuestionInfo> learnList = new ArrayList<QuestionInfo>();
		for(int j = 0; j < learnArray.length(); j++) {
			QuestionInfo question = new QuestionInfo();
			JSONObject learnJson = learnArray.getJSONObject(j);
			learnTitle = learnJson.getString(LEARN_TITLE_KEY);
			question.setLearnTitle(learnTitle);
			if(learnJson.has(LEARN_STAR_KEY)) {
				learnStar = CommonUtils.parseIntSafe(learnJson.getString(LEARN_STAR_KEY));
				question.setLearnStar(learnStar);
			}
			learnType = CommonUtils.parseIntSafe(learnJson.getString(LEARN_TYPE_KEY));
			question.setLearnType(learnType);
			learnTypeImg = learnJson.getString(LEARN_TYPE_IMG_KEY);
			question.setLearnTypeImg(learnTypeImg);
			learnList.add(question);
		}
		return learnList;
	}

	public String getUnitTitle() {
		return unitTitle;
	}

	/**
	 * The setters replace parsed values after construction; setDataList stores the given list
	 * reference without copying it.
	 */
	public void setUnitTitle(String unitTitle) {
		this.unitTitle = unitTitle;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

	/**
	 * Null when the reply lacked data_list or the code was not 1001; empty when data_list was an
	 * empty array.
	 */
	public ArrayList<ExamResultInfo> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<ExamResultInfo> dataList) {
		this.dataList = dataList;
	}
	
	

}
