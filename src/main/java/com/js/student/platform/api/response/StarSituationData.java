/*
 * Turns the reply to a star-work situation request into plain fields: six counters and the score
 * as strings, a list of star types, and two summaries, one for subjective and one for objective
 * questions. The constructor runs only on code 1001 and reads result_data. It hands the star list
 * to parseStarTypes and each info block to parseSituation, together with the key pair that block
 * uses for its count and score. Both helpers throw on any missing key, and the constructor's
 * single catch turns that into a partly filled object whose data stays null.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.CategoryInfo;
import com.js.student.platform.api.entity.CategoryItemInfo;
import com.js.student.platform.api.entity.MenuInfo;

/**
 * 星级作业答题情况
 * Same keys as PrepareDetailResponse, with a star list in place of the prepare list.
 */
public class StarSituationData extends BaseResponse {
    private static final long serialVersionUID = 1L;
    /**
     * Keys of result_data. The three keys after star_type_list belong to each star-type entry, and
     * the subjective and objective pairs are read inside their own info objects by parseSituation.
     */
    private static final String WORK_SCORE_KEY = "work_score";
    private static final String RIGHT_COUNT_KEY = "right_count";
    private static final String FAIL_COUNT_KEY = "fail_count";
    private static final String HALF_RIGHT_COUNT_KEY = "half_right_count";
    private static final String UNAPPROVED_COUNT_KEY = "unapproved_count";
    private static final String UNFINISH_COUNT_KEY = "unfinish_count";
    private static final String STAR_TYPE_LIST_KEY = "star_type_list";
    private static final String TYPE_TITLE_KEY = "type_title";
    private static final String STAR_WORK_ID_KEY = "star_work_id";
    private static final String STAR_ID_KEY = "star_id";
    private static final String SUBJECTIVE_INFO_KEY = "subjective_info";
    private static final String SUBJECTIVE_COUNT_KEY = "subjective_count";
    private static final String SUBJECTIVE_SCORE_KEY = "subjective_score";
    private static final String OBJECTIVE_INFO_KEY = "objective_info";
    private static final String OBJECTIVE_COUNT_KEY = "objective_count";
    private static final String OBJECTIVE_SCORE_KEY = "objective_score";
    private static final String WORK_LIST_KEY = "work_list";
    private static final String WORK_TITLE_KEY = "work_title";
    private static final String WORK_STATUS_KEY = "work_status";
    private static final String TOPIC_ID_KEY = "topic_id";
    /**
     * 分数
     */
    private String score;
    /**
     * 正确数
     */
    private String rightCount;
    /**
     * 错误数
     */
    private String wrongCount;
    /**
     * 半对数
     */
    private String halfRightCount;
    /**
     * 待批数
     */
    private String waitCount;
    /**
     * 未做数
     */
    private String notDoneCount;
    /**
     * 星级列表
     */
    private ArrayList<MenuInfo> menuInfoList;
    /**
     * 客观题
     */
    private CategoryInfo objectSituation;
    /**
     * 主观题
     */
    private CategoryInfo subjectSituation;
    /**
     * 原始Json
     */
    private String data;

    /**
     * Counts and the score are kept as strings. A JSONException is caught, so fields parsed
     * before the failure keep their values and later ones stay null.
     */
    public StarSituationData(String rawJson, Context context) throws JSONException {
        super(rawJson, context);
        // Any other code skips parsing, so every field stays null.
        if (code == 1001) {
        try {
            // getJSONObject throws when result_data is missing, and the catch below then leaves
            // every field null.
            JSONObject jsonObject = parseJson(rawJson).getJSONObject(RESULT_DATA);
            // getString throws on the first absent key, and the assignments run in order. For
            // example, a missing fail_count leaves score and rightCount set, while wrongCount and
            // every field after it stay null.
            score = jsonObject.getString(WORK_SCORE_KEY);
            rightCount = jsonObject.getString(RIGHT_COUNT_KEY);
            wrongCount = jsonObject.getString(FAIL_COUNT_KEY);
            halfRightCount = jsonObject.getString(HALF_RIGHT_COUNT_KEY);
            waitCount = jsonObject.getString(UNAPPROVED_COUNT_KEY);
            notDoneCount = jsonObject.getString(UNFINISH_COUNT_KEY);
            // Star types are parsed before the two situations, so a failure inside them leaves
            // both situations null.
            parseStarTypes(jsonObject);
            // Subjective comes first. If objective_info is missing, subjectSituation is already
            // set while objectSituation stays null.
            subjectSituation = parseSituation(jsonObject.getJSONObject(SUBJECTIVE_INFO_KEY),
                    SUBJECTIVE_COUNT_KEY, SUBJECTIVE_SCORE_KEY);
            objectSituation = parseSituation(jsonObject.getJSONObject(OBJECTIVE_INFO_KEY),
                    OBJECTIVE_COUNT_KEY, OBJECTIVE_SCORE_KEY);

            // Assigned last, so data is non-null only when every field above parsed.
            this.data = rawJson;
        } catch (JSONException e) {
            // The exception is only printed, so callers can tell a failed parse only by null
            // fields, such as getData().
            e.printStackTrace();
        }
        }
    }

    /**
     * type_title goes to menuName, star_work_id to menuId and star_id to menuStarId.
     */
    private void parseStarTypes(JSONObject jsonObject) throws JSONException {
        JSONArray starTypesJson = jsonObject.getJSONArray(STAR_TYPE_LIST_KEY);
        // The list is assigned before the loop. A bad entry at index 2 therefore leaves
        // menuInfoList holding entries 0 and 1.
        menuInfoList = new ArrayList<>();
        // An empty star_type_list gives an empty, non-null list.
        for (int i = 0; i < starTypesJson.length(); i++) {
            JSONObject starTypeJson = starTypesJson.getJSONObject(i);
            MenuInfo menuItem = new MenuInfo();
            menuItem.setMenuName(starTypeJson.getString(TYPE_TITLE_KEY));
            menuItem.setMenuId(starTypeJson.getString(STAR_WORK_ID_KEY));
            menuItem.setMenuStarId(starTypeJson.getString(STAR_ID_KEY));
            menuInfoList.add(menuItem);
        }
    }

    /**
     * As in PrepareDetailResponse: count goes to categoryId and score to categoryName. For each
     * work item, work_title goes to itemId, work_status to itemType (-1 if not numeric) and
     * topic_id to itemName.
     */
    private CategoryInfo parseSituation(JSONObject situation, String countKey, String scoreKey)
            throws JSONException {
        // The summary is returned only after every item has parsed. A throw here means the
        // caller's field is never assigned.
        CategoryInfo summary = new CategoryInfo();
        summary.setCategoryId(situation.getString(countKey));
        summary.setCategoryName(situation.getString(scoreKey));
        JSONArray workList = situation.getJSONArray(WORK_LIST_KEY);
        ArrayList<CategoryItemInfo> items = new ArrayList<>();
        for (int i = 0; i < workList.length(); i++) {
            JSONObject item = workList.getJSONObject(i);
            CategoryItemInfo categoryItem = new CategoryItemInfo();
            categoryItem.setItemId(item.getString(WORK_TITLE_KEY));
            categoryItem.setItemType(parseInt(item.getString(WORK_STATUS_KEY)));
            categoryItem.setItemName(item.getString(TOPIC_ID_KEY));
            items.add(categoryItem);
        }
        // The items are attached once the loop completes. An empty work_list gives an empty list.
        summary.setItems(items);
        return summary;
    }

    /**
     * 分数
     */
    public String getScore() {
        return score;
    }

    /**
     * 正确数
     */
    public String getRightCount() {
        return rightCount;
    }

    /**
     * 错误数
     */
    public String getWrongCount() {
        return wrongCount;
    }

    /**
     * 半对数
     */
    public String getHalfRightCount() {
        return halfRightCount;
    }

    /**
     * 待批数
     */
    public String getWaitCount() {
        return waitCount;
    }

    /**
     * 未做数
     */
    public String getNotDoneCount() {
        return notDoneCount;
    }

    /**
     * 星级列表
     */
    public ArrayList<MenuInfo> getMenuInfoList() {
        return menuInfoList;
    }

    /**
     * 客观题
     */
    public CategoryInfo getObjectSituation() {
        return objectSituation;
    }

    /**
     * 主观题
     */
    public CategoryInfo getSubjectSituation() {
        return subjectSituation;
    }

    /**
     * 原始Json, for the cache
     */
    public String getData() {
        return data;
    }
}
