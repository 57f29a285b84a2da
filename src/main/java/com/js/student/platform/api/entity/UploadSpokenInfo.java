/*
 * Holds one cached spoken recording record as three strings, set by the constructor and changeable
 * through setters. The class keeps no other state and does no checking, so any field may be null.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 口语录音缓存记录
 * Saved into doSpokenAudio: audioId goes to server_uuid, uploadKey to spokenid and isSuccess to
 * spokenaudiopath.
 */
public class UploadSpokenInfo implements Serializable {
    private String audioId;

    private String uploadKey;

    private String isSuccess;

    /**
     * The arguments are stored as given, in the order audio id, upload key, success flag.
     */
    public UploadSpokenInfo(String audioId, String uploadKey, String isSuccess) {
        this.audioId = audioId;
        this.uploadKey = uploadKey;
        this.isSuccess = isSuccess;
    }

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

    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }
}
