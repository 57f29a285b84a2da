/*
 * Holds the detail of one reading entry as plain mutable fields, each stored and returned
 * unchanged. It has the same author fields as ArticleInfo but adds a cover image and has neither a
 * video nor an attachment list. Every field is null until its setter runs.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 阅读详情实体
 * Filled by BookDetailResponse from result_data.book_detail.
 */
public class ResourceInfo2 implements Serializable {
    /**
     * 发表时间 (book_time)
     */
    private String sendTime;

    /**
     * 书名 (book_name)
     */
    private String title;

    /**
     * 作者 (book_author)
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
     * 封面图片 (book_image)
     */
    private String bookImgUrl;

    /**
     * 内容 (book_content)
     */
    private String content;

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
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

    public String getBookImgUrl() {
        return bookImgUrl;
    }

    /**
     * The cover location is kept as given; no URL check is made.
     */
    public void setBookImgUrl(String bookImgUrl) {
        this.bookImgUrl = bookImgUrl;
    }

    public String getContent() {
        return content;
    }

    /**
     * The content is stored exactly as received, so any formatting or escaping is left to whoever
     * displays it.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
