/*
 * Parses a preview-exercise detail reply into summary counts, an attached file description, a list
 * of preview types and two sections of work items. When BaseResponse reports code 1001, the
 * constructor re-parses result_data, reads the flat fields, then fills prepareTypes,
 * subjectiveSummary and objectiveSummary through three helpers in that order. All of it runs
 * inside one try block, so a JSON error stops parsing partway, is printed, and leaves every later
 * field null and rawJson unset. Results are exposed through plain getters that return the stored
 * objects.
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

public class PrepareDetailResponse extends BaseResponse {
    /**
     * Key names for result_data and its nested section and item objects; the subjective and
     * objective sections share WORK_LIST_KEY, WORK_TITLE_KEY, WORK_STATUS_KEY and TOPIC_ID_KEY.
     */
    private static final String PREPARE_ID_KEY = "prepare_id";
    private static final String SUBJECTIVE_INFO_KEY = "subjective_info";
    private static final String SUBJECTIVE_COUNT_KEY = "subjective_count";
    private static final String SUBJECTIVE_SCORE_KEY = "subjective_score";
    private static final String WORK_LIST_KEY = "work_list";
    private static final String WORK_TITLE_KEY = "work_title";
    private static final String WORK_STATUS_KEY = "work_status";
    private static final String TOPIC_ID_KEY = "topic_id";
    private static final String OBJECTIVE_INFO_KEY = "objective_info";
    private static final String OBJECTIVE_COUNT_KEY = "objective_count";
    private static final String OBJECTIVE_SCORE_KEY = "objective_score";
    private static final long serialVersionUID = 1L;
    private static final String WORK_COUNT_KEY = "work_count";
    private static final String WORK_SCORE_KEY = "work_score";
    private static final String RIGHT_COUNT_KEY = "right_count";
    private static final String FAIL_COUNT_KEY = "fail_count";
    private static final String HALF_RIGHT_COUNT_KEY = "half_right_count";
    private static final String UNAPPROVED_COUNT_KEY = "unapproved_count";
    private static final String FILE_TYPE_KEY = "file_type";
    private static final String FILE_PATH_KEY = "file_path";
    private static final String FILE_SIZE_KEY = "file_size";
    private static final String UNFINISH_COUNT_KEY = "unfinish_count";
    private static final String PREPARE_TYPE_LIST_KEY = "prepare_type_list";
    private static final String TYPE_TITLE_KEY = "type_title";
    /**
     * 预习类型
     */
    private ArrayList<MenuInfo> prepareTypes;
    /**
     * 主观题
     */
    private CategoryInfo subjectiveSummary;
    /**
     * 客观题
     */
    private CategoryInfo objectiveSummary;
    /**
     * 总题目数
     */
    private String workCount;
    /**
     * 分数
     */
    private String workScore;
    /**
     * 正确数
     */
    private String rightCount;
    /**
     * 错误数
     */
    private String failCount;
    /**
     * 一半正确数
     */
    private String halfRightCount;
    /**
     * 未批准数
     */
    private String unapprovedCount;
    /**
     * 未完成数
     */
    private String unfinishCount;
    /**
     * 文件类型
     */
    private int fileType;
    /**
     * 文件路径
     */
    private String filePath;
    /**
     * 文件大小
     */
    private String fileSize;
    /**
     * 原始Json
     */
    private String rawJson;

    public PrepareDetailResponse(String rawJson, Context context) throws JSONException {
        super(rawJson, context);
        // The same rawJson is also passed to BaseResponse, which stores it for getRawResponse on
        // success; this class stores it again in rawJson at the end of the try block.
        if (code == 1001) {
        try {
            JSONObject jsonObject = parseJson(rawJson).getJSONObject(RESULT_DATA);
            // Counts and score are kept as strings; nothing here checks that they are numeric.
            workCount = jsonObject.getString(WORK_COUNT_KEY);
            workScore = jsonObject.getString(WORK_SCORE_KEY);
            rightCount = jsonObject.getString(RIGHT_COUNT_KEY);
            failCount = jsonObject.getString(FAIL_COUNT_KEY);
            halfRightCount = jsonObject.getString(HALF_RIGHT_COUNT_KEY);
            unapprovedCount = jsonObject.getString(UNAPPROVED_COUNT_KEY);
            unfinishCount = jsonObject.getString(UNFINISH_COUNT_KEY);
            // file_type goes through parseInt, so a non-numeric value becomes -1 instead of
            // failing the parse.
            fileType = parseInt(jsonObject.getString(FILE_TYPE_KEY));
            filePath = jsonObject.getString(FILE_PATH_KEY);
            fileSize = jsonObject.getString(FILE_SIZE_KEY);
            // The order matters on failure: if prepare_type_list is bad, neither section is
            // parsed, and if subjective_info is bad, objectiveSummary stays null.
            parsePrepareTypes(jsonObject);
            parseSubjectiveInfo(jsonObject);
            parseObjectiveInfo(jsonObject);

            // Assigned last, so a non-null rawJson means every field above was filled.
            this.rawJson = rawJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        }
    }

    /**
     * Reuses the generic CategoryInfo and CategoryItemInfo holders: categoryId carries the count
     * and categoryName the score, and per item itemId carries work_title, itemType the work_status
     * as converted by parseInt (-1 if not numeric) and itemName the topic_id. An empty work_list
     * gives an empty items list, not null.
     */
    private void parseObjectiveInfo(JSONObject jsonObject) throws JSONException {
        JSONObject objectivies = jsonObject.getJSONObject(OBJECTIVE_INFO_KEY);
        objectiveSummary = new CategoryInfo();
        String count = objectivies.getString(OBJECTIVE_COUNT_KEY);
        objectiveSummary.setCategoryId(count);
        String score = objectivies.getString(OBJECTIVE_SCORE_KEY);
        objectiveSummary.setCategoryName(score);
        JSONArray workList = objectivies.getJSONArray(WORK_LIST_KEY);
        ArrayList<CategoryItemInfo> items = new ArrayList<>();
        for (int i = 0; i < workList.length(); i++) {
            JSONObject item = workList.getJSONObject(i);
            CategoryItemInfo categoryItem = new CategoryItemInfo();
            categoryItem.setItemId(item.getString(WORK_TITLE_KEY));
            categoryItem.setItemType(parseInt(item.getString(WORK_STATUS_KEY)));
            categoryItem.setItemName(item.getString(TOPIC_ID_KEY));
            items.add(categoryItem);
        }
        objectiveSummary.setItems(items);
    }

    /**
     * Same layout as parseObjectiveInfo, reading the subjective_ keys; a change to the item
     * mapping has to be made in both.
     */
    private void parseSubjectiveInfo(JSONObject jsonObject) throws JSONException {
        JSONObject subjectivies = jsonObject.getJSONObject(SUBJECTIVE_INFO_KEY);
        subjectiveSummary = new CategoryInfo();
        String count = subjectivies.getString(SUBJECTIVE_COUNT_KEY);
        subjectiveSummary.setCategoryId(count);
        String score = subjectivies.getString(SUBJECTIVE_SCORE_KEY);
        subjectiveSummary.setCategoryName(score);
        JSONArray workList = subjectivies.getJSONArray(WORK_LIST_KEY);
        ArrayList<CategoryItemInfo> items = new ArrayList<>();
        for (int i = 0; i < workList.length(); i++) {
            JSONObject item = workList.getJSONObject(i);
            CategoryItemInfo categoryItem = new CategoryItemInfo();
            categoryItem.setItemId(item.getString(WORK_TITLE_KEY));
            categoryItem.setItemType(parseInt(item.getString(WORK_STATUS_KEY)));
            categoryItem.setItemName(item.getString(TOPIC_ID_KEY));
            items.add(categoryItem);
        }
        subjectiveSummary.setItems(items);
    }

    /**
     * Each entry becomes a MenuInfo with menuName from type_title and menuId from prepare_id; the
     * list exists before the loop, so an entry that fails leaves the entries before it in
     * prepareTypes.
     */
    private void parsePrepareTypes(JSONObject jsonObject) throws JSONException {
        JSONArray prepareTypesJson = jsonObject.getJSONArray(PREPARE_TYPE_LIST_KEY);
        prepareTypes = new ArrayList<>();
        for (int i = 0; i < prepareTypesJson.length(); i++) {
            JSONObject prepareTypeJson = prepareTypesJson.getJSONObject(i);
            MenuInfo menuItem = new MenuInfo();
            menuItem.setMenuName(prepareTypeJson.getString(TYPE_TITLE_KEY));
            menuItem.setMenuId(prepareTypeJson.getString(PREPARE_ID_KEY));
            prepareTypes.add(menuItem);
        }
    }

    /**
     * 总题目数
     */
    public String getWorkCount() {
        return workCount;
    }

    /**
     * 分数
     */
    public String getWorkScore() {
        return workScore;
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
    public String getFailCount() {
        return failCount;
    }

    /**
     * 一半正确数
     */
    public String getHalfRightCount() {
        return halfRightCount;
    }

    /**
     * 未批准数
     */
    public String getUnapprovedCount() {
        return unapprovedCount;
    }

    /**
     * 未完成数
     */
    public String getUnfinishCount() {
        return unfinishCount;
    }

    /**
     * 文件类型
     */
    public int getFileType() {
        return fileType;
    }

    /**
     * 文件路径
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 预习类型
     */
    public ArrayList<MenuInfo> getPrepareTypes() {
        // Returns the stored list itself, so a caller that modifies it changes this response.
        return prepareTypes;
    }

    /**
     * 主观题
     */
    public CategoryInfo getSubjectiveSummary() {
        return subjectiveSummary;
    }

    /**
     * 客观题
     */
    public CategoryInfo getObjectiveSummary() {
        return objectiveSummary;
    }

    /**
     * 文件大小
     */
    public String getFileSize() {
        return fileSize;
    }

    /**
     * 原始Json
     */
    public String getRawJson() {
        return rawJson;
    }
}
