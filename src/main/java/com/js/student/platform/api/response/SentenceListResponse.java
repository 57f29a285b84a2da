/*
 * Parses a topic detail reply into groups: each entry of result_data's data_list becomes an
 * ExerciseGroupInfo holding an optional image URL, an audio URL and a list of sentence items with
 * English text, Chinese text, start time and end time.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ExerciseGroupInfo;
import com.js.student.platform.api.entity.ExerciseItemInfo;

/**
 * 话题详情
 */
public class SentenceListResponse extends BaseResponse {
    private static final String DATA_LIST_KEY = "data_list";
    private static final String IMAGE_URL_KEY = "image_url";
    private static final String AUDIO_URL_KEY = "audio_url";
    private static final String CONTENT_LIST_KEY = "content_list";
    private static final String ENGLISH_CONTENT_KEY = "english_content";
    private static final String CHINESE_CONTENT_KEY = "chinese_content";
    private static final String START_TIME_KEY = "start_time";
    private static final String END_TIME_KEY = "end_time";
    /**
     * 話題一覧
     */
    private ArrayList<ExerciseGroupInfo> items;

    public SentenceListResponse(String rawResponse, Context context) throws JSONException {
        super(rawResponse, context);
        // Unlike LoginResponse, a JSON error here is not caught and propagates out of the
        // constructor; items stays null when the code is not 1001.
        if (code == 1001) {
        JSONObject resultData = parseJson(rawResponse).getJSONObject(RESULT_DATA);
        parseItems(resultData);
        }
    }

    private void parseItems(JSONObject jsonObject) throws JSONException {
        items = new ArrayList<>();
        JSONArray itemsJson = jsonObject.getJSONArray(DATA_LIST_KEY);
        for (int i = 0; i < itemsJson.length(); i++) {
            ExerciseGroupInfo item = new ExerciseGroupInfo();
            JSONObject itemJson = itemsJson.getJSONObject(i);
            // image_url may be absent, and then the group name stays unset, but audio_url and
            // content_list are required and a missing one throws.
            if (itemJson.has(IMAGE_URL_KEY)) {
                item.setGroupName(itemJson.getString(IMAGE_URL_KEY));
            }
            item.setGroupDesc(itemJson.getString(AUDIO_URL_KEY));
            JSONArray contentJson = itemJson.getJSONArray(CONTENT_LIST_KEY);
            ArrayList<ExerciseItemInfo> itemList = parseContents(contentJson);
            item.setItems(itemList);
            items.add(item);
        }
    }

    /**
     * Mapping onto ExerciseItemInfo: name holds english_content, summary chinese_content, icon
     * start_time and url end_time, all as strings. An empty array returns an empty list.
     */
    private ArrayList<ExerciseItemInfo> parseContents(JSONArray contents) throws JSONException {
        ArrayList<ExerciseItemInfo> contentList = new ArrayList<>();
        for (int i = 0; i < contents.length(); i++) {
            ExerciseItemInfo content = new ExerciseItemInfo();
            JSONObject itemJson = contents.getJSONObject(i);
            content.setName(itemJson.getString(ENGLISH_CONTENT_KEY));
            content.setSummary(itemJson.getString(CHINESE_CONTENT_KEY));
            content.setIcon(itemJson.getString(START_TIME_KEY));
            content.setUrl(itemJson.getString(END_TIME_KEY));
            contentList.add(content);
        }
        return contentList;
    }

    public ArrayList<ExerciseGroupInfo> getItems() {
        return items;
    }
}
