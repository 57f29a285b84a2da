/*
 * Describes one lesson: a numeric id and sort order, a name, cover, description, video url,
 * duration, progress and remark. There is no constructor with arguments, so each field is filled
 * through its own setter.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

public class LessonInfo implements Serializable {
    /**
     * An int, unlike the String ids used by ChapterInfo and most other entities in this package.
     */
    private int lessonId;

    /**
     * Nothing here sorts by this value; callers that order lessons read it through getSortOrder.
     */
    private int sortOrder;

    private String name;

    private String cover;

    /**
     * 描述
     */
    private String desc;

    /**
     * 视频地址
     */
    private String url;

    /**
     * 时长
     */
    private int duration;

    /**
     * 课程进度.
     */
    private int progress;

    /**
     * Read back only through getFree; there is no getRemark.
     */
    private String remark;

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDesc() {
        return desc;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getDuration() {
        return duration;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Returns the remark field unchanged, so callers see whatever setRemark stored.
     */
    public String getFree() {
        return remark;
    }

    public String getCover() {
        return cover;
    }

}
