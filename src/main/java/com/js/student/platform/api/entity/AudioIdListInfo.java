/*
 * Carries the result of one voice upload as three Strings: an audio id, an upload key and a
 * success marker. All three are set and read through plain setters and getters, and the class is
 * not Serializable.
 */
package com.js.student.platform.api.entity;

/*
 *   用户上传语音 接口返回的响应体*/

public class AudioIdListInfo {
    // 音频文件唯一标识
    private String audioId;
    // 上传标识
    private String uploadKey;
    // 是否上传成功
    private String isSuccess;

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(final String audioId) {
        this.audioId = audioId;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public void setUploadKey(final String uploadKey) {
        this.uploadKey = uploadKey;
    }

    /**
     * isSuccess is a String, not a boolean, so callers compare its text rather than test it
     * directly.
     */
    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(final String isSuccess) {
        this.isSuccess = isSuccess;
    }

    @Override
    public String toString() {
        return "AudioIdListInfo{"
                + "mStrAudioId='"
                + audioId
                + '\''
                + ", mStrUploadKey='"
                + uploadKey
                + '\''
                + ", mStrIsSuccess='"
                + isSuccess
                + '\''
                + '}';
    }
}
