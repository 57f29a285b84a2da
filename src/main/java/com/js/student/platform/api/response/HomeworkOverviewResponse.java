/*
 * Turns the homework overview reply into five counters, a subject list and a list of works. On
 * status 1001 the constructor reads the counters from result_data with the inherited parseInt,
 * then calls parseSubjects and parseWorks in that order. A JSONException inside that block is
 * caught and printed, so the constructor still returns, with the fields holding whatever was set
 * before the failure. Callers therefore cannot rely on subjects or works being non-null, even
 * after a 1001 reply.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.LessonInfo2;
import com.js.student.platform.api.entity.NameIdInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkOverviewResponse extends BaseResponse {
    /**
     * The counters default to 0 and keep that value for any key not reached before a parse
     * failure.
     */
    private int todayCount;
    private int oldUnfinishedCount;
    private int finishedCount;
    private int workCount;
    private int newMsgCount;
    /**
     * Null if the code was not 1001 or parsing failed before parseSubjects ran. It may hold only
     * part of subject_list if parsing failed midway.
     */
    private ArrayList<NameIdInfo> subjects;
    private ArrayList<LessonInfo2> works;
    private static final String TODAY_COUNT_KEY = "today_count";
    private static final String OLD_UNFINISHED_COUNT_KEY = "old_unfinished_count";
    private static final String FINISHED_COUNT_KEY = "finished_count";
    private static final String SUBJECT_LIST_KEY = "subject_list";
    private static final String SUBJECT_ID_KEY = "subject_id";
    private static final String SUBJECT_NAME_KEY = "subject_name";
    private static final String WORK_LIST_KEY = "work_list";
    private static final String CREAT_TIME_KEY = "creat_time";
    private static final String FINISH_STATUS_KEY = "finish_status";
    private static final String GRADE_KEY = "grade";
    private static final String END_STATUS_KEY = "end_status";
    private static final String WORK_TITLE_KEY = "work_title";
    private static final String WORK_ID_KEY = "work_id";
    private static final String WORK_CONTENT_KEY = "work_content";
    private static final String WORK_COUNT_KEY = "work_count";
    private static final String NEW_MSG_COUNT_KEY = "new_msg_count";

    public HomeworkOverviewResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        if (code == 1001) {
            // Only exceptions from this block are caught; a JSONException from the super
            // constructor still reaches the caller.
            try {
                JSONObject result = parseJson(responseText);
                JSONObject data = result.getJSONObject("result_data");
                todayCount = parseInt(data.getString(TODAY_COUNT_KEY));
                oldUnfinishedCount = parseInt(data.getString(OLD_UNFINISHED_COUNT_KEY));
                finishedCount = parseInt(data.getString(FINISHED_COUNT_KEY));
                workCount = parseInt(data.getString(WORK_COUNT_KEY));
                // The counters are read in this order, so a missing new_msg_count still leaves the
                // first four set.
                newMsgCount = parseInt(data.getString(NEW_MSG_COUNT_KEY));

                parseSubjects(data);
                // parseWorks runs only after every subject parsed, so a failing subject entry
                // leaves works null.
                parseWorks(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseSubjects(JSONObject data) throws JSONException {
        JSONArray infos = data.getJSONArray(SUBJECT_LIST_KEY);
        // The list is assigned before the loop, so a failing entry leaves the entries already
        // added visible through getSubjects.
        subjects = new ArrayList<NameIdInfo>();
        for (int i = 0; i < infos.length(); i++) {
            JSONObject object = infos.getJSONObject(i);
            NameIdInfo subject = new NameIdInfo();
            subject.setId(object.getString(SUBJECT_ID_KEY));
            subject.setName(object.getString(SUBJECT_NAME_KEY));
            subjects.add(subject);
        }
    }

    /**
     * Each work_list entry is stored in a LessonInfo2. All nine keys are required.
     */
    private void parseWorks(JSONObject data) throws JSONException {
        JSONArray infos = data.getJSONArray(WORK_LIST_KEY);
        // As with subjects, the list is assigned first, so a failure partway through keeps the
        // works parsed so far.
        works = new ArrayList<LessonInfo2>();
        for (int i = 0; i < infos.length(); i++) {
            LessonInfo2 workInfo = new LessonInfo2();
            JSONObject object = infos.getJSONObject(i);
            workInfo.setSubjectId(object.getString(SUBJECT_ID_KEY));
            workInfo.setSubjectName(object.getString(SUBJECT_NAME_KEY));
            workInfo.setCreateTime(object.getString(CREAT_TIME_KEY));
            // finish_status, grade and end_status go through parseInt.
            workInfo.setFinishStatus(parseInt(object.getString(FINISH_STATUS_KEY)));
            workInfo.setGrade(parseInt(object.getString(GRADE_KEY)));
            workInfo.setEndStatus(parseInt(object.getString(END_STATUS_KEY)));
            workInfo.setWorkTitle(object.getString(WORK_TITLE_KEY));
            workInfo.setWorkId(object.getString(WORK_ID_KEY));
            workInfo.setWorkContent(object.getString(WORK_CONTENT_KEY));
            works.add(workInfo);
        }
    }

	public int getTodayCount() {
		return todayCount;
	}

	/**
	 * Setters overwrite parsed values directly; nothing is read again from JSON.
	 */
	public void setTodayCount(int todayCount) {
		this.todayCount = todayCount;
	}

	public int getOldUnfinishedCount() {
		return oldUnfinishedCount;
	}

	public void setOldUnfinishedCount(int oldUnfinishedCount) {
		this.oldUnfinishedCount = oldUnfinishedCount;
	}

	public int getFinishedCount() {
		return finishedCount;
	}

	public void setFinishedCount(int finishedCount) {
		this.finishedCount = finishedCount;
	}

	public int getWorkCount() {
		return workCount;
	}

	public void setWorkCount(int workCount) {
		this.workCount = workCount;
	}

	public ArrayList<NameIdInfo> getSubjects() {
		return subjects;
	}

	public void setSubjects(ArrayList<NameIdInfo> subjects) {
		this.subjects = subjects;
	}

	public int getNewMsgCount() {
		return newMsgCount;
	}

	public ArrayList<LessonInfo2> getWorks() {
		return works;
	}

	public void setWorks(ArrayList<LessonInfo2> works) {
		this.works = works;
	}
}
