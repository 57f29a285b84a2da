/*
 * Holds one downloadable help file: its name, type code, location and size, all stored and
 * returned unchanged. fileType reads 0 and the strings read null until set.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 作业帮助文件实体
 * Filled by FileListResponse from file_list.
 */
public class ItemInfo implements Serializable {
    /**
     * 文件名 (file_name)
     */
    private String title;

    /**
     * 文件类型 (file_type)
     */
    private int fileType;

    /**
     * 文件地址 (file_path)
     */
    private String url;

    /**
     * 文件大小 (file_size)
     */
    private String fileSize;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * This class defines no code values for fileType, so any int is kept.
     */
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The size is a String, so it must be parsed before any numeric comparison or summing.
     */
    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
