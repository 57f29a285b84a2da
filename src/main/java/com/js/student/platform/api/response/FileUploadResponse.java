/*
 * Parses the answer-file upload result. After the base constructor sets code, a 1001 answer has
 * each result_data.file_list entry turned into an UploadQueFileResultInfo, kept in server order
 * and returned by getFiles. On any other code the list stays null.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.UploadQueFileResultInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作答文件上传
 * One result per uploaded part, matched back by upload_key ("file[i]").
 */
public class FileUploadResponse extends BaseResponse {
    private ArrayList<UploadQueFileResultInfo> files;
    private static final String FILE_LIST_KEY = "file_list";
    private static final String FILE_ID_KEY = "file_id";
    private static final String UPLOAD_KEY_KEY = "upload_key";
    private static final String IS_SUCCESS_KEY = "is_success";

    public FileUploadResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        // When code is not 1001, files stays null.
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            // A missing result_data or file_list throws JSONException from the constructor; an
            // empty file_list gives an empty list.
            JSONObject result_data = resultObject.getJSONObject("result_data");
            files = new ArrayList<UploadQueFileResultInfo>();
            JSONArray fileList = result_data.getJSONArray(FILE_LIST_KEY);
            for (int i = 0; i < fileList.length(); i++) {
                // The three strings go to the constructor in the order file_id, upload_key,
                // is_success. Each key must be present or getString throws.
                JSONObject object = fileList.getJSONObject(i);
                // is_success: "0" failed, anything else uploaded.
                files.add(new UploadQueFileResultInfo(object.getString(FILE_ID_KEY),
                        object.getString(UPLOAD_KEY_KEY), object.getString(IS_SUCCESS_KEY)));
            }
        }
    }

    public ArrayList<UploadQueFileResultInfo> getFiles() {
        return files;
    }
}
