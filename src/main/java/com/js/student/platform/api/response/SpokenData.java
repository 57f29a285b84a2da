/*
 * Parses the spoken homework detail answer. After the base constructor sets code, a 1001 answer
 * fills the question count and total score as strings. It also builds the spoken parts as MenuInfo
 * and the units with their recordings as SectionInfo holding SectionItemInfo items, each list in
 * server order. The raw response text is kept unchanged alongside the parsed values.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.MenuInfo;
import com.js.student.platform.api.entity.SectionInfo;
import com.js.student.platform.api.entity.SectionItemInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 口语作业详情
 * Units with their scored recordings, the total score and the list of spoken parts.
 */
public class SpokenData extends BaseResponse {
    private String count;
    private String score;
    private ArrayList<MenuInfo> menuInfos;
    private ArrayList<SectionInfo> sections;
    private String resultRoute;
    private static final String SPOKEN_COUNT_KEY = "spoken_count";
    private static final String TOTAL_SCORE_KEY = "total_score";
    private static final String SPOKEN_TYPE_LIST_KEY = "spoken_type_list";
    private static final String SPOKEN_TYPE_KEY = "spoken_type";
    private static final String SPOKEN_ID_KEY = "spoken_id";
    private static final String UNIT_LIST_KEY = "unit_list";
    private static final String UNIT_TITLE_KEY = "unit_title";
    private static final String UNIT_SCORE_KEY = "unit_score";
    private static final String SPOKEN_LIST_KEY = "spoken_list";
    private static final String SPOKEN_CONTENT_KEY = "spoken_content";
    private static final String SPOKEN_SCORE_KEY = "spoken_score";
    private static final String AUDIO_URL_KEY = "audio_url";

    public SpokenData(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        // When code is not 1001, every field stays null.
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            JSONObject result_data = resultObject.getJSONObject("result_data");
            // spoken_count and total_score stay as text with no number parsing, so values such as
            // "12" or "85.5" reach callers unchanged. A missing key throws JSONException.
            count = result_data.getString(SPOKEN_COUNT_KEY);
            score = result_data.getString(TOTAL_SCORE_KEY);

            // spoken_type goes to menuName and spoken_id to menuId.
            JSONArray typeArray = result_data.getJSONArray(SPOKEN_TYPE_LIST_KEY);
            // An empty spoken_type_list gives an empty, non-null list.
            menuInfos = new ArrayList<MenuInfo>();
            for (int i = 0; i < typeArray.length(); i++) {
                JSONObject object = typeArray.getJSONObject(i);
                MenuInfo menuInfo = new MenuInfo();
                menuInfo.setMenuName(object.getString(SPOKEN_TYPE_KEY));
                menuInfo.setMenuId(object.getString(SPOKEN_ID_KEY));
                menuInfos.add(menuInfo);
            }

            // unit_title goes to sectionId and unit_score to sectionName. In each spoken_list
            // entry, spoken_content (HTML) goes to itemId, spoken_score to itemName and audio_url
            // (the recording) to itemUrl. All keys are required.
            JSONArray unitArray = result_data.getJSONArray(UNIT_LIST_KEY);
            // A unit with an empty spoken_list still gets a section with an empty item list, so
            // the section count equals the length of unit_list.
            sections = new ArrayList<SectionInfo>();
            for (int i = 0; i < unitArray.length(); i++) {
                JSONObject unitObject = unitArray.getJSONObject(i);
                SectionInfo section = new SectionInfo();
                section.setSectionId(unitObject.getString(UNIT_TITLE_KEY));
                section.setSectionName(unitObject.getString(UNIT_SCORE_KEY));
                JSONArray spokenArray = unitObject.getJSONArray(SPOKEN_LIST_KEY);
                ArrayList<SectionItemInfo> items = new ArrayList<SectionItemInfo>();
                for (int j = 0; j < spokenArray.length(); j++) {
                    JSONObject spokenObject = spokenArray.getJSONObject(j);
                    SectionItemInfo item = new SectionItemInfo();
                    // A missing key in any entry throws JSONException out of the constructor, so
                    // no SpokenData is returned at all.
                    item.setItemId(spokenObject.getString(SPOKEN_CONTENT_KEY));
                    item.setItemName(spokenObject.getString(SPOKEN_SCORE_KEY));
                    item.setItemUrl(spokenObject.getString(AUDIO_URL_KEY));
                    items.add(item);
                }
                // setItems runs after the inner loop, so each section receives the complete item
                // list for its unit.
                section.setItems(items);
                sections.add(section);
            }

            // The raw text is what the screen stores in the cache.
            resultRoute = responseText;
        }
    }

    /**
     * 题目数
     */
    public String getCount() {
        // Returned as the server's string; callers convert it if they need a number.
        return count;
    }

    /**
     * 总分
     */
    public String getScore() {
        return score;
    }

    /**
     * 口语题型列表
     */
    public ArrayList<MenuInfo> getMenuInfos() {
        return menuInfos;
    }

    /**
     * 单元列表
     */
    public ArrayList<SectionInfo> getSections() {
        return sections;
    }

    /**
     * 原始Json, for the cache
     */
    public String getResultRoute() {
        return resultRoute;
    }
}
