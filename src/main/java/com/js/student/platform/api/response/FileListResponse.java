/*
 * Turns a file-list reply into ItemInfo entries, one per element of result_data.file_list, in
 * array order. On status 1001 each entry's name, type, path and size are copied across, with the
 * type converted by the inherited parseInt. Otherwise files stays null.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ItemInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListResponse extends BaseResponse {
	/**
	 * Null until a 1001 reply is parsed or setFiles is called.
	 */
	private ArrayList<ItemInfo> files;
    private static final String FILE_LIST_KEY = "file_list";
    private static final String FILE_NAME_KEY = "file_name";
    private static final String FILE_TYPE_KEY = "file_type";
    private static final String FILE_PATH_KEY = "file_path";
    private static final String FILE_SIZE_KEY = "file_size";
	
	public FileListResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            JSONObject result_data = resultObject.getJSONObject("result_data");
            JSONArray arrays = result_data.getJSONArray(FILE_LIST_KEY);
            files = new ArrayList<ItemInfo>();
            for (int i = 0; i < arrays.length(); i++) {
            	JSONObject jsonObject = arrays.getJSONObject(i);
            	ItemInfo fileInfo = new ItemInfo();
            	fileInfo.setTitle(jsonObject.getString(FILE_NAME_KEY));
            	// file_type is read as text and passed through parseInt from BaseResponse before
            	// it is stored as an int.
            	fileInfo.setFileType(parseInt(jsonObject.getString(FILE_TYPE_KEY)));
            	fileInfo.setUrl(jsonObject.getString(FILE_PATH_KEY));
            	// file_size stays the server's string; no unit conversion happens here.
            	fileInfo.setFileSize(jsonObject.getString(FILE_SIZE_KEY));
            	files.add(fileInfo);
            }
        } 
	}

	public ArrayList<ItemInfo> getFiles() {
		return files;
	}

	/**
	 * Replaces the parsed list wholesale; nothing is merged with what the constructor built.
	 */
	public void setFiles(ArrayList<ItemInfo> files) {
		this.files = files;
	}
}
