/*
 * Holds one homework assignment's detail: text fields keep the strings as received, and the int
 * fields carry the status codes listed on each field. Every setter stores its argument unchanged
 * with no range check, so an unknown code such as 5 for finishStatus is kept as is. Until they are
 * set, the int fields read 0, which for finishStatus is 未开始 and for endStatus, hasReport and
 * hasHelp is simply "not 1". An unfilled object therefore looks like an unstarted assignment that
 * is not past its deadline and has no report or help.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 作业详情实体
 * Filled by WorkDetailResponse from result_data.work_detail.
 */
public class BookDetailInfo implements Serializable {
    /**
     * 科目名称 (subject_name)
     */
    private String subjectName;

    /**
     * 创建时间 (creat_time)
     */
    private String createTime;

    /**
     * 截止时间 (end_time)
     */
    private String endTime;

    /**
     * 作业标题 (work_title)
     */
    private String workTitle;

    /**
     * 答案公布类型 (answer_type)
     */
    private String answerType;

    /**
     * 作业描述 (work_content)
     */
    private String workContent;

    /**
     * 作业ID (work_id)
     */
    private String workId;

    /**
     * 完成状态 (finish_status): 0 未开始, 1 进行中, 2 已完成
     */
    private int finishStatus;

    /**
     * 截止状态 (end_status): 1 已截止
     */
    private int endStatus;

    /**
     * 是否有报告 (has_report): 1 有
     */
    private int hasReport;

    /**
     * 是否有帮助 (has_help): 1 有
     */
    private int hasHelp;

    /**
     * 星级作业状态 (star_status)
     */
    private int starStatus;

    /**
     * 口语作业状态 (spoken_status)
     */
    private int spokenStatus;

    /**
     * 预习作业状态 (prepare_status)
     */
    private int prepareStatus;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * The time is kept as a raw string and no date parsing happens here, so a caller comparing
     * createTime with endTime must parse both itself.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public void setWorkTitle(String workTitle) {
        this.workTitle = workTitle;
    }

    /**
     * answerType is a String while the other codes are ints, so it must be compared with equals
     * rather than ==, and it is null, not 0, when unset.
     */
    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    /**
     * The id is kept as a String, so compare it with equals; no format is checked.
     */
    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public int getFinishStatus() {
        return finishStatus;
    }

    /**
     * Any int is accepted: for example 2 marks the work 已完成, while 3 is stored just the same but
     * matches none of the listed states.
     */
    public void setFinishStatus(int finishStatus) {
        this.finishStatus = finishStatus;
    }

    public int getEndStatus() {
        return endStatus;
    }

    /**
     * Only the value 1 is given a meaning; an unset field holds 0.
     */
    public void setEndStatus(int endStatus) {
        this.endStatus = endStatus;
    }

    public int getHasReport() {
        return hasReport;
    }

    public void setHasReport(int hasReport) {
        this.hasReport = hasReport;
    }

    public int getHasHelp() {
        return hasHelp;
    }

    public void setHasHelp(int hasHelp) {
        this.hasHelp = hasHelp;
    }

    /**
     * Like spokenStatus and prepareStatus, this field has no code values defined in this class; 0
     * is what it holds until set.
     */
    public int getStarStatus() {
        return starStatus;
    }

    public void setStarStatus(int starStatus) {
        this.starStatus = starStatus;
    }

    public int getSpokenStatus() {
        return spokenStatus;
    }

    public void setSpokenStatus(int spokenStatus) {
        this.spokenStatus = spokenStatus;
    }

    public int getPrepareStatus() {
        return prepareStatus;
    }

    public void setPrepareStatus(int prepareStatus) {
        this.prepareStatus = prepareStatus;
    }
}
