/*
 * Parses version_type_list from result_data into TitleContentInfo pairs in array order when the
 * inherited code equals 1001; with any other code getVersionTypes returns null.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.TitleContentInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionTypeListResponse extends BaseResponse {

	private static final String VERSION_TYPE_LIST_KEY = "version_type_list";
	private static final String VERSION_TYPE_ID_KEY = "version_type_id";
	private static final String VERSION_TYPE_NAME_KEY = "version_type_name";
	
	private ArrayList<TitleContentInfo> versionTypes;

	public VersionTypeListResponse(String version_type_list, Context context)
			throws JSONException {
		super(version_type_list, context);
		if(code == 1001) {
			JSONObject obj = parseJson(version_type_list);
			JSONObject resultData = obj.getJSONObject("result_data");
			JSONArray versions = resultData.getJSONArray(VERSION_TYPE_LIST_KEY);
			versionTypes = new ArrayList<TitleContentInfo>();
			// Each element stores its version_type_id in the title slot and its version_type_name
			// in the content slot, so callers read the id through the title getter. Both keys are
			// required, and a missing one throws JSONException out of the constructor.
			for(int i = 0; i < versions.length(); i++) {
				JSONObject versionJson = versions.getJSONObject(i);
				TitleContentInfo versionInfo = new TitleContentInfo();
				versionInfo.setTitle(versionJson.getString(VERSION_TYPE_ID_KEY));
				versionInfo.setContent(versionJson.getString(VERSION_TYPE_NAME_KEY));
				versionTypes.add(versionInfo);
			}
		}
	}

	public ArrayList<TitleContentInfo> getVersionTypes() {
		return versionTypes;
	}

}
