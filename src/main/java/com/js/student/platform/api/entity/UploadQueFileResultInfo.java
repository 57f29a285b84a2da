/*
 * Holds the result for one uploaded file as a file id, an upload key and a success marker. All
 * three are Strings given together in the only constructor, so an instance cannot be created
 * without supplying them.
 */
package com.js.student.platform.api.entity;

/*
 * 用户保存问题时返回的内容*/

public class UploadQueFileResultInfo {
    private String fileId;
    private String uploadKey;
    /**
     * isSuccess is text rather than a boolean, so callers must compare its value; it is null if
     * null was passed in.
     */
    private String isSuccess;

    public UploadQueFileResultInfo(String fileId, String uploadKey, String isSuccess) {
        this.fileId = fileId;
        this.uploadKey = uploadKey;
        this.isSuccess = isSuccess;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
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

    @Override
    public String toString() {
        return "UploadQueFileResultInfo{" + "mStrFileId='" + fileId + '\'' + ", mStrUploadKey='" + uploadKey + '\'' + ", mStrIsSuccess='" + isSuccess
                + '\'' + '}';
    }
}
