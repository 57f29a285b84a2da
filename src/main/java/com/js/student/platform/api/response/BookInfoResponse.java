/*
 * Turns a book-info JSON reply into the book's name, cover image, title image, learning speed,
 * learn type, catalog flag and an ordered list of UnitListInfo entries. The constructor passes the
 * reply to the base class first and parses result_data only when the inherited code equals 1001.
 * With any other code every field keeps its Java default (null, 0 or 0.0) and getUnits returns
 * null. parseUnits runs last, so a required key missing earlier throws JSONException before any
 * unit is built.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.UnitListInfo;
import com.js.student.platform.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookInfoResponse extends BaseResponse {

	private static final String BOOK_NAME_KEY = "book_name";
	private static final String BOOK_IMG_KEY = "book_img";
	private static final String TITLE_IMG_KEY = "title_img";
	private static final String LEARN_SPEED_KEY = "learn_speed";
	private static final String UNIT_LIST_KEY = "unit_list";
	private static final String UNIT_ID_KEY = "unit_id";
	private static final String UNIT_NAME_KEY = "unit_name";
	private static final String UNIT_IMG_KEY = "unit_img";
	private static final String HAS_CATALOG_KEY = "has_catalog";
	private static final String LEARN_TYPE_KEY = "learn_type";
	
	private String bookName;
	private String bookImg;
	private String titleImg;
	/**
	 * Read with getDouble and cast to float, so only float precision is kept; org.json's getDouble
	 * also accepts a numeric string such as "0.75".
	 */
	private float learnSpeed;
	/**
	 * Stays 0 when learn_type is absent, because only the has() branch assigns it.
	 */
	private int learnType;
	/**
	 * Set to -1 when the has_catalog text is accepted by CommonUtils.isBlankOrNull, otherwise to
	 * whatever CommonUtils.parseIntSafe returns for that text.
	 */
	private int hasCatalog;
	ArrayList<UnitListInfo> units;
	private String unitId;
	private String unitName;
	private String unitImg;

	public BookInfoResponse(String basic_info, Context context) throws JSONException {
		super(basic_info, context);
		// The same string given to the base class is parsed again here; result_data, book_name,
		// book_img, learn_speed, has_catalog and unit_list are all required, and any missing one
		// throws JSONException out of the constructor.
		if(code == 1001) {
			JSONObject obj = parseJson(basic_info);
			JSONObject resultData = obj.getJSONObject("result_data");
			bookName = resultData.getString(BOOK_NAME_KEY);
			bookImg = resultData.getString(BOOK_IMG_KEY);
			learnSpeed = (float) resultData.getDouble(LEARN_SPEED_KEY);
			// An absent title_img is stored as the empty string, not null.
			if(resultData.has(TITLE_IMG_KEY)) {
				titleImg = resultData.getString(TITLE_IMG_KEY);				
			}else {
				titleImg = "";
			}
			// The has_catalog key must be present even though its value may be blank: a present ""
			// gives -1, while "1" goes through parseIntSafe.
			String state = resultData.getString(HAS_CATALOG_KEY);
			if(CommonUtils.isBlankOrNull(state)) {
				hasCatalog = -1;
			}else {
				hasCatalog = CommonUtils.parseIntSafe(state);
			}
			if(resultData.has(LEARN_TYPE_KEY)) {
				learnType = CommonUtils.parseIntSafe(resultData.getString(LEARN_TYPE_KEY));
			}
			parseUnits(resultData.getJSONArray(UNIT_LIST_KEY));
		}
	}

	/**
	 * Builds a fresh list in array order, replacing any earlier one; unit_id and unit_name are
	 * required on each element, and a missing unit_img is stored as the empty string. An empty
	 * unit_list yields an empty, non-null list.
	 */
	private void parseUnits(JSONArray unitList) throws JSONException {
		units = new ArrayList<UnitListInfo>();
		for(int i = 0; i < unitList.length(); i++) {
			UnitListInfo unit = new UnitListInfo();
			JSONObject unitObj = unitList.getJSONObject(i);
			unitId = unitObj.getString(UNIT_ID_KEY);
			unit.setUnitId(unitId);
			unitName = unitObj.getString(UNIT_NAME_KEY);
			unit.setUnitName(unitName);
			if(unitObj.has(UNIT_IMG_KEY)) {
				unitImg = unitObj.getString(UNIT_IMG_KEY);
				unit.setUnitImg(unitImg);
			}else
				unit.setUnitImg("");
			units.add(unit);
		}
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookImg() {
		return bookImg;
	}

	public float getLearnSpeed() {
		return learnSpeed;
	}

	public ArrayList<UnitListInfo> getUnits() {
		return units;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public int getLearnType() {
		return learnType;
	}

	public int getHasCatalog() {
		return hasCatalog;
	}
	
}
