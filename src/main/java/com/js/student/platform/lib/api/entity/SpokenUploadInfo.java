package com.js.student.platform.lib.api.entity;

import java.io.Serializable;

/**
 * 口语作业提交数据的本地缓存
 * Built by AnswerSheetActivity before the audio upload: user id, work id and the bindingAudio
 * data JSON.
 */
public class SpokenUploadInfo implements Serializable {
    private String userId;

    private String workId;

    private String data;

    public SpokenUploadInfo(String userId, String workId, String data) {
        this.userId = userId;
        this.workId = workId;
        this.data = data;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
