/*
 * Turns a parent-list reply into ExerciseInfo entries, one per element of result_data.parent_list,
 * in the array's order. On status 1001 each entry gets id, name, phone, identity, an int binding
 * status and avatar. Any missing key throws JSONException out of the constructor. With any other
 * code, parents stays null.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ExerciseInfo;
import com.js.student.platform.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentListResponse extends BaseResponse {
	/**
	 * Null unless the reply code was 1001. There is no setter, so only the constructor fills it.
	 */
	private ArrayList<ExerciseInfo> parents;
    private static final String PARENT_LIST_KEY = "parent_list";
    private static final String PARENT_ID_KEY = "parent_id";
    private static final String PARENT_NAME_KEY = "parent_name";
    private static final String PARENT_PHONE_KEY = "parent_phone";
    private static final String IDENTITY_KEY = "identity";
    private static final String BINDING_STATUS_KEY = "binding_status";
    private static final String AVATAR_KEY = "avatar";
	
	public ParentListResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            JSONObject result_data = resultObject.getJSONObject("result_data");
            // parent_list must be present; an empty array gives an empty list.
            JSONArray parentList = result_data.getJSONArray(PARENT_LIST_KEY);
            parents = new ArrayList<ExerciseInfo>();
            for (int i = 0; i < parentList.length(); i++) {
            	JSONObject jsonObject = parentList.getJSONObject(i);
            	ExerciseInfo parentInfo = new ExerciseInfo();
            	// All keys are required.
            	parentInfo.setParentId(jsonObject.getString(PARENT_ID_KEY));
            	parentInfo.setParentName(jsonObject.getString(PARENT_NAME_KEY));
            	parentInfo.setParentPhone(jsonObject.getString(PARENT_PHONE_KEY));
            	// identity is stored as the server's string, not converted to a number.
            	parentInfo.setIdentity(jsonObject.getString(IDENTITY_KEY));
            	// binding_status alone goes through CommonUtils.parseIntSafe into bindingStatus.
            	parentInfo.setBindingStatus(CommonUtils.parseIntSafe(jsonObject.getString(BINDING_STATUS_KEY)));
            	parentInfo.setAvatar(jsonObject.getString(AVATAR_KEY));
            	parents.add(parentInfo);
            }
        } 
	}

	/**
	 * Returns the field itself, so changes made through it are seen by later callers of
	 * getParents.
	 */
	public ArrayList<ExerciseInfo> getParents() {
		return parents;
	}
}
