/*
 * Parses the English recording upload answer. The base constructor sets code, and only when it is
 * 1001 does the constructor walk result_data.audio_list, turning each entry into an
 * AudioIdListInfo in server order. getAudioInfos hands out that list, or null on any other code.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.AudioIdListInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 英语录音上传
 * One result per uploaded part, matched back by upload_key ("audio[i]").
 */
public class AudioIdListResponse extends BaseResponse {
    private ArrayList<AudioIdListInfo> audioInfos;
    private static final String AUDIO_LIST_KEY = "audio_list";
    private static final String AUDIO_ID_KEY = "audio_id";
    private static final String UPLOAD_KEY_KEY = "upload_key";
    private static final String IS_SUCCESS_KEY = "is_success";

    public AudioIdListResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        // When code is not 1001, audioInfos stays null.
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            // getJSONObject and getJSONArray throw JSONException if result_data or audio_list is
            // missing. A 1001 answer without them therefore fails the whole construction instead
            // of giving an empty list.
            JSONObject result_data = resultObject.getJSONObject("result_data");
            audioInfos = new ArrayList<AudioIdListInfo>();
            JSONArray audioList = result_data.getJSONArray(AUDIO_LIST_KEY);
            // An empty audio_list yields an empty, non-null list; each entry must have all three
            // keys or getString throws.
            for (int i = 0; i < audioList.length(); i++) {
                JSONObject object = audioList.getJSONObject(i);
                AudioIdListInfo info = new AudioIdListInfo();
                info.setAudioId(object.getString(AUDIO_ID_KEY));
                info.setUploadKey(object.getString(UPLOAD_KEY_KEY));
                // Callers treat only "YES" as uploaded.
                info.setIsSuccess(object.getString(IS_SUCCESS_KEY));
                audioInfos.add(info);
            }
        }
    }

    public ArrayList<AudioIdListInfo> getAudioInfos() {
        return audioInfos;
    }
}
