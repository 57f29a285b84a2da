/*
 * Reads one work's details from a reply and copies them onto a new BookDetailInfo: seven values as
 * text and seven status flags converted to numbers. Parsing happens only on code 1001 and walks
 * from result_data into work_detail. Any missing object or key throws JSONException out of the
 * constructor, so callers never get a partly filled workInfo.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.BookDetailInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业详情
 * Single work from result_data.work_detail, mapped onto BookDetailInfo.
 */
public class WorkDetailResponse extends BaseResponse {
    private BookDetailInfo workInfo;
    private static final String WORK_DETAIL_KEY = "work_detail";
    private static final String SUBJECT_NAME_KEY = "subject_name";
    /**
     * The key is spelled creat_time while the setter is setCreateTime. Changing the constant
     * changes which JSON key is read.
     */
    private static final String CREAT_TIME_KEY = "creat_time";
    private static final String END_TIME_KEY = "end_time";
    private static final String WORK_TITLE_KEY = "work_title";
    private static final String ANSWER_TYPE_KEY = "answer_type";
    private static final String WORK_CONTENT_KEY = "work_content";
    private static final String WORK_ID_KEY = "work_id";
    private static final String FINISH_STATUS_KEY = "finish_status";
    private static final String END_STATUS_KEY = "end_status";
    private static final String HAS_REPORT_KEY = "has_report";
    private static final String HAS_HELP_KEY = "has_help";
    private static final String STAR_STATUS_KEY = "star_status";
    private static final String SPOKEN_STATUS_KEY = "spoken_status";
    private static final String PREPARE_STATUS_KEY = "prepare_status";

    public WorkDetailResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        // When code is not 1001, workInfo stays null.
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            JSONObject result_data = resultObject.getJSONObject("result_data");
            // A 1001 reply without work_detail throws here, before any BookDetailInfo is created.
            JSONObject object = result_data.getJSONObject(WORK_DETAIL_KEY);
            workInfo = new BookDetailInfo();
            // All keys are required.
            workInfo.setSubjectName(object.getString(SUBJECT_NAME_KEY));
            workInfo.setCreateTime(object.getString(CREAT_TIME_KEY));
            workInfo.setEndTime(object.getString(END_TIME_KEY));
            workInfo.setWorkTitle(object.getString(WORK_TITLE_KEY));
            workInfo.setAnswerType(object.getString(ANSWER_TYPE_KEY));
            workInfo.setWorkContent(object.getString(WORK_CONTENT_KEY));
            // work_id stays text, even though the status flags below are converted to int.
            workInfo.setWorkId(object.getString(WORK_ID_KEY));
            // The flags go through parseInt, so a non-numeric value becomes -1.
            workInfo.setFinishStatus(parseInt(object.getString(FINISH_STATUS_KEY)));
            workInfo.setEndStatus(parseInt(object.getString(END_STATUS_KEY)));
            workInfo.setHasReport(parseInt(object.getString(HAS_REPORT_KEY)));
            workInfo.setHasHelp(parseInt(object.getString(HAS_HELP_KEY)));
            workInfo.setStarStatus(parseInt(object.getString(STAR_STATUS_KEY)));
            workInfo.setSpokenStatus(parseInt(object.getString(SPOKEN_STATUS_KEY)));
            workInfo.setPrepareStatus(parseInt(object.getString(PREPARE_STATUS_KEY)));
        }
    }

    /**
     * 作业详情
     */
    public BookDetailInfo getWorkInfo() {
        return workInfo;
    }
}
