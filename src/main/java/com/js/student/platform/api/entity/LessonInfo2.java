/*
 * Holds one homework list row as plain mutable fields, each stored and returned unchanged.
 * finishStatus, grade and endStatus are int codes with the ranges stated on each field, but no
 * setter enforces them. Unset ints read 0: that is 未开始 for finishStatus, falls outside 1 to 3 for
 * grade so it maps to no letter, and is simply "not 1" for endStatus.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 作业列表实体
 * Filled by HomeworkOverviewResponse from work_list.
 */
public class LessonInfo2 implements Serializable {
    /**
     * 科目ID (subject_id)
     */
    private String subjectId;

    /**
     * 科目名称 (subject_name)
     */
    private String subjectName;

    /**
     * 创建时间 (creat_time)
     */
    private String createTime;

    /**
     * 完成状态 (finish_status): 0 未开始, 1 进行中, 2 已完成
     */
    private int finishStatus;

    /**
     * 评级 (grade): 1-3 = A/B/C
     */
    private int grade;

    /**
     * 截止状态 (end_status): 1 已截止
     */
    private int endStatus;

    /**
     * 作业标题 (work_title)
     */
    private String workTitle;

    /**
     * 作业ID (work_id)
     */
    private String workId;

    /**
     * 作业内容 (work_content)
     */
    private String workContent;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getFinishStatus() {
        return finishStatus;
    }

    /**
     * For example, 1 stores 进行中; values outside 0 to 2 are accepted and stored as well.
     */
    public void setFinishStatus(int finishStatus) {
        this.finishStatus = finishStatus;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * 2 maps to B in the 1 to 3 scale; 0, 4 and negative values are stored anyway, and a caller
     * mapping values to letters must handle them.
     */
    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getEndStatus() {
        return endStatus;
    }

    public void setEndStatus(int endStatus) {
        // Only 1 has a meaning here; any other value, including the default 0, means not 已截止.
        this.endStatus = endStatus;
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public void setWorkTitle(String workTitle) {
        this.workTitle = workTitle;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }
}
