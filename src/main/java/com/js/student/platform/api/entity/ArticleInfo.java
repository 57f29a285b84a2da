/*
 * Holds one blog post's detail as plain mutable state: the setters fill it field by field, and the
 * getters hand the same values back. No setter checks or copies its argument, so every field may
 * be null until it is set. The class is Serializable, and fileList serializes with it because
 * ArrayList and KeyValueInfo both implement Serializable. No serialVersionUID is declared, so the
 * JVM derives one from the class shape, and adding or renaming a field makes older serialized
 * copies unreadable.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 博客详情实体
 * Filled by BlogDetailResponse from result_data.blog_detail; fileList holds file_list.
 */
public class ArticleInfo implements Serializable {
    /**
     * 发表时间 (blog_time)
     */
    private String time;

    /**
     * 标题 (blog_title)
     */
    private String title;

    /**
     * 作者 (blog_author)
     */
    private String realName;

    /**
     * 作者头像 (author_avatar)
     */
    private String headImgUrl;

    /**
     * 作者班级 (author_class)
     */
    private String gradeClassName;

    /**
     * 视频地址 (blog_video, optional, null when absent)
     */
    private String videoUrl;

    /**
     * 正文 HTML (blog_content)
     */
    private String content;

    /**
     * 附件列表
     */
    private ArrayList<KeyValueInfo> fileList;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getGradeClassName() {
        return gradeClassName;
    }

    public void setGradeClassName(String gradeClassName) {
        this.gradeClassName = gradeClassName;
    }

    /**
     * Null here means either the post has no video or the setter was never called; this object
     * can't tell the two cases apart.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getContent() {
        return content;
    }

    /**
     * The HTML is stored exactly as passed, with no escaping or trimming, so whatever renders it
     * receives the server text unchanged.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through it changes
     * this entity; it is null until setFileList runs.
     */
    public ArrayList<KeyValueInfo> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<KeyValueInfo> fileList) {
        this.fileList = fileList;
    }
}
