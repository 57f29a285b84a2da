package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 作业列表实体
 * Filled by HomeworkOverviewResponse from work_list; the lesson* names hold other keys, see each
 * field.
 */
public class LessonInfo2 implements Serializable {
    /**
     * 科目ID (subject_id)
     */
    private String lessonId;

    /**
     * 科目名称 (subject_name)
     */
    private String lessonName;

    /**
     * 创建时间 (creat_time)
     */
    private String lessonImg;

    /**
     * 完成状态 (finish_status): 0 未开始, 1 进行中, 2 已完成
     */
    private int startIndex;

    /**
     * 评级 (grade): 1-3 = A/B/C
     */
    private int endIndex;

    /**
     * 截止状态 (end_status): 1 已截止
     */
    private int totalCount;

    /**
     * 作业标题 (work_title)
     */
    private String lessonDesc;

    /**
     * 作业ID (work_id)
     */
    private String workId;

    /**
     * 作业内容 (work_content)
     */
    private String lessonAudio;

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getLessonImg() {
        return lessonImg;
    }

    public void setLessonImg(String lessonImg) {
        this.lessonImg = lessonImg;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getLessonDesc() {
        return lessonDesc;
    }

    public void setLessonDesc(String lessonDesc) {
        this.lessonDesc = lessonDesc;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getLessonAudio() {
        return lessonAudio;
    }

    public void setLessonAudio(String lessonAudio) {
        this.lessonAudio = lessonAudio;
    }
}
