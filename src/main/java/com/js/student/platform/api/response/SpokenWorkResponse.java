/*
 * Parses a work type answer. On code 1001 the constructor builds the star, spoken and prepare
 * groups through parseWorkType, then, when unit_list exists, appends units to spokenListUnits
 * through parseSpokenUnits. That list must exist before parseSpokenUnits runs, because the helper
 * adds to the field instead of returning a list. Each getter returns the parsed value, or null
 * when the code was not 1001.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.base.bean.SpokenSection;
import com.js.student.platform.base.bean.SpokenUnit;
import com.js.student.platform.base.bean.WorkType;
import com.js.student.platform.base.bean.WorkTypeUnit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业题型列表 / 口语题目列表
 * Used for both getWorkTypeList and spokenList: the three work groups (star, spoken, prepare),
 * plus the spoken units, which only spokenList sends.
 */
public class SpokenWorkResponse extends BaseResponse {
    private WorkType starWork;
    private WorkType spokenWork;
    private WorkType prepareWork;
    private ArrayList<SpokenUnit> spokenListUnits;
    private static final String STAR_WORK_KEY = "star_work";
    private static final String SPOKEN_WORK_KEY = "spoken_work";
    private static final String PREPARE_WORK_KEY = "prepare_work";
    private static final String TYPE_NAME_KEY = "type_name";
    private static final String TYPE_LIST_KEY = "type_list";
    private static final String TYPE_ID_KEY = "type_id";
    private static final String TYPE_TITLE_KEY = "type_title";
    private static final String IS_COMMIT_KEY = "is_commit";
    private static final String PROGRESS_STATUS_KEY = "progress_status";
    private static final String UNIT_LIST_KEY = "unit_list";
    private static final String UNIT_TITLE_KEY = "unit_title";
    private static final String UNIT_SCORE_KEY = "unit_score";
    private static final String SPOKEN_LIST_KEY = "spoken_list";
    private static final String SPOKEN_ID_KEY = "spoken_id";
    private static final String SPOKEN_TITLE_KEY = "spoken_title";
    private static final String SPOKEN_SCORE_KEY = "spoken_score";
    private static final String AUDIO_URL_KEY = "audio_url";

    public SpokenWorkResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        // When code is not 1001, every field stays null.
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            // A missing result_data throws JSONException. So does a missing star_work, spoken_work
            // or prepare_work object, since getJSONObject has no default.
            JSONObject result_data = resultObject.getJSONObject("result_data");
            // The three groups are required; a group with no units has an empty type_list.
            starWork = parseWorkType(result_data.getJSONObject(STAR_WORK_KEY));
            spokenWork = parseWorkType(result_data.getJSONObject(SPOKEN_WORK_KEY));
            prepareWork = parseWorkType(result_data.getJSONObject(PREPARE_WORK_KEY));
            // unit_list is optional (getWorkTypeList leaves it out); absent gives an empty list.
            spokenListUnits = new ArrayList<SpokenUnit>();
            if (result_data.has(UNIT_LIST_KEY)) {
                parseSpokenUnits(result_data.getJSONArray(UNIT_LIST_KEY));
            }
        }
    }

    /**
     * type_name names the group. Each type_list entry needs type_id, type_title and is_commit
     * ("0" not committed); progress_status is optional.
     */
    private WorkType parseWorkType(JSONObject groupJson) throws JSONException {
        // A fresh WorkType is built per group, so the three groups share no objects.
        WorkType workType = new WorkType();
        workType.setTypeName(groupJson.getString(TYPE_NAME_KEY));
        JSONArray typeArray = groupJson.getJSONArray(TYPE_LIST_KEY);
        List<WorkTypeUnit> units = new ArrayList<WorkTypeUnit>();
        for (int i = 0; i < typeArray.length(); i++) {
            JSONObject object = typeArray.getJSONObject(i);
            WorkTypeUnit unit = new WorkTypeUnit();
            unit.setTypeId(object.getString(TYPE_ID_KEY));
            unit.setTypeTitle(object.getString(TYPE_TITLE_KEY));
            // is_commit is stored as text; nothing here turns it into a boolean.
            unit.setIsCommit(object.getString(IS_COMMIT_KEY));
            // When progress_status is absent the setter is skipped, so the unit keeps whatever
            // value WorkTypeUnit starts with.
            if (object.has(PROGRESS_STATUS_KEY)) {
                unit.setProgressStatus(object.getString(PROGRESS_STATUS_KEY));
            }
            units.add(unit);
        }
        // Units keep server order; an empty type_list gives an empty unit list.
        workType.setUnits(units);
        return workType;
    }

    /**
     * Each unit needs type_id, unit_title, unit_score and spoken_list. In each spoken_list entry
     * spoken_id, spoken_title and spoken_score are required and audio_url (the model audio, to
     * audioPath) is optional.
     */
    private void parseSpokenUnits(JSONArray unitArray) throws JSONException {
        // Appends to spokenListUnits, so a second call would add the units again; the constructor
        // calls it at most once.
        for (int i = 0; i < unitArray.length(); i++) {
            JSONObject unitObject = unitArray.getJSONObject(i);
            SpokenUnit unit = new SpokenUnit();
            // Example: a unit_list of two units, with three and zero spoken entries, gives two
            // SpokenUnit objects whose detail lists hold three and zero SpokenSection entries.
            unit.setTypeId(unitObject.getString(TYPE_ID_KEY));
            unit.setUnitTitle(unitObject.getString(UNIT_TITLE_KEY));
            unit.setUnitScore(unitObject.getString(UNIT_SCORE_KEY));
            JSONArray spokenArray = unitObject.getJSONArray(SPOKEN_LIST_KEY);
            ArrayList<SpokenSection> details = new ArrayList<SpokenSection>();
            for (int j = 0; j < spokenArray.length(); j++) {
                JSONObject spokenObject = spokenArray.getJSONObject(j);
                SpokenSection section = new SpokenSection();
                section.setSpokenId(spokenObject.getString(SPOKEN_ID_KEY));
                section.setTitle(spokenObject.getString(SPOKEN_TITLE_KEY));
                section.setScore(spokenObject.getString(SPOKEN_SCORE_KEY));
                // A missing audio_url leaves audioPath unset. Any other missing key in an entry or
                // a unit throws JSONException and aborts the constructor.
                if (spokenObject.has(AUDIO_URL_KEY)) {
                    section.setAudioPath(spokenObject.getString(AUDIO_URL_KEY));
                }
                details.add(section);
            }
            // Details are attached only after the inner loop completes, so each unit holds the
            // full list for its spoken_list.
            unit.setDetails(details);
            spokenListUnits.add(unit);
        }
    }

    /**
     * 星级作业
     */
    public WorkType getStarWork() {
        // Null unless the code was 1001.
        return starWork;
    }

    /**
     * 口语作业
     */
    public WorkType getSpokenWork() {
        return spokenWork;
    }

    /**
     * 预习作业
     */
    public WorkType getPrepareWork() {
        return prepareWork;
    }

    /**
     * 口语题目列表
     */
    public ArrayList<SpokenUnit> getSpokenListUnits() {
        return spokenListUnits;
    }
}
