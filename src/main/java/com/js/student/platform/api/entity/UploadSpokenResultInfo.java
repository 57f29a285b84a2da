/*
 * Holds one audio upload result, filled field by field through setters after the no-argument
 * constructor, so each field is null until it is set.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 口语音频上传的返回结果
 * Filled by AudioUploadResponse from audio_list.
 */
public class UploadSpokenResultInfo implements Serializable {
    /**
     * 音频ID (audio_id)
     */
    private String audioId;

    /**
     * 上传标识 (upload_key), e.g. audio[0]
     */
    private String uploadKey;

    /**
     * 上传状态 (is_success): "0" 失败, "1" 成功
     */
    private String status;

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    /**
     * status holds the server's is_success text unchanged; no conversion to a number or boolean
     * happens here.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
