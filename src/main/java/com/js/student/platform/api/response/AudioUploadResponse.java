/*
 * Parses the spoken work audio upload answer into UploadSpokenResultInfo objects. After the base
 * constructor sets code, a 1001 answer has result_data.audio_list read entry by entry in server
 * order, and getResults returns that list. Any other code leaves the list null, so callers must
 * check the code or test for null before iterating.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.UploadSpokenResultInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 口语作业音频上传
 * One result per uploaded part, matched back by upload_key ("audio[i]").
 */
public class AudioUploadResponse extends BaseResponse {
    private ArrayList<UploadSpokenResultInfo> results;
    private static final String AUDIO_LIST_KEY = "audio_list";
    private static final String AUDIO_ID_KEY = "audio_id";
    private static final String UPLOAD_KEY_KEY = "upload_key";
    private static final String IS_SUCCESS_KEY = "is_success";

    public AudioUploadResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        // When code is not 1001, results stays null.
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            // A missing result_data or audio_list, or an entry lacking audio_id, upload_key or
            // is_success, throws JSONException out of the constructor.
            JSONObject result_data = resultObject.getJSONObject("result_data");
            results = new ArrayList<UploadSpokenResultInfo>();
            JSONArray audioList = result_data.getJSONArray(AUDIO_LIST_KEY);
            // An empty audio_list gives an empty list, not null.
            for (int i = 0; i < audioList.length(); i++) {
                JSONObject object = audioList.getJSONObject(i);
                UploadSpokenResultInfo info = new UploadSpokenResultInfo();
                info.setAudioId(object.getString(AUDIO_ID_KEY));
                info.setUploadKey(object.getString(UPLOAD_KEY_KEY));
                // is_success goes to status: "0" failed, "1" uploaded.
                info.setStatus(object.getString(IS_SUCCESS_KEY));
                results.add(info);
            }
        }
    }

    public ArrayList<UploadSpokenResultInfo> getResults() {
        return results;
    }
}
