/*
 * Holds one star-level or preview work image entry. The constructor sets all five strings and only
 * getters follow, so the values set at construction stay as they are.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 星级/预习作业图片缓存记录
 * Saved into doStarPrePath; starpreFilePath holds the image paths joined with leading commas.
 */
public class UploadStarOrPreInfo implements Serializable {
    private String uuid;

    private String workId;

    private String typeId;

    private String questionId;

    private String starpreFilePath;

    /**
     * Values are stored as given, with no null or format check. starpreFilePath keeps its
     * leading-comma form, so splitting it on commas gives an empty first piece: ",a,b" gives "",
     * "a" and "b".
     */
    public UploadStarOrPreInfo(String uuid, String workId, String typeId, String questionId, String starpreFilePath) {
        this.uuid = uuid;
        this.workId = workId;
        this.typeId = typeId;
        this.questionId = questionId;
        this.starpreFilePath = starpreFilePath;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWorkId() {
        return workId;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getStarpreFilePath() {
        return starpreFilePath;
    }
}
